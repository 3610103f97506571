// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.potion;

public record PotionEffectType(String name) {

    public String getName() {
        return name;
    }
}
