/*
 * Plugin entry point that sets up the shared PotionManager and its event listener, and reloads the
 * settings on request.
 */
package ru.bririvik.potionStacker;

import org.bukkit.plugin.java.JavaPlugin;

public final class PotionStacker extends JavaPlugin {

    private static PotionStacker instance;
    private PotionManager potionManager;

    @Override
    public void onEnable() {
        // Set first, because PotionManager's constructor reads the configuration through
        // getInstance.
        instance = this;

        saveDefaultConfig();

        potionManager = new PotionManager();

        getServer().getPluginManager().registerEvents(
                new PotionListener(potionManager),
                this
        );

        getCommand("potionstacker").setExecutor(new PotionCommand());

        getLogger().info("PotionStacker успешно запущен!");
    }

    @Override
    public void onDisable() {
        getLogger().info("PotionStacker отключен!");
    }

    public static PotionStacker getInstance() {
        return instance;
    }

    public PotionManager getPotionManager() {
        return potionManager;
    }

    public void reloadPluginConfig() {
        // The config is reloaded from disk before the manager rereads it. The listener holds this
        // same manager, so it sees the new values.
        reloadConfig();
        potionManager.loadConfig();
    }
}
