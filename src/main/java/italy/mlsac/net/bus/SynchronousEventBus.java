package italy.mlsac.net.bus;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Default {@link EventBus}: synchronous dispatch to the subscribers of the event's
 * class and its supertypes.
 *
 * <p>Thread-safe for concurrent subscribe/unsubscribe/publish. Subscriber
 * iteration uses {@link CopyOnWriteArrayList}, so a subscriber that (un)subscribes
 * or publishes from within its own handler does not break an in-flight dispatch.
 * A faulty subscriber is isolated: its runtime exception is logged and the remaining
 * subscribers still receive the event.
 */
public final class SynchronousEventBus implements EventBus {

    private final PluginLog log;
    /** Subscribed event class to ordered subscribers. */
    private final Map<Class<?>, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();
    /** Resolved dispatch chains (the type and its supertypes), cached per concrete published class. */
    private final Map<Class<?>, List<Class<?>>> dispatchTypes = new ConcurrentHashMap<>();

    /** Creates a bus that reports faulty subscribers to {@code log} rather than throwing. */
    public SynchronousEventBus(PluginLog log) {
        this.log = Objects.requireNonNull(log, "log");
    }

    @Override
    public <E> Subscription subscribe(Class<E> eventType, Consumer<? super E> handler) {
        Objects.requireNonNull(eventType, "eventType");
        Objects.requireNonNull(handler, "handler");
        // Register an erased view; the cast is safe because dispatch only delivers
        // events whose class is eventType or one of its subtypes.
        Consumer<Object> erased = event -> handler.accept(eventType.cast(event));
        // The list for a type is created once and never removed, even after cancellation empties
        // it, so a returned handle always points at the live list.
        List<Consumer<Object>> list = handlers.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>());
        // Subscribing the same handler twice adds two entries, and it receives each event twice.
        list.add(erased);
        // Each subscribe creates a new wrapper, so cancelling removes only this registration and
        // leaves other registrations of the same handler in place.
        return () -> list.remove(erased);
    }

    @Override
    public void publish(Object event) {
        Objects.requireNonNull(event, "event");
        // The chain is cached per concrete class. Subscribers added later still receive events,
        // because handler lists are looked up on every publish.
        for (Class<?> type : dispatchTypes.computeIfAbsent(event.getClass(), SynchronousEventBus::dispatchChain)) {
            List<Consumer<Object>> list = handlers.get(type);
            if (list == null) {
                continue;
            }
            // This iterates a snapshot, so handlers added or removed during delivery take effect
            // from the next publish.
            for (Consumer<Object> handler : list) {
                deliver(handler, event);
            }
        }
    }

    private void deliver(Consumer<Object> handler, Object event) {
        try {
            handler.accept(event);
        } catch (RuntimeException failure) {
            log.error(LogTopic.GENERAL, "Event handler failed for "
                    + event.getClass().getSimpleName() + ": " + failure, failure);
        }
    }

    /**
     * The order is the class, then its interfaces depth-first, then its superclass chain. For A
     * extends B implements I, the chain is A, I, then B.
     */
    private static List<Class<?>> dispatchChain(Class<?> concrete) {
        Set<Class<?>> ordered = new LinkedHashSet<>();
        collect(concrete, ordered);
        return new ArrayList<>(ordered);
    }

    private static void collect(Class<?> type, Set<Class<?>> into) {
        // Object is skipped. A failed add means the type was already reached by another path, so
        // each type is delivered at most once.
        if (type == null || type == Object.class || !into.add(type)) {
            return;
        }
        for (Class<?> interfaceType : type.getInterfaces()) {
            collect(interfaceType, into);
        }
        collect(type.getSuperclass(), into);
    }
}
