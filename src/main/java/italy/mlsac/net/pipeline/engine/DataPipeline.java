/*
 * Routes client packets, viewer packets, server ticks and player life events into per-player
 * stores and feeds. The constructor builds one ServerSamples and one CompensationBook, wraps them
 * in a rewind lens and an occlusion probe, and hands these same instances to the tap source, the
 * Ultra live streams and the tick cycle, so every consumer reads shared state. Input is filtered,
 * counted for compensation, then sent to any input tap and any Ultra row producer, while life
 * events clear or break those stores.
 */
package italy.mlsac.net.pipeline.engine;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.compensation.AcknowledgedBody;
import italy.mlsac.net.pipeline.compensation.ClientSightRewind;
import italy.mlsac.net.pipeline.compensation.CompensatedViewer;
import italy.mlsac.net.pipeline.compensation.CompensationBook;
import italy.mlsac.net.pipeline.compensation.EntityMove;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.input.AttackPacket;
import italy.mlsac.net.pipeline.input.MovementPacket;
import italy.mlsac.net.pipeline.input.SwingPacket;
import italy.mlsac.net.pipeline.input.TickEndPacket;
import italy.mlsac.net.pipeline.legacy.LegacyCollector;
import italy.mlsac.net.pipeline.occlusion.OcclusionProbe;
import italy.mlsac.net.pipeline.player.ClientVersion;
import italy.mlsac.net.pipeline.player.ServerSamples;
import italy.mlsac.net.pipeline.player.VersionNames;
import italy.mlsac.net.pipeline.rows.RowProducer;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.ultra.LiveStreams;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class DataPipeline implements PipelineInput
{
    private final PipelinePorts ports;

    /**
     * Per-player turn locks; its single epoch is passed to samples, compensation, live streams and
     * the legacy collector.
     */
    private final PlayerTurns turns;

    /**
     * Shared with the prefilter so both parse client version names the same way.
     */
    private final VersionNames versions = new VersionNames();

    private final ServerSamples samples;

    private final CompensationBook compensation;

    private final MovementPrefilter prefilter;

    private final InputTaps taps;

    private final LiveStreams live;

    private final LegacyCollector legacy;

    private final TickCycle tickCycle;

    /**
     * Uses a fresh PlayerTurns and no input taps, so tapOrNull always yields null and input
     * reaches only Ultra streams and the legacy collector.
     */
    public DataPipeline(PipelinePorts ports)
    {
        this(ports, new PlayerTurns(), InputTapSource.NONE);
    }

    public DataPipeline(PipelinePorts ports, InputTapSource tapSource)
    {
        this(ports, new PlayerTurns(), tapSource);
    }

    public DataPipeline(PipelinePorts ports, PlayerTurns turns)
    {
        this(ports, turns, InputTapSource.NONE);
    }

    /**
     * Order matters: samples and compensation must exist before the lens is built from them, and
     * taps, live and legacy before TickCycle receives them.
     */
    public DataPipeline(PipelinePorts ports, PlayerTurns turns, InputTapSource tapSource)
    {
        this.ports = ports;
        this.turns = turns;
        this.samples = new ServerSamples(turns.epoch());
        this.compensation = new CompensationBook(ports.pings(), ports.monotonic(), turns.epoch());
        ClientSightRewind lens = new ClientSightRewind(compensation, samples);
        OcclusionProbe probe = new OcclusionProbe(ports.rays());
        this.prefilter = new MovementPrefilter(ports.connections(), versions);
        // The tap source is opened once, here, with the same samples, lens and probe the Ultra
        // streams get.
        this.taps = tapSource.open(new TapParts(samples, lens, probe, ports, turns));
        this.live = new LiveStreams(ports.switches(), ports.standing(), ports.monotonic(), samples, lens, probe,
                ports.ultraWindows(), turns.epoch());
        this.legacy = new LegacyCollector(ports.switches(), ports.backend(), ports.standing(), ports.legacyWindows(),
                turns.epoch());
        this.tickCycle = new TickCycle(ports.states(), ports.switches(), samples, taps, live, legacy,
                compensation, turns);
    }

    public PlayerTurns turns()
    {
        return turns;
    }

    /**
     * Starts compensation tracking for players already online, each under that player's turn lock;
     * the finally block releases the lock even if viewSeed or track throws.
     */
    @Override
    public void enabled()
    {
        for (UUID player : ports.states().connectedPlayers())
        {
            PlayerTurn turn = turns.of(player);
            turn.lock();
            try
            {
                compensation.track(player, ports.connections().viewSeed(player));
            } finally
            {
                turn.unlock();
            }
        }
    }

    /**
     * Taps close first so anyActive reflects the closed state; samples and histories are wiped
     * only if no tap stays active afterwards.
     */
    @Override
    public void disabled()
    {
        taps.closeAll();
        if (!taps.anyActive()) samples.clearSamplesAndHistories();
        legacy.forgetAll();
    }

    @Override
    public void gameTick(long tick)
    {
        tickCycle.run();
    }

    @Override
    public void playerTick(UUID player, long tick)
    {
        tickCycle.runFor(player);
    }

    @Override
    public void movement(MovementPacket packet)
    {
        // Non-finite packets and prefilter echoes are dropped before compensation counts a client
        // tick; accepted packets count a tick even when nothing else listens.
        if (!packet.finite() || !prefilter.accepts(packet)) return;
        UUID player = packet.player();
        compensation.clientTick(player);
        if (movementNeeded(player))
        {
            InputTap tap = taps.tapOrNull(player);
            if (tap != null) tap.movement(packet);
            RowProducer rows = live.rowsFor(player);
            if (rows != null) rows.movement(packet);
        }
        // Rotation reaches the legacy collector whether or not Ultra or a tap wants movement.
        if (packet.carriesRotation()) legacy.rotation(player, packet.yaw(), packet.pitch());
    }

    @Override
    public void clientTickEnd(TickEndPacket packet)
    {
        Optional<ClientVersion> version = versions.parse(packet.clientVersion());
        // Only clients parsed as version 1.21.2 or later count tick ends; a name that fails to
        // parse drops the packet.
        if (version.isEmpty() || !version.get().atLeast(1, 21, 2)) return;
        UUID player = packet.player();
        if (!movementNeeded(player)) return;
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.noMoveTick(packet.nanos());
        RowProducer rows = live.rowsFor(player);
        if (rows != null) rows.noMoveTick(packet.nanos());
    }

    @Override
    public void teleportConfirmed(UUID player)
    {
        if (!movementNeeded(player)) return;
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.teleportConfirmed();
        RowProducer rows = live.rowsFor(player);
        if (rows != null) rows.teleportConfirmed();
    }

    @Override
    public void swing(SwingPacket packet)
    {
        UUID player = packet.player();
        if (!packet.mainHand() || !movementNeeded(player)) return;
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.swing(packet.nanos());
        RowProducer rows = live.rowsFor(player);
        if (rows != null) rows.swing(packet.nanos());
    }

    @Override
    public void slotChanged(UUID player)
    {
        if (!movementNeeded(player)) return;
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.slotChanged();
        RowProducer rows = live.rowsFor(player);
        if (rows != null) rows.slotChanged();
    }

    //Input is forwarded only while Ultra is on for the player or a tap is listening to them.
    private boolean movementNeeded(UUID player)
    {
        return ports.switches().ultraEnabledFor(player) || taps.tapOrNull(player) != null;
    }

    /**
     * Unlike the other inputs, attacks skip the movementNeeded gate and reach a tap or row
     * producer whenever one exists.
     */
    @Override
    public void attack(AttackPacket packet)
    {
        UUID player = packet.player();
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.attack(packet);
        RowProducer rows = live.rowsFor(player);
        if (rows != null) rows.attack(packet);
        // The target is a player when its entity number resolves to one; only then does the legacy
        // collector record the attack.
        boolean playerTarget = ports.connections().playerByEntity(packet.entityNumber()) != null;
        DebugTally.count(playerTarget ? "attack.on-player" : "attack.on-non-player");
        DebugTally.trace(player, () ->
                (playerTarget ? "hit a player" : "hit a non-player entity")
                        + (rows == null ? ", no Ultra stream" : ", Ultra stream open"));
        if (playerTarget) legacy.attackedPlayer(player);
    }

    @Override
    public boolean pong(UUID player, int transactionId)
    {
        return compensation.pong(player, transactionId);
    }

    @Override
    public void pingWritten(UUID viewer, int transactionId)
    {
        compensation.pingWritten(viewer, transactionId);
    }

    /**
     * Empty when the viewer is untracked or holds no body for that entity number.
     */
    public Optional<Vec3> acknowledgedPosition(UUID viewer, int entityNumber)
    {
        CompensatedViewer tracked = compensation.viewerOrNull(viewer);
        AcknowledgedBody body =
                tracked == null ? null : tracked.entityOrNull(entityNumber);
        return body == null ? Optional.empty() : Optional.of(body.acknowledgedPosition());
    }

    /**
     * Copies each entity's acknowledged position into a new map keyed by entity number; an
     * untracked viewer gives empty, a tracked viewer with no entities an empty map.
     */
    public Optional<Map<Integer, Vec3>> acknowledgedPositions(UUID viewer)
    {
        CompensatedViewer tracked = compensation.viewerOrNull(viewer);
        if (tracked == null) return Optional.empty();
        Map<Integer, Vec3> out = new HashMap<>();
        tracked.forEachEntity((entityNumber, body) -> out.put(entityNumber, body.acknowledgedPosition()));
        return Optional.of(out);
    }

    /**
     * Viewer events for untracked viewers are ignored, so entity state exists only for viewers
     * started by enabled or joined.
     */
    @Override
    public void entitySpawned(UUID viewer, int entityNumber, Vec3 position)
    {
        CompensatedViewer tracked = compensation.viewerOrNull(viewer);
        if (tracked != null) tracked.spawn(entityNumber, position);
    }

    @Override
    public void entityMoved(UUID viewer, EntityMove move)
    {
        CompensatedViewer tracked = compensation.viewerOrNull(viewer);
        if (tracked != null) tracked.move(move);
    }

    @Override
    public void entitiesDestroyed(UUID viewer, int[] entityNumbers)
    {
        CompensatedViewer tracked = compensation.viewerOrNull(viewer);
        if (tracked == null) return;
        for (int entityNumber : entityNumbers) tracked.destroy(entityNumber);
    }

    @Override
    public void viewReset(UUID viewer)
    {
        CompensatedViewer tracked = compensation.viewerOrNull(viewer);
        if (tracked != null) tracked.reset();
    }

    /**
     * Leftover turn state is cleared before tracking starts with the connection's view seed.
     */
    @Override
    public void joined(UUID player)
    {
        turns.of(player).clear();
        compensation.track(player, ports.connections().viewSeed(player));
    }

    /**
     * The tap receives a discontinuity before the taps drop the player, then every per-player
     * store forgets them.
     */
    @Override
    public void quit(UUID player)
    {
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.discontinuity();
        taps.playerLeft(player);
        samples.forget(player);
        live.forget(player);
        prefilter.forget(player);
        compensation.forget(player);
        legacy.forget(player);
    }

    @Override
    public void died(UUID player)
    {
        lifeBreak(player);
    }

    @Override
    public void respawned(UUID player)
    {
        lifeBreak(player);
    }

    @Override
    public void worldSwitched(UUID player)
    {
        lifeBreak(player);
    }

    /**
     * Death, respawn and world switch all clear the turn, remove the current sample and signal a
     * discontinuity to tap and existing rows; legacy state is left alone.
     */
    private void lifeBreak(UUID player)
    {
        PlayerTurn turn = turns.of(player);
        turn.clear();
        samples.removeSample(player);
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.discontinuity();
        RowProducer rows = live.existingRows(player);
        if (rows != null) rows.discontinuity();
    }

    /**
     * Differs from lifeBreak: rows get serverTeleported, the tap only a sampleDiscontinuity, and
     * the legacy collector is told too.
     */
    @Override
    public void teleported(UUID player)
    {
        PlayerTurn turn = turns.of(player);
        turn.clear();
        samples.removeSample(player);
        RowProducer rows = live.existingRows(player);
        if (rows != null) rows.serverTeleported();
        InputTap tap = taps.tapOrNull(player);
        if (tap != null) tap.sampleDiscontinuity();
        legacy.teleported(player);
    }

    public boolean inLegacyCombat(UUID player)
    {
        return legacy.inFight(player);
    }

}
