/*
 * Adapts a Bukkit command sender to the command layer's actor type, forwarding each call to the
 * wrapped sender so command code never sees Bukkit types.
 */
package italy.mlsac.net.command.bukkit;

import italy.mlsac.net.command.CommandActor;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Backend edge — Bukkit's {@link CommandSender} seen as a {@link CommandActor}; kept confined to this package. */
record BukkitCommandActor(CommandSender sender) implements CommandActor {
    @Override
    public String name() {
        return sender.getName();
    }

    @Override
    public Optional<UUID> actorUuid() {
        // Console and command-block senders are not Player instances, so the filter leaves the
        // result empty instead of failing the cast; only players report an id.
        return Optional.of(sender).filter(Player.class::isInstance).map(Player.class::cast)
                .map(OfflinePlayer::getUniqueId);
    }

    @Override
    public boolean hasPermission(String node) {
        return sender.hasPermission(node);
    }

    @Override
    public boolean op() {
        return sender.isOp();
    }

    @Override
    public void send(String coloredText) {
        sender.sendMessage(coloredText);
    }
}
