/*
 * Handles a command for handing out potions in stacks, merging identical potions in a player's
 * inventory and reloading configuration, and suggests its arguments for tab completion. onCommand
 * sends the first argument to the give, stack or reload handler and prints help for no argument or
 * an unknown one. The give path validates its arguments, then giveStackedPotions tops up matching
 * stacks and adds new ones, each capped by the PotionManager's max stack size. The stack path
 * groups inventory potions by a text key from getPotionKey, rechecks each group with
 * arePotionsEqual and rewrites the stack amounts. Two name lists built once per object are shared
 * by validation, help and completion, while the PotionManager is fetched from the PotionStacker
 * instance on each call.
 */
package ru.bririvik.potionStacker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

/**
 * Acts as both executor and tab completer, so the same two name lists drive the error messages,
 * the help text and the suggestions.
 */
public class PotionCommand implements CommandExecutor, TabCompleter {

    /**
     * Holds the name of each PotionType constant, built once when the object is created; an
     * uppercased argument is valid exactly when PotionType.valueOf accepts it.
     */
    private final List<String> potionTypes = Arrays.stream(PotionType.values())
            .map(Enum::name)
            .collect(Collectors.toList());

    /**
     * Lists the only materials give accepts; a name that parses as a Material but is missing here
     * is refused with its own message.
     */
    private final List<String> potionMaterials = Arrays.asList("POTION", "SPLASH_POTION", "LINGERING_POTION");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, so Bukkit never prints the command's own usage text; each
        // problem is reported by a message instead.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Matched in lower case, so "GIVE" and "Give" both reach the give handler.
        switch (args[0].toLowerCase()) {
            case "give":
                return handleGiveCommand(sender, args);
            case "reload":
                return handleReloadCommand(sender);
            case "stack":
                return handleStackCommand(sender, args);
            default:
                sendHelp(sender);
                return true;
        }
    }

    private boolean handleGiveCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("potionstacker.give")) {
            sender.sendMessage("§cУ вас нет прав на эту команду!");
            return true;
        }

        // args[0] is the subcommand, so the player and the potion type are args[1] and args[2];
        // amount and material are optional.
        if (args.length < 3) {
            sender.sendMessage("§cИспользование: /potionstacker give <игрок> <тип_зелья> [количество] [material]");
            return true;
        }

        // Bukkit.getPlayer only finds online players, and null ends the command with a message.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cИгрок не найден или не в сети!");
            return true;
        }

        PotionType potionType;
        try {
            // Uppercased so "speed" matches SPEED; valueOf throws IllegalArgumentException for any
            // other name.
            potionType = PotionType.valueOf(args[2].toUpperCase());
        } catch (IllegalArgumentException e) {
            sender.sendMessage("§cНеизвестный тип зелья: " + args[2]);
            sender.sendMessage("§cДоступные типы: " + String.join(", ", potionTypes));
            return true;
        }

        int amount = 1;
        if (args.length > 3) {
            try {
                amount = Integer.parseInt(args[3]);
                // Out-of-range values are clamped, not rejected: 0 or -5 becomes 1 and 5000
                // becomes 2304, while non-numeric text ends the command.
                if (amount < 1) amount = 1;
                if (amount > 2304) amount = 2304;
            } catch (NumberFormatException e) {
                sender.sendMessage("§cУкажите корректное количество!");
                return true;
            }
        }

        Material material = Material.POTION;
        if (args.length > 4) {
            try {
                // There are two ways to fail: a name that is not a Material lands in the catch,
                // and a real Material that is not a potion fails the list check.
                material = Material.valueOf(args[4].toUpperCase());
                if (!potionMaterials.contains(material.name())) {
                    sender.sendMessage("§cНеверный материал зелья! Доступно: " + String.join(", ", potionMaterials));
                    return true;
                }
            } catch (IllegalArgumentException e) {
                sender.sendMessage("§cНеизвестный материал: " + args[4]);
                sender.sendMessage("§cДоступные материалы: " + String.join(", ", potionMaterials));
                return true;
            }
        }

        giveStackedPotions(target, potionType, amount, material);
        // Reports the requested amount even if part of it was dropped on the ground by
        // giveItemSafe.
        sender.sendMessage("§aВыдано " + amount + "x " + getPotionName(potionType, material) +
                " игроку " + target.getName() + " (стаканными)");
        return true;
    }

    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("potionstacker.reload")) {
            sender.sendMessage("§cУ вас нет прав на эту команду!");
            return true;
        }

        PotionStacker.getInstance().reloadPluginConfig();
        sender.sendMessage("§aКонфигурация PotionStacker перезагружена!");
        return true;
    }

    private boolean handleStackCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("potionstacker.stack")) {
            sender.sendMessage("§cУ вас нет прав на эту команду!");
            return true;
        }

        // The target is the named player if one is given, else the sender if it is a player; the
        // console without a name gets the usage line.
        Player target;
        if (args.length > 1) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cИгрок не найден или не в сети!");
                return true;
            }
        } else if (sender instanceof Player) {
            target = (Player) sender;
        } else {
            sender.sendMessage("§cИспользование: /potionstacker stack [игрок]");
            return true;
        }

        int stackedCount = stackPlayerInventory(target);
        if (stackedCount > 0) {
            sender.sendMessage("§aСтакано " + stackedCount + " зелий в инвентаре " + target.getName());
            // Skipped when players stack their own inventory, so they get one message, not two.
            if (!sender.equals(target)) {
                target.sendMessage("§aВаши зелья были автоматически стаканы!");
            }
        } else {
            sender.sendMessage("§7В инвентаре " + target.getName() + " не найдено зелий для стакания");
        }
        return true;
    }

    /**
     * Returns the sum of the amounts reported by stackExactPotionGroup, which counts all items in
     * each merged group, not the items moved: two stacks of 10 report 20.
     */
    private int stackPlayerInventory(Player player) {
        PotionManager potionManager = PotionStacker.getInstance().getPotionManager();
        PlayerInventory inventory = player.getInventory();
        int totalStacked = 0;

        List<ItemStack> allPotions = new ArrayList<>();
        // Walks each slot index below getSize; empty slots come back null, and
        // PotionManager.isStackablePotion decides which items take part.
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && potionManager.isStackablePotion(item)) {
                allPotions.add(item);
            }
        }

        // Groups the collected ItemStack objects by key; the later merge changes amounts on these
        // same objects and never calls setItem.
        Map<String, List<ItemStack>> potionsByExactType = new HashMap<>();

        for (ItemStack potion : allPotions) {
            String exactKey = getPotionKey(potion);
            potionsByExactType.computeIfAbsent(exactKey, k -> new ArrayList<>()).add(potion);
        }

        for (List<ItemStack> exactMatchPotions : potionsByExactType.values()) {
            // A group of one stack has nothing to merge with and is left alone.
            if (exactMatchPotions.size() > 1) {
                totalStacked += stackExactPotionGroup(exactMatchPotions, potionManager.getMaxStackSize());
            }
        }

        // Resends the inventory to the client after the amounts have changed.
        player.updateInventory();
        return totalStacked;
    }

    /**
     * Merges one key group into as few stacks as possible. Every stack after the first is emptied,
     * then the first gets up to maxStackSize and the emptied stacks are refilled in list order; the
     * last one takes what is left even above maxStackSize. With max 16 and stacks of 10, 10 and 10
     * (30 in all), the result is 16, 14 and 0; with stacks of 30 and 30, it is 16 and 44. The return
     * value counts the items left in the refilled stacks, not the number of items moved.
     */
    private int stackExactPotionGroup(List<ItemStack> exactPotions, int maxStackSize) {
        // The key holds only hashes of name and lore and gives every potion without PotionMeta the
        // same "invalid" key, so each group is rechecked; any mismatch leaves the whole group
        // untouched and adds 0.
        if (!arePotionsExactlyEqual(exactPotions)) {
            return 0;
        }

        int totalAmount = exactPotions.stream().mapToInt(ItemStack::getAmount).sum();
        int stackedCount = 0;

        // The other stacks are emptied before the total is handed out, and the refill loop below
        // finds them again by their amount of 0.
        for (int i = 1; i < exactPotions.size(); i++) {
            exactPotions.get(i).setAmount(0);
        }

        ItemStack firstPotion = exactPotions.get(0);


        // If the whole group fits in one stack, everything goes into the first stack and the rest
        // stay empty.
        if (totalAmount <= maxStackSize) {
            firstPotion.setAmount(totalAmount);
            stackedCount = totalAmount;
        } else {
            firstPotion.setAmount(maxStackSize);
            stackedCount = maxStackSize;

            int remainder = totalAmount - maxStackSize;
            if (remainder > 0) {
                for (int i = 1; i < exactPotions.size() && remainder > 0; i++) {
                    if (exactPotions.get(i).getAmount() == 0) {
                        // The last stack takes all that is left, so stacks above a lowered max lose nothing.
                        int amountToPut = i == exactPotions.size() - 1 ? remainder : Math.min(remainder, maxStackSize);
                        exactPotions.get(i).setAmount(amountToPut);
                        stackedCount += amountToPut;
                        remainder -= amountToPut;
                    }
                }
            }
        }

        return stackedCount;
    }

    /**
     * With fewer than two stacks there is nothing to compare; otherwise each stack is compared
     * only with the first.
     */
    private boolean arePotionsExactlyEqual(List<ItemStack> potions) {
        if (potions.size() < 2) return true;

        ItemStack first = potions.get(0);

        for (int i = 1; i < potions.size(); i++) {
            if (!arePotionsEqual(first, potions.get(i))) {
                return false;
            }
        }

        return true;
    }

    private boolean arePotionsEqual(ItemStack potion1, ItemStack potion2) {
        if (potion1 == null || potion2 == null) return false;
        if (potion1.getType() != potion2.getType()) return false;
        // A potion without meta never equals anything, not even another potion without meta, so
        // such stacks are never merged or topped up.
        if (!potion1.hasItemMeta() || !potion2.hasItemMeta()) return false;

        if (potion1.getItemMeta() instanceof PotionMeta && potion2.getItemMeta() instanceof PotionMeta) {
            PotionMeta meta1 = (PotionMeta) potion1.getItemMeta();
            PotionMeta meta2 = (PotionMeta) potion2.getItemMeta();

            if (!meta1.getBasePotionData().equals(meta2.getBasePotionData())) {
                return false;
            }
            // Custom effects are compared position by position, so the same effects in another
            // order count as different here, although getPotionKey sorts them into one group; that
            // group then merges nothing.
            if (meta1.getCustomEffects().size() != meta2.getCustomEffects().size()) {
                return false;
            }
            for (int i = 0; i < meta1.getCustomEffects().size(); i++) {
                PotionEffect effect1 = meta1.getCustomEffects().get(i);
                PotionEffect effect2 = meta2.getCustomEffects().get(i);
                if (!effect1.equals(effect2)) {
                    return false;
                }
            }
            // Color, display name and lore must each be missing on both potions, or present on
            // both and equal.
            if (meta1.hasColor() != meta2.hasColor()) return false;
            if (meta1.hasColor() && !meta1.getColor().equals(meta2.getColor())) return false;

            if (meta1.hasDisplayName() != meta2.hasDisplayName()) return false;
            if (meta1.hasDisplayName() && !meta1.getDisplayName().equals(meta2.getDisplayName())) return false;

            if (meta1.hasLore() != meta2.hasLore()) return false;
            if (meta1.hasLore() && !meta1.getLore().equals(meta2.getLore())) return false;

            return true;
        }

        return false;
    }

    private String getPotionKey(ItemStack potion) {
        // Every such item gets the same key, and arePotionsEqual then rejects the group, since one
        // without meta never matches.
        if (potion == null || !potion.hasItemMeta() || !(potion.getItemMeta() instanceof PotionMeta)) {
            return "invalid";
        }

        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        StringBuilder key = new StringBuilder();

        // A plain drinkable SPEED potion gives
        // "POTION_SPEED_false_false_no_effects_no_color_no_name_no_lore", and its splash form
        // differs in the first part.
        key.append(potion.getType().name());

        key.append("_").append(meta.getBasePotionData().getType().name());
        key.append("_").append(meta.getBasePotionData().isExtended());
        key.append("_").append(meta.getBasePotionData().isUpgraded());

        if (!meta.getCustomEffects().isEmpty()) {
            List<String> effectKeys = new ArrayList<>();
            for (PotionEffect effect : meta.getCustomEffects()) {
                String effectKey = effect.getType().getName() + "_" +
                        effect.getAmplifier() + "_" +
                        effect.getDuration() + "_" +
                        effect.isAmbient() + "_" +
                        effect.hasParticles() + "_" +
                        effect.hasIcon();
                effectKeys.add(effectKey);
            }

            // Sorted so the order of the custom effects does not change the key.
            Collections.sort(effectKeys);
            key.append("_effects_").append(String.join(":", effectKeys));
        } else {
            key.append("_no_effects");
        }

        if (meta.hasColor()) {
            key.append("_color_").append(meta.getColor().asRGB());
        } else {
            key.append("_no_color");
        }

        if (meta.hasDisplayName()) {
            // Name and lore enter the key only as hashCode values, so two different texts can
            // share a key; the recheck in stackExactPotionGroup catches that.
            key.append("_name_").append(meta.getDisplayName().hashCode());
        } else {
            key.append("_no_name");
        }

        if (meta.hasLore()) {
            key.append("_lore_").append(String.join(":", meta.getLore()).hashCode());
        } else {
            key.append("_no_lore");
        }

        return key.toString();
    }

    /**
     * Refills the first stacks with maxStackSize each and puts the rest into the next one. With
     * max 16 and stacks of 10, 10 and 10, optimalStacks is ceil(30/16) = 2, giving 16, 14 and 0;
     * with stacks of 30 and 30 it is 4, giving 16 and 44. Returns the total amount.
     */
    private int stackPotionGroup(List<ItemStack> potions, int maxStackSize) {
        int totalAmount = potions.stream().mapToInt(ItemStack::getAmount).sum();
        int optimalStacks = (int) Math.ceil((double) totalAmount / maxStackSize);
        int stackedCount = 0;

        for (ItemStack potion : potions) {
            potion.setAmount(0);
        }

        // Fills the first optimalStacks - 1 stacks to the maximum and skips indexes past the end
        // of the list.
        for (int i = 0; i < optimalStacks - 1; i++) {
            if (i < potions.size()) {
                potions.get(i).setAmount(maxStackSize);
                stackedCount += maxStackSize;
            }
        }

        if (!potions.isEmpty()) {
            int lastStackAmount = totalAmount - stackedCount;
            if (lastStackAmount > 0) {
                int lastIndex = Math.min(optimalStacks - 1, potions.size() - 1);
                // Added to what the stack holds, since with too few stacks it is already full.
                potions.get(lastIndex).setAmount(potions.get(lastIndex).getAmount() + lastStackAmount);
                stackedCount += lastStackAmount;
            }
        }

        return stackedCount;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6=== PotionStacker Помощь ===");
        sender.sendMessage("§e/potionstacker give <игрок> <тип> [количество] [material] §7- Выдать зелье");
        sender.sendMessage("§e/potionstacker stack [игрок] §7- Стакать зелья в инвентаре");
        sender.sendMessage("§e/potionstacker reload §7- Перезагрузить конфиг");
        sender.sendMessage("§7Типы зелий: §a" + String.join("§7, §a", potionTypes));
        sender.sendMessage("§7Материалы: §a" + String.join("§7, §a", potionMaterials));
    }

    /**
     * Tops up matching stacks first, then adds new ones. With max 16, an existing stack of 10 and
     * a request for 40, the stack gets 6 more and new stacks of 16, 16 and 2 follow.
     */
    private void giveStackedPotions(Player player, PotionType type, int totalAmount, Material material) {
        int maxStackSize = PotionStacker.getInstance().getPotionManager().getMaxStackSize();

        // A one-item template that each new stack is cloned from, so all of them carry the same
        // PotionMeta.
        ItemStack basePotion = createPotion(type, 1, material);

        Map<Integer, ItemStack> existingPotions = findMatchingPotions(player, basePotion);

        int remainingAmount = totalAmount;

        for (ItemStack existingPotion : existingPotions.values()) {
            if (remainingAmount <= 0) break;

            // A stack already above the maximum gives a negative value and is skipped.
            int spaceAvailable = maxStackSize - existingPotion.getAmount();
            if (spaceAvailable > 0) {
                int addAmount = Math.min(remainingAmount, spaceAvailable);
                existingPotion.setAmount(existingPotion.getAmount() + addAmount);
                remainingAmount -= addAmount;
            }
        }

        while (remainingAmount > 0) {
            int stackAmount = Math.min(remainingAmount, maxStackSize);
            ItemStack newStack = basePotion.clone();
            newStack.setAmount(stackAmount);
            // Each new stack is passed to addItem, and what the inventory cannot hold is dropped
            // at the player's feet.
            giveItemSafe(player, newStack);
            remainingAmount -= stackAmount;
        }
    }

    /**
     * Keyed by slot index; giveStackedPotions uses only the values.
     */
    private Map<Integer, ItemStack> findMatchingPotions(Player player, ItemStack basePotion) {
        Map<Integer, ItemStack> matchingPotions = new HashMap<>();
        PlayerInventory inventory = player.getInventory();

        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && arePotionsEqualForStacking(item, basePotion)) {
                matchingPotions.put(i, item);
            }
        }
        return matchingPotions;
    }

    /**
     * The potions must be equal in all that arePotionsEqual compares, so stacks with a custom name,
     * lore or extra effects are not topped up with plain potions.
     */
    private boolean arePotionsEqualForStacking(ItemStack potion1, ItemStack potion2) {
        return arePotionsEqual(potion1, potion2);
    }

    private Map<Integer, ItemStack> giveItemSafe(Player player, ItemStack item) {
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);

        // Sends one message for each leftover entry, right after dropping that entry.
        for (ItemStack leftItem : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftItem);
            player.sendMessage("§6Не все зелья поместились в инвентарь! Часть упала на землю.");
        }

        return leftover;
    }

    private ItemStack createPotion(PotionType type, int amount, Material material) {
        ItemStack potion = new ItemStack(material, amount);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        // PotionData(type) is neither extended nor upgraded; if there is no meta, the item has no
        // base data and matches no existing stack.
        if (meta != null) {
            meta.setBasePotionData(new PotionData(type));
            potion.setItemMeta(meta);
        }
        return potion;
    }

    private String getPotionName(PotionType type, Material material) {
        String materialName = "";
        switch (material) {
            case SPLASH_POTION:
                materialName = "Взрывающееся ";
                break;
            case LINGERING_POTION:
                materialName = "Задерживающееся ";
                break;
            default:
                break;
        }

        // The type name is lowercased with underscores turned into spaces, so INSTANT_HEAL becomes
        // "instant heal", with a prefix only for splash and lingering potions.
        return materialName + type.name().toLowerCase().replace("_", " ");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // The argument count picks the stage: subcommand, player, potion type, amount, then
        // material.
        if (args.length == 1) {
            completions.add("give");
            completions.add("stack");
            completions.add("reload");
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("stack")) {
                // Offers every online player's name, not filtered by what has been typed.
                completions.addAll(Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList()));
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            completions.addAll(potionTypes.stream()
                    .filter(type -> type.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList()));
        } else if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            // Fixed suggestions only; give accepts any integer and clamps it.
            completions.add("1"); completions.add("16"); completions.add("64");
            completions.add("256"); completions.add("1024");
        } else if (args.length == 5 && args[0].equalsIgnoreCase("give")) {
            completions.addAll(potionMaterials.stream()
                    .filter(mat -> mat.toLowerCase().startsWith(args[4].toLowerCase()))
                    .collect(Collectors.toList()));
        }

        return completions;
    }
}
