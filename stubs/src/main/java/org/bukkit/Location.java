// Stand-in for the Bukkit API, not the real thing: the stand-in world has one spot, so a location
// holds nothing.
package org.bukkit;

public class Location {
}
