package italy.mlsac.net.config;

import java.util.Objects;
import java.util.function.Supplier;

/** One volatile reference to the current {@link EffectiveConfig}; new views are published by the composer. */
public final class ConfigReference implements Supplier<EffectiveConfig> {
    /**
     * Volatile, so a view published on one thread is seen by readers on any thread without
     * locking.
     */
    private volatile EffectiveConfig current;

    public ConfigReference(EffectiveConfig initial) {
        this.current = Objects.requireNonNull(initial, "initial");
    }

    @Override
    public EffectiveConfig get() {
        return current;
    }

    public void publish(EffectiveConfig config) {
        // Null is rejected, so get() never returns null.
        current = Objects.requireNonNull(config, "config");
    }
}
