/*
 * A repeat policy that admits each trick type at most once per instance.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.plan.TrickType;

import java.util.EnumSet;
import java.util.Set;

public final class OncePerTrigger implements TrickRepeat {

    private final Set<TrickType> seen = EnumSet.noneOf(TrickType.class);

    @Override
    public boolean admit(TrickType type) {
        // EnumSet.add returns true only the first time a type is offered.
        return seen.add(type);
    }
}
