/*
 * Decides whether a trick of a given type may run.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.plan.TrickType;

public interface TrickRepeat {

    boolean admit(TrickType type);
}
