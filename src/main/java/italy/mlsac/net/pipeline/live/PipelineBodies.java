package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.detection.ViewedBodies;
import italy.mlsac.net.pipeline.compensation.PingAcknowledgements;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Acknowledged entity positions read off the ordered input, plus
 * ownership of ping ids.
 */
public final class PipelineBodies implements ViewedBodies {

    /**
     * The input the positions are read from.
     */
    private final PlayerOrderedInput input;

    /**
     * @param input the input the positions are read from
     */
    public PipelineBodies(PlayerOrderedInput input) {
        this.input = input;
    }

    @Override
    public boolean ownsPing(int id) {
        // Ownership depends only on the id, through a static check, so the answer is the same for
        // every viewer.
        return PingAcknowledgements.ownsProbe(id);
    }

    @Override
    public Optional<double[]> acknowledged(UUID viewer, int entityNumber) {
        return input.acknowledgedPosition(viewer, entityNumber)
                .map(PipelineBodies::coordinates);
    }

    @Override
    public Optional<Map<Integer, double[]>> acknowledgedPlayers(UUID viewer) {
        return input.acknowledgedPositions(viewer).map(positions -> {
            // Sized at twice the entry count so the default 0.75 load factor does not force a
            // rehash while filling. For example, 6 entries need capacity 8, and 12 is given.
            Map<Integer, double[]> out = new HashMap<>(positions.size() * 2);
            positions.forEach((entityNumber, position) ->
                    out.put(entityNumber, coordinates(position)));
            return out;
        });
    }

    private static double[] coordinates(Vec3 position) {
        // A fresh array in x, y, z order on each call, so callers may change it without affecting
        // the source position.
        return new double[]{position.x(), position.y(), position.z()};
    }
}
