package italy.mlsac.net.platform;

/** Answers whether a named class is loadable on the server, so capabilities are probed rather than fixed. */
@FunctionalInterface
public interface ClassProbe {

	boolean isPresent(String className);

	/** A probe bound to the given class loader; missing classes are simply absent, never errors. */
	static ClassProbe of(ClassLoader loader) {
		return className -> {
			try {
				// Passing false skips static initialisers, so a probe never runs code in the
				// probed class.
				Class.forName(className, false, loader);
				return true;
			} catch (Throwable absent) {
				// Throwable also covers linkage errors, so a class that exists but cannot link
				// counts as absent.
				return false;
			}
		};
	}
}
