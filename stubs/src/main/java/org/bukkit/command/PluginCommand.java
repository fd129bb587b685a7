// Stand-in for the Bukkit API type org.bukkit.command.PluginCommand (host program not available here).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin.yml, run by its executor after the declared permission is checked. */
public class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owner;
    private final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner, String permission) {
        super(name);
        this.owner = owner;
        this.permission = permission;
    }

    @Override public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (permission != null && !sender.hasPermission(permission)) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }
}
