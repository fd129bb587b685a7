package italy.mlsac.net.player.bukkit;

import italy.mlsac.net.player.BedrockDetector;

import java.lang.reflect.Method;
import java.util.UUID;

/// Decides by asking Floodgate and Geyser through reflection.
///
/// A player counts as a Bedrock client when the floodgate-UUID rule says so, or Floodgate's
/// `isFloodgatePlayer`, or Geyser's `isBedrockPlayer` answers true. When both APIs are absent
/// no instance is built at all and the UUID rule is the whole judgment. The calls are reflective
/// and any failure counts as not Bedrock, never an error.
public final class ReflectiveBedrockDetector implements BedrockDetector {

    private final Object floodgate;
    private final Method floodgateCheck;
    private final Object geyser;
    private final Method geyserCheck;

    private ReflectiveBedrockDetector(Object floodgate, Method floodgateCheck,
                                      Object geyser, Method geyserCheck) {
        this.floodgate = floodgate;
        this.floodgateCheck = floodgateCheck;
        this.geyser = geyser;
        this.geyserCheck = geyserCheck;
    }

    /// The detector on the given classloader, where Floodgate and Geyser - when present - are
    /// expected to be visible.
    public static BedrockDetector detect(ClassLoader loader) {
        Object floodgate = null;
        Method floodgateCheck = null;
        Object geyser = null;
        Method geyserCheck = null;
        try {
            // Resolved on the given loader. If the class is not visible there, Floodgate is
            // treated as absent.
            Class<?> api = Class.forName("org.geysermc.floodgate.api.FloodgateApi", true, loader);
            // getInstance is static, hence the null receiver.
            floodgate = api.getMethod("getInstance").invoke(null);
            floodgateCheck = api.getMethod("isFloodgatePlayer", UUID.class);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
            // Any failure leaves Floodgate unused; check() skips it because the instance is null,
            // even if the method was found.
            floodgate = null;
        }
        try {
            Class<?> api = Class.forName("org.geysermc.geyser.api.GeyserApi", true, loader);
            // GeyserApi.api() is static, hence the null receiver.
            geyser = api.getMethod("api").invoke(null);
            geyserCheck = api.getMethod("isBedrockPlayer", UUID.class);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
            geyser = null;
        }
        // With neither API present, the shared UUID-only detector is returned and no reflective
        // call is ever made.
        if (floodgate == null && geyser == null) return BedrockDetector.FLOODGATE_UUID;
        return new ReflectiveBedrockDetector(floodgate, floodgateCheck, geyser, geyserCheck);
    }

    @Override
    public boolean bedrockClient(UUID player) {
        // The UUID rule is tried first; it needs no reflection, and a true answer skips both API
        // calls.
        return BedrockDetector.floodgateUuid(player)
                || check(floodgate, floodgateCheck, player)
                || check(geyser, geyserCheck, player);
    }

    private static boolean check(Object api, Method method, UUID player) {
        if (api == null) return false;
        try {
            // Boolean.TRUE.equals treats a null or non-boolean result as false instead of failing
            // on unboxing.
            return Boolean.TRUE.equals(method.invoke(api, player));
        } catch (ReflectiveOperationException | RuntimeException failed) {
            return false;
        }
    }
}
