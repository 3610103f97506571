// Stand-in for the Bukkit API, not the real thing: counts ticks and runs each task once when its
// tick comes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(Map.entry(tick + delay, task));
    }

    public long getTick() {
        return tick;
    }

    // Runs ticks until no task waits.
    public void runPendingTicks() {
        while (!tasks.isEmpty()) {
            tick++;
            List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(task -> task.getKey() <= tick).toList();
            tasks.removeAll(due);
            due.forEach(task -> task.getValue().run());
        }
    }
}
