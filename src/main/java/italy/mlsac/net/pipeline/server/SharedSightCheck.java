package italy.mlsac.net.pipeline.server;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;

/**
 * Whether shared sight checks are enabled on the running server. They are enabled on the verified server families
 * and release, unless Leaf's parallel world ticking is switched on. Operators can force the switch with
 * {@value PROPERTY} = {@code on} or {@code off}; any other value auto-detects.
 */
final class SharedSightCheck {

    /** {@value}{@code =on|off} forces the switch; any other value (and unset) auto-detects from the server. */
    static final String PROPERTY = "mlsac.sight.shared";

    /** Leaf's parallel-world-ticking configuration class, whose static {@code enabled} field is read. */
    static final String LEAF_PARALLEL_TICKING =
            "org.dreeam.leaf.config.modules.async.SparklyPaperParallelWorldTicking";

    /** Server names, lower-cased, on which auto-detection may enable the checks. */
    private static final Set<String> VERIFIED_SERVERS = Set.of("paper", "leaf");

    /** Bukkit version prefix on which auto-detection may enable the checks. */
    private static final String VERIFIED_RELEASE = "1.21.4-";

    private static final BooleanSupplier ON = () -> true;
    private static final BooleanSupplier OFF = () -> false;

    private SharedSightCheck() {}

    static boolean enabled(Server server) {
        return switchFor(server).getAsBoolean();
    }

    /**
     * The switch for this server: forced by {@link #PROPERTY}, otherwise off unless the server is a verified family
     * on the verified release, where it follows Leaf's parallel-ticking flag.
     */
    static BooleanSupplier switchFor(Server server) {
        // Trimmed and lower-cased, so " ON " forces the checks on. Unset reads as empty and falls
        // through to detection.
        String forced = System.getProperty(PROPERTY, "").trim().toLowerCase(Locale.ROOT);
        if (forced.equals("on")) {
            return ON;
        }
        // With no server there is nothing to detect, so the checks stay off.
        if (forced.equals("off") || server == null) {
            return OFF;
        }
        String name = server.getName();
        // The name is matched case-insensitively: "Paper" qualifies, "Purpur" does not.
        if (name == null || !VERIFIED_SERVERS.contains(name.trim().toLowerCase(Locale.ROOT))) {
            return OFF;
        }
        // The trailing dash limits the match to 1.21.4 itself: "1.21.4-x" passes and "1.21.40"
        // does not.
        if (!server.getBukkitVersion().startsWith(VERIFIED_RELEASE)) {
            return OFF;
        }
        // The flag class is looked up through the server's class loader, not this plugin's.
        return unlessParallel(server.getClass().getClassLoader(), LEAF_PARALLEL_TICKING);
    }

    /**
     * On exactly when parallel world ticking is off. Without a usable flag there is no parallel ticking, so the
     * switch is on; with one, the flag is read live and a failed read counts as off.
     */
    static BooleanSupplier unlessParallel(ClassLoader loader, String className) {
        // The field is resolved once here; only its value is read on each call.
        Field flag = parallelFlag(loader, className);
        if (flag == null) {
            return ON;
        }
        return () -> {
            try {
                // The field is static, so the receiver is null.
                return !flag.getBoolean(null);
            }
            catch (IllegalAccessException | RuntimeException unreadable) {
                // A failed read counts as parallel ticking being on, so the checks stay off.
                return false;
            }
        };
    }

    private static Field parallelFlag(ClassLoader loader, String className) {
        try {
            // initialize is false, so the class is located without running its static
            // initialisers.
            Field flag = Class.forName(className, false, loader).getField("enabled");
            // A field that is not static or not boolean counts as absent, which turns the switch
            // on.
            boolean usable = Modifier.isStatic(flag.getModifiers()) && flag.getType() == boolean.class;
            return usable ? flag : null;
        }
        catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
            return null;
        }
    }
}
