/*
 * Builds suppression plans from the effective config: the main plan from the suppression settings,
 * and a crystal plan from the crystal settings cut down to kick and ban commands. Each plan
 * combines a flag ladder, buffer rules, a capacity taken from a violation threshold, trick tunings
 * from prank rules and a console echo switch. Actions that cannot be translated, and prank rules
 * with no matching trick type, are dropped rather than failing the plan.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.response.PrankRule;
import italy.mlsac.net.config.suppression.BufferRule;
import italy.mlsac.net.config.suppression.CommandAction;
import italy.mlsac.net.config.suppression.CommandPreset;
import italy.mlsac.net.config.suppression.SuppressionAction;
import italy.mlsac.net.config.suppression.SuppressionSettings;
import italy.mlsac.net.config.suppression.SuppressionStep;
import italy.mlsac.net.suppression.plan.BufferFiring;
import italy.mlsac.net.suppression.plan.BufferRulePlan;
import italy.mlsac.net.suppression.plan.BufferRules;
import italy.mlsac.net.suppression.plan.Capacity;
import italy.mlsac.net.suppression.plan.ConsoleEcho;
import italy.mlsac.net.suppression.plan.FlagLadder;
import italy.mlsac.net.suppression.plan.InGameAction;
import italy.mlsac.net.suppression.plan.LadderRepeat;
import italy.mlsac.net.suppression.plan.LadderStep;
import italy.mlsac.net.suppression.plan.LegacyTrickEntry;
import italy.mlsac.net.suppression.plan.PlannedAction;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.plan.TrickTunings;
import italy.mlsac.net.suppression.plan.TrickType;

import java.util.List;
import java.util.Optional;

public final class PlanTranslation {

    private final ActionTranslation actions = new ActionTranslation();

    /**
     * Empty when the config holds no suppression settings; capacity comes from the main violation
     * threshold.
     */
    public Optional<SuppressionPlan> translate(EffectiveConfig config) {
        return config.suppression().map(settings -> plan(settings, config));
    }

    /**
     * Empty when crystal is disabled or has no suppression settings. Capacity comes from the
     * crystal threshold, while trick tunings and console echo are read from the shared config.
     */
    public Optional<SuppressionPlan> translateCrystal(EffectiveConfig config) {
        if (!config.crystal().enabled()) {
            return Optional.empty();
        }
        return config.crystal().suppression()
                .map(settings -> plan(flagsOnly(settings), config,
                        config.crystal().violation().threshold()));
    }

    /**
     * Keeps only kick and ban command actions, removes steps left with no actions and keeps
     * repeatLast. Example: steps flag 1 with lag and kick, and flag 2 with only a trick, become
     * one step, flag 1 with kick; the flag 2 step disappears.
     */
    static SuppressionSettings flagsOnly(SuppressionSettings settings) {
        List<SuppressionStep> steps = settings.steps().stream()
                .map(step -> new SuppressionStep(step.flag(), step.actions().stream()
                        .filter(PlanTranslation::kickOrBan).toList()))
                .filter(step -> !step.actions().isEmpty())
                .toList();
        // Buffer firing is switched off and the buffer rules are emptied, so the crystal plan acts
        // through flag steps only.
        return new SuppressionSettings(settings.repeatLast(), steps, false, List.of());
    }

    private static boolean kickOrBan(SuppressionAction action) {
        return action instanceof CommandAction command
                && (command.preset() == CommandPreset.KICK || command.preset() == CommandPreset.BAN);
    }

    private SuppressionPlan plan(SuppressionSettings settings, EffectiveConfig config) {
        return plan(settings, config, config.violation().threshold());
    }

    private SuppressionPlan plan(SuppressionSettings settings, EffectiveConfig config,
                                 double capacity) {
        // Steps keep their configured order and flag values; a step whose actions all fail to
        // translate stays in the ladder with an empty action list.
        FlagLadder ladder = new FlagLadder(LadderRepeat.fromSwitch(settings.repeatLast()),
                settings.steps().stream().map(this::step).toList());
        BufferRules buffer = new BufferRules(BufferFiring.fromSwitch(settings.bufferEnabled()),
                settings.bufferRules().stream().map(this::rule).toList());
        return new SuppressionPlan(ladder, buffer, Capacity.ofThreshold(capacity),
                TrickTunings.fromLegacyEntries(trickEntries(config.alertResponses().prankRules())),
                ConsoleEcho.fromSwitch(config.alerts().console()));
    }

    private LadderStep step(SuppressionStep step) {
        return new LadderStep(step.flag(), planned(step.actions()));
    }

    /**
     * Buffer rules keep only actions whose plan type is InGameAction; any other translated action
     * is silently left out of the rule.
     */
    private BufferRulePlan rule(BufferRule rule) {
        List<InGameAction> inGame = planned(rule.actions()).stream()
                .filter(InGameAction.class::isInstance)
                .map(InGameAction.class::cast)
                .toList();
        return new BufferRulePlan(rule.percent(), rule.enabled(), rule.restSeconds(), inGame);
    }

    private List<PlannedAction> planned(List<SuppressionAction> configured) {
        return configured.stream()
                .map(actions::translate)
                .flatMap(Optional::stream)
                .toList();
    }

    /**
     * Each prank rule yields at most one entry: one whose kind matches no trick type contributes
     * nothing.
     */
    private static List<LegacyTrickEntry> trickEntries(List<PrankRule> pranks) {
        return pranks.stream()
                .flatMap(prank -> ActionTranslation.trickType(prank.kind())
                        .stream()
                        .map(type -> new LegacyTrickEntry(type, prank.bladeRequired(),
                                prank.sidewaysPush(), prank.upwardPush(), prank.message())))
                .toList();
    }
}
