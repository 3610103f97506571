// Stand-in for the Bukkit API, not the real thing: a player's 36 slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36);
    }

    // Each stack goes whole into the first empty slot; those that find none are returned, keyed by
    // argument index.
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            while (slot < getSize() && getItem(slot) != null) {
                slot++;
            }
            if (slot < getSize()) {
                setItem(slot, items[i]);
            } else {
                leftover.put(i, items[i]);
            }
        }
        return leftover;
    }
}
