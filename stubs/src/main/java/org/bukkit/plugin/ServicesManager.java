// Stand-in for the Bukkit API type org.bukkit.plugin.ServicesManager (host program not available here): services registered
// by plug-ins; nothing else (LuckPerms, Vault) provides one here.
package org.bukkit.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> registered = new CopyOnWriteArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registered.add(new RegisteredServiceProvider<>(service, provider, plugin, priority));
    }

    public void unregister(Class<?> service, Object provider) {
        registered.removeIf(r -> r.service() == service && r.provider() == provider);
    }

    public void unregisterAll(Plugin plugin) {
        registered.removeIf(r -> r.plugin() == plugin);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) registered.stream().filter(r -> r.service() == service).findFirst().orElse(null);
    }
}
