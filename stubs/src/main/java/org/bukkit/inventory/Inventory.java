// Stand-in for the Bukkit API, not the real thing: slots hold their own stacks, so a change to a
// stack read from a slot changes the slot.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {

    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    // A slot whose stack is air or has an amount of 0 or less is empty.
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void setContents(ItemStack[] contents) {
        System.arraycopy(contents, 0, slots, 0, slots.length);
    }
}
