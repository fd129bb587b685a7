package italy.mlsac.net.guard;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Checks that a cleared command names the punished player in its target slot.
 */
public final class TargetRule {

    /** A lone short option, skipped before the target's name. */
    private static final Pattern SHORT_FLAG = Pattern.compile("^-[A-Za-z]$");

    private final PlayerNames names;

    public TargetRule(PlayerNames names) {
        this.names = names;
    }

    /**
     * @param line the command as staff gave it
     * @param targetArgument the index that should hold the target's name
     * @param target the punished player, or empty when unknown; then any plain
     *               name or UUID is accepted
     * @return why the command is not safe to send, or empty when it is fine
     */
    public Optional<GuardRefusal> check(CommandLine line, int targetArgument, Optional<PunishedPlayer> target) {
        // Lone short flags such as "-s" are skipped, so the name after them is found. Longer
        // options are not skipped and are read as the name.
        int index = targetArgument;
        while (line.argument(index).filter(argument -> SHORT_FLAG.matcher(argument).matches()).isPresent()) {
            index++;
        }
        Optional<String> word = line.argument(index);
        // Running out of words, including after skipping flags, counts as a wrong target.
        if (word.isEmpty()) {
            return Optional.of(new GuardRefusal(GuardReason.WRONG_TARGET, "missing"));
        }
        // With no known player, only the shape of the word is checked.
        if (target.isEmpty()) {
            return names.plain(word.get()) || names.uuid(word.get())
                    ? Optional.empty()
                    : Optional.of(new GuardRefusal(GuardReason.WRONG_TARGET, word.get()));
        }
        PunishedPlayer player = target.get();
        // A UUID match is accepted before the name is checked for safety.
        if (word.get().equalsIgnoreCase(player.id().toString())) {
            return Optional.empty();
        }
        // A name that is not plain is never matched as text, so such a player can only be named by
        // UUID.
        if (!names.plain(player.name())) {
            return Optional.of(new GuardRefusal(GuardReason.UNSAFE_NAME, player.name()));
        }
        // The name match is case-sensitive, unlike the UUID match.
        return word.get().equals(player.name())
                ? Optional.empty()
                : Optional.of(new GuardRefusal(GuardReason.WRONG_TARGET, word.get()));
    }
}
