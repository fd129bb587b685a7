package italy.mlsac.net.telemetry;

import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Supplier;

/**
 * Periodically snapshots the online roster into a {@link ClientDistribution}.
 *
 * <p>It merely <b>reads</b> what is already observed: the protocol from the
 * injected {@link ClientVersions} and the brand from the injected
 * {@link ClientBrands}. Each source is counted independently, so a silent
 * source never stops the other dimension from reporting. Readers get the last
 * precomputed snapshot rather than tallying the roster themselves.
 */
public final class ClientCensus implements Supplier<ClientDistribution> {

    /** Resample interval, in ticks. */
    public static final long RESAMPLE_TICKS = 600L;

    /** How many entries of each distribution to report — the leading share. */
    static final int REPORTED_ENTRIES = 8;

    /** The longest a brand key may be; longer brands are truncated, not dropped. */
    static final int BRAND_LENGTH_LIMIT = 24;

    /** The label for a player whose brand was observed but carried no usable text. */
    static final String UNNAMED_BRAND = "unknown";

    private final TaskScheduler scheduler;
    private final PlayerDirectory players;

    /**
     * Volatile, so sources attached from another thread are seen by the next resample.
     */
    private volatile ClientVersions versions = ClientVersions.NONE;
    private volatile ClientBrands brands = ClientBrands.NONE;
    /**
     * Replaced whole by a single write, so readers never see a half-built tally.
     */
    private volatile ClientDistribution latest = ClientDistribution.EMPTY;

    private TaskTicket task;

    /**
     * Nothing is scheduled until start; before then get() returns EMPTY.
     */
    public ClientCensus(final TaskScheduler scheduler, final PlayerDirectory players) {
        this.scheduler = scheduler;
        this.players = players;
    }

    /** Wire the observation sources; a null collaborator is treated as absent. */
    public void attach(final ClientVersions versions, final ClientBrands brands) {
        this.versions = versions == null ? ClientVersions.NONE : versions;
        this.brands = brands == null ? ClientBrands.NONE : brands;
    }

    /** Arm the resample schedule and take the first snapshot immediately. */
    public void start() {
        // The first repeat comes 600 ticks after submission; the immediate sample below fills the
        // gap until then.
        task = scheduler.submit(TaskLane.MAIN,
                TaskTiming.repeating(RESAMPLE_TICKS, RESAMPLE_TICKS), this::resample);
        resample();
    }

    /** Stop resampling and reset the published snapshot to empty. */
    public void stop() {
        // The null check lets stop run before start or twice without cancelling anything.
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Readers after stop see EMPTY instead of the last roster.
        latest = ClientDistribution.EMPTY;
    }

    @Override
    public ClientDistribution get() {
        return latest;
    }

    /** Recompute and publish the current share. */
    void resample() {
        latest = sample();
    }

    /** Tally the roster now. */
    ClientDistribution sample() {
        final Map<String, Integer> protocols = new HashMap<>();
        final Map<String, Integer> brandShare = new HashMap<>();
        for (final PlayerView player : players.online()) {
            final OptionalInt protocol = versions.protocol(player.id());
            // A player with no known protocol is left out of that dimension only; the brand is
            // still counted.
            if (protocol.isPresent()) {
                count(protocols, Integer.toString(protocol.getAsInt()));
            }
            // An unknown brand is not counted at all, while a brand that cleans down to nothing
            // counts under UNNAMED_BRAND.
            brands.brand(player.id()).map(ClientCensus::brandKey).ifPresent(key -> count(brandShare, key));
        }
        // Each dimension keeps at most eight keys; the rest are dropped, not grouped into an
        // "other" entry.
        return new ClientDistribution(leaders(protocols), leaders(brandShare));
    }

    private static void count(final Map<String, Integer> tally, final String key) {
        tally.merge(key, 1, Integer::sum);
    }

    /** Keep only the leading entries, largest count first, ties broken by key. */
    private static Map<String, Integer> leaders(final Map<String, Integer> tally) {
        final Map<String, Integer> ordered = new LinkedHashMap<>();
        // Example: {b=3, a=3, c=5} is ordered c=5, a=3, b=3, so ties come out in key order on
        // every sample.
        tally.entrySet().stream()
                .sorted(Comparator.comparing(Map.Entry<String, Integer>::getValue).reversed()
                        .thenComparing(Map.Entry::getKey))
                .limit(REPORTED_ENTRIES)
                .forEach(entry -> ordered.put(entry.getKey(), entry.getValue()));
        return ordered;
    }

    /**
     * Reduces a raw brand to a bounded, dimension-safe key: lower-cased,
     * restricted to conservative identifier characters, truncated, and never
     * blank. Any character outside the allowed set collapses to an underscore.
     */
    static String brandKey(final String raw) {
        // Trimmed before the loop, so leading spaces do not use up the 24-character budget.
        final String lower = raw.trim().toLowerCase(Locale.ROOT);
        final StringBuilder clean = new StringBuilder(BRAND_LENGTH_LIMIT);
        // Stops once 24 characters are kept, so a longer brand is cut rather than rejected.
        for (int index = 0; index < lower.length() && clean.length() < BRAND_LENGTH_LIMIT; index++) {
            final char symbol = lower.charAt(index);
            clean.append(accepted(symbol) ? symbol : '_');
        }
        final String key = clean.toString();
        // Example: "  Forge!! " becomes "forge__", and "***" becomes all underscores and so maps
        // to "unknown".
        return key.isEmpty() || key.chars().allMatch(symbol -> symbol == '_') ? UNNAMED_BRAND : key;
    }

    /** The characters a brand label may keep: namespace and version punctuation. */
    private static boolean accepted(final char symbol) {
        // Only ASCII letters and digits pass, so accented or other non-ASCII letters become
        // underscores.
        return (symbol >= 'a' && symbol <= 'z') || (symbol >= '0' && symbol <= '9')
                || symbol == '.' || symbol == '-' || symbol == '_' || symbol == '+' || symbol == ':';
    }
}
