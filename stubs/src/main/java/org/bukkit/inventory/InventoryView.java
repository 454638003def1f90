// Bukkit API stand-in.
package org.bukkit.inventory;

/**
 * No bottom inventory here.
 */
public record InventoryView(Inventory getTopInventory) {

    public String getTitle() {
        return getTopInventory.getTitle();
    }
}
