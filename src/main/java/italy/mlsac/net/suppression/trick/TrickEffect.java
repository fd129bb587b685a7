package italy.mlsac.net.suppression.trick;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.server.SuspectBody;

/**
 * The in-game half of a trick. Effects touch the suspect only through
 * {@link SuspectBody}.
 */
public interface TrickEffect {

    /**
     * TrickEffects keys effects by this value; when two effects share a type, only the later one
     * in the list is kept.
     */
    TrickType type();

    /**
     * @return {@code true} when the trick was performed; {@code false} when the
     *         body makes it impossible, in which case nothing at all was done.
     */
    boolean perform(SuspectBody body, TrickTuning tuning);
}
