/*
 * Parses version names such as V_1_20_4 into major, minor and patch numbers that can be ordered,
 * and answers whether a version is at, below or above a given triple. parse maps the two
 * out-of-range names to extreme values. It rejects names without the prefix or with a non-numeric
 * part, and fills a missing minor or patch with zero. atLeast, below and above each build a triple
 * through of and delegate to compareTo, which orders by major, then minor, then patch.
 */
package italy.mlsac.net.pipeline.player;

import java.util.Optional;

public record ClientVersion(int major, int minor, int patch) implements Comparable<ClientVersion> {

    // Version names look like V_<major>[_<minor>[_<patch>]]; missing parts default to zero.
    private static final String PREFIX = "V_";
    /**
     * Sorts above every parsed version, because its major is the largest int.
     */
    private static final ClientVersion NEWEST = new ClientVersion(Integer.MAX_VALUE, 0, 0);
    private static final ClientVersion OLDEST = new ClientVersion(0, 0, 0);

    public static Optional<ClientVersion> parse(String enumName) {
        if (enumName == null) {
            return Optional.empty();
        }
        if (enumName.equals("HIGHER_THAN_SUPPORTED_VERSIONS")) {
            return Optional.of(NEWEST);
        }
        if (enumName.equals("LOWER_THAN_SUPPORTED_VERSIONS")) {
            return Optional.of(OLDEST);
        }
        if (!enumName.startsWith(PREFIX)) {
            return Optional.empty();
        }
        // Parts after the third are ignored, so V_1_20_4_9 parses as 1.20.4. An empty part, as in
        // V__1 or a bare V_, makes parseInt throw, and the result is empty.
        String[] parts = enumName.substring(PREFIX.length()).split("_");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            return Optional.of(new ClientVersion(major, minor, patch));
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    public static ClientVersion of(int major, int minor, int patch) {
        return new ClientVersion(major, minor, patch);
    }

    public boolean atLeast(int major, int minor, int patch) {
        return compareTo(of(major, minor, patch)) >= 0;
    }

    public boolean below(int major, int minor, int patch) {
        return compareTo(of(major, minor, patch)) < 0;
    }

    public boolean above(int major, int minor, int patch) {
        return compareTo(of(major, minor, patch)) > 0;
    }

    @Override
    public int compareTo(ClientVersion other) {
        // Integer.compare is used instead of subtraction, which would overflow against NEWEST's
        // Integer.MAX_VALUE major.
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }
}
