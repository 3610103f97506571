/*
 * Drives the plugin's inventory handling through console lines that stand for creative-menu takes,
 * slot clicks, pickups and inventory opens, each on a fresh server. The checks read cursor and
 * slot amounts either straight from the player objects or from the inv dump. Config switches go
 * through ServerTest.config and its reload, so the same actions can be repeated with a feature
 * turned off or a potion blacklisted.
 */
package ru.bririvik.potionStacker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PotionListenerTest extends ServerTest {

    /**
     * getItemOnCursor gives null for an empty cursor, so call this only once a stack is on the
     * cursor.
     */
    int cursor(String player) {
        return server.getPlayer(player).getItemOnCursor().getAmount();
    }

    @Test
    void creativeMenuLeftClicksGrowTheCursorWithin500Ms() throws Exception {
        run("join Alex creative");
        // The first left click on a potion in the creative menu gives a single potion.
        run("creative Alex POTION SPEED LEFT");
        assertEquals("Alex cursor: 1 x POTION SPEED\n", run("inv Alex"));
        // Each further left click in quick succession adds one to the cursor.
        run("creative Alex POTION SPEED LEFT");
        assertEquals(2, cursor("Alex"));
        run("creative Alex POTION SPEED LEFT");
        assertEquals(3, cursor("Alex"));
        // After a 600 ms pause, the next left click starts the count over at 1.
        Thread.sleep(600);
        run("creative Alex POTION SPEED LEFT");
        assertEquals(1, cursor("Alex"));
    }

    @Test
    void creativeMenuOtherClicks() {
        // Shift-left puts a full 64 on the cursor, which is the default max_stack_size.
        run("join Alex creative", "creative Alex SPLASH_POTION SPEED SHIFT_LEFT");
        assertEquals(64, cursor("Alex"));
        // A right click gives a single potion, which replaces the 64.
        run("creative Alex SPLASH_POTION SPEED RIGHT");
        assertEquals(1, cursor("Alex"));
        // A middle click prints nothing at all.
        assertEquals("", run("creative Alex SPLASH_POTION SPEED MIDDLE"));
    }

    @Test
    void creativeSlotClickTakesFromAStackThatStays() {
        run("join Alex creative");
        put("Alex", 0, "POISON", 10);
        // In creative, a left click copies one potion onto the cursor and leaves the slot at 10.
        run("click Alex 0 LEFT");
        assertEquals("Alex slot 0: 10 x POTION POISON\nAlex cursor: 1 x POTION POISON\n", run("inv Alex"));
        // After a click on empty slot 5, a shift-left on slot 0 gives a full 64.
        run("click Alex 5 LEFT", "click Alex 0 SHIFT_LEFT");
        assertEquals(64, cursor("Alex"));
    }

    @Test
    void survivalClickFillsAStackBelowTheLimitElseSwaps() {
        run("join Sam");
        put("Sam", 0, "POISON", 60);
        put("Sam", 1, "POISON", 10);
        put("Sam", 2, "SPEED", 5);
        // Step by step: picking up slot 1 puts 10 on the cursor. Clicking slot 0, which holds 60,
        // moves 4 in to reach 64 and leaves 6 on the cursor.
        run("click Sam 1 LEFT", "click Sam 0 LEFT");
        assertEquals("Sam slot 0: 64 x POTION POISON\nSam slot 2: 5 x POTION SPEED\nSam cursor: 6 x POTION POISON\n",
                run("inv Sam"));
        // Slot 0 is now at the limit, so this click swaps: the 64 go to the cursor and the 6 go
        // into the slot.
        run("click Sam 0 LEFT");
        assertEquals(64, cursor("Sam"));
        // SPEED does not match the POISON on the cursor, so this click swaps as well.
        run("click Sam 2 LEFT");
        assertEquals("Sam slot 0: 6 x POTION POISON\nSam slot 2: 64 x POTION POISON\nSam cursor: 5 x POTION SPEED\n",
                run("inv Sam"));
    }

    @Test
    void pickupTopsUpMatchingStacks() throws Exception {
        run("join Sam");
        putNamed("Sam", 0, "POISON", 5, "Яд");
        put("Sam", 1, "POISON", 50);
        // Slot 0 carries a name, so the 10 picked up join only slot 1, taking it from 50 to 60.
        run("pickup Sam POTION POISON 10");
        assertEquals(60, server.getPlayer("Sam").getInventory().getItem(1).getAmount());
        // Slot 1 takes 4 to reach 64, and the other 6 start slot 2; the named stack stays at 5.
        run("pickup Sam POTION POISON 10");
        assertEquals("""
                Sam slot 0: 5 x POTION POISON "Яд"
                Sam slot 1: 64 x POTION POISON
                Sam slot 2: 6 x POTION POISON
                Sam cursor: empty
                """, run("inv Sam"));
        // With pickup stacking off, the 3 potions go whole into the first empty slot, slot 3.
        config("auto_stack_on_pickup: true", "auto_stack_on_pickup: false");
        run("pickup Sam POTION POISON 3");
        assertEquals(3, server.getPlayer("Sam").getInventory().getItem(3).getAmount());
    }

    @Test
    void inventoryOpenMergesLaterStacksIntoEarlierOnes() throws Exception {
        // This is set before the join, because the option is off in the default config.
        config("auto_stack_on_inventory_open: false", "auto_stack_on_inventory_open: true");
        run("join Sam");
        put("Sam", 0, "POISON", 60);
        put("Sam", 3, "POISON", 10);
        // Opening merges the later stack into the earlier one: 60 and 10 become 64 and 6.
        run("open Sam");
        assertEquals("Sam slot 0: 64 x POTION POISON\nSam slot 3: 6 x POTION POISON\nSam cursor: empty\n",
                run("inv Sam"));
    }

    @Test
    void settingsLeaveActionsToTheGame() throws Exception {
        run("join Alex creative", "join Sam");
        // With this option off, the creative shift-left prints nothing and gives only one potion.
        config("creative_stack_like_blocks: true", "creative_stack_like_blocks: false");
        assertEquals("", run("creative Alex POTION SPEED SHIFT_LEFT"));
        assertEquals(1, cursor("Alex"));
        // With the plugin disabled, the 5 picked up go to empty slot 1 instead of joining slot 0.
        // Clicking slot 0 with 1 on the cursor just swaps, so the slot ends at 1 and the cursor at
        // 10.
        config("enabled: true", "enabled: false");
        put("Sam", 0, "POISON", 10);
        run("pickup Sam POTION POISON 5");
        put("Sam", 2, "POISON", 1);
        run("click Sam 2 LEFT", "click Sam 0 LEFT");
        assertEquals("Sam slot 0: 1 x POTION POISON\nSam slot 1: 5 x POTION POISON\nSam cursor: 10 x POTION POISON\n",
                run("inv Sam"));
    }

    @Test
    void blacklistedPotionIsLeftAlone() throws Exception {
        // The blacklist is set before anyone joins, so every action below meets POISON as
        // excluded.
        config("blacklisted_potions: []", "blacklisted_potions: [POISON]");
        run("join Alex creative", "join Sam");
        run("creative Alex POTION POISON SHIFT_LEFT");
        // The shift-left gives only one potion.
        assertEquals(1, cursor("Alex"));
        put("Sam", 0, "POISON", 10);
        run("pickup Sam POTION POISON 5");
        // Slot 0 keeps its 10; the 5 picked up are not added to it.
        assertEquals(10, server.getPlayer("Sam").getInventory().getItem(0).getAmount());
    }
}
