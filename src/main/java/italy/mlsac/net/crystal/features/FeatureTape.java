package italy.mlsac.net.crystal.features;

import italy.mlsac.net.crystal.windows.Signal;

/**
 * Incremental feature accumulation over bounded ring buffers.
 *
 * <p>Signals are consumed once, in order, through {@link #accept(Signal)}.
 * Per-action features are filled in as the signals they depend on arrive;
 * return-motion scores complete once the client tick has moved past the
 * scoring span or the action has timed out.
 */
public final class FeatureTape
{
	// ---- capacities ----

	public static final int ACT_CAP = 4096;
	public static final int ROT_CAP = 4096;
	public static final int SPAWN_CAP = 256;
	public static final int POP_CAP = 64;
	public static final int INV_CAP = 128;
	public static final int OBS_CAP = 32;
	public static final int ANCHOR_CAP = 32;
	public static final int PLACE_CAP = 64;
	public static final int RT_CAP = 256;
	public static final int MARK_CAP = 64;

	/** Backward scan limits: same-tick actions and rotations. */
	public static final int CT_SCAN = 32;
	public static final int ROT_SCAN = 64;

	// matching windows, ns
	public static final long SPAWN_MATCH_NS = 1_000_000_000L;
	public static final long OBS_MATCH_NS = 5_000_000_000L;
	public static final long POP_MATCH_NS = 10_000_000_000L;
	public static final long INV_TIMEOUT_NS = 2_000_000_000L;
	public static final long RT_TIMEOUT_NS = 2_000_000_000L;

	/**
	 * Ticks before and after the action that the return-motion score compares.
	 */
	public static final int RT_SPAN = 5;
	/** Minimum incoming rotation magnitude (degrees) for a return-motion score. */
	public static final double RT_MIN_IN = 1.0;
	/**
	 * Tolerance for both the cursor-center test and the face-plane test.
	 */
	public static final double CURSOR_EPS = 0.0001;
	public static final double CRYSTAL_NEAR = 12;
	/**
	 * Largest held-change-to-detonation gap, in ticks, that aSwapDet records.
	 */
	public static final int SWAP_DET_MAX_CT = 40;
	public static final double PLAYER_HALF_WIDTH = 0.3, PLAYER_HEIGHT = 1.8;

	public static final byte K_OTHER = 0, K_PLACE = 1, K_ATTACK = 2, K_DIG_START = 3, K_HELD = 4;
	public static final byte K_WCLICK = 5, K_CLOSE = 6, K_SWING = 7, K_INPUT = 8, K_SWAPF = 9;

	/**
	 * Slot arithmetic uses bit masks, so ACT_CAP and ROT_CAP must stay powers of two. The other
	 * rings index with % and have no such rule.
	 */
	private static final int A_MASK = ACT_CAP - 1, R_MASK = ROT_CAP - 1;

	// ---- rings ----

	// Actions: parallel primitives, one slot per action index (slot == index & mask).
	long actCount;
	final long[] aSeq = new long[ACT_CAP], aNs = new long[ACT_CAP], aCt = new long[ACT_CAP];
	final byte[] aKind = new byte[ACT_CAP];
	final int[] aRole = new int[ACT_CAP], aItem = new int[ACT_CAP];
	final boolean[] aTickValid = new boolean[ACT_CAP];
	final byte[] aCenter = new byte[ACT_CAP]; // cursor at the face center, -1 unknown
	final byte[] aOffplane = new byte[ACT_CAP]; // cursor off the face plane, -1 unknown
	final byte[] aInside = new byte[ACT_CAP]; // -1 unknown
	final byte[] aPostMove = new byte[ACT_CAP]; // 1 when the last move was in the same tick, -1 unknown
	final byte[] aSwapBefore = new byte[ACT_CAP]; // 1 when a held-slot change preceded in the same tick
	final byte[] aSwapBack = new byte[ACT_CAP]; // 1 when a held-slot change followed in the same tick
	final byte[] aTool = new byte[ACT_CAP]; // dig start right after a same-tick tool swap, -1 not a dig
	final byte[] aRepeat = new byte[ACT_CAP]; // 1 == same slot held twice in a row
	final byte[] aWindow0 = new byte[ACT_CAP];
	final int[] aSwings = new int[ACT_CAP]; // same-tick swings following a place/attack
	final int[] aEntity = new int[ACT_CAP]; // attacked entity id
	final int[] aState = new int[ACT_CAP]; // entity state
	final int[] aNear = new int[ACT_CAP]; // alive crystals within CRYSTAL_NEAR, at least 1
	/** 1 == first attack on its spawn. */
	final byte[] aFirst = new byte[ACT_CAP];
	/** 1 when the attack does not ack the spawn's ping, -1 when not a first crystal attack. */
	final byte[] aBefore = new byte[ACT_CAP];
	/** Spawn pong to first attack, ms and client ticks; NaN when unknown. */
	final double[] aReactMs = new double[ACT_CAP], aReactCt = new double[ACT_CAP];
	/** Attacked entity position. */
	final double[] aEx = new double[ACT_CAP], aEy = new double[ACT_CAP], aEz = new double[ACT_CAP];
	final int[] aBx = new int[ACT_CAP], aBy = new int[ACT_CAP], aBz = new int[ACT_CAP];
	final int[] aFace = new int[ACT_CAP];
	final boolean[] aHasBlock = new boolean[ACT_CAP], aCtx = new boolean[ACT_CAP];
	final double[] aAngPost = new double[ACT_CAP], aAngPre = new double[ACT_CAP]; // look angle to the target
	static final int ANCHOR_ROLES = 28;
	final double[] aDistRel = new double[ACT_CAP];
	final byte[] aHidden = new byte[ACT_CAP]; // 1 face not visible, -1 unknown
	final byte[] aWall = new byte[ACT_CAP]; // 1 through-wall, -1 unknown
	final byte[] aMismatch = new byte[ACT_CAP]; // 1 post look misses the target, -1 unknown
	final double[] aNeedX = new double[ACT_CAP], aNeedY = new double[ACT_CAP], aNeedZ = new double[ACT_CAP];
	final double[] aPostYaw = new double[ACT_CAP], aPostPitch = new double[ACT_CAP];
	final long[] aGen = new long[ACT_CAP]; // rotation generation, bumped on teleport
	final double[] aObsCt = new double[ACT_CAP], aObsMs = new double[ACT_CAP]; // observation -> place
	final double[] aObsCycle = new double[ACT_CAP]; // aObsMs + aReactMs
	final double[] aRet = new double[ACT_CAP]; // return-motion score
	final double[] aP2C = new double[ACT_CAP]; // place -> charge, ticks
	final double[] aC2D = new double[ACT_CAP]; // charge -> detonate, ticks
	final double[] aC2DMs = new double[ACT_CAP], aCycleMs = new double[ACT_CAP]; // wall clock
	final double[] aCycleCt = new double[ACT_CAP]; // place -> detonate
	final byte[] aWebStand = new byte[ACT_CAP];
	final int[] aCharges = new int[ACT_CAP];
	final double[] aSwapDet = new double[ACT_CAP]; // held-slot change -> detonate, ticks
	final int[] aMulti = new int[ACT_CAP]; // uses of this anchor in the same tick
	final long[] aCell = new long[ACT_CAP];

	// Rotations with per-sample deltas within one generation.
	long rotCount;
	final long[] rSeq = new long[ROT_CAP], rCt = new long[ROT_CAP];
	final double[] rYaw = new double[ROT_CAP], rPitch = new double[ROT_CAP];
	final long[] rGen = new long[ROT_CAP];
	final double[] rDyaw = new double[ROT_CAP], rDpitch = new double[ROT_CAP];
	final boolean[] rTickValid = new boolean[ROT_CAP];
	final boolean[] rLegacy = new boolean[ROT_CAP];

	// Crystal spawns and pops.
	private final int[] spId = new int[SPAWN_CAP];
	private final long[] spSeq = new long[SPAWN_CAP], spTxn = new long[SPAWN_CAP];
	private final long[] spPongNs = new long[SPAWN_CAP], spPongCt = new long[SPAWN_CAP];
	private final double[] spX = new double[SPAWN_CAP], spY = new double[SPAWN_CAP], spZ = new double[SPAWN_CAP];
	private final boolean[] spUsed = new boolean[SPAWN_CAP], spAlive = new boolean[SPAWN_CAP], spAttacked = new boolean[SPAWN_CAP];
	private final long[] spPlace = new long[SPAWN_CAP]; // action index of the attributed place, -1 when none
	long popCount;
	final long[] pSeq = new long[POP_CAP], pNs = new long[POP_CAP], pTxn = new long[POP_CAP];
	final long[] pPongNs = new long[POP_CAP], pPongCt = new long[POP_CAP];
	final boolean[] pDone = new boolean[POP_CAP];
	final double[] pReactMs = new double[POP_CAP], pReactCt = new double[POP_CAP];
	final byte[] pBefore = new byte[POP_CAP]; // 1 when the re-equip does not ack the pop's ping

	// Inventory sessions, opened by clicks in window 0.
	long invCount;
	final long[] iStartSeq = new long[INV_CAP], iStartNs = new long[INV_CAP], iEndNs = new long[INV_CAP];
	final boolean[] iClosed = new boolean[INV_CAP];
	final double[] iRotMax = new double[INV_CAP]; // max |Δyaw| + |Δpitch|, deg
	final long[] iInputs = new long[INV_CAP], iMoving = new long[INV_CAP], iActions = new long[INV_CAP];
	final double[] iClickMin = new double[INV_CAP];
	final long[] iLastClickNs = new long[INV_CAP];
	/** Timed out without a close; no close timestamp is recorded. */
	final boolean[] iExpired = new boolean[INV_CAP];
	private boolean invOpen;

	// observed cells (adjacent to a placed-against face)
	private long obsCount;
	private final long[] oCell = new long[OBS_CAP], oNs = new long[OBS_CAP], oCt = new long[OBS_CAP];

	// anchors by cell
	private final long[] anKey = new long[ANCHOR_CAP];
	private final boolean[] anUsed = new boolean[ANCHOR_CAP];
	private final long[] anSeq = new long[ANCHOR_CAP];
	private final long[] anPlaceNs = new long[ANCHOR_CAP], anPlaceCt = new long[ANCHOR_CAP];
	private final long[] anChargeNs = new long[ANCHOR_CAP], anChargeCt = new long[ANCHOR_CAP];
	private final long[] anUseCt = new long[ANCHOR_CAP];
	private final int[] anUses = new int[ANCHOR_CAP], anChargesDone = new int[ANCHOR_CAP];

	// crystal place to spawn attribution (bounded, single pass)
	private long placeCount;
	private final long[] plCell = new long[PLACE_CAP], plNs = new long[PLACE_CAP];
	private final long[] plIdx = new long[PLACE_CAP]; // action index, not an action slot
	private final boolean[] plOpen = new boolean[PLACE_CAP];

	// return-motion queue of key-action indices
	private long rtHead, rtTail;
	private final long[] rtIdx = new long[RT_CAP];

	// operator markers and teleports
	long markCount;
	final long[] mSeq = new long[MARK_CAP], mNs = new long[MARK_CAP];
	long teleCount;
	final long[] tSeq = new long[MARK_CAP];
	final boolean[] tHard = new boolean[MARK_CAP];
	boolean autoStart;
	private long gen;

	// state carried across accept() calls
	private long prevCt = Long.MIN_VALUE;
	/** Seq of the first signal after the most recent client-tick change. */
	long ctChangeSeq = Long.MIN_VALUE;
	private long lastMoveCt = Long.MIN_VALUE;
	private boolean lastMoveLegacy, hasMove;
	private long lastHeldCt = Long.MIN_VALUE;
	private int lastHeldItem = -1;
	private boolean hasRotPrev;
	private double prevYaw, prevPitch;
	private long prevRotGen = -1L;
	private boolean hasSelf;
	private double sx, sy, sz;
	boolean legacySeen;
	long signals, rtDropped;

	public long signals()
	{
		return signals;
	}

	/**
	 * Signals must arrive in ascending seq order. The binary searches over actions and rotations,
	 * and the early exit in teleportIn, depend on it.
	 */
	public void accept(Signal s)
	{
		signals++;
		long ct = s.ct();
		// The very first signal never sets ctChangeSeq, because there is no earlier tick to
		// compare with.
		if (prevCt != Long.MIN_VALUE && ct != prevCt) ctChangeSeq = s.seq;
		prevCt = ct;

		// Return scores are settled before this signal is dispatched. An action is therefore never
		// scored by the signal that records it.
		finishReturns(ct, s.elapsedNs);

		if (s.legacy) legacySeen = true;
		switch (s.type)
		{
			case ACTION : action(s);  break;
			case MOVE : move(s);   break;
			case PING : ping(s);   break;
			case PONG : pong(s);   break;
			case SPAWN : spawn(s);  break;
			case DESTROY : destroy(s);break;
			case POP : pop(s);    break;
			case CONTEXT : context(s);break;
			case SELF : self(s);   break;
			case MARKER : marker(s); break;
			default : break;
		}
	}

	private static int slot(long i)
	{
		return (int) (i & A_MASK);
	}

	private static long key(int x, int y, int z)
	{
		// Packs a cell into one long: 26 bits of x at bit 38, 26 bits of z at bit 12 and 12 bits
		// of y at bit 0. Coordinates outside those widths wrap and can share a key with other
		// cells, and y = -1 packs as 4095. Example: key(1, 2, 3) = (1 << 38) | (3 << 12) | 2.
		return ((long) (x & 0x03ff_ffff) << 38) | ((long) (z & 0x03ff_ffff) << 12) | (y & 0xfffL);
	}

	/** Outward normal of a block face, null for an unknown face. */
	private static int[] faceNormal(int face)
	{
		return switch (face)
		{
			case 0 -> N_DOWN;
			case 1 -> N_UP;
			case 2 -> N_NORTH;
			case 3 -> N_SOUTH;
			case 4 -> N_WEST;
			case 5 -> N_EAST;
			default -> null;
		};
	}

	private static final int[] N_DOWN = {0, -1, 0}, N_UP = {0, 1, 0};
	private static final int[] N_NORTH = {0, 0, -1}, N_SOUTH = {0, 0, 1};
	private static final int[] N_WEST = {-1, 0, 0}, N_EAST = {1, 0, 0};

	/** Signal -> action kind (FeatureTape.K_*), 0 = not an action. */
	static byte kindOf(Signal s)
	{
		return switch (s.kind)
		{
			case "place" -> K_PLACE;
			case "interact" -> s.action.equals("attack") ? K_ATTACK : K_OTHER;
			case "dig" -> s.action.equals("start_digging") ? K_DIG_START
				: s.action.equals("swap_item_with_offhand") ? K_SWAPF : K_OTHER;
			case "held_slot" -> K_HELD;
			case "window_click" -> K_WCLICK;
			case "close_window" -> K_CLOSE;
			case "swing" -> K_SWING;
			case "input" -> K_INPUT;
			default -> K_OTHER;
		};
	}

	/** Target-block action kinds. */
	static boolean keyAction(byte kind)
	{
		return kind == K_PLACE || kind == K_ATTACK || kind == K_DIG_START;
	}

	/** 1 when the cursor sits at (0.5, 0.5) on the clicked face, -1 unknown. */
	private static byte cursorCenter(Signal s)
	{
		if (!Double.isFinite(s.cursorX) || !Double.isFinite(s.cursorY) || !Double.isFinite(s.cursorZ)) return -1;
		final double eps = CURSOR_EPS;
		double u;
		double v;
		switch (s.face)
		{
			case 0, 1 ->
			{ // Y plane
				u = s.cursorX;
				v = s.cursorZ;
			}
			case 2, 3 ->
			{ // Z plane
				u = s.cursorX;
				v = s.cursorY;
			}
			case 4, 5 ->
			{ // X plane
				u = s.cursorY;
				v = s.cursorZ;
			}
			default -> {
				return -1;
			}
		}
		// u and v are the two in-plane axes. Example on face 1: cursor (0.5, 1.0, 0.50005) counts
		// as centered.
		return (byte) ((Math.abs(u - 0.5) <= eps && Math.abs(v - 0.5) <= eps) ? 1 : 0);
	}

	/** 1 when the cursor is off the clicked face's plane, -1 unknown. */
	private static byte cursorOffplane(Signal s)
	{
		if (!Double.isFinite(s.cursorX) || !Double.isFinite(s.cursorY) || !Double.isFinite(s.cursorZ)) return -1;
		double coord;
		double expect;
		switch (s.face)
		{
			case 0 ->
			{
				coord = s.cursorY;
				expect = 0;
			}
			case 1 ->
			{
				coord = s.cursorY;
				expect = 1;
			}
			case 2 ->
			{
				coord = s.cursorZ;
				expect = 0;
			}
			case 3 ->
			{
				coord = s.cursorZ;
				expect = 1;
			}
			case 4 ->
			{
				coord = s.cursorX;
				expect = 0;
			}
			case 5 ->
			{
				coord = s.cursorX;
				expect = 1;
			}
			default -> {
				return -1;
			}
		}
		// Faces 0, 2 and 4 lie on the 0 side of their axis, faces 1, 3 and 5 on the 1 side.
		// Example: face 1 with cursorY 0.98 is off-plane.
		return (byte) (Math.abs(coord - expect) > CURSOR_EPS ? 1 : 0);
	}

	/** True when a {@code slot:item} entry puts a totem into slot 45 (offhand). */
	public static boolean changedPutsTotemInOffhand(String changed)
	{
		// Entries are ';'-separated "slot:item" pairs, and anything after a second ':' is ignored.
		// "36:stone;45:totem_of_undying:1" gives true. "045:totem_of_undying" gives false, because
		// the slot must be exactly the two characters 45. An empty string gives false.
		final int n = changed.length();
		for (int i = 0; i < n;)
		{
			int end = changed.indexOf(';', i);
			if (end < 0) end = n;
			int c1 = changed.indexOf(':', i);
			if (c1 >= 0 && c1 < end)
			{
				int c2 = changed.indexOf(':', c1 + 1);
				if (c2 < 0 || c2 > end) c2 = end;
				if (c1 - i == 2 && changed.startsWith("45", i) && c2 - c1 - 1 == 16
					&& changed.regionMatches(c1 + 1, "totem_of_undying", 0, 16)) return true;
			}
			i = end + 1;
		}
		return false;
	}

	// ---- actions -----------------------------------------------------------

	private void action(Signal s)
	{
		byte kind = kindOf(s);
		// Inputs and unclassified actions only feed the inventory session. They get no action
		// index and never occupy a ring slot.
		if (kind == K_INPUT || kind == K_OTHER)
		{
			inventory(s, kind);
			return;
		}

		// Every field of the reused slot is overwritten below, because the slot still holds the
		// action stored ACT_CAP indices earlier.
		long idx = actCount++;
		int ai = slot(idx);
		long ct = s.ct();

		aSeq[ai] = s.seq;
		aNs[ai] = s.elapsedNs;
		aCt[ai] = ct;
		aKind[ai] = kind;
		aRole[ai] = s.role;
		aItem[ai] = s.itemClass;
		aTickValid[ai] = s.clientTick >= 0;
		aCenter[ai] = kind == K_PLACE ? cursorCenter(s) : -1;
		aOffplane[ai] = kind == K_PLACE ? cursorOffplane(s) : -1;
		aInside[ai] = (byte) (kind == K_PLACE && s.insideBlock >= 0 ? s.insideBlock : -1);
		// -1 without a valid client tick, before any move, or when the last move was legacy.
		aPostMove[ai] = (byte) (s.clientTick >= 0 && hasMove && !lastMoveLegacy ? (lastMoveCt == ct ? 1 : 0) : -1);
		aSwapBefore[ai] = (byte) (lastHeldCt == ct ? 1 : 0);
		aSwapBack[ai] = 0; // set later by a same-tick held-slot change
		// 1 only when a held-slot change in this same tick was to item class 7, 8 or 9.
		aTool[ai] = (byte) (kind == K_DIG_START ? ((lastHeldCt == ct && (lastHeldItem == 7 || lastHeldItem == 8 || lastHeldItem == 9)) ? 1 : 0) : -1);
		aRepeat[ai] = (byte) (kind == K_HELD
			? (s.prevSlot >= 0 && s.slot >= 0 ? (s.slot == s.prevSlot ? 1 : 0) : -1)
			: -1);
		aWindow0[ai] = (byte) (s.window == 0 ? 1 : 0);
		aSwings[ai] = 0; // counted later by same-tick swings

		aEntity[ai] = s.entityId;
		aState[ai] = s.entityState;
		aNear[ai] = 0;
		aFirst[ai] = 0;
		aBefore[ai] = -1; // not a first crystal attack
		aReactMs[ai] = Double.NaN;
		aReactCt[ai] = Double.NaN;
		aEx[ai] = s.entityX;
		aEy[ai] = s.entityY;
		aEz[ai] = s.entityZ;
		aHasBlock[ai] = s.hasBlock;
		aBx[ai] = s.bx;
		aBy[ai] = s.by;
		aBz[ai] = s.bz;
		aFace[ai] = s.face;
		aCtx[ai] = false;
		aAngPost[ai] = Double.NaN;
		aAngPre[ai] = Double.NaN;
		aDistRel[ai] = Double.NaN;
		aHidden[ai] = -1;
		aWall[ai] = -1;
		aMismatch[ai] = -1;
		aNeedX[ai] = Double.NaN;
		aNeedY[ai] = Double.NaN;
		aNeedZ[ai] = Double.NaN;
		aPostYaw[ai] = Double.NaN;
		aPostPitch[ai] = Double.NaN;
		aGen[ai] = gen;
		aObsCt[ai] = Double.NaN;
		aObsMs[ai] = Double.NaN;
		aObsCycle[ai] = Double.NaN;
		aRet[ai] = Double.NaN;
		aP2C[ai] = Double.NaN;
		aC2D[ai] = Double.NaN;
		aC2DMs[ai] = Double.NaN;
		aCycleMs[ai] = Double.NaN;
		aCycleCt[ai] = Double.NaN;
		aWebStand[ai] = 0;
		aCharges[ai] = s.anchorCharges;
		aSwapDet[ai] = Double.NaN;
		aMulti[ai] = 0;
		aCell[ai] = s.anchorCell;

		// Update earlier same-tick actions, bounded by the retained window.
		if (kind == K_HELD)
		{
			// Scans at most 32 earlier actions and never past the oldest retained one. The loop
			// ends at the first action from another tick, so only the contiguous run of this tick
			// is marked.
			long stop = Math.max(Math.max(0, actCount - ACT_CAP), idx - 32);
			for (long j = idx - 1; j >= stop && aCt[slot(j)] == ct; j--)
			{
				byte pk = aKind[slot(j)];
				if (keyAction(pk)) aSwapBack[slot(j)] = 1;
			}
			lastHeldCt = ct;
			lastHeldItem = s.itemClass;
		}
		else if (kind == K_SWING)
		{
			long stop = Math.max(Math.max(0, actCount - ACT_CAP), idx - 32);
			// Each swing credits only the newest same-tick place or attack, and only once.
			for (long j = idx - 1; j >= stop && aCt[slot(j)] == ct; j--)
			{
				byte pk = aKind[slot(j)];
				if (pk == K_PLACE || pk == K_ATTACK)
				{
					aSwings[slot(j)]++;
					break;
				}
			}
		}

		// Role bits decide which trackers run, and one action can feed several of them.
		if ((s.role & Signal.ROLE_CRYSTAL_ATTACK) != 0) crystalAttack(s, ai);
		if ((s.role & Signal.ROLE_CRYSTAL_PLACE) != 0) crystalPlace(s, ai, idx);
		// observation: a place against a block records the adjacent cell
		if (kind == K_PLACE && s.itemClass == 2 && s.hasBlock && (s.role & 0x18) == 0)
		{
			// The observed cell is the clicked block plus the face normal. Example: block (10, 64,
			// 10) on face 1 records (10, 65, 10), and a crystal place clicking (10, 65, 10) within
			// OBS_MATCH_NS matches it. Role bits 0x08 and 0x10 exclude the action.
			int[] n = faceNormal(s.face);
			if (n != null)
			{
				int o = (int) (obsCount++ % OBS_CAP);
				oCell[o] = key(s.bx + n[0], s.by + n[1], s.bz + n[2]);
				oNs[o] = s.elapsedNs;
				oCt[o] = ct;
			}
		}
		if ((s.role & ANCHOR_ROLES) != 0) anchor(s, ai);

		inventory(s, kind);
		reequip(s, kind);

		if (keyAction(kind))
		{
			// queue for return-motion scoring; the oldest entry is dropped when full
			if (rtTail - rtHead >= RT_CAP)
			{
				// Dropping from the head keeps the queue within RT_CAP. rtDropped counts entries
				// that will never be scored.
				rtHead++;
				rtDropped++;
			}
			rtIdx[(int) (rtTail++ % RT_CAP)] = idx;
		}
	}

	private int findSpawn(int id)
	{
		for (int i = 0; i < SPAWN_CAP; i++)
			if (spUsed[i] && spId[i] == id) return i;
		return -1;
	}

	private void crystalAttack(Signal s, int ai)
	{
		// aNear is filled even for an unknown spawn. The first-attack and timing fields need the
		// spawn row.
		int sp = findSpawn(s.entityId);

		// alive crystals near the last known self position
		int near = 0;
		if (hasSelf) for (int i = 0; i < SPAWN_CAP; i++)
			if (spUsed[i] && spAlive[i] && Math.sqrt((spX[i] - sx) * (spX[i] - sx) + (spY[i] - sy) * (spY[i] - sy) + (spZ[i] - sz) * (spZ[i] - sz)) <= CRYSTAL_NEAR) near++;
		// Never below 1, including when no self position has been seen.
		aNear[ai] = Math.max(1, near);

		if (sp < 0) return;

		if (spAttacked[sp]) return; // first attack on this spawn only
		spAttacked[sp] = true;
		aFirst[ai] = 1;

		// before: no ping after the spawn yet, or the attack acks an earlier transaction
		boolean before = spTxn[sp] < 0 || s.ackTxn < spTxn[sp];
		// Example: the spawn's ping has txn 40. An attack acking 39 counts as before; one acking
		// 40 or later gets a reaction time once the pong is known.
		aBefore[ai] = (byte) (before ? 1 : 0);
		if (!before && spPongNs[sp] >= 0)
		{
			aReactMs[ai] = (s.elapsedNs - spPongNs[sp]) / 1_000_000.0;
			if (s.clientTick >= 0 && spPongCt[sp] >= 0) aReactCt[ai] = s.clientTick - spPongCt[sp];
		}

		// observation-to-attack cycle, filed on the attributed place action
		long place = spPlace[sp];
		// The place index must still be inside the action ring, or its slot now holds a newer
		// action.
		if (place >= 0 && place >= actCount - ACT_CAP)
		{
			int p = slot(place);
			if (Double.isFinite(aObsMs[p]) && Double.isFinite(aReactMs[ai])) aObsCycle[p] = aObsMs[p] + aReactMs[ai];
		}
	}

	private void crystalPlace(Signal s, int ai, long idx)
	{
		if (!s.hasBlock) return;

		long clicked = key(s.bx, s.by, s.bz);

		// newest observation of this cell within OBS_MATCH_NS
		long bestNs = Long.MIN_VALUE;
		long bestCt = 0;
		// Scans newest first, so the most recent observation of the cell wins. Only OBS_CAP
		// observations are kept.
		for (long j = obsCount - 1, lo = Math.max(0, obsCount - OBS_CAP); j >= lo; j--)
		{
			int o = (int) (j % OBS_CAP);
			if (oCell[o] == clicked && s.elapsedNs - oNs[o] <= OBS_MATCH_NS)
			{
				bestNs = oNs[o];
				bestCt = oCt[o];
				break;
			}
		}
		if (bestNs != Long.MIN_VALUE)
		{
			aObsMs[ai] = (s.elapsedNs - bestNs) / 1_000_000.0;
			if (s.clientTick >= 0) aObsCt[ai] = s.ct() - bestCt;
		}

		// the crystal spawns in the cell above the clicked block
		int p = (int) (placeCount++ % PLACE_CAP);
		// Example: clicking block (3, 70, -2) opens a place for cell (3, 71, -2). spawn() compares
		// that cell with the floored entity position.
		plCell[p] = key(s.bx, s.by + 1, s.bz);
		plNs[p] = s.elapsedNs;
		plIdx[p] = idx;
		plOpen[p] = true;
	}

	// ---- spawns / pings / pops ---------------------------------------------

	private void spawn(Signal s)
	{
		// prefer the id's current row; else a free row; else the oldest row
		int free = -1, lru = 0;
		long oldest = Long.MAX_VALUE;
		// A spawn whose id is already in the table reuses and fully resets that row. Otherwise the
		// row with the smallest seq is evicted, even when its crystal is alive.
		for (int i = 0; i < SPAWN_CAP; i++)
		{
			if (spUsed[i] && spId[i] == s.entityId)
			{
				free = i;
				break;
			}
			if (!spUsed[i])
			{
				if (free < 0) free = i;
			}
			else if (spSeq[i] < oldest)
			{
				oldest = spSeq[i];
				lru = i;
			}
		}
		int i = free >= 0 ? free : lru;
		spUsed[i] = true;
		spId[i] = s.entityId;
		spSeq[i] = s.seq;
		spTxn[i] = -1;
		spPongNs[i] = -1;
		spPongCt[i] = -1;
		spX[i] = s.x;
		spY[i] = s.y;
		spZ[i] = s.z;
		spAlive[i] = true;
		spAttacked[i] = false;
		spPlace[i] = -1;
		// link to the oldest open place in this cell within SPAWN_MATCH_NS
		if (!Double.isFinite(s.x) || !Double.isFinite(s.y) || !Double.isFinite(s.z)) return;
		// Spawns with a non-finite position are stored but never linked. The scan runs oldest to
		// newest, so the oldest matching open place wins, and a linked place is closed so it feeds
		// only one spawn.
		long cell = key((int) Math.floor(s.x), (int) Math.floor(s.y), (int) Math.floor(s.z));
		for (long j = Math.max(0, placeCount - PLACE_CAP); j < placeCount; j++)
		{
			int p = (int) (j % PLACE_CAP);
			if (plOpen[p] && plCell[p] == cell && s.elapsedNs - plNs[p] <= SPAWN_MATCH_NS)
			{
				plOpen[p] = false;
				spPlace[i] = plIdx[p];
				break;
			}
		}
	}

	private void destroy(Signal s)
	{
		int i = findSpawn(s.entityId);
		if (i >= 0) spAlive[i] = false;
	}

	/**
	 * Every spawn and pop without a txn takes this ping's txn, so all of them wait on the same
	 * ping.
	 */
	private void ping(Signal s)
	{
		// the first ping after a spawn or pop is the one its ack is compared against
		for (int i = 0; i < SPAWN_CAP; i++)
			if (spUsed[i] && spTxn[i] < 0) spTxn[i] = s.txn;
		for (long j = Math.max(0, popCount - POP_CAP); j < popCount; j++)
		{
			int p = (int) (j % POP_CAP);
			if (pTxn[p] < 0) pTxn[p] = s.txn;
		}
	}

	/**
	 * A pong completes each pending entry whose ping txn is at or below its own. Later pongs never
	 * overwrite it.
	 */
	private void pong(Signal s)
	{
		// record the first pong at or after that ping
		for (int i = 0; i < SPAWN_CAP; i++)
			if (spUsed[i] && spTxn[i] >= 0 && spTxn[i] <= s.txn && spPongNs[i] < 0)
			{
				spPongNs[i] = s.elapsedNs;
				spPongCt[i] = s.clientTick;
			}
		for (long j = Math.max(0, popCount - POP_CAP); j < popCount; j++)
		{
			int p = (int) (j % POP_CAP);
			if (pTxn[p] >= 0 && pTxn[p] <= s.txn && pPongNs[p] < 0)
			{
				pPongNs[p] = s.elapsedNs;
				pPongCt[p] = s.clientTick;
			}
		}
	}

	private void pop(Signal s)
	{
		// Slots are reused round-robin. A pop pushed out of the ring no longer receives ping, pong
		// or re-equip data.
		int p = (int) (popCount++ % POP_CAP);
		pSeq[p] = s.seq;
		pNs[p] = s.elapsedNs;
		pTxn[p] = -1;
		pPongNs[p] = -1;
		pPongCt[p] = -1;
		pDone[p] = false;
		pReactMs[p] = Double.NaN;
		pReactCt[p] = Double.NaN;
		pBefore[p] = -1;
	}

	private void reequip(Signal s, byte kind)
	{
		// offhand totem re-equip (offhand swap, slot-40 swap click or totem into slot 45)
		boolean re = kind == K_SWAPF && s.mainClass == 5
			|| kind == K_WCLICK && s.window == 0
			&& (s.mode.equals("swap") && s.button == 40 && s.itemClass == 5
				|| changedPutsTotemInOffhand(s.changed));
		// Only the newest pop is matched, only once, and only within POP_MATCH_NS. A re-equip
		// after a newer pop never credits an older one.
		if (!re || popCount == 0) return;
		int p = (int) ((popCount - 1) % POP_CAP);
		if (pDone[p] || s.elapsedNs - pNs[p] > POP_MATCH_NS) return;
		pDone[p] = true;
		// Same rule as for crystal attacks: no ping yet, or an ack older than the pop's ping,
		// counts as before.
		boolean before = pTxn[p] < 0 || s.ackTxn < pTxn[p];
		pBefore[p] = (byte) (before ? 1 : 0);
		if (!before && pPongNs[p] >= 0)
		{
			pReactMs[p] = (s.elapsedNs - pPongNs[p]) / 1_000_000.0;
			if (s.clientTick >= 0 && pPongCt[p] >= 0) pReactCt[p] = s.clientTick - pPongCt[p];
		}
	}

	// ---- inventory ---------------------------------------------------------

	private void expireInventory(long ns)
	{
		if (!invOpen) return;
		int i = (int) ((invCount - 1) % INV_CAP);
		// The timeout counts from the last click, not from the session start. It is checked only
		// when an action or a move arrives.
		if (ns - iLastClickNs[i] > INV_TIMEOUT_NS)
		{
			invOpen = false;
			iExpired[i] = true;
		}
	}

	private void inventory(Signal s, byte kind)
	{
		expireInventory(s.elapsedNs);
		if (kind == K_WCLICK && s.window == 0)
		{
			// a click in window 0 opens a session or extends the current one
			if (!invOpen)
			{
				// Session slots are reused round-robin once INV_CAP sessions have been opened.
				int i = (int) (invCount++ % INV_CAP);
				iStartSeq[i] = s.seq;
				iStartNs[i] = s.elapsedNs;
				iEndNs[i] = -1;
				iClosed[i] = false;
				iRotMax[i] = 0;
				iInputs[i] = 0;
				iMoving[i] = 0;
				iActions[i] = 0;
				iClickMin[i] = Double.NaN;
				iLastClickNs[i] = s.elapsedNs;
				iExpired[i] = false;
				invOpen = true;
				return;
			}
			int i = (int) ((invCount - 1) % INV_CAP);
			// Example: clicks at 0, 120 and 170 ms give iClickMin 120 and then 50.
			double gap = (s.elapsedNs - iLastClickNs[i]) / 1_000_000.0;
			if (!(gap >= iClickMin[i])) iClickMin[i] = gap; // also replaces NaN
			iLastClickNs[i] = s.elapsedNs;
			return;
		}
		if (!invOpen) return;
		int i = (int) ((invCount - 1) % INV_CAP);
		if (kind == K_CLOSE && s.window == 0)
		{
			iEndNs[i] = s.elapsedNs;
			iClosed[i] = true;
			invOpen = false;
		}
		else if (kind == K_INPUT)
		{
			iInputs[i]++;
			// Negative flag values never count as movement.
			if (s.inputFlags > 0 && (s.inputFlags & 0xf) != 0) iMoving[i]++;
		}
		else if (kind == K_ATTACK || kind == K_PLACE || kind == K_DIG_START || kind == K_SWING)
		{
			iActions[i]++;
		}
	}

	// ---- anchors -----------------------------------------------------------

	/** Slot of the anchor at {@code cell}; creates one (free or oldest) when asked, else -1. */
	private int anchorSlot(long cell, boolean create, long seq)
	{
		int free = -1, oldestSlot = 0;
		long oldest = Long.MAX_VALUE;
		for (int i = 0; i < ANCHOR_CAP; i++)
		{
			// Lookup is by cell first. With create set, a free row is taken before the row with
			// the smallest anSeq.
			if (anUsed[i] && anKey[i] == cell) return i;
			if (!anUsed[i])
			{
				if (free < 0) free = i;
			}
			else if (anSeq[i] < oldest)
			{
				oldest = anSeq[i];
				oldestSlot = i;
			}
		}
		if (!create) return -1;
		int i = free >= 0 ? free : oldestSlot;
		anUsed[i] = true;
		anKey[i] = cell;
		anSeq[i] = seq;
		anPlaceNs[i] = -1;
		anPlaceCt[i] = Long.MIN_VALUE;
		anChargeNs[i] = -1;
		anChargeCt[i] = Long.MIN_VALUE;
		anUseCt[i] = Long.MIN_VALUE;
		anUses[i] = 0;
		anChargesDone[i] = 0;
		return i;
	}

	private void anchor(Signal s, int ai)
	{
		long ct = s.ct();
		boolean place = (s.role & Signal.ROLE_ANCHOR_PLACE) != 0;
		boolean charge = (s.role & Signal.ROLE_ANCHOR_CHARGE) != 0;
		int ci = anchorSlot(s.anchorCell, true, s.seq);

		if (place)
		{
			// Placing resets the charge state. anSeq moves only on creation and placement, so
			// charges and uses do not keep a row from eviction.
			anSeq[ci] = s.seq;
			anPlaceNs[ci] = s.elapsedNs;
			anPlaceCt[ci] = s.clientTick >= 0 ? ct : Long.MIN_VALUE;
			anChargeNs[ci] = -1;
			anChargeCt[ci] = Long.MIN_VALUE;
			anChargesDone[ci] = 0;
		}

		// uses of this anchor within one tick
		if (anUseCt[ci] == ct) anUses[ci]++;
		else
		{
			anUseCt[ci] = ct;
			anUses[ci] = 1;
		}
		// Example: three uses of one anchor in tick 500 give aMulti 1, 2 and 3.
		aMulti[ai] = anUses[ci];

		if (charge)
		{
			// Only the first charge after a place records place-to-charge ticks.
			if (anChargesDone[ci] == 0 && anPlaceCt[ci] != Long.MIN_VALUE && s.clientTick >= 0) aP2C[ai] = ct - anPlaceCt[ci];
			anChargesDone[ci]++;
			anChargeNs[ci] = s.elapsedNs;
			anChargeCt[ci] = s.clientTick >= 0 ? ct : Long.MIN_VALUE;
		}
		else if (!place)
		{
			// detonation frees the slot
			if (anChargeCt[ci] != Long.MIN_VALUE && s.clientTick >= 0) aC2D[ai] = ct - anChargeCt[ci];
			if (anChargeNs[ci] >= 0) aC2DMs[ai] = (s.elapsedNs - anChargeNs[ci]) / 1_000_000.0;
			if (anPlaceNs[ci] >= 0) aCycleMs[ai] = (s.elapsedNs - anPlaceNs[ci]) / 1_000_000.0;
			if (anPlaceCt[ci] != Long.MIN_VALUE && s.clientTick >= 0) aCycleCt[ai] = ct - anPlaceCt[ci];
			// ticks since the last held-slot change
			if (lastHeldCt != Long.MIN_VALUE && lastHeldItem != 4 && s.clientTick >= 0)
			{
				// Gaps outside 0..SWAP_DET_MAX_CT, or a last change to item class 4, leave
				// aSwapDet NaN.
				long delta = ct - lastHeldCt;
				if (delta >= 0 && delta <= SWAP_DET_MAX_CT) aSwapDet[ai] = delta;
			}
			// The row is freed, so a later use of the same cell starts a new anchor with no place
			// or charge times.
			anUsed[ci] = false;
		}
	}

	// ---- rotations ---------------------------------------------------------

	private void move(Signal s)
	{
		// Move state is recorded even without rotation, because action() uses it for the same-tick
		// test.
		hasMove = true;
		lastMoveCt = s.ct();
		lastMoveLegacy = s.legacy;
		if (!s.hasRot) return;

		// Deltas only within one generation, so teleports never become motion.
		double dyaw = Double.NaN, dpitch = Double.NaN;
		// NaN deltas mark the first rotation of a generation.
		if (hasRotPrev && prevRotGen == gen)
		{
			dyaw = s.yaw - prevYaw;
			dpitch = s.pitch - prevPitch;
		}

		long idx = rotCount++;
		int ri = (int) (idx & R_MASK);
		rSeq[ri] = s.seq;
		rCt[ri] = s.ct();
		rYaw[ri] = s.yaw;
		rPitch[ri] = s.pitch;
		rGen[ri] = gen;
		rDyaw[ri] = dyaw;
		rDpitch[ri] = dpitch;
		rTickValid[ri] = s.clientTick >= 0;
		rLegacy[ri] = s.legacy;

		// Expiry is checked here too, so a rotation after a timed-out session is not counted into
		// it.
		expireInventory(s.elapsedNs);
		if (invOpen && Double.isFinite(dyaw))
		{
			int i = (int) ((invCount - 1) % INV_CAP);
			double d = Math.abs(dyaw) + Math.abs(dpitch);
			if (d > iRotMax[i]) iRotMax[i] = d;
		}

		hasRotPrev = true;
		prevYaw = s.yaw;
		prevPitch = s.pitch;
		prevRotGen = gen;
	}

	/** Index of the newest rotation at or before tick {@code ct} in generation
	 *  {@code genAt}, scanning back at most ROT_SCAN rotations; -1 when none or
	 *  when a different generation is reached first. */
	private long rotAt(long ct, long genAt)
	{
		// Only the ROT_SCAN newest rotations are searched. An older rotation gives -1 even if it
		// is still retained.
		long oldest = Math.max(0, rotCount - ROT_CAP);
		long nearest = Math.max(oldest, rotCount - ROT_SCAN);
		for (long j = rotCount - 1; j >= nearest; j--)
		{
			int ri = (int) (j & R_MASK);
			// Reaching another generation ends the search, so a rotation from before a teleport
			// never stands in.
			if (rGen[ri] != genAt) return -1;
			if (rCt[ri] <= ct) return j;
		}
		return -1;
	}

	private void finishReturns(long ct, long ns)
	{
		while (rtHead < rtTail)
		{
			// The queue is FIFO and stops at the first unfinished entry. Later entries wait behind
			// it even when their own span is complete.
			long idx = rtIdx[(int) (rtHead % RT_CAP)];
			if (idx < actCount - ACT_CAP)
			{
				rtHead++; // action already evicted from the ring
				continue;
			}
			int ai = slot(idx);
			long startCt = aCt[ai];
			// Example: an action at tick 100 completes on the first signal at tick 106 or later,
			// by which point rotations up to tick 105 can have arrived.
			boolean timeout = ns - aNs[ai] > RT_TIMEOUT_NS;
			if (ct < startCt + RT_SPAN + 1 && !timeout) return; // span not complete yet
			rtHead++;
			if (timeout && ct < startCt + RT_SPAN + 1) continue; // timed out before the span completed
			long g = aGen[ai];
			// A teleport since the action drops the score.
			if (g != gen) continue;
			long r2 = rotAt(startCt + RT_SPAN, g);
			long r1 = rotAt(startCt, g);
			long r0 = rotAt(startCt - RT_SPAN, g);
			if (r0 < 0 || r1 < 0 || r2 < 0) continue;
			int i0 = (int) (r0 & R_MASK), i1 = (int) (r1 & R_MASK), i2 = (int) (r2 & R_MASK);
			double inY = rYaw[i1] - rYaw[i0];
			double inP = rPitch[i1] - rPitch[i0];
			double outY = rYaw[i2] - rYaw[i1];
			double outP = rPitch[i2] - rPitch[i1];
			double norm = inY * inY + inP * inP;
			if (Math.sqrt(norm) < RT_MIN_IN) continue;
			// v is the outgoing motion projected onto the incoming motion, negated and taken as a
			// fraction of it. Example: incoming yaw +10 with outgoing -10 gives 1; outgoing +10
			// gives -1; outgoing -20 gives 2, the upper clamp.
			double v = -(inY * outY + inP * outP) / norm;
			aRet[ai] = Math.max(-1, Math.min(2, v));
		}
	}

	// ---- context -----------------------------------------------------------

	/** Binary search by unique seq over the retained window. */
	private long findAct(long seq)
	{
		// Requires aSeq to ascend over the retained indices. A context whose seq is unknown or
		// already evicted finds nothing and is dropped.
		long lo = Math.max(0, actCount - ACT_CAP), hi = actCount - 1;
		while (lo <= hi)
		{
			long mid = (lo + hi) >>> 1;
			long v = aSeq[slot(mid)];
			if (v == seq) return mid;
			if (v < seq) lo = mid + 1;
			else hi = mid - 1;
		}
		return -1;
	}

	private void context(Signal s)
	{
		long idx = findAct(s.refSeq);
		if (idx < 0) return;
		int ai = slot(idx);
		aCtx[ai] = true;

		boolean eye = Double.isFinite(s.eyeX) && Double.isFinite(s.eyeY) && Double.isFinite(s.eyeZ);
		boolean post = s.postSource > 0 && Double.isFinite(s.yawPost) && Double.isFinite(s.pitchPost);
		boolean pre = Double.isFinite(s.yawPre) && Double.isFinite(s.pitchPre);

		aWall[ai] = (byte) (s.throughWall == 0 || s.throughWall == 1 ? s.throughWall : -1);
		// faceVisible 0 maps to hidden 1, and 1 maps to 0. Any other value means unknown.
		aHidden[ai] = (byte) (s.faceVisible == 0 ? 1 : s.faceVisible == 1 ? 0 : -1);
		// postHit is inverted. The value is -1 without a usable post rotation.
		aMismatch[ai] = (byte) (post && (s.postHit == 0 || s.postHit == 1) ? 1 - s.postHit : -1);
		aWebStand[ai] = (byte) (webStand(ai, s) ? 1 : 0);
		if (post)
		{
			aPostYaw[ai] = s.yawPost;
			aPostPitch[ai] = s.pitchPost;
		}

		byte kind = aKind[ai];
		boolean target = Double.isFinite(s.targetX) && Double.isFinite(s.targetY) && Double.isFinite(s.targetZ);

		if (kind == K_ATTACK && (aRole[ai] & Signal.ROLE_CRYSTAL_ATTACK) != 0)
		{
			// crystal attack: 2x2x2 box standing on the entity position
			double x = aEx[ai], y = aEy[ai], z = aEz[ai];
			// The box spans x±1, z±1 and y to y+2 around the entity position.
			if (eye && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z))
			{
				if (post) aAngPost[ai] = Geo.boxAngle(s.yawPost, s.pitchPost, s.eyeX, s.eyeY, s.eyeZ,
					x - 1.0, y, z - 1.0, x + 1.0, y + 2.0, z + 1.0);
				if (pre) aAngPre[ai] = Geo.boxAngle(s.yawPre, s.pitchPre, s.eyeX, s.eyeY, s.eyeZ,
					x - 1.0, y, z - 1.0, x + 1.0, y + 2.0, z + 1.0);
				// aDistRel is the eye-to-box distance over reach, so 1.0 means exactly at the
				// reach limit.
				if (Double.isFinite(s.reachEntity) && s.reachEntity > 0)
					aDistRel[ai] = Geo.boxDistance(s.eyeX, s.eyeY, s.eyeZ,
						x - 1.0, y, z - 1.0, x + 1.0, y + 2.0, z + 1.0) / s.reachEntity;
			}
			return;
		}

		if (kind == K_PLACE || kind == K_DIG_START)
		{
			// Example: targetDist 4.5 with reachBlock 4.5 gives 1.0.
			if (Double.isFinite(s.targetDist) && Double.isFinite(s.reachBlock) && s.reachBlock > 0) aDistRel[ai] = s.targetDist / s.reachBlock;
			if (eye && target)
			{
				double dx = s.targetX - s.eyeX, dy = s.targetY - s.eyeY, dz = s.targetZ - s.eyeZ;
				double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
				// A zero-length vector leaves the needed direction NaN.
				if (len > 0)
				{
					aNeedX[ai] = dx / len;
					aNeedY[ai] = dy / len;
					aNeedZ[ai] = dz / len;
				}
				if (post) aAngPost[ai] = anchorAngle(ai, s.yawPost, s.pitchPost, s);
				// The pre-rotation angle is kept only for anchor roles.
				if (pre && (aRole[ai] & ANCHOR_ROLES) != 0)
					aAngPre[ai] = anchorAngle(ai, s.yawPre, s.pitchPre, s);
			}
		}
	}

	/** True when a web placement's block overlaps the player's body box. */
	private boolean webStand(int ai, Signal s)
	{
		if (aKind[ai] != K_PLACE || !aHasBlock[ai] || s.blockClass != 5) return false;
		// Feet are taken as eye height below the eye, with 1.62 when no usable height is given.
		double eh = Double.isFinite(s.eyeHeight) && s.eyeHeight > 0 ? s.eyeHeight : 1.62;
		double fx = s.eyeX, fy = s.eyeY - eh, fz = s.eyeZ;
		if (!Double.isFinite(fx) || !Double.isFinite(fy) || !Double.isFinite(fz)) return false;
		int x = aBx[ai], y = aBy[ai], z = aBz[ai];
		// Comparisons are strict, so a body edge exactly on a block face does not count. Example:
		// feet at x 10.75 reach 11.05, which overlaps block x 11.
		return fx + PLAYER_HALF_WIDTH > x && fx - PLAYER_HALF_WIDTH < x + 1
			&& fz + PLAYER_HALF_WIDTH > z && fz - PLAYER_HALF_WIDTH < z + 1
			&& fy + PLAYER_HEIGHT > y && fy < y + 1;
	}

	// ---- markers / teleports / self position --------------------------------

	private void self(Signal s)
	{
		if (Double.isFinite(s.x) && Double.isFinite(s.y) && Double.isFinite(s.z))
		{
			hasSelf = true;
			sx = s.x;
			sy = s.y;
			sz = s.z;
		}
	}

	private void marker(Signal s)
	{
		// autoStart is replaced at every session_start system marker, so it reflects only the
		// latest one.
		if (s.kind.equals("system") && s.text.startsWith("session_start "))
			autoStart = FlareFeatures.AUTO_STARTS.contains(s.text);

		if (s.kind.equals("operator"))
		{
			int m = (int) (markCount++ % MARK_CAP);
			mSeq[m] = s.seq;
			mNs[m] = s.elapsedNs;
		}

		if ((s.role & Signal.ROLE_TELEPORT) != 0)
		{
			// new generation so rotation deltas never span the teleport
			gen++;
			int t = (int) (teleCount++ % MARK_CAP);
			tSeq[t] = s.seq;
			tHard[t] = !FlareFeatures.SOFT_TELEPORTS.contains(s.text);
			// A teleport ends the open session without setting iExpired or iEndNs.
			if (invOpen) invOpen = false;
		}
	}

	// ---- queries for the window builder (slot arithmetic, O(log W)) --------

	/** Index of the first retained action with seq >= the given seq
	 *  (actCount when none); retained seqs are ascending. */
	long firstAct(long seq)
	{
		long lo = Math.max(0, actCount - ACT_CAP), hi = actCount;
		while (lo < hi)
		{
			long mid = (lo + hi) >>> 1;
			if (aSeq[slot(mid)] < seq) lo = mid + 1;
			else hi = mid;
		}
		return lo;
	}

	/**
	 * Same lower bound as firstAct, over the rotation ring.
	 */
	long firstRot(long seq)
	{
		long lo = Math.max(0, rotCount - ROT_CAP), hi = rotCount;
		while (lo < hi)
		{
			long mid = (lo + hi) >>> 1;
			if (rSeq[(int) (mid & R_MASK)] < seq) lo = mid + 1;
			else hi = mid;
		}
		return lo;
	}

	/** True when actions at or before this seq may have been evicted from the ring. */
	boolean actClipped(long seq)
	{
		// Evicted actions all precede the oldest retained one. If that action's seq is above the
		// query seq, earlier actions may be gone.
		return actCount > ACT_CAP && aSeq[slot(actCount - ACT_CAP)] > seq;
	}

	static int actSlot(long i)
	{
		return slot(i);
	}

	static int rotSlot(long i)
	{
		return (int) (i & R_MASK);
	}

	/** Newest retained operator marker with seq <= the given seq, or -1. */
	long markerAtOrBefore(long seq)
	{
		// Returns an index, not a slot; map it with % MARK_CAP.
		for (long j = markCount - 1, lo = Math.max(0, markCount - MARK_CAP); j >= lo; j--)
		{
			int m = (int) (j % MARK_CAP);
			if (mSeq[m] <= seq) return j;
		}
		return -1;
	}

	/** True when a retained teleport marker has from <= seq <= to. */
	boolean teleportIn(long from, long to, boolean hardOnly)
	{
		// Scans newest first. The early return depends on teleport seqs ascending.
		for (long j = teleCount - 1, lo = Math.max(0, teleCount - MARK_CAP); j >= lo; j--)
		{
			int m = (int) (j % MARK_CAP);
			long t = tSeq[m];
			if (t >= from && t <= to && (!hardOnly || tHard[m])) return true;
			if (t < from) return false; // older markers cannot qualify either
		}
		return false;
	}

	// ---- statistics --------------------------------------------------------

	public long actions()
	{
		return actCount;
	}

	public long rotations()
	{
		return rotCount;
	}

	/** Angle to the clicked block box for a detonation with a block, else to the target point. */
	private double anchorAngle(int ai, double yaw, double pitch, Signal s)
	{
		// Role bit 0x10 with a block measures against the clicked block's unit box.
		if ((aRole[ai] & Signal.ROLE_ANCHOR_DETONATE) != 0 && aHasBlock[ai])
			return Geo.boxAngle(yaw, pitch, s.eyeX, s.eyeY, s.eyeZ,
				aBx[ai], aBy[ai], aBz[ai], aBx[ai] + 1, aBy[ai] + 1, aBz[ai] + 1);
		return Geo.lookAngle(yaw, pitch, s.eyeX, s.eyeY, s.eyeZ, s.targetX, s.targetY, s.targetZ);
	}
}
