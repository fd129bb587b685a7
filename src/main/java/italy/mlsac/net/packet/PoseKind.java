package italy.mlsac.net.packet;

/** Entity pose. */
public enum PoseKind {STANDING, CROUCHING, SWIMMING, FALL_FLYING, SPIN_ATTACK, SLEEPING, OTHER}
