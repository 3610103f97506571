// Stand-in for a Minecraft server, not the real thing: it loads one plugin jar the way a server
// does and turns console lines into what a server does when the console or a player acts.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.yaml.snakeyaml.Yaml;

public class StandinServer extends Server {

    private final Path folder;
    private JavaPlugin plugin;

    public StandinServer(PrintStream out, Path folder) {
        super(out);
        this.folder = folder;
    }

    // java -jar standin-server.jar PLUGIN.jar, then console lines on standard input.
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandinServer server = new StandinServer(out, Path.of("."));
        server.load(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        server.stop();
    }

    // Reads plugin.yml, declares its commands, then creates the main class and enables it.
    @SuppressWarnings("unchecked")
    public void load(Path jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
        // Only each command's usage is read, and a plugin.yml with no commands section fails here.
        // A Bukkit server allows that and also reads aliases, description and permission.
        commands.forEach((command, properties) -> addCommand(new PluginCommand(command, (String) properties.get("usage"))));
        // A Bukkit server calls onLoad before onEnable; here the plugin goes straight from
        // construction to init and onEnable.
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, folder.resolve("plugins").resolve(name));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    // Carries out one console line, then runs ticks until no task waits.
    public void line(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                List<String> flags = Arrays.asList(words).subList(2, words.length);
                addPlayer(new Player(words[1], flags.contains("op"),
                        flags.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL));
                print(words[1] + " joined the game");
            }
            case "tab" -> tab(line.stripLeading().substring(4));
            case "pickup" -> pickup(getPlayer(words[1]), potion(words[2], words[3], Integer.parseInt(words[4])));
            case "click" -> click(getPlayer(words[1]), Integer.parseInt(words[2]), ClickType.valueOf(words[3].toUpperCase()));
            case "creative" -> creative(getPlayer(words[1]), potion(words[2], words[3], 1), ClickType.valueOf(words[4].toUpperCase()));
            case "open" -> getPlayer(words[1]).openInventory(getPlayer(words[1]).getInventory());
            case "inv" -> printInventory(getPlayer(words[1]));
            default -> dispatch(line.trim());
        }
        // Ticks advance only here, as many as the waiting tasks need and with no real wait, while
        // a server ticks about twenty times a second.
        getScheduler().runPendingTicks();
    }

    public static ItemStack potion(String material, String type, int amount) {
        ItemStack stack = new ItemStack(Material.valueOf(material.toUpperCase()), amount);
        PotionMeta meta = (PotionMeta) stack.getItemMeta();
        meta.setBasePotionData(new PotionData(PotionType.valueOf(type.toUpperCase())));
        stack.setItemMeta(meta);
        return stack;
    }

    // "/COMMAND ARGS..." comes from the console, "NAME /COMMAND ARGS..." from that player.
    private CommandSender sender(String line) {
        return line.startsWith("/") ? getConsoleSender() : getPlayer(line.substring(0, line.indexOf(' ')));
    }

    private void dispatch(String line) {
        CommandSender sender = sender(line);
        String[] words = line.substring(line.indexOf('/') + 1).split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (sender == null || command == null) {
            print("Unknown player or command: " + line);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The last argument may be empty; a command with no arguments completes an empty one.
    private void tab(String line) {
        String[] words = line.substring(line.indexOf('/') + 1).split(" ", -1);
        String[] args = words.length > 1 ? Arrays.copyOfRange(words, 1, words.length) : new String[] {""};
        print(getPluginCommand(words[0]).tabComplete(sender(line), words[0], args).toString());
    }

    // Unless cancelled, the stack left on the ground goes into the inventory.
    private void pickup(Player player, ItemStack stack) {
        Item item = getWorld().dropItemNaturally(player.getLocation(), stack);
        PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, item);
        // Only PlayerPickupItemEvent is called, while a Bukkit server also calls
        // EntityPickupItemEvent.
        getPluginManager().callEvent(event);
        if (!event.isCancelled() && player.getInventory().addItem(item.getItemStack()).isEmpty()) {
            item.remove();
        }
    }

    // Unless cancelled, the cursor and the slot swap.
    private void click(Player player, int slot, ClickType click) {
        PlayerInventory inventory = player.getInventory();
        InventoryClickEvent event = new InventoryClickEvent(player, inventory.getItem(slot), player.getItemOnCursor(), click);
        getPluginManager().callEvent(event);
        // The click type is passed to the event but never changes the outcome: every uncancelled
        // click swaps cursor and slot whole. A server splits stacks on right clicks and moves
        // items on shift clicks.
        if (!event.isCancelled()) {
            ItemStack cursor = player.getItemOnCursor();
            player.setItemOnCursor(inventory.getItem(slot));
            inventory.setItem(slot, cursor);
        }
    }

    // Unless cancelled, the one taken from the creative menu goes on the cursor.
    private void creative(Player player, ItemStack stack, ClickType click) {
        InventoryCreativeEvent event = new InventoryCreativeEvent(player, stack, click);
        getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            player.setItemOnCursor(stack);
        }
    }

    private void printInventory(Player player) {
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null) {
                print(player.getName() + " slot " + i + ": " + describe(item));
            }
        }
        ItemStack cursor = player.getItemOnCursor();
        print(player.getName() + " cursor: " + (cursor == null || cursor.getType() == Material.AIR ? "empty" : describe(cursor)));
        getWorld().getEntities().forEach(item -> print("ground: " + describe(item.getItemStack())));
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getAmount() + " x " + item.getType();
        if (meta instanceof PotionMeta potion) {
            text += " " + potion.getBasePotionData().getType();
        }
        if (meta != null && meta.hasDisplayName()) {
            text += " \"" + meta.getDisplayName() + "\"";
        }
        return text;
    }

    private void print(String message) {
        getConsoleSender().sendMessage(message);
    }
}
