package italy.mlsac.net.crystal.events;

/**
 * A deferred world enrichment: one action's enrichable inputs, frozen when the
 * action is decided and enriched later against WorldView state. Plain data - no
 * Minecraft types.
 */
public final class EnrichJob {
    /** post-sample sources, stamped on rows as post_source. */
    public static final int POST_NONE = 0;     // no post sample
    public static final int POST_PACKET = 1;   // sampled from a packet
    public static final int POST_CARRIED = 2;  // carried from the pre rotation

    /**
     * Fields marked final are frozen when the action is decided. The post fields below change
     * later, through post() or carry().
     */
    final long refSeq;
    final long refElapsedNs;
    final long createdTick;
    final Action action;

    final boolean posValid;
    final double x, y, z; // feet position frozen with the action

    // PRE rotation, valid iff preValid.
    final boolean preValid;
    final float yawPre, pitchPre;
    // PREV rotation (the previous applied rotation), valid iff prevValid.
    final boolean prevValid;
    final float yawPrev, pitchPrev;

    /** Entity target hitbox frozen with the action, or null. */
    final italy.mlsac.net.crystal.events.HitBox entityBox;

    // POST rotation; postSource is one of the POST_* codes.
    int postSource = POST_NONE;
    float yawPost, pitchPost;

    // Position of the post sample, used for the POST ray when postPosValid.
    boolean postPosValid;
    double postX, postY, postZ; // feet

    /**
     * entityBox may be null, for example when there is no entity target.
     */
    public EnrichJob(long refSeq, long refElapsedNs, long createdTick, Action action,
                     boolean posValid, double x, double y, double z,
                     boolean preValid, float yawPre, float pitchPre,
                     boolean prevValid, float yawPrev, float pitchPrev,
                     italy.mlsac.net.crystal.events.HitBox entityBox) {
        this.refSeq = refSeq;
        this.refElapsedNs = refElapsedNs;
        this.createdTick = createdTick;
        this.action = action;
        this.posValid = posValid;
        this.x = x; this.y = y; this.z = z;
        this.preValid = preValid;
        this.yawPre = yawPre; this.pitchPre = pitchPre;
        this.prevValid = prevValid;
        this.yawPrev = yawPrev; this.pitchPrev = pitchPrev;
        this.entityBox = entityBox;
    }

    /** Stamps the post sample as carried: the pre rotation, without a post position. */
    void carry() {
        // The pre rotation is copied even when preValid is false. Enricher then treats a carried
        // post as unset unless preValid holds. The feet position is passed, but hasPos is false,
        // so the POST ray falls back to x, y, z.
        post(POST_CARRIED, yawPre, pitchPre, false, x, y, z);
    }

    /** The action this job enriches. */
    public Action action() { return action; }

    /** One of the POST_* codes. */
    public int postSource() { return postSource; }

    /**
     * Each call overwrites the whole post sample, so the last call wins.
     */
    void post(int source, float yaw, float pitch, boolean hasPos, double px, double py, double pz) {
        this.postSource = source;
        this.yawPost = yaw; this.pitchPost = pitch;
        this.postPosValid = hasPos;
        this.postX = px; this.postY = py; this.postZ = pz;
    }
}
