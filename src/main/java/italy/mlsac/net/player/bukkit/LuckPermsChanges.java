package italy.mlsac.net.player.bukkit;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.player.PermissionChanges;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/// Watches LuckPerms for permission-data changes by reflection, so Network carries no
/// compile-time LuckPerms dependency.
///
/// A change to any user's data fires the `UserDataRecalculateEvent`, which carries the user;
/// that user's id is handed to the listener. Every access - the API, the event bus, the
/// subscription call, the user's id - is reflective, so LuckPerms is never referenced at link
/// time; this only activates when LuckPerms is present and enabled, and any failure is logged
/// at debug level and falls back to no observation, never an error.
public final class LuckPermsChanges implements PermissionChanges {

	private static final String PLUGIN = "LuckPerms";
	private static final String PROVIDER = "net.luckperms.api.LuckPermsProvider";
	private static final String EVENT =
			"net.luckperms.api.event.user.UserDataRecalculateEvent";
	private static final String USER = "net.luckperms.api.model.user.User";

	private final Plugin owner;
	private final PluginLog log;

	private LuckPermsChanges(Plugin owner, PluginLog log) {
		this.owner = owner;
		this.log = log;
	}

	/// A change observer while LuckPerms is present, otherwise `NONE`.
	///
	/// Nothing is read from LuckPerms here: [#listen(Consumer)] resolves the API on LuckPerms'
	/// own classloader.
	public static PermissionChanges detect(Plugin owner, PluginLog log) {
		Plugin luckPerms = Bukkit.getPluginManager().getPlugin(PLUGIN);
		// Only presence is checked here. Whether LuckPerms is enabled is checked in listen, which
		// may run after LuckPerms has started.
		return luckPerms == null ? NONE : new LuckPermsChanges(owner, log);
	}

	@Override
	public PermissionChanges.Closing listen(Consumer<UUID> changed) {
		try {
			Plugin luckPerms = Bukkit.getPluginManager().getPlugin(PLUGIN);
			// LuckPerms is gone or disabled by now, so the call falls back to NONE's behaviour.
			if (luckPerms == null || !luckPerms.isEnabled()) return NONE.listen(changed);
			// The LuckPerms API classes are resolved through LuckPerms' own classloader, not this
			// plugin's.
			ClassLoader loader = luckPerms.getClass().getClassLoader();
			// LuckPermsProvider.get() is static, hence the null receiver.
			Object api = Class.forName(PROVIDER, true, loader).getMethod("get").invoke(null);
			Object bus = api.getClass().getMethod("getEventBus").invoke(api);
			Class<?> event = Class.forName(EVENT, true, loader);
			Method user = event.getMethod("getUser");
			Method uniqueId = Class.forName(USER, true, loader).getMethod("getUniqueId");
			// A failure while reading one event is logged and swallowed, so it cannot escape into
			// LuckPerms' event dispatch.
			Consumer<Object> handler = fired -> {
				try {
					changed.accept((UUID) uniqueId.invoke(user.invoke(fired)));
				} catch (ReflectiveOperationException | RuntimeException failure) {
					log.debug(LogTopic.GENERAL,
							() -> "A LuckPerms change could not be read: " + failure);
				}
			};
			Method subscribe = Class.forName("net.luckperms.api.event.EventBus", true, loader)
					.getMethod("subscribe", Object.class, Class.class, Consumer.class);
			// The owner plugin is passed so LuckPerms ties the subscription to it.
			Object subscription = subscribe.invoke(bus, owner, event, handler);
			Method close = Class.forName("net.luckperms.api.event.EventSubscription", true, loader)
					.getMethod("close");
			// Closing ends the subscription. If that fails, for example because LuckPerms is
			// already unloaded, it is only logged.
			return () -> {
				try {
					close.invoke(subscription);
				} catch (ReflectiveOperationException | RuntimeException ignored) {
					log.debug(LogTopic.GENERAL, () -> "LuckPerms listener already gone");
				}
			};
		} catch (ReflectiveOperationException | RuntimeException | LinkageError unsupported) {
			log.debug(LogTopic.GENERAL, () -> "LuckPerms changes are not observed: " + unsupported);
			return NONE.listen(changed);
		}
	}

}
