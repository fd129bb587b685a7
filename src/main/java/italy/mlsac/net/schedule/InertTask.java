package italy.mlsac.net.schedule;

/** The ticket handed back when nothing was scheduled; cancelling it does nothing. */
public final class InertTask implements TaskTicket {
    @Override
    public void cancel() {
    }

    @Override
    public boolean isCancelled() {
        return true;
    }
}
