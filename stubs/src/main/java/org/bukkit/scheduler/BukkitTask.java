// Stand-in for the Paper server: a scheduled task.
package org.bukkit.scheduler;

/**
 * Bukkit's is an interface with getTaskId and isSync.
 */
public class BukkitTask {
    final int id;
    final Runnable task;
    final boolean async;
    final long period;
    long due;
    private volatile boolean cancelled;

    BukkitTask(int id, Runnable task, boolean async, long due, long period) { this.id = id; this.task = task; this.async = async; this.due = due; this.period = period; }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
