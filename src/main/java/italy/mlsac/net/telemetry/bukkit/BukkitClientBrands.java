package italy.mlsac.net.telemetry.bukkit;

import italy.mlsac.net.telemetry.ClientBrands;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Reads the client brand from the server API that ships it. */
public final class BukkitClientBrands implements ClientBrands {

	/** Name of the client-brand accessor looked up on {@link Player}. */
	static final String BRAND_METHOD = "getClientBrandName";

	private final Method brandMethod;

	private BukkitClientBrands(Method brandMethod) {
		this.brandMethod = brandMethod;
	}

	/** Returns brand reading where the accessor exists and returns a String, otherwise nothing. */
	public static ClientBrands detect() {
		try {
			Method method = Player.class.getMethod(BRAND_METHOD);
			// The return-type check backs the String cast in brand(). An accessor that returns
			// anything else counts as absent.
			return String.class.equals(method.getReturnType()) ? new BukkitClientBrands(method) : ClientBrands.NONE;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
			return ClientBrands.NONE;
		}
	}

	@Override
	public Optional<String> brand(UUID player) {
		// An offline or unknown UUID gives empty before any reflective call is made.
		Player online = Bukkit.getPlayer(player);
		if (online == null) {
			return Optional.empty();
		}
		try {
			return Optional.ofNullable((String) brandMethod.invoke(online));
		} catch (ReflectiveOperationException | LinkageError | RuntimeException unsupported) {
			// An accessor that cannot be invoked yields no brand rather than an error.
			return Optional.empty();
		}
	}
}
