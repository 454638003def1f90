// Bukkit API stand-in.
package org.bukkit;

public enum Sound {
    ENTITY_FIREWORK_ROCKET_BLAST, ENTITY_IRON_GOLEM_DAMAGE, ENTITY_EXPERIENCE_ORB_PICKUP
}
