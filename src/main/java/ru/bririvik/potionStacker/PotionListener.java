/*
 * Changes how potion stacks move between the cursor, inventory slots and the ground, driven by
 * Bukkit events. Each handler asks PotionManager whether an item counts as a stackable potion,
 * whether two items match and how much room a stack has left. In creative mode, when that option
 * is on, clicks set the cursor amount directly: quick repeated left clicks raise it one at a time,
 * shift clicks fill it to the maximum, and right clicks give one. In other modes a click merges
 * the cursor into a matching slot. Pickup and inventory opening merge potions into existing stacks
 * when their options are on.
 */
package ru.bririvik.potionStacker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitRunnable;

public class PotionListener implements Listener {

    private final PotionManager potionManager;
    /**
     * Per-player left-click tally, used as the creative cursor amount. It shares keys with
     * lastClickTimes, and resetClickCounter clears both maps together.
     */
    private final Map<UUID, Integer> clickCounters = new HashMap<>();
    /**
     * Time in milliseconds of each player's last counted left click. It decides whether the next
     * click continues the tally or starts a new one.
     */
    private final Map<UUID, Long> lastClickTimes = new HashMap<>();

    public PotionListener(PotionManager potionManager) {
        this.potionManager = potionManager;
    }

    @EventHandler
    public void onCreativeInventoryClick(InventoryCreativeEvent event) {
        if (!potionManager.isEnabled() || !potionManager.isCreativeStackLikeBlocks()) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack cursor = event.getCursor();
        ClickType clickType = event.getClick();

        // Only a cursor holding a stackable potion is handled here; anything else keeps the
        // default creative behaviour.
        if (cursor == null || !potionManager.isStackablePotion(cursor)) return;

        handleCreativePotionClick(event, player, cursor, clickType);
    }

    private void handleCreativePotionClick(InventoryCreativeEvent event, Player player,
                                           ItemStack cursor, ClickType clickType) {
        ItemStack newCursor = cursor.clone();

        if (clickType == ClickType.LEFT) {
            int newAmount = handleLeftClickCounter(player, cursor);
            newCursor.setAmount(newAmount);
        } else if (clickType == ClickType.SHIFT_LEFT || clickType == ClickType.SHIFT_RIGHT) {
            newCursor.setAmount(potionManager.getMaxStackSize());
            resetClickCounter(player);
        } else if (clickType == ClickType.RIGHT) {
            newCursor.setAmount(1);
            resetClickCounter(player);
        } else {
            // Other click types leave the event uncancelled and the cursor unchanged.
            return;
        }

        event.setCursor(newCursor);
        event.setCancelled(true);

        forceInventoryUpdate(player);
    }

    /**
     * Returns the cursor amount for a creative left click. It is 1 on a player's first click or
     * after a pause of more than 500 ms; otherwise it is the previous count plus one, capped at
     * the configured maximum. With a maximum of 16, clicks at 0, 300 and 700 ms give 1, 2 and 3,
     * and a fourth click at 1300 ms gives 1 again.
     */
    private int handleLeftClickCounter(Player player, ItemStack cursor) {
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();

        if (lastClickTimes.containsKey(playerId)) {
            long lastClickTime = lastClickTimes.get(playerId);

            // Clicks more than 500 ms apart start a new count
            if (currentTime - lastClickTime > 500) {
                clickCounters.put(playerId, 1);
            } else {
                int currentCount = clickCounters.getOrDefault(playerId, 1);
                int newCount = currentCount + 1;

                if (newCount > potionManager.getMaxStackSize()) {
                    newCount = potionManager.getMaxStackSize();
                }

                clickCounters.put(playerId, newCount);
            }
        } else {
            clickCounters.put(playerId, 1);
        }

        // The time is refreshed on every left click, so a steady run of clicks under 500 ms apart
        // keeps the tally growing.
        lastClickTimes.put(playerId, currentTime);
        return clickCounters.get(playerId);
    }

    private void resetClickCounter(Player player) {
        clickCounters.remove(player.getUniqueId());
        lastClickTimes.remove(player.getUniqueId());
    }

    // Resends the inventory on the next tick so the client shows the new cursor amount
    private void forceInventoryUpdate(Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                player.updateInventory();
            }
        }.runTaskLater(PotionStacker.getInstance(), 1L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!potionManager.isEnabled()) return;
        // InventoryCreativeEvent is a subclass of InventoryClickEvent, so it also reaches this
        // handler; it is left to onCreativeInventoryClick to avoid handling the same click twice.
        if (event instanceof InventoryCreativeEvent) return;

        Player player = (Player) event.getWhoClicked();

        // Game mode is matched by its enum name. Creative clicks with the creative option on never
        // fall through to survival merging, even when the creative handler below does nothing.
        if (player.getGameMode().toString().equals("CREATIVE") && potionManager.isCreativeStackLikeBlocks()) {
            handleCreativeAdditionalClick(event, player);
            return;
        }

        handleSurvivalStacking(event);
    }

    /**
     * Acts only on an empty cursor over a stackable potion, copying the clicked potion onto the
     * cursor and leaving the slot as it was. A left click also starts the tally at 1 with the
     * current time, so a creative left click within 500 ms afterwards yields 2.
     */
    private void handleCreativeAdditionalClick(InventoryClickEvent event, Player player) {
        ItemStack cursor = event.getCursor();
        ItemStack clicked = event.getCurrentItem();
        ClickType clickType = event.getClick();

        if (cursor == null || cursor.getType() == Material.AIR) {
            if (clicked != null && potionManager.isStackablePotion(clicked)) {
                ItemStack newCursor = clicked.clone();

                if (clickType == ClickType.LEFT) {
                    newCursor.setAmount(1);
                    clickCounters.put(player.getUniqueId(), 1);
                    lastClickTimes.put(player.getUniqueId(), System.currentTimeMillis());
                } else if (clickType == ClickType.SHIFT_LEFT) {
                    newCursor.setAmount(potionManager.getMaxStackSize());
                    resetClickCounter(player);
                } else if (clickType == ClickType.RIGHT) {
                    newCursor.setAmount(1);
                    resetClickCounter(player);
                } else {
                    return;
                }

                event.setCursor(newCursor);
                event.setCancelled(true);
                forceInventoryUpdate(player);
            }
        }
    }

    /**
     * Merges the cursor into a matching clicked stack that is below the maximum. The move is done
     * here and the default click is cancelled.
     */
    private void handleSurvivalStacking(InventoryClickEvent event) {
        ItemStack cursor = event.getCursor();
        ItemStack clicked = event.getCurrentItem();

        if (cursor != null && clicked != null &&
                potionManager.canStack(cursor, clicked) &&
                clicked.getAmount() < potionManager.getMaxStackSize()) {

            int spaceAvailable = potionManager.getAvailableSpace(clicked, clicked.getAmount());
            // With max 64, a clicked stack of 60 and a cursor of 10, 4 are moved and the cursor
            // keeps 6. A right click moves one.
            int transferAmount = Math.min(event.getClick() == ClickType.RIGHT ? 1 : cursor.getAmount(), spaceAvailable);

            if (transferAmount > 0) {
                clicked.setAmount(clicked.getAmount() + transferAmount);

                // When the whole cursor moves, it is replaced with air rather than left as a
                // zero-amount stack.
                if (cursor.getAmount() == transferAmount) {
                    event.setCursor(new ItemStack(Material.AIR));
                } else {
                    cursor.setAmount(cursor.getAmount() - transferAmount);
                }

                event.setCancelled(true);
            }
        }
    }

    /**
     * Tops up matching stacks in the player's inventory, slot by slot, from the item being picked
     * up. Once the item is fully absorbed, the ground entity is removed and the pickup is
     * cancelled so nothing is added twice. Any remainder is written back to the entity and the
     * pickup goes ahead with it.
     */
    @EventHandler
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        if (!potionManager.isEnabled() || !potionManager.isAutoStackOnPickup()) return;

        ItemStack pickedItem = event.getItem().getItemStack();
        Player player = event.getPlayer();
        PlayerInventory inventory = player.getInventory();

        if (potionManager.isStackablePotion(pickedItem)) {
            for (ItemStack item : inventory.getContents()) {
                if (item != null && potionManager.canStack(item, pickedItem)) {
                    int spaceAvailable = potionManager.getAvailableSpace(item, item.getAmount());
                    int transferAmount = Math.min(pickedItem.getAmount(), spaceAvailable);

                    if (transferAmount > 0) {
                        item.setAmount(item.getAmount() + transferAmount);

                        if (pickedItem.getAmount() == transferAmount) {
                            event.getItem().remove();
                            event.setCancelled(true);
                            return;
                        } else {
                            pickedItem.setAmount(pickedItem.getAmount() - transferAmount);
                            // Writing the reduced stack back lets later loop passes and the pickup
                            // itself see only the remainder.
                            event.getItem().setItemStack(pickedItem);
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!potionManager.isEnabled() || !potionManager.isAutoStackOnInventoryOpen()) return;

        Inventory inventory = event.getInventory();
        stackInventory(inventory);
    }

    /**
     * Pulls each later matching potion stack into the earliest stack with room, working on one
     * contents array and writing it back once at the end. With a maximum of 64, slot 0 holding 40
     * and slot 3 holding 30 of the same potion, 24 move and slot 3 keeps 6. Slot 3 may then absorb
     * later matches itself.
     */
    private void stackInventory(Inventory inventory) {
        ItemStack[] contents = inventory.getContents();

        for (int i = 0; i < contents.length; i++) {
            ItemStack current = contents[i];
            if (current != null && potionManager.isStackablePotion(current)) {
                for (int j = i + 1; j < contents.length; j++) {
                    ItemStack other = contents[j];
                    if (other != null && potionManager.canStack(current, other)) {
                        int spaceAvailable = potionManager.getAvailableSpace(current, current.getAmount());
                        int transferAmount = Math.min(other.getAmount(), spaceAvailable);

                        if (transferAmount > 0) {
                            current.setAmount(current.getAmount() + transferAmount);

                            if (other.getAmount() == transferAmount) {
                                // Nulling the emptied entry makes setContents clear that slot.
                                contents[j] = null;
                            } else {
                                other.setAmount(other.getAmount() - transferAmount);
                            }
                        }
                    }
                }
            }
        }

        inventory.setContents(contents);
    }
}
