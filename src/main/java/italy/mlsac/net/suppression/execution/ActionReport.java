package italy.mlsac.net.suppression.execution;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of the actions a trigger applied, in the order they were applied.
 */
public final class ActionReport {

    private final List<String> tokens = new ArrayList<>();

    public void add(String token) {
        tokens.add(token);
    }

    /** @return a snapshot of the tokens so far; later additions do not change it */
    public List<String> tokens() {
        return List.copyOf(tokens);
    }
}
