// Stand-in for the Bukkit API, not the real thing: a colour compared by value.
package org.bukkit;

public record Color(int rgb) {

    public int asRGB() {
        return rgb;
    }
}
