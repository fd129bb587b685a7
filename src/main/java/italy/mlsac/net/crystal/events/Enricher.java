package italy.mlsac.net.crystal.events;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Builds the context row of an enriched action: eye, PREV/PRE/POST rotations and
 * their pick rays, target geometry, wall blocks, server hand state and the nearest
 * enemies.
 */
public final class Enricher {
    private Enricher() {}

    /** Range of the pick rays and the entity box ray. */
    public static final double PICK_RANGE = 8.0;
    /** Box distance within which an enemy counts as near the anchor. */
    public static final double NEAR_PLAYER_BLOCKS = 2.0;

    /** One nearby enemy snapshot. */
    public record Enemy(int id, double x, double y, double z,
                        double width, double height,
                        boolean seenValid, double seenX, double seenY, double seenZ) {
        HitBox box() { return HitBox.hitbox(x, y, z, width, height); }
    }

    public record Env(WorldView view, UUID world,
                      double eyeHeight, double reachBlock, double reachEntity,
                      int serverSlot, String serverMainItem, String serverOffItem,
                      List<Enemy> enemies) {}

    /** The context row, and whether an enemy was near the target of a dig. */
    public record Result(EventRow row, boolean nearPlayer) {}

    public static Result build(EnrichJob job, Env env) {
        EventRow row = EventTable.CONTEXT.row();
        Action a = job.action;
        row.set("ref_seq", job.refSeq)
           .set("ref_kind", a.kind.code() + (a.action == null ? "" : ":" + a.action))
           .set("ref_elapsed_ns", job.refElapsedNs);

        // NaN, infinite, zero or negative eye heights fall back to 1.62. With feet at y 64.0, the
        // eye is at 65.62.
        double eyeHeight = Double.isFinite(env.eyeHeight) && env.eyeHeight > 0 ? env.eyeHeight : 1.62;
        boolean posValid = job.posValid;
        double ex = job.x, ey = job.y + eyeHeight, ez = job.z; // eye = feet + eye_height
        row.set("eye_height", eyeHeight)
           .set("reach_block", env.reachBlock)
           .set("reach_entity", env.reachEntity);
        if (posValid) row.set("eye_x", ex).set("eye_y", ey).set("eye_z", ez);

        if (job.prevValid) row.set("yaw_prev", job.yawPrev).set("pitch_prev", job.pitchPrev);
        if (job.preValid) row.set("yaw_pre", job.yawPre).set("pitch_pre", job.pitchPre);
        // A carried post is only a copy of the pre rotation, so it counts only when preValid
        // holds. A packet post counts on its own.
        boolean postValid = job.postSource != EnrichJob.POST_NONE
            && (job.postSource == EnrichJob.POST_PACKET || job.preValid);
        if (postValid) row.set("yaw_post", job.yawPost).set("pitch_post", job.pitchPost);
        row.set("post_source", job.postSource);

        // Target point: the place cursor, the closest point on the face, or on the entity box.
        double[] target = null;
        boolean blockTarget = a.blockTarget(), entityTarget = a.entityTarget();
        // A missing face becomes -1 for the Sight calls.
        int face = a.face == null ? -1 : a.face;
        if (blockTarget && posValid) {
            // The cursor is an offset from the block's corner. With a.x 10 and cursorX 0.5, the
            // target x is 10.5.
            if (a.kind == Action.Kind.PLACE && a.cursorX != null) {
                target = new double[]{a.x + a.cursorX, a.y + a.cursorY, a.z + a.cursorZ};
            } else {
                target = Sight.closestOnFace(a.x, a.y, a.z, face, ex, ey, ez);
            }
        } else if (entityTarget && posValid && job.entityBox != null) {
            target = Sight.closestOnBox(job.entityBox, ex, ey, ez);
        }
        if (target != null) {
            double dx = target[0] - ex, dy = target[1] - ey, dz = target[2] - ez;
            row.set("target_x", target[0]).set("target_y", target[1]).set("target_z", target[2])
               .set("target_dist", Math.sqrt(dx * dx + dy * dy + dz * dz));
        }

        // Whether the target face is visible from the eye (block targets only).
        row.set("face_visible", blockTarget && posValid
            ? Sight.faceVisible(a.x, a.y, a.z, face, ex, ey, ez) : -1);

        // Wall blocks on the eye->target segment, excluding the target block and,
        // for a place, the cell it fills. A negative count means the world was not readable.
        int walls = -1;
        boolean worldOk = true;
        // With no target, walls stays -1, but worldOk stays true. world_valid reflects failed
        // reads only, not a missing target.
        if (target != null) {
            int[] fillN = a.kind == Action.Kind.PLACE && blockTarget ? Sight.normal(face) : null;
            // The zero coordinates go with false flags and mark the target cell or fill cell as
            // absent.
            walls = Sight.walls(env.view, env.world, ex, ey, ez, target[0], target[1], target[2],
                blockTarget ? a.x : 0, blockTarget ? a.y : 0, blockTarget ? a.z : 0, blockTarget,
                fillN == null ? 0 : a.x + fillN[0], fillN == null ? 0 : a.y + fillN[1],
                fillN == null ? 0 : a.z + fillN[2], fillN != null);
            worldOk = walls >= 0;
        }
        // through_wall is -1 when the wall count is unknown or there was no target, and 1 when any
        // wall block lies between.
        row.set("wall_blocks", walls).set("through_wall", walls < 0 ? -1 : walls > 0 ? 1 : 0);

        WorldView.BlockShape targetShape = null, pendingShape = null;
        if (blockTarget) {
            targetShape = env.view.shape(env.world, a.x, a.y, a.z);
            int[] n = Sight.normal(face);
            if (a.kind == Action.Kind.PLACE && n != null) {
                pendingShape = env.view.shape(env.world, a.x + n[0], a.y + n[1], a.z + n[2]);
            }
        } else if (entityTarget && job.entityBox != null) {
            // For an entity target, the block under the entity's feet.
            HitBox b = job.entityBox;
            // The feet cell is probed half a block below minY. A minY of 64.0 reads the block at y
            // 63.
            targetShape = env.view.shape(env.world,
                (int) Math.floor(b.cx()), (int) Math.floor(b.minY() - 0.5),
                (int) Math.floor(b.cz()));
        }
        if (targetShape != null) {
            row.set("block_class", targetShape.blockClass())
               .set("block_charges", targetShape.charges())
               .set("block_key", targetShape.key());
        } else {
            row.set("block_class", -1).set("block_charges", -1);
            // A missing shape marks the world unreadable only when a shape was actually requested.
            if (blockTarget || (entityTarget && job.entityBox != null)) worldOk = false;
        }
        // The block in the cell a place would fill; -1 when there is none.
        row.set("fill_class", pendingShape == null ? -1 : pendingShape.blockClass());

        // Cell a place fills, skipped by the pick rays.
        int[] pn = a.kind == Action.Kind.PLACE && blockTarget ? Sight.normal(face) : null;
        // This turns the face normal into an absolute cell. Block (10,64,5) with normal (0,1,0)
        // gives (10,65,5).
        if (pn != null) pn = new int[]{a.x + pn[0], a.y + pn[1], a.z + pn[2]};

        ray(row, "prev", job.prevValid && posValid, job.yawPrev, job.pitchPrev, ex, ey, ez, a, job.entityBox, env, pn);
        ray(row, "pre", job.preValid && posValid, job.yawPre, job.pitchPre, ex, ey, ez, a, job.entityBox, env, pn);
        // The POST ray starts at the post sample's position when it has one.
        double px = job.postPosValid ? job.postX : job.x;
        double py = (job.postPosValid ? job.postY : job.y) + eyeHeight;
        double pz = job.postPosValid ? job.postZ : job.z;
        ray(row, "post", postValid && posValid, job.yawPost, job.pitchPost, px, py, pz, a, job.entityBox, env, pn);

        // world_valid: every world read came back settled.
        row.set("world_valid", worldOk ? 1 : 0);

        // Server-state snapshot: inventory slot + both hands.
        row.set("server_slot", env.serverSlot)
           .set("server_main_class", env.serverMainItem == null ? -1 : Codes.item(env.serverMainItem))
           .set("server_main_item", env.serverMainItem)
           .set("server_off_class", env.serverOffItem == null ? -1 : Codes.item(env.serverOffItem))
           .set("server_off_item", env.serverOffItem);

        // Enemies: nearest 2 by box distance to the anchor (block center, entity feet, or eye).
        double[] anchor = blockTarget ? new double[]{a.x + 0.5, a.y + 0.5, a.z + 0.5}
            : entityTarget && job.entityBox != null
            ? new double[]{job.entityBox.cx(), job.entityBox.minY(), job.entityBox.cz()}
            : posValid ? new double[]{ex, ey, ez} : null;
        boolean enemyNearHit = enemies(row, env.enemies(), anchor, ex, ey, ez, posValid);

        // nearPlayer is reported only for DIG actions.
        return new Result(row, enemyNearHit && a.kind == Action.Kind.DIG);
    }

    /** Records one rotation's pick ray, its entity box distance and whether it hits the target. */
    private static void ray(EventRow row, String p, boolean valid, float yaw, float pitch,
                            double ox, double oy, double oz, Action a, HitBox entityBox, Env env, int[] skipCell) {
        // An invalid rotation writes only <p>_hit = -1 and leaves the other ray columns unset.
        if (!valid) {
            row.set(p + "_hit", -1);
            return;
        }
        double[] d = Sight.look(yaw, pitch);
        Sight.Pick pick = skipCell == null
            ? Sight.pick(env.view, env.world, ox, oy, oz, d[0], d[1], d[2], PICK_RANGE)
            : Sight.pick(env.view, env.world, ox, oy, oz, d[0], d[1], d[2], PICK_RANGE,
                skipCell[0], skipCell[1], skipCell[2], true);
        if (pick.hit()) {
            row.set(p + "_block_x", pick.x()).set(p + "_block_y", pick.y()).set(p + "_block_z", pick.z())
               .set(p + "_block_face", pick.face()).set(p + "_block_dist", pick.dist());
        }

        double boxDist = entityBox == null ? Double.NaN
            : Sight.rayBox(ox, oy, oz, d[0], d[1], d[2], entityBox, PICK_RANGE);
        if (Double.isFinite(boxDist)) row.set(p + "_box_dist", boxDist);
        int hit;
        // An unknown pick status overrides any target test.
        if (pick.status() == -1) {
            hit = -1; // pick result unknown
        } else if (a.blockTarget()) {
            // The face must match only when the action carries a non-negative face.
            hit = pick.hit() && pick.x() == a.x && pick.y() == a.y && pick.z() == a.z
                && (a.face == null || a.face < 0 || pick.face() == a.face) ? 1 : 0;
        } else if (a.entityTarget()) {
            if (entityBox == null) {
                hit = -1; // entity target without a frozen box
            } else {
                // The entity counts as hit when the ray reaches its box and no block is picked
                // before it. A tie at equal distance counts as a hit.
                hit = Double.isFinite(boxDist) && (!pick.hit() || boxDist <= pick.dist()) ? 1 : 0;
            }
        } else {
            hit = -1; // neither a block nor an entity target
        }
        row.set(p + "_hit", hit);
    }

    /** Sorts a private copy of the enemy list and records the two nearest. Returns
     * whether either of them is within NEAR_PLAYER_BLOCKS of the anchor. */
    private static boolean enemies(EventRow row, List<Enemy> source, double[] anchor,
                                   double ex, double ey, double ez, boolean posValid) {
        // The list is copied so that sorting never reorders the caller's list; a null list counts
        // as empty.
        List<Enemy> enemies = new ArrayList<>(source == null ? List.of() : source);
        row.set("enemies", enemies.size());
        if (anchor == null) return false;
        // List.sort is stable, so enemies at equal box distance keep their source order.
        enemies.sort(Comparator.comparingDouble(e -> e.box().distanceTo(anchor[0], anchor[1], anchor[2])));
        boolean nearest = false;
        for (int i = 0; i < 2 && i < enemies.size(); i++) {
            Enemy e = enemies.get(i);
            String p = "e" + (i + 1) + "_";
            double anchorDist = e.box().distanceTo(anchor[0], anchor[1], anchor[2]);
            row.set(p + "id", e.id())
               .set(p + "dx", e.x - anchor[0]).set(p + "dy", e.y - anchor[1]).set(p + "dz", e.z - anchor[2])
               .set(p + "box_dist", anchorDist)
               .set(p + "width", e.width).set(p + "height", e.height);
            if (posValid) row.set(p + "dist", e.box().distanceTo(ex, ey, ez));
            if (e.seenValid) {
                row.set(p + "seen_dx", e.seenX - anchor[0]).set(p + "seen_dy", e.seenY - anchor[1])
                   .set(p + "seen_dz", e.seenZ - anchor[2]);
            }
            // Because the list is sorted, this is true exactly when the nearest enemy is within
            // range.
            if (anchorDist <= NEAR_PLAYER_BLOCKS) nearest = true;
        }
        return nearest;
    }

}
