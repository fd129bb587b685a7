package italy.mlsac.net.bus;

/** Handle returned by {@link EventBus#subscribe}; {@link #cancel()} removes the subscription. */
@FunctionalInterface
public interface Subscription {
    /**
     * Removes the registration this handle came from. In SynchronousEventBus, a second call finds
     * nothing left to remove.
     */
    void cancel();
}
