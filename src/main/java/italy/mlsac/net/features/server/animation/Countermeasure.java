package italy.mlsac.net.features.server.animation;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * The disruption applied to one observed event, addressed to the suspect it
 * reports.
 *
 * @param <E> the Bukkit event this countermeasure disrupts
 */
@FunctionalInterface
public interface Countermeasure<E extends Event> {

    /**
     * Disrupts the suspect's action.
     *
     * @param event the observed event
     * @param suspect the player acting
     */
    void answer(E event, Player suspect);

    /**
     * Disrupts this way and {@code other} alike, in the given order.
     *
     * @param other the countermeasure to apply alongside this one
     * @return a countermeasure running both
     */
    default Countermeasure<E> then(Countermeasure<? super E> other) {
        // This countermeasure runs first; if it throws, other is never reached for that event.
        return (event, suspect) -> {
            answer(event, suspect);
            other.answer(event, suspect);
        };
    }

    /**
     * The block countermeasure: cancels the offending event.
     *
     * @param <E> the cancellable Bukkit event
     * @return a countermeasure cancelling its event
     */
    static <E extends Event & Cancellable> Countermeasure<E> veto() {
        // The suspect is ignored: whoever the event reports gets the same cancellation.
        return (event, suspect) -> event.setCancelled(true);
    }
}
