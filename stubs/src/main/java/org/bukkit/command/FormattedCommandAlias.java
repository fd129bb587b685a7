// Stand-in for the Bukkit API type org.bukkit.command.FormattedCommandAlias (host program not available here).
package org.bukkit.command;

/** A command alias from commands.yml; the stand-in server defines none. */
public class FormattedCommandAlias extends Command {
    private final String[] formatStrings;

    public FormattedCommandAlias(String alias, String[] formatStrings) {
        super(alias);
        this.formatStrings = formatStrings;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean ran = false;
        for (String line : formatStrings) ran |= org.bukkit.Bukkit.dispatchCommand(sender, line);
        return ran;
    }
}
