// Stand-in for the Bukkit API type org.bukkit.command.CommandMap (host program not available here).
package org.bukkit.command;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's commands by label: names, "owner:name" and aliases. */
public class CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    public void register(Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        known.put(name, command);
        known.put((command instanceof PluginIdentifiableCommand owned
                ? owned.getPlugin().getName() : "minecraft").toLowerCase(Locale.ROOT) + ":" + name, command);
        command.getAliases().forEach(alias -> known.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
    }

    public Command getCommand(String label) {
        return known.get(label.toLowerCase(Locale.ROOT));
    }
}
