package italy.mlsac.net.dossier;

import java.util.List;
import java.util.OptionalLong;

/**
 * Detection counts and stats for one player. The model list is copied into an immutable list at
 * construction.
 */
public record DetectionTally(int total, int day, int week, double max, double average, OptionalLong lastAt,
        List<ModelTally> models) {
    public DetectionTally {
        models = List.copyOf(models);
    }
}
