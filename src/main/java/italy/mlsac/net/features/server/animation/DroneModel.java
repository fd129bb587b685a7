/*
 * Holds the fixed geometry of a drone drawn from block displays, as plain numbers with no packet
 * sending. Each part pairs a block id with a translation, a left rotation quaternion, a scale and
 * a right rotation quaternion. PARTS is an immutable list of body parts read by index. blade
 * builds a new propeller part for a given angle, so successive calls share only the constant
 * arrays. The body stays fixed in this model, and only the blade changes pose as its angle
 * advances.
 */
package italy.mlsac.net.features.server.animation;

import java.util.List;

/**
 * The part geometry of the animation drone and the transform of its spinning
 * blades — pure data and arithmetic, emitting no packets.
 */
final class DroneModel {

    /** Block shown for the propeller blade, identical for every blade. */
    static final String BLADE_BLOCK = "minecraft:black_concrete";

    /** Propeller blade natural size. */
    static final float[] BLADE_SIZE = new float[]{1.125f, 0.1125f, 0.0375f};

    /** Propeller blade natural translation. */
    static final float[] BLADE_CENTER = new float[]{0.0f, 0.0125f, -2.21875f};

    /** A drone part: block, translation, left rotation, scale and right rotation. */
    record Part(String block, float[] translation, float[] left, float[] scale, float[] right) {
    }

    /** The static drone body parts, in draw order. */
    static final List<Part> PARTS = List.of(
            new Part("minecraft:light_gray_concrete",
                    new float[]{-0.2125f, -0.1875f, -1.9375f},
                    new float[]{0.5f, 0.5f, 0.5f, -0.5f},
                    new float[]{3.4375f, 0.425f, 0.4f},
                    new float[]{0.5f, 0.5f, 0.5f, 0.5f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{-0.15f, -0.1375f, 1.5f},
                    new float[]{0.0f, -0.70711f, 0.0f, 0.70711f},
                    new float[]{0.3125f, 0.3f, 0.3f},
                    new float[]{-0.0f, 0.70711f, 0.0f, 0.70711f}),
            new Part("minecraft:gray_concrete",
                    new float[]{-0.075f, -0.0625f, 1.8125f},
                    new float[]{0.70711f, 0.70711f, 0.0f, -0.0f},
                    new float[]{0.15f, 0.15f, 0.1375f},
                    new float[]{0.70711f, 0.70711f, 0.0f, 0.0f}),
            new Part("minecraft:gray_concrete",
                    new float[]{-0.1625f, -0.15f, -2.15f},
                    new float[]{0.70711f, 0.70711f, 0.0f, -0.0f},
                    new float[]{0.325f, 0.325f, 0.2125f},
                    new float[]{0.70711f, 0.70711f, 0.0f, 0.0f}),
            new Part("minecraft:black_concrete",
                    new float[]{-0.05f, -0.0375f, -2.25f},
                    new float[]{0.0f, -0.70711f, 0.0f, 0.70711f},
                    new float[]{0.1f, 0.1f, 0.1f},
                    new float[]{-0.0f, 0.70711f, 0.0f, 0.70711f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{0.0f, -0.0125f, -1.1875f},
                    new float[]{0.49027f, 0.50955f, 0.50955f, -0.49027f},
                    new float[]{2.51434f, 0.37869f, 0.075f},
                    new float[]{0.43354f, 0.55861f, 0.55861f, 0.43354f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{0.39062f, -0.0125f, -1.1875f},
                    new float[]{0.48311f, 0.51633f, 0.51633f, -0.48311f},
                    new float[]{1.93112f, 0.36979f, 0.075f},
                    new float[]{0.40979f, 0.57626f, 0.57626f, 0.40979f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{0.78125f, -0.0125f, -1.1875f},
                    new float[]{0.46481f, 0.53287f, 0.53287f, -0.46481f},
                    new float[]{1.37452f, 0.34636f, 0.075f},
                    new float[]{0.36131f, 0.60783f, 0.60783f, 0.36131f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{1.17188f, -0.0125f, -1.1875f},
                    new float[]{0.40837f, 0.57727f, 0.57727f, -0.40837f},
                    new float[]{0.90924f, 0.2618f, 0.075f},
                    new float[]{0.23717f, 0.66615f, 0.66615f, 0.23717f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{0.0f, -0.00625f, -1.9375f},
                    new float[]{0.70711f, -0.0f, 0.0f, 0.70711f},
                    new float[]{1.5625f, 0.75f, 0.0625f},
                    new float[]{-0.70711f, 0.0f, 0.0f, 0.70711f}),
            new Part("minecraft:gray_concrete",
                    new float[]{1.5375f, -0.35f, -1.8125f},
                    new float[]{0.37857f, -0.59723f, -0.37857f, 0.59723f},
                    new float[]{0.86811f, 0.59396f, 0.05f},
                    new float[]{-0.41617f, 0.57167f, 0.41617f, 0.57167f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{-0.39062f, -0.0125f, -1.79688f},
                    new float[]{-0.49027f, -0.50955f, 0.50955f, -0.49027f},
                    new float[]{2.51434f, 0.37869f, 0.075f},
                    new float[]{-0.43354f, -0.55861f, 0.55861f, 0.43354f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{-0.78125f, -0.0125f, -1.79688f},
                    new float[]{-0.48311f, -0.51633f, 0.51633f, -0.48311f},
                    new float[]{1.93112f, 0.36979f, 0.075f},
                    new float[]{-0.40979f, -0.57626f, 0.57626f, 0.40979f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{-1.17188f, -0.0125f, -1.79688f},
                    new float[]{-0.46481f, -0.53287f, 0.53287f, -0.46481f},
                    new float[]{1.37452f, 0.34636f, 0.075f},
                    new float[]{-0.36131f, -0.60783f, 0.60783f, 0.36131f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{-1.5625f, -0.0125f, -1.79688f},
                    new float[]{-0.40837f, -0.57727f, 0.57727f, -0.40837f},
                    new float[]{0.90924f, 0.2618f, 0.075f},
                    new float[]{-0.23717f, -0.66615f, 0.66615f, 0.23717f}),
            new Part("minecraft:light_gray_concrete",
                    new float[]{-1.5625f, -0.00625f, -1.9375f},
                    new float[]{0.70711f, -0.0f, 0.0f, 0.70711f},
                    new float[]{1.5625f, 0.75f, 0.0625f},
                    new float[]{-0.70711f, 0.0f, 0.0f, 0.70711f}),
            new Part("minecraft:gray_concrete",
                    new float[]{-1.5875f, -0.35f, -1.8125f},
                    new float[]{0.37857f, -0.59723f, -0.37857f, 0.59723f},
                    new float[]{0.86811f, 0.59396f, 0.05f},
                    new float[]{-0.41617f, 0.57167f, 0.41617f, 0.57167f}));

    /**
     * The class has only static members, so the private constructor keeps anyone from creating an
     * instance of it.
     */
    private DroneModel() {
    }

    /**
     * A propeller blade turned by {@code angle} about the Z axis, with its
     * translation shifted so the blade stays centred on {@link #BLADE_CENTER}.
     *
     * @param angle propeller angle in radians
     * @return the blade's part transform
     */
    static Part blade(double angle) {
        // A rotation by angle θ about Z is the quaternion (0, 0, sin θ/2, cos θ/2), which is why
        // half the angle is taken here. For example, angle π/2 gives half = π/4 and the left
        // rotation (0, 0, 0.70711, 0.70711).
        float half = (float) (angle / 2.0);
        // The cosine and sine of the full angle rotate the blade's half-extent in the XY plane,
        // and that is used below to keep the blade centred.
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        // These are half of each blade dimension: hx = 0.5625, hy = 0.05625, hz = 0.01875.
        float hx = BLADE_SIZE[0] / 2, hy = BLADE_SIZE[1] / 2, hz = BLADE_SIZE[2] / 2;
        // The scaled block reaches from its origin corner out to its full size, so after rotation
        // its centre sits at the rotated half-extent from the translation. Subtracting that
        // rotated half-extent puts the centre on BLADE_CENTER at every angle. Z only loses hz,
        // because turning about Z leaves Z unchanged. Worked case at angle 0: c = 1 and s = 0,
        // giving the translation (-0.5625, -0.04375, -2.2375). Worked case at angle π/2: c = 0 and
        // s = 1, giving the translation (0.05625, -0.55, -2.2375). Adding the rotated centre
        // (-0.05625, 0.5625) brings it back to (0, 0.0125).
        float[] translation = new float[]{
                BLADE_CENTER[0] - (c * hx - s * hy),
                BLADE_CENTER[1] - (s * hx + c * hy),
                BLADE_CENTER[2] - hz
        };
        // The left quaternion has zero x and y because the blade turns only about Z, and the right
        // rotation is the identity. The size is cloned so that a caller who changes the returned
        // scale cannot alter the shared BLADE_SIZE array.
        return new Part(BLADE_BLOCK, translation,
                new float[]{0.0f, 0.0f, (float) Math.sin(half), (float) Math.cos(half)},
                BLADE_SIZE.clone(), new float[]{0.0f, 0.0f, 0.0f, 1.0f});
    }
}
