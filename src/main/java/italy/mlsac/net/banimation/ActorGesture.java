/*
 * One-shot actor gestures, each matching an actor action of that name.
 */
package italy.mlsac.net.banimation;

public enum ActorGesture {
    ATTACK,
    SHAKE_TENDRILS,
    SONIC_BOOM
}
