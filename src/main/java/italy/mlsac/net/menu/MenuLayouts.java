package italy.mlsac.net.menu;

import java.util.Optional;

/**
 * The saved preset of each menu. A menu without a preset here is the shipped
 * arrangement.
 */
public record MenuLayouts(Optional<PresetMenu> suspects, Optional<PresetMenu> checks,
	Optional<PresetMenu> kicks, Optional<PresetMenu> profile) {

	/** Only the suspect board and checks presets; the kicks and profile pages stay shipped. */
	public MenuLayouts(Optional<PresetMenu> suspects, Optional<PresetMenu> checks) {
		// Empty kicks and profile presets mean those two pages use the shipped arrangement.
		this(suspects, checks, Optional.empty(), Optional.empty());
	}

	/** The arrangements the jar ships with. */
	public static MenuLayouts shipped() {
		// Every preset is empty, so every menu uses its shipped arrangement.
		return new MenuLayouts(Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
	}
}
