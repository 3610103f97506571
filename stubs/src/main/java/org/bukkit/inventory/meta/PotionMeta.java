// Stand-in for the Bukkit API, not the real thing: a potion's base data, custom effects and colour.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {

    private PotionData basePotionData = new PotionData(PotionType.WATER);
    private final List<PotionEffect> customEffects = new ArrayList<>();
    private Color color;

    public PotionData getBasePotionData() {
        return basePotionData;
    }

    public void setBasePotionData(PotionData data) {
        basePotionData = data;
    }

    public List<PotionEffect> getCustomEffects() {
        return customEffects;
    }

    public boolean hasColor() {
        return color != null;
    }

    public Color getColor() {
        return color;
    }
}
