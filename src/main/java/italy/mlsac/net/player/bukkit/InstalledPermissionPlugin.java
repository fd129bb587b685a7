package italy.mlsac.net.player.bukkit;

import italy.mlsac.net.player.PermissionAuthority;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;

/// Detects a permission engine from what the server actually reports installed.
///
/// A recognised permission plugin that is present and enabled counts as installed, and with
/// Vault only a permission engine registered behind it counts, never Vault's own built-in
/// `SuperPerms` fallback. A permission plugin can start after this one, so the answer is
/// cached for at most `#RECHECK_NANOS` and then asked again. A failed check is treated as not
/// installed.
public final class InstalledPermissionPlugin implements PermissionAuthority {

	private static final List<String> KNOWN = List.of("LuckPerms", "PermissionsEx", "GroupManager",
			"UltraPermissions", "PowerRanks", "zPermissions", "bPermissions", "PermissionsBukkit");
	private static final String VAULT_PERMISSION = "net.milkbowl.vault.permission.Permission";
	private static final String VAULT_FALLBACK = "SuperPerms";

	/// How long an answer stands before it is asked again.
	static final long RECHECK_NANOS = TimeUnit.SECONDS.toNanos(5);

	private final BooleanSupplier lookup;
	private final LongSupplier nanos;
	/**
	 * Answer and time are published together as one record, so a reader never pairs one check's
	 * answer with another check's time.
	 */
	private volatile Checked checked;

	public InstalledPermissionPlugin() {
		// Production wiring: the live server lookup and System.nanoTime.
		this(InstalledPermissionPlugin::look, System::nanoTime);
	}

	/// Detector over the given lookup and clock, for tests: the server lookup and the current
	/// time are the only moving parts here.
	InstalledPermissionPlugin(BooleanSupplier lookup, LongSupplier nanos) {
		this.lookup = lookup;
		this.nanos = nanos;
	}

	@Override
	public boolean installed() {
		long now = nanos.getAsLong();
		Checked known = checked;
		// Compared by subtraction so a wrapped nanoTime still works. With RECHECK_NANOS =
		// 5_000_000_000, a check at 1_000 still stands at 4_999_999_999 and is redone at
		// 5_000_001_000.
		if (known != null && now - known.at() < RECHECK_NANOS) return known.installed();
		boolean installed = lookup.getAsBoolean();
		// Concurrent callers may each run the lookup, and the last one stored wins.
		checked = new Checked(installed, now);
		return installed;
	}

	private static boolean look() {
		PluginManager plugins = Bukkit.getPluginManager();
		for (String name : KNOWN) {
			Plugin plugin = plugins.getPlugin(name);
			// A plugin that is installed but not enabled does not count.
			if (plugin != null && plugin.isEnabled()) return true;
		}
		return vaultProvider();
	}

	/// Whether Vault has a permission engine other than its built-in fallback registered, read
	/// reflectively so Vault stays optional. Any failure counts as not installed.
	private static boolean vaultProvider() {
		try {
			// Throws when Vault is absent, and that is caught below as not installed.
			Class<?> service = Class.forName(VAULT_PERMISSION);
			RegisteredServiceProvider<?> registration = Bukkit.getServicesManager()
					.getRegistration(service);
			if (registration == null) return false;
			Object provider = registration.getProvider();
			Object name = provider.getClass().getMethod("getName").invoke(provider);
			// A null name or the built-in fallback, in any letter case, does not count as an
			// engine.
			return name != null && !VAULT_FALLBACK.equalsIgnoreCase(name.toString());
		} catch (ReflectiveOperationException | LinkageError absent) {
			return false;
		}
	}

	private record Checked(boolean installed, long at) {
	}
}
