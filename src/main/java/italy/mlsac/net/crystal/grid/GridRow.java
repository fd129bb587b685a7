package italy.mlsac.net.crystal.grid;

/** One recorded event classified into a grid row, as built by {@link GridRows#from}. */
public final class GridRow {

    /** Which kind of grid row a recording became. */
    public enum Role { EVENT, CONTEXT, PING, PONG }

    /**
     * role, seq and elapsedNs are fixed at construction, and GridRows fills in the remaining
     * fields afterwards.
     */
    public final Role role;
    public final long seq;
    public final long elapsedNs;
    public long ct;
    /**
     * For example, 7 pending becomes 1.4, and 25 pending is clamped to 20 and becomes 4.0.
     */
    public float pending; // transactions in flight, clamped to [0,20] and divided by 5
    public String type = "";
    public int item = -1;
    public boolean stimulus, attackCrystal, spawnCrystal;
    public int entityId = -1;
    public long refSeq = -1;
    /**
     * These are scaled scores written by context rows; an unknown angle or snap is stored as 0
     * rather than NaN.
     */
    public float angPost, snap, wall;
    public boolean faceHidden;
    public long txn = -1;
    public boolean action;
    public int window = -1;
    public String mode = "";
    public int button = -1;
    public boolean totemToOffhand;
    /**
     * -1 when the class was not recorded, the same as item, entityId, window and button.
     */
    public int mainClass = -1, offClass = -1;
    public boolean selfPop;           // a status event, entity byte 35 (a totem popped), on self
    public boolean rotation;          // a client:move packet that carried a rotation
    public double yaw = Double.NaN, pitch = Double.NaN;
    public boolean tickKnown;         // the row's client_tick was recorded
    public boolean place;             // an action of kind place
    public boolean heldSlot;          // an action of kind held_slot
    public double entityX = Double.NaN, entityY = Double.NaN, entityZ = Double.NaN; // the attacked crystal's position, NaN otherwise
    public double ageTicks = Double.NaN;                                            // the attacked crystal's age, NaN otherwise
    public double eyeX = Double.NaN, eyeY = Double.NaN, eyeZ = Double.NaN;                     // a context row's eye position
    public double yawPre = Double.NaN, pitchPre = Double.NaN, yawPost = Double.NaN, pitchPost = Double.NaN; // a context row's aim before and after
    public boolean postKnown;         // a context row's post_source was positive

    public GridRow(Role role, long seq, long elapsedNs) { this.role = role; this.seq = seq; this.elapsedNs = elapsedNs; }
}
