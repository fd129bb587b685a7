package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.api.FallbackReason;
import italy.mlsac.net.backend.PredictOutcome;
import italy.mlsac.net.detection.WindowKind;
import italy.mlsac.net.detection.choice.ModelRefusals;
import italy.mlsac.net.detection.choice.ModelRoute;
import italy.mlsac.net.detection.choice.PlayerModelRoutes;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Verifies the backend answers with the model the player's route asked for.
 */
public final class ServedModelWatch {

    private final PlayerModelRoutes routes;

    /**
     * Where a refused model choice is reported.
     */
    private final ModelRefusals refusals;

    /**
     * A model that goes unanswered for this many consecutive completed windows is reported
     * as not served; the count clears when the model answers.
     */
    public static final int ANSWERS_BEFORE_NOT_SERVED = 3;

    /**
     * Consecutive completed windows without the requested model, tallied per route.
     */
    private final Map<ModelRoute, AtomicInteger> answersWithoutTheModel = new EnumMap<>(ModelRoute.class);

    public ServedModelWatch(PlayerModelRoutes routes, ModelRefusals refusals) {
        this.routes = routes;
        this.refusals = refusals;
        for (ModelRoute route : ModelRoute.values()) {
            // Every route gets its counter here. The map is only read afterwards, and the counts
            // change through atomic updates.
            answersWithoutTheModel.put(route, new AtomicInteger());
        }
    }

    /**
     * Opens the watch over one window leaving for the backend.
     */
    AnswerWatch open(UUID player, WindowKind kind) {
        ModelRoute route = this.routes.routeOf(player);
        // Routes that do not override get no watch at all.
        if (!route.overrides()) return AnswerWatch.IGNORED;
        // Ultra windows are watched only for the ultra route, legacy windows for any other route.
        if (kind == WindowKind.ULTRA) {
            return route == ModelRoute.ULTRA ? new UltraAnswer() : AnswerWatch.IGNORED;
        }
        return route == ModelRoute.ULTRA ? AnswerWatch.IGNORED : new LegacyAnswer(route);
    }

    /**
     * A stream declined by the backend refuses the route's model; reports the refusal.
     */
    private boolean declined(PredictOutcome outcome, ModelRoute route) {
        if (outcome instanceof PredictOutcome.Failed failed && failed.declinedByBackend()) {
            this.refusals.refused(route.choice(), FallbackReason.REFUSED_BY_BACKEND);
            return true;
        }
        return false;
    }

    /**
     * Watches an ultra window's reply.
     */
    private final class UltraAnswer implements AnswerWatch {

        /**
         * Ultra replies are not checked for the model name. Only a backend decline is reported.
         */
        @Override
        public void verdict(String served) {
        }

        @Override
        public void settled(PredictOutcome outcome) {
            declined(outcome, ModelRoute.ULTRA);
        }
    }

    /**
     * Watches a legacy window's reply for the route's model.
     */
    private final class LegacyAnswer implements AnswerWatch {

        private final ModelRoute route;
        /**
         * verdict() and settled() come from separate callbacks, so the flag is volatile for
         * settled() to see the verdict's write.
         */
        private volatile boolean served;

        private LegacyAnswer(ModelRoute route) {
            this.route = route;
        }

        @Override
        public void verdict(String served) {
            if (this.route.answersWith(served)) this.served = true;
        }

        @Override
        public void settled(PredictOutcome outcome) {
            // A decline is reported on its own, and the miss count is left untouched.
            if (declined(outcome, this.route)) return;
            // Other failures and non-completed outcomes neither add a miss nor clear the count.
            if (!(outcome instanceof PredictOutcome.Completed)) return;
            AtomicInteger misses = answersWithoutTheModel.get(this.route);
            if (this.served) {
                misses.set(0);
                return;
            }
            // The tally is per route and shared by all players on it. With 3, the third straight
            // miss reports once and resets, so the next report needs three more misses.
            if (misses.incrementAndGet() >= ANSWERS_BEFORE_NOT_SERVED) {
                misses.set(0);
                ServedModelWatch.this.refusals.refused(this.route.choice(), FallbackReason.NOT_SERVED_BY_BACKEND);
            }
        }
    }
}
