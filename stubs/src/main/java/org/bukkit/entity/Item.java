// Stand-in for the Bukkit API, not the real thing: an item stack lying on the ground.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Item {

    private final World world;
    private ItemStack stack;

    public Item(World world, ItemStack stack) {
        this.world = world;
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    public void remove() {
        world.getEntities().remove(this);
    }
}
