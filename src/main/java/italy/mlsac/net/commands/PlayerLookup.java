package italy.mlsac.net.commands;

import java.util.List;
import java.util.Optional;

/** Player lookup for commands, without exposing any Bukkit server or player type. */
public interface PlayerLookup {
    /** A player whose name starts with the given prefix. */
    Optional<Target> byNamePrefix(String prefix);

    /** A player with exactly the given name. */
    Optional<Target> byExactName(String name);

    /** Current online names, for tab-completion. */
    List<String> onlineNames();
}
