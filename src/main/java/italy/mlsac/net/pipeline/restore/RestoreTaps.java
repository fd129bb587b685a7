/*
 * Each input event asks tapOrNull where to go: a buffered player gets their buffer, any other
 * player gets the admission tap, and nothing is returned when closed or disabled. Every change to
 * the buffer map, and all byte accounting, happens under the ledger lock. The map stays concurrent
 * for the unlocked lookups. Both caps are enforced by evicting the buffer whose last attack is
 * oldest. The byte cap spares the claiming buffer; the player cap spares none.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.engine.InputTap;
import italy.mlsac.net.pipeline.engine.InputTaps;
import italy.mlsac.net.pipeline.engine.TapParts;
import italy.mlsac.net.pipeline.environment.UuidPurpose;
import italy.mlsac.net.pipeline.environment.WallPurpose;
import italy.mlsac.net.pipeline.input.AttackPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The admission tap and the per-player collection buffers it admits.
 * An attack on a known entity earns a player a buffer; this class
 * enforces the player and byte limits and keeps the ledger of bytes
 * that all buffers together have claimed.
 */
public final class RestoreTaps implements InputTaps, BufferBudget {
    private final TapParts parts;
    private final Supplier<RestoreLimits> limits;
    private final RestoreNotes notes;
    private final ConcurrentHashMap<UUID, RestoreBuffer> buffers = new ConcurrentHashMap<>();
    private final InputTap admission = new AdmissionTap(this::admit);
    private final Object ledger = new Object();
    private long usedBytes;
    private volatile boolean closed;

    RestoreTaps(TapParts parts, Supplier<RestoreLimits> limits, RestoreNotes notes) {
        this.parts = parts;
        this.limits = limits;
        this.notes = notes;
    }

    @Override
    public InputTap tapOrNull(UUID player) {
        // Disabling is noticed lazily: the next lookup retires every buffer and returns their
        // bytes. The isEmpty check avoids taking the lock on every event.
        if (closed || !limits.get().enabled()) {
            if (!buffers.isEmpty()) {
                retireAll("data restore switched off");
            }
            return null;
        }
        RestoreBuffer buffer = buffers.get(player);
        // Retired buffers leave the map, so a dropped player is back on the admission tap and can
        // be admitted again.
        return buffer != null ? buffer : admission;
    }

    @Override
    public boolean anyActive() {
        return !closed && limits.get().enabled();
    }

    @Override
    public void closeAll() {
        closed = true;
        retireAll("plugin stopped");
    }

    @Override
    public void playerLeft(UUID player) {
        // Looks up and retires under one lock, so the buffer cannot be detached between the two
        // steps.
        synchronized (ledger) {
            RestoreBuffer buffer = buffers.get(player);
            if (buffer != null) {
                retire(buffer, "player left");
            }
        }
    }

    @Override
    public boolean claim(RestoreBuffer owner, long bytes) {
        synchronized (ledger) {
            // A retired owner gets nothing, so a dropped buffer stops adding to the ledger after
            // its bytes were subtracted.
            if (owner.retired()) {
                return false;
            }
            long cap = limits.get().maxBytes();
            // Evicts other buffers, longest idle first, until the claim fits. With cap 1000, used
            // 900 and a claim of 200, eviction continues until used is 800 or less. A claim larger
            // than the whole cap evicts every other buffer and is still refused.
            while (usedBytes + bytes > cap) {
                RestoreBuffer idle = longestIdle(owner);
                if (idle == null) {
                    /*
                     * No other buffer left to shed: the claim is
                     * refused and the owner keeps what it has.
                     */
                    notes.note(() -> "data restore: memory cap reached, "
                            + owner.player() + " keeps its current rows");
                    return false;
                }
                retire(idle, "memory cap");
            }
            usedBytes += bytes;
            owner.addClaimed(bytes);
            // Copied so the lazy note reports the total at claim time.
            long total = usedBytes;
            notes.note(() -> "data restore: " + owner.player() + " holds "
                    + owner.claimedBytes() + " bytes (" + owner.keptTicks()
                    + " ticks, " + owner.keptHits() + " hits), all players "
                    + total + " of " + cap + " bytes");
            return true;
        }
    }

    public int bufferedPlayers() {
        return buffers.size();
    }

    public long usedBytes() {
        synchronized (ledger) {
            return usedBytes;
        }
    }

    public boolean buffering(UUID player) {
        return buffers.containsKey(player);
    }

    /**
     * The detached buffer's bytes stay counted until release.
     */
    RestoreBuffer detach(UUID player) {
        synchronized (ledger) {
            return buffers.remove(player);
        }
    }

    void release(RestoreBuffer buffer) {
        synchronized (ledger) {
            // Retiring first makes later claims from this buffer fail, so no bytes are added back
            // after the subtraction.
            buffer.retire();
            usedBytes -= buffer.takeClaimed();
        }
        // Ring memory is freed outside the lock.
        buffer.release();
    }

    private void admit(AttackPacket hit) {
        // A hit whose entity number the sample board returns null for never starts a buffer.
        if (parts.samples().board().byEntity(hit.entityNumber()) == null) {
            return;
        }
        UUID player = hit.player();
        RestoreLimits now = limits.get();
        // Built before the lock is taken. If the player cap cannot be met, the new buffer is never
        // stored.
        RestoreBuffer buffer = new RestoreBuffer(
                player,
                parts.ports().uuids().next(UuidPurpose.RESTORE_ID),
                parts.ports().wallClock().instant(WallPurpose.RESTORE_START),
                hit.nanos(),
                parts.samples(),
                parts.lens(),
                parts.probe(),
                this
        );
        synchronized (ledger) {
            // With maxPlayers 0 or below, every buffer is evicted, then the method returns and
            // nobody is buffered.
            while (buffers.size() >= now.maxPlayers()) {
                RestoreBuffer idle = longestIdle(null);
                if (idle == null) {
                    return;
                }
                retire(idle, "player cap");
            }
            buffers.put(player, buffer);
        }
        notes.note(() -> "data restore: buffering " + player);
        // Replays the admitting hit so the producer sees it as the buffer's first attack.
        buffer.attack(hit);
    }

    /**
     * A linear scan in which the first buffer found wins a tie. keep is skipped; null skips none.
     */
    private RestoreBuffer longestIdle(RestoreBuffer keep) {
        RestoreBuffer idle = null;
        for (RestoreBuffer buffer : buffers.values()) {
            if (buffer != keep && (idle == null || buffer.lastFightNanos() < idle.lastFightNanos())) {
                idle = buffer;
            }
        }
        return idle;
    }

    private void retire(RestoreBuffer buffer, String reason) {
        // Removes only if the map still points at this buffer, so a newer buffer for the same
        // player stays in place.
        buffers.remove(buffer.player(), buffer);
        buffer.retire();
        // takeClaimed zeroes the count, so a later release subtracts nothing more.
        long freed = buffer.takeClaimed();
        usedBytes -= freed;
        notes.note(() -> "data restore: dropped " + buffer.player()
                + " (" + reason + "), freed " + freed + " bytes");
    }

    private void retireAll(String reason) {
        synchronized (ledger) {
            // Iterates a copy, since retire removes entries from the map.
            List<RestoreBuffer> all = new ArrayList<>(buffers.values());
            for (RestoreBuffer buffer : all) {
                retire(buffer, reason);
            }
        }
    }
}
