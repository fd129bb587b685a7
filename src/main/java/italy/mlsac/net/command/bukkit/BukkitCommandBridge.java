package italy.mlsac.net.command.bukkit;

import italy.mlsac.net.command.CommandRouter;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;

/**
 * Backend edge for Bukkit-family servers: implements the platform's {@link TabExecutor}
 * and delegates everything to the {@link CommandRouter} — no command logic lives here.
 */
public final class BukkitCommandBridge implements TabExecutor {
    private final CommandRouter router;

    public BukkitCommandBridge(CommandRouter router) {
        this.router = router;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A new actor wraps the sender on every call. Arrays.asList gives a fixed-size list view
        // backed by args, not a copy.
        router.dispatch(new BukkitCommandActor(sender), Arrays.asList(args));
        // Always true, so Bukkit never prints the command's usage text; any usage feedback has to
        // come from the router.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return router.complete(new BukkitCommandActor(sender), Arrays.asList(args));
    }
}
