package italy.mlsac.net.crystal.events;

import java.util.Locale;

import org.bukkit.Material;

/**
 * The shared material -> plain lowercase key encoder. Materials without a usable key fall back to
 * the lowercase enum name.
 */
public final class MaterialKeys {
	private MaterialKeys() {
	}

	/** The key of a material; exceptions degrade to the Bukkit name, never to failure. */
	public static String key(Material type) {
		try {
			// Older servers may lack keys entirely, hence LinkageError as well. The fallback turns
			// DIAMOND_SWORD into "diamond_sword".
			return type.getKey().getKey();
		} catch (RuntimeException | LinkageError unknown) {
			return type.name().toLowerCase(Locale.ROOT);
		}
	}
}
