package italy.mlsac.net.command;

import italy.mlsac.net.player.GrantNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The closed set of command verbs, with whether each is player-only and which permission
 * grants it accepts.
 *
 * <p>Verb names are fixed English ids.
 */
public enum SubcommandName {

    /**
     * The arguments are the player-only flag, the node passed to GrantNode.forCommand, and then
     * older node names. Nodes are shared: MONITOR and FLARE both accept "monitor" and "alerts".
     */
    START(false, "collect", "collect"),
    STOP(false, "collect", "collect"),
    ALERTS(true, "alerts", "alerts"),
    MONITOR(true, "monitor", "alerts"),
    FLARE(true, "monitor", "alerts"),
    SUSPECTS(true, "suspects", "alerts"),
    PROFILE(false, "profile", "prob"),
    RELOAD(false, "reload", "reload"),
    PUNISH(false, "punish"),
    DATA(false, "data", "command.falsepositive"),
    STATUS(false, "status"),
    DEBUG(false, "debug"),
    DATASTATUS(false, "status"),
    REINSTALL(false, "reinstall"),
    ANIMATION(false, "animation"),
    MODEL(false, "model");

    /** Alternative typings that are not the stable {@link #id()}, each mapped to its verb. */
    private static final Map<String, SubcommandName> TYPED_ALIASES = Map.of("MENU", SUSPECTS);

    private final boolean playerOnly;
    private final List<GrantNode> grants;

    SubcommandName(boolean playerOnly, String commandVerb, String... olderNames) {
        this.playerOnly = playerOnly;
        List<GrantNode> accepted = new ArrayList<>();
        accepted.add(GrantNode.forCommand(commandVerb));
        // Older nodes follow the command node, keeping the documented resolution order.
        for (String older : olderNames) {
            accepted.add(GrantNode.older(older));
        }
        // The operator grant is always accepted, after the command and older nodes.
        accepted.add(GrantNode.OPERATOR);
        // The copy is immutable, so grants() can hand it out directly.
        this.grants = List.copyOf(accepted);
    }

    /**
     * Resolves a typed verb name or alias to its subcommand, case-insensitively.
     *
     * <p>Unknown or null input resolves to empty rather than throwing.
     */
    public static Optional<SubcommandName> parse(String raw) {
        // Null becomes "", which matches no constant and no alias.
        String id = raw == null ? "" : raw.toUpperCase(Locale.ROOT);
        for (SubcommandName name : values()) {
            // Constant names are tried before aliases, so an alias can never shadow a real verb.
            if (name.name().equals(id)) {
                return Optional.of(name);
            }
        }
        return Optional.ofNullable(TYPED_ALIASES.get(id));
    }

    /** Lowercase stable id, e.g. {@code alerts}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Every spelling that runs this verb: {@link #id()} first, then any alias, all lowercase. */
    public List<String> typedNames() {
        List<String> typed = new ArrayList<>();
        typed.add(id());
        // For example, SUSPECTS yields [suspects, menu]; verbs without an alias yield only their
        // id.
        TYPED_ALIASES.forEach((alias, target) -> {
            if (target == this) {
                typed.add(alias.toLowerCase(Locale.ROOT));
            }
        });
        return typed;
    }

    /** Whether only a player caller may run it. Declared statically, not inspected from arguments. */
    public boolean playerOnly() {
        return playerOnly;
    }

    /** The permission grants accepted for this verb, in resolution order. */
    public List<GrantNode> grants() {
        return grants;
    }

    /**
     * Whether the caller holds any grant for this verb — the permission half of the gate,
     * split out so help can filter its menu by it too.
     */
    public boolean permits(CommandActor actor) {
        // Holding any one accepted node is enough, the OPERATOR node included.
        return grants.stream().map(GrantNode::node).anyMatch(actor::hasPermission);
    }
}
