// Stand-in for the Bukkit API, not the real thing: an online player with no client behind it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final boolean op;
    private final GameMode gameMode;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location();
    private ItemStack cursor;

    public Player(String name, boolean op, GameMode gameMode) {
        this.name = name;
        this.op = op;
        this.gameMode = gameMode;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    public World getWorld() {
        return Bukkit.getServer().getWorld();
    }

    public Location getLocation() {
        return location;
    }

    // There is no client to refresh.
    public void updateInventory() {
    }

    // As in the game, closing puts the cursor back in the inventory and drops what does not fit.
    public void closeInventory() {
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(item -> getWorld().dropItemNaturally(location, item));
            cursor = null;
        }
        log("closes the inventory");
    }

    public void openInventory(Inventory inventory) {
        Bukkit.getServer().getPluginManager().callEvent(new InventoryOpenEvent(inventory));
        log("opens the inventory");
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().getConsoleSender().sendMessage("[" + name + "] " + message);
    }

    // Players hold every permission when op, none otherwise.
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    private void log(String action) {
        Bukkit.getServer().getConsoleSender().sendMessage(
                "[tick " + Bukkit.getScheduler().getTick() + "] " + name + " " + action);
    }
}
