// Stand-in for the Bukkit API, not the real thing: a cancelled event stops only the server's own
// result of the action.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
