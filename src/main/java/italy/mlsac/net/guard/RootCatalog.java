/*
 * Holds the gate's fixed lists as immutable sets and maps built at class load, with small static
 * lookups over them: denied roots, denied owners, punishment verbs in general and each punishment
 * plugin's own verbs, plus the sub-command roots, relay-only sub-commands and own sub-commands
 * kept from the site. Lookups are exact membership tests with no case folding, so callers supply
 * lower-cased keys, as CommandLine and RootOwner.ownerKey produce. Set.of and Map.of throw
 * IllegalArgumentException on a duplicate element or key, so an entry added twice to one list
 * stops the class from loading.
 */
package italy.mlsac.net.guard;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The fixed content of the gate: which roots are never allowed, which commands exist to punish,
 * and which only relay output. None of this is configurable.
 */
public final class RootCatalog {

    /** The plugin's own name. */
    public static final String OWN_PLUGIN = "mlsac";

    /**
     * Equal to OWN_PLUGIN yet a separate constant: one names the command root, the other the
     * owning plugin, and changing one leaves the other alone.
     */
    public static final String OWN_COMMAND = "mlsac";

    /** The punishing sub-command of our own command. */
    public static final String OWN_PUNISH = "punish";

    /**
     * The roots a site command is never allowed to run. These are denied outright rather than
     * allowed and inspected.
     */
    static final Set<String> DENIED_ROOTS =
            Set.of(
                    // The server
                    "op",
                    "deop",
                    "stop",
                    "restart",
                    "reload",
                    "rl",
                    "shutdown",
                    "end",
                    "greload",
                    "gend",
                    // Plugins and permissions
                    "plugman",
                    "plugmanx",
                    "pm",
                    "plugins",
                    "pl",
                    "serverutils",
                    "su",
                    "lp",
                    "luckperms",
                    "lpb",
                    "lpv",
                    "perm",
                    "perms",
                    "permission",
                    "permissions",
                    "pex",
                    "permissionsex",
                    "manuadd",
                    "manuaddp",
                    "mangaddp",
                    "manudel",
                    "mangadd",
                    "mangdel",
                    "groupmanager",
                    "upc",
                    "ultrapermissions",
                    "whitelist",
                    "wl",
                    // Execution
                    "execute",
                    "sudo",
                    "esudo",
                    "console",
                    "function",
                    "datapack",
                    "eval",
                    "script",
                    "skript",
                    "sk",
                    "js",
                    "javascript",
                    "bsh",
                    "groovy",
                    "ex",
                    "exs",
                    "denizen",
                    // World editing and griefing
                    "we",
                    "worldedit",
                    "fawe",
                    "fastasyncworldedit",
                    "asyncworldedit",
                    "fill",
                    "setblock",
                    "clone",
                    "rg",
                    "region",
                    "worldguard",
                    "wg",
                    // Game modes, items, worlds and saving
                    "gamemode",
                    "gm",
                    "gmc",
                    "gms",
                    "gma",
                    "gmsp",
                    "egamemode",
                    "give",
                    "i",
                    "item",
                    "egive",
                    "mv",
                    "multiverse",
                    "mvdelete",
                    "mvremove",
                    "mvregen",
                    "save-off",
                    "save-on",
                    "save-all",
                    // Moving people and reaching other servers
                    "tp",
                    "teleport",
                    "tphere",
                    "tpall",
                    "tpo",
                    "etp",
                    "etphere",
                    "transfer",
                    "publish",
                    // Networks
                    "rcon",
                    "sendcommand",
                    "consolecommand",
                    "runcommand",
                    "servercommand",
                    "bungeecmd",
                    "proxycmd");

    /**
     * Plugins that exist to run code, edit worlds or change permissions, matched by the lower-cased
     * name of the command's owner.
     */
    static final Set<String> DENIED_OWNERS =
            Set.of(
                    "worldedit",
                    "fastasyncworldedit",
                    "asyncworldedit",
                    "worldguard",
                    "luckperms",
                    "permissionsex",
                    "groupmanager",
                    "ultrapermissions",
                    "powerranks",
                    "plugman",
                    "plugmanx",
                    "serverutils",
                    "skript",
                    "denizen",
                    "mycommand",
                    "scriptblockplus",
                    "conditionalevents",
                    "multiverse-core");

    /** Vanilla's punishment commands. */
    static final Set<String> VANILLA_PUNISHMENTS = Set.of("ban", "ban-ip", "kick", "pardon", "pardon-ip");

    /** Punishment commands of punishment plugins, grouped by the plugin that owns them. */
    static final Map<String, Set<String>> PLUGIN_PUNISHMENTS =
            Map.of(
                    "litebans",
                    Set.of(
                            "ban",
                            "tempban",
                            "ipban",
                            "tempipban",
                            "banip",
                            "mute",
                            "tempmute",
                            "ipmute",
                            "tempipmute",
                            "kick",
                            "warn",
                            "unban",
                            "unmute",
                            "unwarn"),
                    "advancedban",
                    Set.of(
                            "ban",
                            "tempban",
                            "ipban",
                            "tempipban",
                            "banip",
                            "mute",
                            "tempmute",
                            "kick",
                            "warn",
                            "tempwarn",
                            "unban",
                            "unmute",
                            "unwarn"),
                    "banmanager",
                    Set.of(
                            "ban",
                            "tempban",
                            "banip",
                            "tempbanip",
                            "mute",
                            "tempmute",
                            "kick",
                            "warn",
                            "tempwarn",
                            "unban",
                            "unmute"),
                    "essentials",
                    Set.of("ban", "tempban", "banip", "tempbanip", "mute", "kick", "jail", "togglejail", "unban", "unbanip"),
                    "cmi",
                    Set.of(
                            "ban",
                            "tempban",
                            "banip",
                            "tempbanip",
                            "ipban",
                            "kick",
                            "mute",
                            "tempmute",
                            "jail",
                            "warn",
                            "unban",
                            "unmute"),
                    "libertybans",
                    Set.of("ban", "ipban", "mute", "ipmute", "warn", "kick", "unban", "unmute", "unwarn"),
                    "maxbans",
                    Set.of("ban", "tempban", "ipban", "tempipban", "mute", "tempmute", "kick", "warn", "unban", "unmute"));

    /** Plugins whose commands are sub-commands under a root of their own, mapped to that root. */
    static final Map<String, String> SUBCOMMAND_ROOTS =
            Map.of("cmi", "cmi", "libertybans", "libertybans");

    /** Sub-commands that only relay their arguments as output. */
    static final Set<String> FEEDBACK = Set.of("broadcast");

    /** Sub-commands of our own that must not be reachable from the site. */
    static final Set<String> OWN_DENIED_SUBCOMMANDS = Set.of("reload", "reinstall");

    /** Every punishment verb, vanilla and plugin, precomputed once. */
    static final Set<String> PUNISHMENT_VERBS = punishmentVerbs();

    /**
     * Never instantiated; every member is static.
     */
    private RootCatalog() {}

    /**
     * Exact membership with no case folding, so the root must already be lower-cased, and a
     * namespaced label such as minecraft:op only matches once its namespace is dropped, as
     * CommandLine.bare does.
     */
    static boolean denied(String root) {
        return DENIED_ROOTS.contains(root);
    }

    /**
     * Expects the lower-cased key from RootOwner.ownerKey, so an owner named Multiverse-Core
     * matches the entry multiverse-core.
     */
    static boolean deniedOwner(String ownerKey) {
        return DENIED_OWNERS.contains(ownerKey);
    }

    /**
     * Tests the union of every list, so jail counts as a punishment verb whatever plugin owns the
     * root; pluginPunishments narrows that to one owner's verbs.
     */
    static boolean punishmentVerb(String root) {
        return PUNISHMENT_VERBS.contains(root);
    }

    /**
     * Empty for an owner missing from PLUGIN_PUNISHMENTS, such as server. A null key would throw
     * NullPointerException because maps from Map.of reject null lookups, but ownerKey never yields
     * null since RootOwner defaults the owner to SERVER. Map.of takes at most ten pairs and the
     * map holds seven, so growing past ten needs Map.ofEntries.
     */
    static Optional<Set<String>> pluginPunishments(String ownerKey) {
        return Optional.ofNullable(PLUGIN_PUNISHMENTS.get(ownerKey));
    }

    /**
     * PUNISHMENT_VERBS is declared after the two lists read here, so both are already set when
     * this runs; moving that field above them would make this read null and fail at class load.
     */
    private static Set<String> punishmentVerbs() {
        Set<String> verbs = new HashSet<>(VANILLA_PUNISHMENTS);
        // Verbs shared by several plugins, such as ban, collapse into one entry; with the current
        // lists the union holds 22 distinct verbs.
        PLUGIN_PUNISHMENTS.values().forEach(verbs::addAll);
        // Set.copyOf gives an unmodifiable set, so no caller can add a verb at run time.
        return Set.copyOf(verbs);
    }
}
