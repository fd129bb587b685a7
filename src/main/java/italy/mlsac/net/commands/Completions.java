package italy.mlsac.net.commands;

import java.util.List;
import java.util.Locale;

/** Tab-list helpers: prefix-matched, case-insensitive, ordered like the candidate list. */
public final class Completions {
    private Completions() {}

    public static List<String> matching(List<String> candidates, String typed) {
        // A null argument becomes the empty prefix, which matches every candidate.
        String prefix = typed == null ? "" : typed.toLowerCase(Locale.ROOT);
        // The root locale keeps case folding the same whatever the server's default locale is.
        return candidates.stream().filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(prefix))
                .toList();
    }

    /** The argument currently being typed — the last element, or empty when there are no arguments. */
    public static String last(List<String> args) {
        return args.isEmpty() ? "" : args.get(args.size() - 1);
    }
}
