/*
 * Drives the PotionStacker command through console lines on a fresh server for each test, then
 * checks the exact chat text and inventory dumps that result. A line led by a player name is sent
 * as that player, whose replies come back prefixed with the name in brackets; the other lines are
 * sent from the console, whose permission check always passes. Almost every case starts with
 * "join", because a command that names a player who has not joined is refused. Config cases go
 * through ServerTest.config, which edits config.yml and then runs the reload subcommand, so those
 * cases cover reload as well.
 */
package ru.bririvik.potionStacker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PotionCommandTest extends ServerTest {

    @Test
    void enablesWithDefaultConfigAndShowsHelp() {
        // This reads the buffer directly, before any call to run, because run clears the buffer
        // and the startup message would be lost.
        assertTrue(output.toString().contains("PotionStacker успешно запущен!"));
        // Starting the plugin writes the default config.yml into the temporary folder, and the
        // config helper edits that file later.
        assertTrue(Files.exists(folder.resolve("plugins/PotionStacker/config.yml")));
        // A bare command and an unknown subcommand both answer with the help text.
        assertTrue(run("/potionstacker").startsWith("§6=== PotionStacker Помощь ==="));
        assertTrue(run("/potionstacker foo").startsWith("§6=== PotionStacker Помощь ==="));
    }

    @Test
    void giveTopsUpMatchingStacksThenAddsFullStacks() {
        run("join Steve");
        // The stack in slot 5 differs only by its display name, so no give may top it up.
        putNamed("Steve", 5, "INSTANT_HEAL", 10, "Лечение");
        run("/potionstacker give Steve INSTANT_HEAL 40");
        // The expected end state works out as follows: the first give put 40 in slot 0. This give
        // tops slot 0 up by 24 to reach 64 and lays the other 76 as 64 in slot 1 and 12 in slot 2.
        // Slot 5 keeps its 10.
        assertEquals("§aВыдано 100x instant heal игроку Steve (стаканными)\n",
                run("/potionstacker give Steve INSTANT_HEAL 100"));
        assertEquals("""
                Steve slot 0: 64 x POTION INSTANT_HEAL
                Steve slot 1: 64 x POTION INSTANT_HEAL
                Steve slot 2: 12 x POTION INSTANT_HEAL
                Steve slot 5: 10 x POTION INSTANT_HEAL "Лечение"
                Steve cursor: empty
                """, run("inv Steve"));
    }

    @Test
    void giveDropsWhatDoesNotFit() {
        // 2304 is 36 slots times 64, so this fills every slot of the player's inventory with
        // POISON.
        run("join Steve", "/potionstacker give Steve POISON 2304");
        // No slot is free, so Steve is warned and both splash potions land on the ground, which
        // inv lists last.
        assertTrue(run("/potionstacker give Steve SPEED 2 SPLASH_POTION")
                .startsWith("[Steve] §6Не все зелья поместились в инвентарь! Часть упала на землю.\n"));
        assertTrue(run("inv Steve").endsWith("ground: 2 x SPLASH_POTION SPEED\n"));
    }

    @Test
    void giveClampsTheAmount() {
        run("join Steve");
        // An amount of 0 is raised to 1, and 5000 is lowered to 2304, which is a full 36-slot
        // inventory at 64.
        assertTrue(run("/potionstacker give Steve SPEED 0").startsWith("§aВыдано 1x"));
        assertTrue(run("/potionstacker give Steve SPEED 5000").contains("§aВыдано 2304x"));
    }

    @Test
    void giveRejectsBadArguments() {
        run("join Steve");
        assertTrue(run("/potionstacker give Steve").startsWith("§cИспользование: /potionstacker give"));
        // The player is looked up by name, and Alex never joined.
        assertEquals("§cИгрок не найден или не в сети!\n", run("/potionstacker give Alex SPEED"));
        assertTrue(run("/potionstacker give Steve FOO").startsWith("§cНеизвестный тип зелья: FOO\n"));
        assertEquals("§cУкажите корректное количество!\n", run("/potionstacker give Steve SPEED abc"));
        assertTrue(run("/potionstacker give Steve SPEED 1 FOO").startsWith("§cНеизвестный материал: FOO\n"));
        // STONE is a real Material, so it gets past the unknown-material check and is refused as a
        // non-potion instead.
        assertTrue(run("/potionstacker give Steve SPEED 1 STONE").startsWith("§cНеверный материал зелья!"));
        // The dump holds only the cursor line, so none of the refused gives placed anything.
        assertEquals("Steve cursor: empty\n", run("inv Steve"));
    }

    @Test
    void stackMergesMatchingStacks() {
        run("join Steve");
        put("Steve", 0, "POISON", 60);
        put("Steve", 5, "POISON", 10);
        // The stacks of 60 and 10 become 64 and 6, and 70 is the total of the merged stacks. Steve
        // also gets a notice here. When he stacks his own inventory, as in the next test, he gets
        // only the one reply.
        assertEquals("§aСтакано 70 зелий в инвентаре Steve\n[Steve] §aВаши зелья были автоматически стаканы!\n",
                run("/potionstacker stack Steve"));
        assertEquals("Steve slot 0: 64 x POTION POISON\nSteve slot 5: 6 x POTION POISON\nSteve cursor: empty\n",
                run("inv Steve"));
        // From the console a target player is required, because the console has no inventory of
        // its own.
        assertEquals("§cИспользование: /potionstacker stack [игрок]\n", run("/potionstacker stack"));
    }

    @Test
    void stackByAPlayerAloneTakesItsOwnInventory() {
        run("join Steve op");
        put("Steve", 0, "POISON", 10);
        put("Steve", 1, "SPEED", 10);
        // Each type has a single stack, so there is nothing to merge.
        assertEquals("[Steve] §7В инвентаре Steve не найдено зелий для стакания\n", run("Steve /potionstacker stack"));
        put("Steve", 2, "SPEED", 10);
        // Only the two SPEED stacks merge; the lone POISON stack is left out of the count of 20.
        assertEquals("[Steve] §aСтакано 20 зелий в инвентаре Steve\n", run("Steve /potionstacker stack"));
    }

    @Test
    void stackKeepsApartPotionsWhoseNameDiffers() {
        run("join Steve");
        put("Steve", 0, "POISON", 10);
        putNamed("Steve", 1, "POISON", 10, "Яд");
        // Both stacks are the same type, but the display name on slot 1 keeps them apart.
        assertEquals("§7В инвентаре Steve не найдено зелий для стакания\n", run("/potionstacker stack Steve"));
    }

    @Test
    void stackLeavesBlacklistedAndDisabledPotions() throws Exception {
        run("join Steve");
        put("Steve", 0, "POISON", 10);
        put("Steve", 1, "POISON", 10);
        // Blacklisting POISON removes the only pair, so nothing is stacked.
        config("blacklisted_potions: []", "blacklisted_potions: [POISON]");
        assertEquals("§7В инвентаре Steve не найдено зелий для стакания\n", run("/potionstacker stack Steve"));
        config("blacklisted_potions: [POISON]", "blacklisted_potions: []");
        // The blacklist was restored first, so the second refusal comes from the enabled switch
        // alone.
        config("enabled: true", "enabled: false");
        assertEquals("§7В инвентаре Steve не найдено зелий для стакания\n", run("/potionstacker stack Steve"));
    }

    @Test
    void reloadAppliesTheEditedStackSize() throws Exception {
        run("join Steve");
        // The cap of 16 applies both to merging and to give.
        config("max_stack_size: 64", "max_stack_size: 16");
        put("Steve", 0, "POISON", 10);
        put("Steve", 1, "POISON", 10);
        put("Steve", 4, "REGEN", 30);
        put("Steve", 5, "REGEN", 30);
        // Expected result: POISON 10 and 10 become 16 and 4. The 20 SPEED from give fill slot 2 to
        // 16 and put 4 in slot 3. REGEN's 60 ends as 16 and 44. Each type keeps its total.
        run("/potionstacker stack Steve", "/potionstacker give Steve SPEED 20");
        assertEquals("""
                Steve slot 0: 16 x POTION POISON
                Steve slot 1: 4 x POTION POISON
                Steve slot 2: 16 x POTION SPEED
                Steve slot 3: 4 x POTION SPEED
                Steve slot 4: 16 x POTION REGEN
                Steve slot 5: 44 x POTION REGEN
                Steve cursor: empty
                """, run("inv Steve"));
    }

    @Test
    void playerWithoutOpIsRefused() {
        run("join Bob");
        // Players who are not op fail every permission check, so all three subcommands are
        // refused.
        String refused = "[Bob] §cУ вас нет прав на эту команду!\n";
        // Each refusal prints the same line, so the expected text is that line three times.
        assertEquals(refused.repeat(3),
                run("Bob /potionstacker give Bob SPEED", "Bob /potionstacker stack", "Bob /potionstacker reload"));
    }

    @Test
    void tabCompletesEachArgument() {
        run("join Steve", "join Alex");
        // With only the command typed, the first argument offers the three subcommands.
        assertEquals("[give, stack, reload]\n", run("tab /potionstacker"));
        // The trailing space starts an empty player argument, and the online players are offered
        // in the order they joined.
        assertEquals("[Steve, Alex]\n", run("tab /potionstacker stack "));
        // This line runs as Steve. The typed "in" matches potion types by prefix, regardless of
        // case.
        assertEquals("[INVISIBILITY, INSTANT_HEAL, INSTANT_DAMAGE]\n", run("tab Steve /potionstacker give Steve in"));
        // The amount list comes back whole, even though "3" starts none of its entries.
        assertEquals("[1, 16, 64, 256, 1024]\n", run("tab /potionstacker give Steve SPEED 3"));
        // Material names are also matched by prefix, so "s" leaves only SPLASH_POTION.
        assertEquals("[SPLASH_POTION]\n", run("tab /potionstacker give Steve SPEED 1 s"));
    }
}
