/*
 * Two-state switch whose reads() is true only for APPLIED.
 */
package italy.mlsac.net.banimation;

public enum StageExtras {
    IGNORED_AS_BEFORE,
    APPLIED;

    boolean reads() {
        return this == APPLIED;
    }
}
