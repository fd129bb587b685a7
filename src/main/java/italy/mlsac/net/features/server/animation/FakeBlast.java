/*
 * Builds and plays a client-only explosion out of block display entities sent through
 * PacketSender. random() sets up one flash piece and the fire, smoke and debris pieces. Every
 * keyframe's age, position, scale and rotation is fixed at that point from the shared Random, and
 * piece ids come from a shared counter that counts down. spawn must run first to create each piece
 * for each viewer at its first keyframe. age is then called tick by tick and sends the keyframes
 * due at that age, and the client interpolates between them. At END_AGE all displays are
 * destroyed.
 */
package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.Point;
import italy.mlsac.net.packet.MetadataEntry;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.packet.VirtualEntity;
import italy.mlsac.net.packet.VirtualEntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** A fireball's impact, client-side: blocks on {@link VirtualEntityType#BLOCK_DISPLAY displays}. */
final class FakeBlast {

    /** The age at which {@link #age} stops playing keyframes and {@link #destroy destroys} the displays. */
    static final int END_AGE = 52;

    /** Where the simulated ground sits relative to the detonation point. */
    static final double GROUND = -0.9;

    /**
     * Each entry becomes one fire piece, so a repeated block simply gets more pieces; the 12
     * entries give 12 fire pieces.
     */
    private static final String[] FIRE = {
        "minecraft:orange_concrete", "minecraft:yellow_concrete", "minecraft:red_concrete",
        "minecraft:shroomlight", "minecraft:orange_concrete", "minecraft:magma_block",
        "minecraft:yellow_concrete", "minecraft:red_concrete", "minecraft:shroomlight",
        "minecraft:orange_concrete", "minecraft:yellow_concrete", "minecraft:magma_block"
    };
    /**
     * Each of these 14 entries becomes one smoke piece, which never glows.
     */
    private static final String[] SMOKE = {
        "minecraft:gray_concrete", "minecraft:black_concrete", "minecraft:gray_wool",
        "minecraft:coal_block", "minecraft:black_wool", "minecraft:gray_concrete",
        "minecraft:light_gray_wool", "minecraft:black_concrete", "minecraft:gray_wool",
        "minecraft:coal_block", "minecraft:gray_concrete", "minecraft:light_gray_wool",
        "minecraft:black_wool", "minecraft:gray_wool"
    };
    /**
     * The 14 debris pieces cycle through these six by index modulo length, so entries 0 and 1 are
     * used three times.
     */
    private static final String[] DEBRIS = {
        "minecraft:light_gray_concrete", "minecraft:gray_concrete", "minecraft:black_concrete",
        "minecraft:orange_concrete", "minecraft:light_gray_concrete", "minecraft:magma_block"
    };

    private final Point at;
    /**
     * Every viewer is sent every piece, and the same piece ids are used for all viewers.
     */
    private final List<UUID> viewers;
    private final List<Piece> pieces;

    private FakeBlast(Point at, List<UUID> viewers, List<Piece> pieces) {
        this.at = at;
        this.viewers = viewers;
        this.pieces = pieces;
    }

    /** A fresh explosion: a flash, fire, smoke and debris, each randomised. */
    static FakeBlast random(Point at, List<UUID> viewers, AtomicInteger ids, Random random) {
        var pieces = new ArrayList<Piece>();
        // getAndDecrement hands out the current value and lowers the counter, so the 41 pieces (1
        // + 12 + 14 + 14) get distinct, descending ids.
        pieces.add(flash(ids.getAndDecrement()));
        for (int i = 0; i < FIRE.length; i++) {
            pieces.add(fire(ids.getAndDecrement(), FIRE[i], random));
        }
        for (int i = 0; i < SMOKE.length; i++) {
            pieces.add(smoke(ids.getAndDecrement(), SMOKE[i], random));
        }
        // The debris count is fixed at 14 and does not depend on the length of DEBRIS.
        for (int i = 0; i < 14; i++) {
            pieces.add(debris(ids.getAndDecrement(), DEBRIS[i % DEBRIS.length], random));
        }
        return new FakeBlast(at, viewers, pieces);
    }

    /** Spawns every piece for every viewer, with its block, shadow, brightness and first keyframe
    in one metadata update. */
    void spawn(PacketSender sender) {
        for (var viewer : viewers) {
            for (var piece : pieces) {
                // Every display spawns at the detonation point with a fresh UUID per viewer; all
                // later offsets travel only in the translation metadata.
                sender.spawnVirtual(viewer, new VirtualEntity(
                        piece.id, UUID.randomUUID(), VirtualEntityType.BLOCK_DISPLAY,
                        at.x(), at.y(), at.z()));
                // Keyframe 0 is sent here only, because age() starts its key loop at index 1.
                var first = piece.keys.get(0);
                var entries = new ArrayList<>(transform(first));
                entries.add(new MetadataEntry.BlockStateValue(FakeActors.BLOCK_STATE_INDEX, piece.block));
                entries.add(new MetadataEntry.FloatValue(18, 3.0F));
                // Only glowing pieces get full brightness; the rest keep the client's lighting.
                if (piece.glows) {
                    entries.add(new MetadataEntry.IntValue(FakeActors.BRIGHTNESS_INDEX, FakeActors.FULL_BRIGHT));
                }
                // Block, transform and brightness go out in a single update, so no piece is shown
                // without its block or its starting transform.
                sender.updateVirtualMetadata(viewer, piece.id, entries);
            }
            sender.flush(viewer);
        }
    }

    /** Plays the keyframes this age opens. The client does the interpolating. */
    boolean age(PacketSender sender, int age) {
        // The last keyframes end by tick 52: smoke at 40 + 11, and debris at most at 30 + 14 + 8.
        // Returning false tells the caller to stop ticking.
        if (age >= END_AGE) {
            destroy(sender);
            return false;
        }
        for (var viewer : viewers) {
            // Tracks whether this viewer got any packet, so that idle ticks cost no flush.
            boolean sent = false;
            for (var piece : pieces) {
                // Keys are matched by exact age, so an age that is skipped in calls to age() never
                // sends that keyframe.
                for (int k = 1; k < piece.keys.size(); k++) {
                    var key = piece.keys.get(k);
                    if (key.age == age) {
                        var entries = new ArrayList<MetadataEntry>();
                        // A delay of 0 starts the interpolation at once, and key.ticks is how long
                        // the client takes to reach this keyframe.
                        entries.add(new MetadataEntry.IntValue(FakeActors.INTERPOLATION_DELAY_INDEX, 0));
                        entries.add(new MetadataEntry.IntValue(FakeActors.TRANSFORM_INTERPOLATION_INDEX, key.ticks));
                        entries.addAll(transform(key));
                        sender.updateVirtualMetadata(viewer, piece.id, entries);
                        sent = true;
                    }
                }
            }
            if (sent) {
                sender.flush(viewer);
            }
        }
        return true;
    }

    void destroy(PacketSender sender) {
        // The id array is built once, and each viewer is given its own copy.
        var ids = pieces.stream().mapToInt(piece -> piece.id).toArray();
        for (var viewer : viewers) {
            sender.destroyVirtual(viewer, ids.clone());
            sender.flush(viewer);
        }
    }

    int blocks() {
        return pieces.size();
    }

    List<Piece> pieces() {
        return pieces;
    }

    /** Display entities scale and rotate around their corner, so the corner is placed such that
    the transform lands around the intended centre. */
    private static List<MetadataEntry> transform(Key key) {
        // For scale 2 and the identity rotation, half is 1 and h is (1,1,1), so the translation is
        // center minus (1,1,1) and the cube spans center ± 1. A rotation turns h as well, so the
        // rotated cube stays centred.
        float half = key.scale / 2.0F;
        float[] h = rotate(key.rotation, half, half, half);
        return List.of(
                new MetadataEntry.VectorValue(FakeActors.TRANSLATION_INDEX,
                        key.center[0] - h[0], key.center[1] - h[1], key.center[2] - h[2]),
                new MetadataEntry.VectorValue(FakeActors.SCALE_INDEX, key.scale, key.scale, key.scale),
                new MetadataEntry.QuaternionValue(FakeActors.LEFT_ROTATION_INDEX,
                        key.rotation[0], key.rotation[1], key.rotation[2], key.rotation[3]));
    }

    /** Rotates a vector by a unit quaternion. */
    static float[] rotate(float[] q, float x, float y, float z) {
        // Uses v' = v + w·t + q.xyz × t, which is correct only for a unit quaternion.
        float qx = q[0];
        float qy = q[1];
        float qz = q[2];
        float qw = q[3];
        // t = 2 * (q.xyz x v)
        float tx = 2.0F * (qy * z - qz * y);
        float ty = 2.0F * (qz * x - qx * z);
        float tz = 2.0F * (qx * y - qy * x);
        // v + w * t + q.xyz x t
        return new float[]{
            x + qw * tx + (qy * tz - qz * ty),
            y + qw * ty + (qz * tx - qx * tz),
            z + qw * tz + (qx * ty - qy * tx)
        };
    }

    /** One block that changes over time through its keyframes. */
    record Piece(int id, String block, boolean glows, List<Key> keys) { }

    /** A keyframe: what the block looks like and how fast the client gets there. */
    record Key(int age, float[] center, float scale, float[] rotation, int ticks) { }

    /**
     * The flash grows from 0.4 to 4.2 over 2 ticks starting at age 1, then shrinks to 0 over 3
     * ticks from age 3, so it is gone by tick 6.
     */
    private static Piece flash(int id) {
        float[] none = {0, 0, 0, 1};
        return new Piece(id, "minecraft:white_concrete", true, List.of(
                new Key(0, new float[]{0.0F, 0.2F, 0.0F}, 0.4F, none, 0),
                new Key(1, new float[]{0.0F, 0.6F, 0.0F}, 4.2F, spin(none, 0, 0.6F, 0.2F, 0.6F), 2),
                new Key(3, new float[]{0.0F, 0.9F, 0.0F}, 0.0F, spin(none, 0.3F, 0.9F, 0.0F, 1.0F), 3)));
    }

    private static Piece fire(int id, String block, Random random) {
        // A lift of 0.25 tips the fire's outward directions upward.
        double[] d = direction(random, 0.25);
        // The radius falls in [0.9, 2.1) and the size in [1.5, 2.7).
        float r = (float) (0.9 + random.nextDouble() * 1.2);
        float size = (float) (1.5 + random.nextDouble() * 1.2);
        float[] q0 = randomRotation(random);
        float[] q1 = spin(q0, random, 0.7F);
        float[] q2 = spin(q1, random, 0.7F);
        float[] q3 = spin(q2, random, 0.7F);
        // Each keyframe pushes the block further along d and higher (rise 0.6, 1.6, 3.2, 5.0).
        // Scale 0 at age 18 makes it vanish over 8 ticks.
        return new Piece(id, block, true, List.of(
                new Key(0, new float[]{0.0F, 0.0F, 0.0F}, 0.3F, q0, 0),
                new Key(1, at(d, r, 0.6F), size, q1, 3),
                new Key(5, at(d, r * 1.3F, 1.6F), size * 1.1F, q2, 6),
                new Key(11, at(d, r * 1.5F, 3.2F), size * 1.15F, spin(q2, random, 0.7F), 7),
                new Key(18, at(d, r * 1.6F, 5.0F), 0.0F, q3, 8)));
    }

    private static Piece smoke(int id, String block, Random random) {
        double[] d = direction(random, 0.2);
        float size = (float) (1.5 + random.nextDouble() * 1.1);
        // late adds up to 3 blocks of rise from age 10 onward, and wide adds up to 1.5 to the
        // outward radius, so the smoke columns differ.
        float late = (float) (random.nextDouble() * 3.0);
        float wide = (float) random.nextDouble();
        float[] q0 = randomRotation(random);
        float[] q1 = spin(q0, random, 0.4F);
        float[] q2 = spin(q1, random, 0.4F);
        float[] q3 = spin(q2, random, 0.4F);
        float[] q4 = spin(q3, random, 0.4F);
        // Smoke starts at scale 0, so it stays invisible until the age-3 keyframe grows it over 5
        // ticks.
        return new Piece(id, block, false, List.of(
                new Key(0, new float[]{0.0F, 0.0F, 0.0F}, 0.0F, q0, 0),
                new Key(3, at(d, 1.0F + wide, 1.0F), size, q1, 5),
                new Key(10, at(d, 1.8F + wide * 1.2F, 3.5F + late), size + 0.9F, q2, 12),
                new Key(24, at(d, 2.2F + wide * 1.5F, 7.0F + late), size + 1.3F, q3, 14),
                new Key(40, at(d, 2.4F + wide * 1.5F, 10.0F + late), 0.0F, q4, 11)));
    }

    /** Flies out and falls under gravity until it lands on the simulated ground, then shrinks away. */
    private static Piece debris(int id, String block, Random random) {
        double angle = random.nextDouble() * Math.PI * 2;
        double out = 0.35 + random.nextDouble() * 0.30;
        double up = 0.35 + random.nextDouble() * 0.40;
        double gravity = 0.08;
        // With up 0.5 and size 0.2, landing happens where y ≤ -0.8. Height is y = 0.5t − 0.04t²,
        // which is 0.24 at t = 12 and −1.5 at t = 15. So the piece lands at t = 15 with y clamped
        // to −0.8.
        float size = (float) (0.18 + random.nextDouble() * 0.20);
        var keys = new ArrayList<Key>();
        float[] q = randomRotation(random);
        keys.add(new Key(0, new float[]{0.0F, 0.0F, 0.0F}, size, q, 0));
        boolean landed = false;
        // Motion is sampled every 3 ticks, and the loop stops after the first keyframe that
        // reaches the ground.
        for (int t = 3; t <= 30 && !landed; t += 3) {
            double y = up * t - 0.5 * gravity * t * t;
            if (y <= GROUND + size / 2.0F) {
                y = GROUND + size / 2.0F;
                landed = true;
            }
            // Horizontal distance grows linearly with t along a random angle and takes no part in
            // the landing check.
            float[] center = {(float) (Math.cos(angle) * out * t), (float) y, (float) (Math.sin(angle) * out * t)};
            q = spin(q, random, 1.0F);
            keys.add(new Key(t, center, size, q, 3));
        }
        var last = keys.get(keys.size() - 1);
        // The piece then holds still for 14 ticks at its last spot and shrinks to 0 over 8 ticks.
        keys.add(new Key(last.age + 14, last.center, 0.0F, last.rotation, 8));
        // Only orange or magma blocks glow.
        return new Piece(id, block, block.contains("orange") || block.contains("magma"), List.copyOf(keys));
    }

    /** A direction away from the centre, biased upward. */
    private static double[] direction(Random random, double lift) {
        double angle = random.nextDouble() * Math.PI * 2;
        // tilt lies in [lift − 0.8, lift + 0.8). flat keeps the vector at unit length while |tilt|
        // ≤ 1; above 1 it clamps to 0 and the vector points straight up.
        double tilt = (random.nextDouble() * 2.0 - 1.0) * 0.8 + lift;
        double flat = Math.sqrt(Math.max(0.0, 1.0 - tilt * tilt));
        return new double[]{Math.cos(angle) * flat, tilt, Math.sin(angle) * flat};
    }

    private static float[] at(double[] d, float r, float rise) {
        // The point lies r along d and is raised by rise.
        return new float[]{(float) (d[0] * r), (float) (d[1] * r + rise), (float) (d[2] * r)};
    }

    /** A uniformly random orientation. */
    private static float[] randomRotation(Random random) {
        double u1 = random.nextDouble();
        double u2 = random.nextDouble() * Math.PI * 2;
        double u3 = random.nextDouble() * Math.PI * 2;
        // The squared components sum to (1 − u1) + u1 = 1, so the quaternion is unit.
        double a = Math.sqrt(1.0 - u1);
        double b = Math.sqrt(u1);
        return new float[]{
            (float) (a * Math.sin(u2)), (float) (a * Math.cos(u2)),
            (float) (b * Math.sin(u3)), (float) (b * Math.cos(u3))
        };
    }

    /** Spins an orientation by a small random turn, so keyframes tumble rather than snap. */
    private static float[] spin(float[] q, Random random, float most) {
        // The turn axis is an unbiased random direction, and the angle falls between half of most
        // and most.
        double[] axis = direction(random, 0.0);
        return spin(q, (float) axis[0], (float) axis[1], (float) axis[2],
                (float) (most * (0.5 + random.nextDouble() / 2.0)));
    }

    /** Multiplies a quaternion by a rotation of {@code angle} radians around the given axis. */
    private static float[] spin(float[] q, float ax, float ay, float az, float angle) {
        // The axis is normalised here, so callers may pass any non-zero axis, such as the flash's
        // (0.6, 0.2, 0.6).
        float norm = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        float s = (float) Math.sin(angle / 2.0F) / norm;
        float bx = ax * s;
        float by = ay * s;
        float bz = az * s;
        float bw = (float) Math.cos(angle / 2.0F);
        // Computes b ⊗ q, which applies the new turn after the existing orientation q.
        return new float[]{
            bw * q[0] + bx * q[3] + by * q[2] - bz * q[1],
            bw * q[1] - bx * q[2] + by * q[3] + bz * q[0],
            bw * q[2] + bx * q[1] - by * q[0] + bz * q[3],
            bw * q[3] - bx * q[0] - by * q[1] - bz * q[2]
        };
    }
}
