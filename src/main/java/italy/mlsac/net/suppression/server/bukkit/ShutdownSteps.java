/*
 * Keeps shutdown actions on a stack; runAll pops and runs each one, newest first, leaving the
 * stack empty.
 */
package italy.mlsac.net.suppression.server.bukkit;

import java.util.ArrayDeque;
import java.util.Deque;

/** Shutdown actions run most-recent-first. */
final class ShutdownSteps {

    private final Deque<Runnable> steps = new ArrayDeque<>();

    void add(Runnable step) {
        steps.push(step);
    }

    void runAll() {
        while (!steps.isEmpty()) {
            steps.pop().run();
        }
    }
}
