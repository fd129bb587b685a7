package italy.mlsac.net.bus;

import java.util.function.Consumer;

/**
 * A small, synchronous, typed in-process pub/sub bus.
 *
 * <p>A published event is handed to the subscribers of its class and of its
 * supertypes (superclasses and interfaces, {@code Object} excluded) before
 * {@link #publish} returns, on the publishing thread.
 */
public interface EventBus {

    /** Subscribe to events of {@code eventType} and its subtypes. */
    <E> Subscription subscribe(Class<E> eventType, Consumer<? super E> listener);

    /** Publish an event to every current subscriber of its type or one of its supertypes. */
    void publish(Object event);
}
