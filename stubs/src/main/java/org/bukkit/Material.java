// Stand-in for the Bukkit API, not the real thing: a few item materials with their stack limits.
package org.bukkit;

public enum Material {
    AIR(64),
    POTION(1),
    SPLASH_POTION(1),
    LINGERING_POTION(1),
    STONE(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
