package italy.mlsac.net.features.server.animation;

import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;

/**
 * An event that is answered by a countermeasure when it involves an animating
 * player.
 *
 * @param <E>            the event this answers
 * @param kind           the event class
 * @param priority       the priority catching it
 * @param involved       the entities the action touches
 * @param countermeasure what is done in answer to the action
 */
public record ProtectedAction<E extends Event>(Class<E> kind, EventPriority priority, Function<? super E, Stream<? extends Entity>> involved, Countermeasure<? super E> countermeasure) {
    /**
     * Answers this action when it involves an animating player.
     *
     * @param event     the event to test
     * @param animating true while the player is animating
     */
    public void enforce(Event event, Predicate<UUID> animating) {
        // Events of any other class pass through untouched, so one action can be offered every
        // event without its own type check.
        if (!kind.isInstance(event)) {
            return;
        }
        E typed = kind.cast(event);
        // Only the first involved player who is animating is answered, so the countermeasure runs
        // at most once per event even when several victims are touched.
        involved.apply(typed).filter(Player.class::isInstance).map(Player.class::cast).filter(player -> animating.test(player.getUniqueId())).findFirst().ifPresent(victim -> countermeasure.answer(typed, victim));
    }
}
