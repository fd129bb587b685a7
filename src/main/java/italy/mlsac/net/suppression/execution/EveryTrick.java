/*
 * A repeat policy that admits every trick, however often its type comes up.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.plan.TrickType;

public final class EveryTrick implements TrickRepeat {

    @Override
    public boolean admit(TrickType type) {
        return true;
    }
}
