// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends CommandSender {

    private final UUID uniqueId = UUID.randomUUID();
    private final Inventory inventory = new Inventory(36, "Crafting");
    private Inventory open;

    public Player(String name) {
        super(name);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return new Location();
    }

    /**
     * The sound arrives as a chat message, unlike Bukkit, where playing a sound sends none.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sendMessage("sound " + sound);
    }

    /**
     * The "opens" and "closes" messages are extras of this stub.
     */
    public InventoryView openInventory(Inventory inventory) {
        open = inventory;
        sendMessage("opens " + inventory.getTitle());
        return getOpenInventory();
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(open != null ? open : inventory);
    }

    public void closeInventory() {
        if (open != null) {
            sendMessage("closes " + open.getTitle() + ": " + Arrays.stream(open.getContents()).filter(Objects::nonNull)
                .map(item -> item.getItemMeta().getDisplayName()).collect(Collectors.joining(", ")));
            open = null;
        }
    }
}
