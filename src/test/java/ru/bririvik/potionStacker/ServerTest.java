/*
 * Gives each test a new temporary folder and a new server, then drives that server with text lines
 * and captures everything it prints. start runs before every test, so no player, item or config
 * edit carries over from one test to the next. The helpers place potions straight into slots
 * without going through commands or events.
 */
package ru.bririvik.potionStacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/**
 * Loads the built plug-in (target/classes: plugin.yml, config.yml, classes) into the stand-in
 * server and drives it with console lines.
 */
abstract class ServerTest {

    /**
     * JUnit creates a new directory for each test, and the plugin's config.yml is written under
     * it.
     */
    @TempDir
    Path folder;
    StandinServer server;
    /**
     * Collects everything the server prints, including startup messages; run clears it at the
     * start of each call.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes each printed line reach the buffer before the buffer is read.
        server = new StandinServer(new PrintStream(output, true, StandardCharsets.UTF_8), folder);
        // The path is relative, so the classes must already be built and the tests must run from
        // the project root.
        server.load(Path.of("target/classes"));
    }

    // Runs console lines and returns what they printed.
    String run(String... lines) {
        // Only this call's output is returned, so a test that wants the startup text must read
        // output before its first call to run.
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    // Edits config.yml and reloads it as an admin would.
    void config(String from, String to) throws IOException {
        Path file = folder.resolve("plugins/PotionStacker/config.yml");
        // This is a plain text replacement of every match. If from is absent, the file stays
        // unchanged and the reload keeps the old value.
        Files.writeString(file, Files.readString(file).replace(from, to));
        run("/potionstacker reload");
    }

    ItemStack put(String player, int slot, String type, int amount) {
        // The stack is placed directly, so amounts such as 60 bypass any stack limit.
        ItemStack potion = StandinServer.potion("POTION", type, amount);
        server.getPlayer(player).getInventory().setItem(slot, potion);
        return potion;
    }

    void putNamed(String player, int slot, String type, int amount, String name) {
        // The inventory keeps this same stack object, so meta set afterwards shows in the slot.
        ItemStack potion = put(player, slot, type, amount);
        ItemMeta meta = potion.getItemMeta();
        meta.setDisplayName(name);
        // getItemMeta hands out a copy, so the edited meta must be set back on the stack.
        potion.setItemMeta(meta);
    }
}
