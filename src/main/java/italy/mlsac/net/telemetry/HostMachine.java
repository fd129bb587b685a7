package italy.mlsac.net.telemetry;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.Stream;

/**
 * The host environment a telemetry sample is collected on: the operating
 * system and its runtime. Every runtime-derived field may be absent when the
 * value cannot be read.
 *
 * <p>These fields are the generic strings a JVM exposes about itself, capped
 * to a bounded length and trimmed. Each one is independently best-effort so a
 * restricted reader never hides the rest.
 */
public record HostMachine(
        Optional<String> osName,
        Optional<String> osVersion,
        Optional<String> osArch,
        Optional<String> javaVersion,
        Optional<String> javaVendor,
        OptionalInt cpuCores,
        OptionalLong maxHeapMegabytes) {

    /** The absent host reading. */
    public static final HostMachine UNKNOWN = new HostMachine(
            Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(),
            OptionalInt.empty(), OptionalLong.empty());

    /** Longest host text kept; longer values are truncated, never dropped. */
    private static final int TEXT_LIMIT = 64;

    /**
     * A binary megabyte of 1048576 bytes.
     */
    private static final long MEGABYTE = 1024L * 1024L;

    public HostMachine {
        // The Optional fields themselves must not be null; an absent value is an empty Optional.
        Stream.of(osName, osVersion, osArch, javaVersion, javaVendor,
                        cpuCores, maxHeapMegabytes)
                .forEach(Objects::requireNonNull);
        // Only the text fields are trimmed and capped; the numeric fields pass through unchanged.
        osName = trimmed(osName);
        osVersion = trimmed(osVersion);
        osArch = trimmed(osArch);
        javaVersion = trimmed(javaVersion);
        javaVendor = trimmed(javaVendor);
    }

    /** Read the live host environment; an unreadable dimension is just absent. */
    public static HostMachine read() {
        return new HostMachine(
                property("os.name"),
                property("os.version"),
                property("os.arch"),
                property("java.version"),
                property("java.vendor"),
                cores(),
                heapMegabytes());
    }

    /** Whether this host carries any usable observation. */
    public boolean known() {
        // Any single present field makes the host known, including the numeric ones.
        return osName.isPresent() || osVersion.isPresent() || osArch.isPresent()
                || javaVersion.isPresent() || javaVendor.isPresent()
                || cpuCores.isPresent() || maxHeapMegabytes.isPresent();
    }

    private static Optional<String> property(final String key) {
        try {
            // A missing property reads as null and becomes empty; a SecurityException is a
            // RuntimeException, so the catch covers it too.
            return Optional.ofNullable(System.getProperty(key));
        } catch (final RuntimeException deniedByPolicy) {
            return Optional.empty();
        }
    }

    private static OptionalInt cores() {
        try {
            final int available = Runtime.getRuntime().availableProcessors();
            // A non-positive count is treated as unreadable rather than reported.
            return available > 0 ? OptionalInt.of(available) : OptionalInt.empty();
        } catch (final RuntimeException denied) {
            return OptionalInt.empty();
        }
    }

    private static OptionalLong heapMegabytes() {
        try {
            final long max = Runtime.getRuntime().maxMemory();
            // JVMs report no ceiling as either a non-positive value or this sentinel.
            if (max <= 0 || max == Long.MAX_VALUE) {
                return OptionalLong.empty();
            }
            // Whole megabytes rounded down, never 0. Example: 536870912 bytes gives 512, and 512
            // KiB gives 1.
            return OptionalLong.of(Math.max(1, max / MEGABYTE));
        } catch (final RuntimeException denied) {
            return OptionalLong.empty();
        }
    }

    private static Optional<String> trimmed(final Optional<String> raw) {
        // Whitespace-only text becomes empty, and text over 64 characters keeps its first 64.
        return raw.map(String::trim)
                .filter(value -> !value.isEmpty())
                .map(value -> value.length() <= TEXT_LIMIT ? value : value.substring(0, TEXT_LIMIT));
    }
}
