// Stand-in for the Bukkit API, not the real thing: a potion's base type, compared by value.
package org.bukkit.potion;

public record PotionData(PotionType type, boolean extended, boolean upgraded) {

    public PotionData(PotionType type) {
        this(type, false, false);
    }

    public PotionType getType() {
        return type;
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isUpgraded() {
        return upgraded;
    }
}
