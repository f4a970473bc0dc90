// Stand-in for the Paper server: runs tasks on ticks; sync ones on the main thread, async ones on worker threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.bukkit.plugin.java.JavaPlugin;
import standin.ConsoleServer;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler worker");
        t.setDaemon(true);
        return t;
    });
    private long tick;
    private int ids;

    /**
     * Plugin arguments are ignored; Bukkit rejects a null or disabled plugin.
     */
    public BukkitTask runTask(JavaPlugin p, Runnable r) { return add(r, false, 1, -1); }
    public BukkitTask runTaskTimer(JavaPlugin p, Runnable r, long delay, long period) { return add(r, false, delay, period); }
    public BukkitTask runTaskAsynchronously(JavaPlugin p, Runnable r) { return add(r, true, 0, -1); }
    public BukkitTask runTaskTimerAsynchronously(JavaPlugin p, Runnable r, long delay, long period) { return add(r, true, delay, period); }

    private synchronized BukkitTask add(Runnable r, boolean async, long delay, long period) {
        BukkitTask t = new BukkitTask(++ids, r, async, tick + Math.max(1, delay), period <= 0 ? -1 : Math.max(1, period));
        if (async && delay <= 0) {
            start(t);
            if (t.period < 0) return t;
            t.due = tick + t.period;
        }
        tasks.add(t);
        return t;
    }

    /**
     * Every task is cancelled whatever the plugin; Bukkit cancels only that plugin's tasks.
     */
    public synchronized void cancelTasks(JavaPlugin p) { tasks.forEach(BukkitTask::cancel); tasks.clear(); }

    // stand-in: the main loop calls this once a tick
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask t : tasks) if (t.due <= tick) due.add(t);
            for (BukkitTask t : due) {
                if (t.period > 0) t.due = tick + t.period;
                else tasks.remove(t);
            }
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) continue;
            if (t.async) start(t);
            else run(t);
        }
    }

    public void shutdown() { cancelTasks(null); workers.shutdownNow(); }

    private void start(BukkitTask t) { workers.execute(() -> run(t)); }

    private static void run(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            ConsoleServer.error("task " + t.id + " threw " + e, e);
        }
    }
}
