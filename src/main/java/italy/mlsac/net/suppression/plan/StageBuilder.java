package italy.mlsac.net.suppression.plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the actions of one stage, split into in-game actions and commands.
 */
public final class StageBuilder {

    /**
     * The adders are package-private, so only placeInto within this package fills these lists.
     */
    private final List<InGameAction> inGame = new ArrayList<>();
    private final List<CommandAction> commands = new ArrayList<>();

    void inGame(InGameAction action) {
        inGame.add(action);
    }

    void command(CommandAction action) {
        commands.add(action);
    }

    StagePlan build() {
        // StagePlan copies both lists, so adds after build don't change a built plan.
        return new StagePlan(inGame, commands);
    }
}
