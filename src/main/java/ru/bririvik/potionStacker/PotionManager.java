/*
 * Holds the stacking settings read from the plugin configuration and answers the listener's
 * questions about potions. It decides whether an item is a stackable potion, whether two items may
 * share a stack and how much room a stack has left. loadConfig fills every field and runs from the
 * constructor. Calling it again replaces the settings and both sets, so later checks use the new
 * values.
 */
package ru.bririvik.potionStacker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;

public class PotionManager {

    private int maxStackSize;
    private boolean enabled;
    /**
     * Materials parsed from stackable_potions; isStackablePotion rejects every item whose material
     * is not in this set.
     */
    private Set<Material> stackablePotions;
    /**
     * Base potion type names from blacklisted_potions, compared as exact strings.
     */
    private Set<String> blacklistedPotions;
    private boolean autoStackOnPickup;
    private boolean autoStackOnInventoryOpen;
    private boolean creativeStackLikeBlocks;

    public PotionManager() {
        loadConfig();
    }

    public void loadConfig() {
        FileConfiguration config = PotionStacker.getInstance().getConfig();

        this.maxStackSize = config.getInt("max_stack_size", 64);
        this.enabled = config.getBoolean("enabled", true);
        this.autoStackOnPickup = config.getBoolean("auto_stack_on_pickup", true);
        this.autoStackOnInventoryOpen = config.getBoolean("auto_stack_on_inventory_open", false);
        this.creativeStackLikeBlocks = config.getBoolean("creative_stack_like_blocks", true);

        stackablePotions = new HashSet<>();
        List<String> potionTypes = config.getStringList("stackable_potions");
        for (String type : potionTypes) {
            try {
                // Names are upper-cased before lookup, so lower-case entries work. An unknown name
                // is logged and skipped rather than stopping the load.
                Material material = Material.valueOf(type.toUpperCase());
                stackablePotions.add(material);
            } catch (IllegalArgumentException e) {
                PotionStacker.getInstance().getLogger().warning("Неизвестный тип зелья: " + type);
            }
        }

        // Blacklist entries are not upper-cased, so they must match the potion type's enum name
        // exactly.
        blacklistedPotions = new HashSet<>(config.getStringList("blacklisted_potions"));
    }

    /**
     * Anything not handled as a stackable potion falls back to the item's own maximum stack size.
     */
    public int getMaxStackSizeForPotion(ItemStack potion) {
        if (!isStackablePotion(potion)) {
            return potion.getMaxStackSize();
        }

        return maxStackSize;
    }

    public boolean isStackablePotion(ItemStack item) {
        if (item == null || !enabled) return false;

        Material type = item.getType();
        if (!stackablePotions.contains(type)) return false;

        // Items without PotionMeta pass on material alone. For items with it, the blacklist is
        // checked against the name of the base potion type.
        if (item.hasItemMeta() && item.getItemMeta() instanceof PotionMeta) {
            PotionMeta meta = (PotionMeta) item.getItemMeta();
            PotionData data = meta.getBasePotionData();
            String potionType = data.getType().toString();

            if (blacklistedPotions.contains(potionType)) {
                return false;
            }
        }

        return true;
    }

    public boolean canStack(ItemStack item1, ItemStack item2) {
        if (!isStackablePotion(item1) || !isStackablePotion(item2)) {
            return false;
        }

        if (item1.getType() != item2.getType()) {
            return false;
        }

        // When both items have meta, the base data, custom effects, colour, name and lore must all
        // match. An item with meta never stacks with one without.
        if (item1.hasItemMeta() && item2.hasItemMeta()) {
            PotionMeta meta1 = (PotionMeta) item1.getItemMeta();
            PotionMeta meta2 = (PotionMeta) item2.getItemMeta();

            if (!meta1.getBasePotionData().equals(meta2.getBasePotionData())) {
                return false;
            }

            // List equality is order-sensitive, so the same custom effects in a different order do
            // not stack.
            if (!meta1.getCustomEffects().equals(meta2.getCustomEffects())) {
                return false;
            }

            if (meta1.hasColor() != meta2.hasColor()) {
                return false;
            }

            if (meta1.hasColor() && !meta1.getColor().equals(meta2.getColor())) {
                return false;
            }

            if (meta1.hasDisplayName() != meta2.hasDisplayName()
                    || meta1.hasDisplayName() && !meta1.getDisplayName().equals(meta2.getDisplayName())) {
                return false;
            }

            if (meta1.hasLore() != meta2.hasLore() || meta1.hasLore() && !meta1.getLore().equals(meta2.getLore())) {
                return false;
            }
        } else if (item1.hasItemMeta() != item2.hasItemMeta()) {
            return false;
        }

        return true;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoStackOnPickup() {
        return autoStackOnPickup;
    }

    public boolean isAutoStackOnInventoryOpen() {
        return autoStackOnInventoryOpen;
    }

    public boolean isCreativeStackLikeBlocks() {
        return creativeStackLikeBlocks;
    }

    /**
     * Clamping at zero means a stack above the maximum reports no room rather than a negative
     * amount. For example, a stack of 20 after a reload lowers the maximum to 16 gives 0, not -4.
     */
    public int getAvailableSpace(ItemStack item, int currentAmount) {
        return Math.max(0, maxStackSize - currentAmount);
    }
}
