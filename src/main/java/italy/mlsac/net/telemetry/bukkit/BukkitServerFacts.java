package italy.mlsac.net.telemetry.bukkit;

import italy.mlsac.net.platform.PlatformProfile;
import italy.mlsac.net.telemetry.HostMachine;
import italy.mlsac.net.telemetry.ServerEnvironment;
import italy.mlsac.net.telemetry.ServerStack;

import java.util.Optional;
import java.util.function.Supplier;

import org.bukkit.Bukkit;

/** Reads the {@link ServerEnvironment} from the live Bukkit server. */
public final class BukkitServerFacts {

	private BukkitServerFacts() {
	}

	/** Reads the stack and the host, tolerating fields a fork does not provide. */
	public static ServerEnvironment read(PlatformProfile platform) {
		return new ServerEnvironment(stack(platform), HostMachine.read());
	}

	private static ServerStack stack(PlatformProfile platform) {
		// Each field is read on its own, so one missing accessor empties only that field and the
		// stack is still built.
		return ServerStack.of(platform, text(Bukkit::getName), text(Bukkit::getVersion), text(Bukkit::getBukkitVersion));
	}

	/** A value absent or unreadable on this fork is unknown rather than an error. */
	private static Optional<String> text(Supplier<String> source) {
		try {
			// A null return is treated the same as an unreadable value: unknown.
			return Optional.ofNullable(source.get());
		} catch (RuntimeException | LinkageError unavailable) {
			return Optional.empty();
		}
	}
}
