// Stand-in for the Bukkit API, not the real thing: a click on a slot with the cursor's stack.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final Player whoClicked;
    private final ItemStack currentItem;
    private final ClickType click;
    private ItemStack cursor;

    public InventoryClickEvent(Player whoClicked, ItemStack currentItem, ItemStack cursor, ClickType click) {
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
        this.cursor = cursor;
        this.click = click;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ClickType getClick() {
        return click;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    // Puts the stack on the player's cursor at once.
    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
        whoClicked.setItemOnCursor(cursor);
    }
}
