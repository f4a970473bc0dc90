// Stand-in for the Paper server: registers @EventHandler methods and calls them by priority, LOWEST to MONITOR.
// A handler taking a type also receives its sub-types; ignoreCancelled skips events already cancelled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import standin.ConsoleServer;

public class PluginManager {
    private record Handler(Class<?> type, EventHandler how, Method method, Listener listener) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * The plugin argument is ignored here. Bukkit throws when the plugin is not enabled.
     */
    public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        List<Handler> all = new ArrayList<>(handlers);
        for (Method m : methods) {
            EventHandler how = m.getAnnotation(EventHandler.class);
            if (how == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            all.add(new Handler(m.getParameterTypes()[0], how, m, listener));
        }
        all.sort((a, b) -> a.how().priority().compareTo(b.how().priority()));
        handlers.clear();
        handlers.addAll(all);
    }

    public void callEvent(Event e) {
        for (Handler h : handlers) {
            if (!h.type().isInstance(e)) continue;
            if (h.how().ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), e);
            } catch (InvocationTargetException x) {
                ConsoleServer.error("could not pass " + e.getEventName() + " to " + h.listener().getClass().getSimpleName() + ": " + x.getCause(), x.getCause());
            } catch (IllegalAccessException x) {
                ConsoleServer.error("could not call " + h.method() + ": " + x, x);
            }
        }
    }
}
