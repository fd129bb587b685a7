/*
 * The poses a cast actor can take, looked up from text by name.
 */
package italy.mlsac.net.banimation;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum ActorPose {
    STANDING,
    EMERGING,
    ROARING,
    SNIFFING,
    DIGGING;

    /**
     * Trims and upper-cases first; an unknown name gives empty.
     */
    static Optional<ActorPose> named(String name) {
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        return Arrays.stream(values()).filter(pose -> pose.name().equals(wanted)).findFirst();
    }
}
