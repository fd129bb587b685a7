package italy.mlsac.net.guard;

import java.util.Optional;
import java.util.Set;

/**
 * Decides, from a command's root and its owner, whether a punishment command
 * may be sent at all, and at which argument the target's name sits.
 */
public final class RootPolicy {

    /**
     * Index of the word right after the root, where a direct verb such as a ban takes its target's
     * name.
     */
    private static final int FIRST_ARGUMENT = 0;
    /**
     * Used when a subcommand fills the first argument and the target's name follows it.
     */
    private static final int SECOND_ARGUMENT = 1;

    private final CommandRoots roots;

    public RootPolicy(CommandRoots roots) {
        this.roots = roots;
    }

    /**
     * The gate. Checks run in order and the first to object decides the
     * reason sent to staff:
     *
     * <ol>
     *   <li>an empty root;</li>
     *   <li>worldedit's {@code /} alias, which is never allowed;</li>
     *   <li>a denied root or a denied namespace;</li>
     *   <li>a resolved root whose command or owner is denied;</li>
     *   <li>the extra allowed commands;</li>
     *   <li>a root with no known owner;</li>
     *   <li>the owner's punishment verbs, subcommands, own commands and feedback
     *       commands; anything else is refused.</li>
     * </ol>
     *
     * @param line the parsed command
     * @param allowedCommands extra allowed commands, bare, without slash
     * @return how the command is cleared, and where its target sits, or the
     *         reason it is refused
     */
    public RootVerdict judge(CommandLine line, Set<String> allowedCommands) {
        // An empty root matches nothing in any list, so it is refused before any lookup.
        if (line.bare().isEmpty()) {
            return RootVerdict.refused(GuardReason.NOT_ALLOWED, line.label());
        }
        // The bare form has already lost one slash, so a second leading slash means the
        // doubled-slash worldedit form.
        if (line.bare().startsWith("/")) {
            return RootVerdict.refused(GuardReason.WORLDEDIT, line.label());
        }
        if (RootCatalog.denied(line.bare())) {
            return RootVerdict.refused(GuardReason.DENIED_ROOT, line.bare());
        }
        // The namespace is checked on its own, so "owner:command" is refused for a denied owner
        // even when the command alone is not denied.
        if (line.namespace().filter(RootCatalog::deniedOwner).isPresent()) {
            return RootVerdict.refused(GuardReason.DENIED_OWNER, line.namespace().get());
        }
        // Resolve before honouring the extra allowed commands, so a denied
        // root or owner stays refused even when it is listed.
        Optional<RootOwner> owner = roots.resolve(line.label());
        if (owner.isPresent() && RootCatalog.denied(owner.get().command())) {
            return RootVerdict.refused(GuardReason.DENIED_ROOT, owner.get().command());
        }
        if (owner.isPresent() && RootCatalog.deniedOwner(owner.get().ownerKey())) {
            return RootVerdict.refused(GuardReason.DENIED_OWNER, owner.get().owner());
        }
        // The resolved command wins so that an alias is judged as its real root. An empty resolved
        // command falls back to the typed bare text.
        String rootKey = owner.map(RootOwner::command).filter(c -> !c.isEmpty()).orElse(line.bare());
        // The label, the bare text and the resolved root are all tried, so listing any one
        // spelling clears the others.
        if (listedByOwner(line, rootKey, allowedCommands)) {
            return extra(line, rootKey);
        }
        // This is reached only when nothing was listed, so an unknown root can still pass by being
        // listed.
        if (owner.isEmpty()) {
            return RootVerdict.refused(GuardReason.UNKNOWN_COMMAND, line.label());
        }
        return byOwner(line, owner.get(), rootKey);
    }

    private static boolean listedByOwner(CommandLine line, String rootKey, Set<String> allowedCommands) {
        return allowedCommands.contains(line.label())
                || allowedCommands.contains(line.bare())
                || allowedCommands.contains(rootKey);
    }

    /**
     * A listed punishment verb still has its target checked at the first argument. Any other
     * listed root passes without a target check, unless its first argument is itself a denied
     * root.
     */
    private static RootVerdict extra(CommandLine line, String rootKey) {
        if (RootCatalog.punishmentVerb(rootKey) || RootCatalog.punishmentVerb(line.bare())) {
            return RootVerdict.targetAt(rootKey, FIRST_ARGUMENT);
        }
        Optional<String> sub = line.firstArgumentLowered().filter(RootCatalog::denied);
        if (sub.isPresent()) {
            return RootVerdict.refused(GuardReason.DENIED_ROOT, line.label() + " " + sub.get());
        }
        return RootVerdict.untargeted(rootKey);
    }

    private static RootVerdict byOwner(CommandLine line, RootOwner owner, String rootKey) {
        String ownerKey = owner.ownerKey();
        String command = owner.command();
        // Vanilla commands may resolve under either owner key.
        boolean vanilla = ownerKey.equals("minecraft") || ownerKey.equals("server");
        if (vanilla && RootCatalog.VANILLA_PUNISHMENTS.contains(command)) {
            return RootVerdict.targetAt(rootKey, FIRST_ARGUMENT);
        }
        if (RootCatalog.pluginPunishments(ownerKey).filter(verbs -> verbs.contains(command)).isPresent()) {
            return RootVerdict.targetAt(rootKey, FIRST_ARGUMENT);
        }
        // A missing map entry yields null, which never equals the command, so owners without a
        // subcommand root fall through.
        if (command.equals(RootCatalog.SUBCOMMAND_ROOTS.get(ownerKey))) {
            return subcommand(line, ownerKey);
        }
        if (ownerKey.equals("mlsac") && command.equals("mlsac")) {
            return own(line, rootKey);
        }
        if (RootCatalog.FEEDBACK.contains(command)) {
            return RootVerdict.untargeted(rootKey);
        }
        return RootVerdict.refused(GuardReason.NOT_ALLOWED, line.label());
    }

    /**
     * Only the owner's own punishment verbs may follow the root. The verdict's root is then the
     * verb, and the name comes after it.
     */
    private static RootVerdict subcommand(CommandLine line, String ownerKey) {
        Optional<String> sub = line.firstArgumentLowered();
        Set<String> verbs = RootCatalog.pluginPunishments(ownerKey).orElse(Set.of());
        if (sub.isPresent() && verbs.contains(sub.get())) {
            return RootVerdict.targetAt(sub.get(), SECOND_ARGUMENT);
        }
        return RootVerdict.refused(GuardReason.NOT_ALLOWED,
                line.label() + sub.map(s -> " " + s).orElse(""));
    }

    /**
     * The bare root passes, denied subcommands are refused, and only "punish" needs a target after
     * the subcommand.
     */
    private static RootVerdict own(CommandLine line, String rootKey) {
        Optional<String> sub = line.firstArgumentLowered();
        if (sub.isEmpty()) {
            return RootVerdict.untargeted(rootKey);
        }
        if (RootCatalog.OWN_DENIED_SUBCOMMANDS.contains(sub.get())) {
            return RootVerdict.refused(GuardReason.NOT_ALLOWED, line.label() + " " + sub.get());
        }
        if (sub.get().equals("punish")) {
            return RootVerdict.targetAt(rootKey + " " + sub.get(), SECOND_ARGUMENT);
        }
        return RootVerdict.untargeted(rootKey + " " + sub.get());
    }
}
