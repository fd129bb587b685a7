package italy.mlsac.net.scoring;

import java.util.List;

/**
 * The stored predictions, oldest first, with the history revision they
 * were taken at. The revision is bumped for every counted verdict.
 */
public record ModelHistory(long revision, List<ModelResult> results) {

    public ModelHistory {
        // Later changes to the caller's list do not reach the record. A null list or null element
        // throws.
        results = List.copyOf(results);
    }
}
