// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    CREEPER_HEAD, BRUSH;

    /**
     * Null gives null; Bukkit throws.
     */
    public static Material matchMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equalsIgnoreCase(name)) {
                return material;
            }
        }
        return null;
    }
}
