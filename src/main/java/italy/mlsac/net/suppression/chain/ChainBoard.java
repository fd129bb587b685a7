package italy.mlsac.net.suppression.chain;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What is set into play: chains begun, stages due, what each suspect still
 * carries. *Every access is synchronized on the board.*
 */
public final class ChainBoard {

    /** The number of unfinished chains kept on one suspect before the oldest is dropped. */
    public static final int MAX_CHAINS_PER_SUSPECT = 4;

    /**
     * A LinkedHashMap keeps suspects in the order their first chain was entered, which gives due()
     * its fire order. Each deque holds that suspect's chains, oldest first.
     */
    private final Map<UUID, Deque<LadderChain>> chains = new LinkedHashMap<>();

    /**
     * Begins a chain, returning what is due at once, and appends the rest
     * to whatever the suspect already carries.
     *
     * @param chain the chain to begin
     * @param now the current time
     * @return the stages due now
     */
    public synchronized List<DueStage> start(final LadderChain chain, final long now) {
        // Stages due at once are returned even if the chain is dropped by the cap below. A chain
        // that finishes here is never stored, so the board holds only unfinished chains.
        final List<DueStage> due = chain.takeDue(now);
        if (chain.finished()) {
            return due;
        }
        final UUID suspect = chain.context().suspectId();
        final Deque<LadderChain> own = this.chains.computeIfAbsent(suspect, id -> new ArrayDeque<>());
        own.addLast(chain);
        // A fifth unfinished chain drops the oldest. dropPending marks the dropped chain finished,
        // so any holder of it sees nothing left to fire.
        while (own.size() > MAX_CHAINS_PER_SUSPECT) {
            //drop the oldest chain
            own.removeFirst().dropPending();
        }
        return due;
    }

    /**
     * Each chain's stages due at {@code now}, in the order the chains were
     * entered, finished chains retired.
     *
     * @param now the current time
     * @return the due stages
     */
    public synchronized List<DueStage> due(final long now) {
        final List<DueStage> due = new ArrayList<>();
        // The explicit iterator lets emptied suspects leave the map inside the loop without a
        // ConcurrentModificationException.
        final Iterator<Map.Entry<UUID, Deque<LadderChain>>> suspects = this.chains.entrySet().iterator();
        while (suspects.hasNext()) {
            final Deque<LadderChain> own = suspects.next().getValue();
            for (final LadderChain chain : own) {
                due.addAll(chain.takeDue(now));
            }
            // Finished chains are removed after the for-each, because removing them inside it
            // would throw.
            own.removeIf(LadderChain::finished);
            if (own.isEmpty()) {
                suspects.remove();
            }
        }
        return due;
    }

    /**
     * The chains set against one suspect but not yet carried out.
     *
     * @param suspectId the suspect asked about
     * @return the unfinished chains carried against that suspect
     */
    public synchronized int unfinishedFor(final UUID suspectId) {
        final Deque<LadderChain> own = this.chains.get(suspectId);
        // A suspect with no entry carries zero, since emptied deques never stay in the map.
        return own == null ? 0 : own.size();
    }

    /**
     * Every command not yet dispatched, across every chain and suspect.
     *
     * @return the unfired command count
     */
    public synchronized int pendingCommands() {
        int total = 0;
        for (final Deque<LadderChain> own : this.chains.values()) {
            for (final LadderChain chain : own) {
                total += chain.pendingCommands();
            }
        }
        return total;
    }

    /**
     * Every command not yet dispatched against one suspect, across the chains they
     * carry.
     *
     * @param suspectId the suspect asked about
     * @return the unfired command count against that suspect
     */
    public synchronized int pendingCommandsFor(final UUID suspectId) {
        final Deque<LadderChain> own = this.chains.get(suspectId);
        if (own == null) {
            return 0;
        }
        int total = 0;
        for (final LadderChain chain : own) {
            total += chain.pendingCommands();
        }
        return total;
    }

    /**
     * Empties the board, dropping every pending chain.
     */
    public synchronized void clear() {
        // Chains are marked dropped before the map is emptied, so any held reference reports no
        // pending commands.
        this.chains.values().forEach(own -> own.forEach(LadderChain::dropPending));
        this.chains.clear();
    }
}
