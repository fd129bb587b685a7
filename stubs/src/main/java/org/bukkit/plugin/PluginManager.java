// Stand-in for the Bukkit API type org.bukkit.plugin.PluginManager (host program not available here): loaded plug-ins and
// event dispatch to @EventHandler methods and registered executors, in priority order. As in Bukkit, each event class has
// its own handler list, except that damage-by-entity events use the damage event's list.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private record Registration(Class<?> event, Listener listener, Plugin plugin, EventPriority priority,
                                boolean ignoreCancelled, EventExecutor executor) {
    }

    /**
     * Registers even for a plug-in that is not enabled, whereas Bukkit throws
     * IllegalPluginAccessException in that case.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> owner = listener.getClass(); owner != null && owner != Object.class; owner = owner.getSuperclass()) {
            for (Method method : owner.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                Class<?> type = method.getParameterTypes()[0];
                method.setAccessible(true);
                registrations.add(new Registration(listOf(type), listener, plugin, handler.priority(),
                        handler.ignoreCancelled(), (target, event) -> {
                            if (type.isInstance(event)) invoke(method, target, event);
                        }));
            }
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin) {
        registrations.add(new Registration(listOf(event), listener, plugin, priority, false, executor));
    }

    /**
     * Runs handlers on the calling thread without checking the event's async flag, whereas Bukkit
     * throws IllegalStateException when a synchronous event is fired off the main thread or an
     * asynchronous one on it.
     */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration r : registrations) {
                if (r.priority() != priority || r.event() != listOf(event.getClass())) continue;
                if (r.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    r.executor().execute(r.listener(), event);
                } catch (Throwable failure) {
                    System.out.println("[Server] Could not pass event " + event.getEventName() + " to "
                            + (r.plugin() == null ? "the server" : r.plugin().getName()) + ": " + failure);
                    failure.printStackTrace(System.out);
                }
            }
        }
    }

    public void unregisterAll(Listener listener) { registrations.removeIf(r -> r.listener() == listener); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    /** Stand-in: makes a loaded plug-in known by name. */
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        System.out.println("[Server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable failure) {
            System.out.println("[Server] Error occurred while enabling " + plugin.getName() + ": " + failure);
            failure.printStackTrace(System.out);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        System.out.println("[Server] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable failure) {
            System.out.println("[Server] Error occurred while disabling " + plugin.getName() + ": " + failure);
            failure.printStackTrace(System.out);
        }
        registrations.removeIf(r -> r.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
    }

    /**
     * Disables in the hash map's unspecified order, whereas Bukkit disables plug-ins in reverse of
     * their load order.
     */
    public void disablePlugins() { plugins.values().forEach(this::disablePlugin); }

    private static Class<?> listOf(Class<?> type) {
        return type == EntityDamageByEntityEvent.class ? EntityDamageEvent.class : type;
    }

    private static void invoke(Method method, Object target, Event event) throws Exception {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException thrown) {
            if (thrown.getCause() instanceof Error error) throw error;
            throw (Exception) thrown.getCause();
        }
    }
}
