package italy.mlsac.net.pipeline.server;

/** Decides, by an actual look, whether the running server declares a method rather than whether it claims to. */
final class MethodPresence {

    private MethodPresence() {
    }

    /**
     * True when the type declares the public method, by asking {@link Class#getMethod}
     * for it rather than by reading a version string.
     */
    static boolean declares(Class<?> type, String method, Class<?>... parameters) {
        try {
            // getMethod also finds public methods inherited from supertypes and interfaces, not
            // only those declared on the type itself.
            type.getMethod(method, parameters);
            return true;
        } catch (NoSuchMethodException absent) {
            return false;
        }
    }
}
