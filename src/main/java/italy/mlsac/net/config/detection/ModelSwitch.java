/*
 * Immutable per-model switch made of a fixed key, an optional display name, and the enabled and
 * only-alert flags; the with methods return changed copies.
 */
package italy.mlsac.net.config.detection;

import java.util.Objects;
import java.util.Optional;

// display-name e' una vista opzionale sopra una chiave modello stabile.
public record ModelSwitch(String key, Optional<String> displayName, boolean enabled, boolean onlyAlert) {

	public ModelSwitch {
		Objects.requireNonNull(key, "key");
		// An empty name becomes Optional.empty, so displayNameOrKey returns the key instead.
		// displayName itself must not be null, since filter is called on it.
		displayName = displayName.filter(name -> !name.isEmpty());
	}

	// modello non listato: abilitato di default, stessa chiave.
	public static ModelSwitch unlisted(String key) {
		// An unlisted switch is enabled, not alert-only, and has no name.
		return new ModelSwitch(key, Optional.empty(), true, false);
	}

	public static ModelSwitch named(String key, String name, boolean enabled, boolean onlyAlert) {
		return new ModelSwitch(key, Optional.of(name), enabled, onlyAlert);
	}

	public String displayNameOrKey() {
		return this.displayName.orElse(this.key);
	}

	public ModelSwitch withName(Optional<String> name) {
		return new ModelSwitch(this.key, name, this.enabled, this.onlyAlert);
	}

	public ModelSwitch withEnabled(boolean value) {
		return new ModelSwitch(this.key, this.displayName, value, this.onlyAlert);
	}

	public ModelSwitch withOnlyAlert(boolean value) {
		return new ModelSwitch(this.key, this.displayName, this.enabled, value);
	}
}
