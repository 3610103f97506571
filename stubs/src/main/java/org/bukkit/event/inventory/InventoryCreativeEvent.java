// Stand-in for the Bukkit API, not the real thing: a stack taken from the creative menu, which is
// on the event's cursor.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class InventoryCreativeEvent extends InventoryClickEvent {

    public InventoryCreativeEvent(Player whoClicked, ItemStack cursor, ClickType click) {
        super(whoClicked, null, cursor, click);
    }
}
