package italy.mlsac.net.scoring;

/**
 * The flag path: checks that the player is still online, raises the
 * offence level, then tells the audience and applies the penalties.
 */
public final class FlagProcessor {
    private final ViolationLedger ledger;
    private final PlayerThread players;
    private final DetectionAudience audience;
    private final FlagPenalties penalties;

    public FlagProcessor(ViolationLedger ledger, PlayerThread players,
                  DetectionAudience audience, FlagPenalties penalties) {
        this.ledger = ledger;
        this.players = players;
        this.audience = audience;
        this.penalties = penalties;
    }

    public void process(SuspectRecord suspect, double probability, VerdictOrigin origin) {
        // A player who left before the tick gets no offence and no notices, although the buffer
        // was already reset.
        if (!players.online(suspect.id())) {
            return;
        }
        // The level is raised before anyone is told, so audience and penalties see the new level.
        int offenceLevel = ledger.raise(suspect.id());
        FlagContext flag = new FlagContext(suspect.id(), suspect.name(), offenceLevel,
                probability, suspect.buffer(), origin);
        audience.flagRaised(flag);
        penalties.onFlag(flag);
    }
}
