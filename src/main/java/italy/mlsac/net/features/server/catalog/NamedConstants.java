package italy.mlsac.net.features.server.catalog;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads an enum constant by name at run time: a constant the running server has never heard of
 * simply is not there, rather than failing to load the plugin. Results are cached by name.
 *
 * @param <T> the enum it reads from
 */
public final class NamedConstants<T> {

    private final String typeName;
    private final Class<T> expected;
    /**
     * Empty results are cached as well, so a missing constant costs one reflective lookup per
     * distinct key.
     */
    private final Map<String, Optional<T>> resolved = new ConcurrentHashMap<>();

    public NamedConstants(String typeName, Class<T> expected) {
        this.typeName = typeName;
        this.expected = expected;
    }

    /** The constant {@code name} spells, or empty when this server has none so named. */
    public Optional<T> find(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        // Trimmed and upper-cased with Locale.ROOT, so " note " and "NOTE" share one entry and
        // casing does not follow the default locale.
        return resolved.computeIfAbsent(name.trim().toUpperCase(Locale.ROOT), this::lookUp);
    }

    private Optional<T> lookUp(String upperName) {
        try {
            // Each miss loads the class and calls the enum's static valueOf. An unknown name
            // throws IllegalArgumentException, which is caught below as empty.
            Method valueOf = Class.forName(typeName).getMethod("valueOf", String.class);
            Object constant = valueOf.invoke(null, upperName);
            // The instance check guards the cast in case the named class does not yield a T.
            return expected.isInstance(constant) ? Optional.of(expected.cast(constant)) : Optional.empty();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException notOnThisServer) {
            return Optional.empty();
        }
    }
}
