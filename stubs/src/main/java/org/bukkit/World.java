// Stand-in for the Bukkit API, not the real thing: the one world, holding the items on the ground.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Item> items = new ArrayList<>();

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(this, stack);
        items.add(item);
        return item;
    }

    public List<Item> getEntities() {
        return items;
    }
}
