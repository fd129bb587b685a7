/*
 * Watches each tracked player's play packets in both directions and feeds them into that player's
 * crystal session recorder. Inbound client packets become Action values through ActionDecoder. An
 * entity interaction also carries where the viewer sees its target. Outbound server packets become
 * Outbound values through StimulusDecoder, and the recorder turns them into stimuli whose write
 * time is stamped by a task that runs after the send. Respawn and join packets reset the recorder
 * instead of being decoded, and any runtime failure is swallowed after at most one log line so
 * packet flow goes on.
 */
package italy.mlsac.net.crystal.events;

import italy.mlsac.net.crystal.live.CrystalSightings;
import italy.mlsac.net.crystal.session.CrystalSession;
import italy.mlsac.net.crystal.session.CrystalSessions;
import italy.mlsac.net.detection.ViewedBodies;
import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerAbstract;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerPriority;
import italy.mlsac.net.libs.packetevents.api.event.PacketReceiveEvent;
import italy.mlsac.net.libs.packetevents.api.event.PacketSendEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAnimation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAttack;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientClickWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientCloseWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientEntityAction;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPickItem;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPickItemFromBlock;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPickItemFromEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerBlockPlacement;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerDigging;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerInput;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientUseItem;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerAcknowledgeBlockChanges;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerAcknowledgePlayerDigging;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerBlockBreakAnimation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerBlockChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerCloseWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDamageEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityStatus;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityVelocity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerExplosion;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerMultiBlockChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerOpenWindow;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetCursorItem;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetPlayerInventory;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetSlot;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnPlayer;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerUpdateHealth;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerWindowItems;

import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

public final class EventPacketListener extends PacketListenerAbstract {

    /**
     * Supplies the per-player CrystalSession by UUID, answers noSessions() so both handlers can
     * stop before building any wrapper, and receives block-change callbacks for outbound block
     * updates.
     */
    private final CrystalSessions sessions;
    /**
     * Crystal positions as each viewer knows them, keyed by viewer UUID and entity ID; seen() asks
     * it before the body tracker.
     */
    private final CrystalSightings crystals;
    /**
     * Player-body positions acknowledged by each viewer, used by seen() only when no crystal
     * matches the entity ID.
     */
    private final ViewedBodies bodies;
    private final Logger logger;
    /**
     * Set by the first failure so later failures from either direction or from afterWrite are not
     * logged; volatile so a set made on one thread is visible to handlers on others.
     */
    private volatile boolean warned;

    public EventPacketListener(CrystalSessions sessions, CrystalSightings crystals,
                               ViewedBodies bodies, Logger logger) {
        // Runs at monitor priority; outbound handling skips cancelled packets, while inbound
        // handling passes the cancelled flag on to the recorder instead of skipping.
        super(PacketListenerPriority.MONITOR);
        this.sessions = sessions;
        this.crystals = crystals;
        this.bodies = bodies;
        this.logger = logger;
    }

    /**
     * Returns null when the user, its UUID or its session is missing; both handlers treat null as
     * an untracked player and drop the packet.
     */
    private CrystalSession session(User user) {
        if (user == null) {
            return null;
        }
        UUID id = user.getUUID();
        return id == null ? null : sessions.getSession(id);
    }

    /**
     * A timestamp of zero or less is treated as unset and replaced by the current
     * System.nanoTime(), e.g. getTimestamp() returning 0 yields the value of nanoTime at this
     * call.
     */
    static long nanos(PacketEvent event) {
        long t = event.getTimestamp();
        return t > 0L ? t : System.nanoTime();
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        // Cheap check first, so with no sessions open no user lookup or packet decoding happens at
        // all.
        if (sessions.noSessions()) {
            return;
        }
        CrystalSession session = session(event.getUser());
        if (session == null) {
            return;
        }
        try {
            // Packet types not listed in decode give null and end handling here, so they never
            // reach the recorder.
            Action action = decode(event, event.getPacketType());
            if (action == null) {
                return;
            }
            // Only INTERACT actions with an entity ID get a Seen; every other action is passed
            // with null. event.getUser() cannot be null here because session() returned non-null
            // only for a non-null user.
            EventRecorder.Seen seen = action.entityId != null
                && action.kind == Action.Kind.INTERACT
                ? seen(event.getUser().getUUID(), action.entityId) : null;
            // Cancelled inbound packets are still recorded, with their cancelled flag; onAction's
            // boolean result alone decides whether the session is told of a combat action.
            if (session.events().onAction(action, nanos(event), event.isCancelled(), seen)) {
                session.onCombatAction();
            }
        } catch (RuntimeException e) {
            warnOnce(e);
        }
    }

    /**
     * Matches the type by identity against each listed client packet type in turn and builds the
     * matching wrapper only for that type. The decoders for placement, interaction, item use,
     * digging and window clicks also get a Gate built from server and client versions. Any other
     * type returns null.
     */
    private static Action decode(final PacketReceiveEvent event, final PacketTypeCommon type) {
        if (type == PacketType.Play.Client.PLAYER_BLOCK_PLACEMENT) {
            return ActionDecoder.place(new WrapperPlayClientPlayerBlockPlacement(event), gate(event));
        }
        if (type == PacketType.Play.Client.ANIMATION) {
            return ActionDecoder.swing(new WrapperPlayClientAnimation(event));
        }
        if (type == PacketType.Play.Client.INTERACT_ENTITY) {
            return ActionDecoder.interact(new WrapperPlayClientInteractEntity(event), gate(event));
        }
        if (type == PacketType.Play.Client.ATTACK) {
            return ActionDecoder.attack(new WrapperPlayClientAttack(event));
        }
        if (type == PacketType.Play.Client.HELD_ITEM_CHANGE) {
            return ActionDecoder.heldSlot(new WrapperPlayClientHeldItemChange(event));
        }
        if (type == PacketType.Play.Client.USE_ITEM) {
            return ActionDecoder.useItem(new WrapperPlayClientUseItem(event), gate(event));
        }
        if (type == PacketType.Play.Client.PLAYER_DIGGING) {
            return ActionDecoder.dig(new WrapperPlayClientPlayerDigging(event), gate(event));
        }
        if (type == PacketType.Play.Client.PLAYER_INPUT) {
            return ActionDecoder.input(new WrapperPlayClientPlayerInput(event));
        }
        if (type == PacketType.Play.Client.ENTITY_ACTION) {
            return ActionDecoder.entityAction(new WrapperPlayClientEntityAction(event));
        }
        if (type == PacketType.Play.Client.CLICK_WINDOW) {
            return ActionDecoder.windowClick(new WrapperPlayClientClickWindow(event), gate(event));
        }
        if (type == PacketType.Play.Client.CLOSE_WINDOW) {
            return ActionDecoder.closeWindow(new WrapperPlayClientCloseWindow(event));
        }
        if (type == PacketType.Play.Client.PICK_ITEM) {
            return ActionDecoder.pickSlot(new WrapperPlayClientPickItem(event));
        }
        if (type == PacketType.Play.Client.PICK_ITEM_FROM_BLOCK) {
            return ActionDecoder.pickBlock(new WrapperPlayClientPickItemFromBlock(event));
        }
        if (type == PacketType.Play.Client.PICK_ITEM_FROM_ENTITY) {
            return ActionDecoder.pickEntity(new WrapperPlayClientPickItemFromEntity(event));
        }
        if (type == PacketType.Play.Client.TELEPORT_CONFIRM) {
            return ActionDecoder.teleportConfirm(new WrapperPlayClientTeleportConfirm(event));
        }
        return null;
    }

    /**
     * Passes a null client version to Gate.of when the event has no user. The send-side overload
     * below is the same code, needed because receive and send events are separate types.
     */
    private static Gate gate(final PacketReceiveEvent event) {
        return Gate.of(event.getServerVersion(),
            event.getUser() == null ? null : event.getUser().getClientVersion());
    }

    private static Gate gate(final PacketSendEvent event) {
        return Gate.of(event.getServerVersion(),
            event.getUser() == null ? null : event.getUser().getClientVersion());
    }

    /** Where the viewer sees the interacted entity: a crystal first, otherwise a player body. */
    private EventRecorder.Seen seen(UUID viewerId, int entityId) {
        // A crystal match wins even if a body with the same entity ID is also known. Kind 1 marks
        // a crystal, with a hit box built from 2.0 and 2.0 around its three coordinates.
        double[] crystal = crystals.crystal(viewerId, entityId);
        if (crystal != null) {
            return new EventRecorder.Seen(1, crystal[0], crystal[1], crystal[2],
                HitBox.hitbox(crystal[0], crystal[1], crystal[2], 2.0, 2.0));
        }
        // Kind 2 marks a player body, with a hit box built from 0.6 and 1.8; when neither tracker
        // knows the ID the result is null and the interaction is recorded without a position.
        double[] player = bodies.acknowledged(viewerId, entityId).orElse(null);
        if (player == null) {
            return null;
        }
        return new EventRecorder.Seen(2, player[0], player[1], player[2],
            HitBox.hitbox(player[0], player[1], player[2], 0.6, 1.8));
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        // A cancelled outbound packet is never written, so it is dropped before any session
        // lookup.
        if (event.isCancelled()) {
            return;
        }
        if (sessions.noSessions()) {
            return;
        }
        CrystalSession session = session(event.getUser());
        if (session == null) {
            return;
        }
        try {
            EventRecorder recorder = session.events();
            final PacketTypeCommon type = event.getPacketType();
            // Respawn and join reset the recorder and then leave a system marker naming which
            // packet it was; the early return keeps these packets out of decode. When the event
            // has no timestamp, the two nanos calls can give slightly different times.
            if (type == PacketType.Play.Server.RESPAWN || type == PacketType.Play.Server.JOIN_GAME) {
                recorder.onRespawnOrJoin(nanos(event));
                recorder.marker("system", type == PacketType.Play.Server.RESPAWN ? "respawn_packet" : "join_packet",
                    "", nanos(event));
                return;
            }
            // Block updates are also forwarded to the sessions for this viewer.
            StimulusDecoder.Feed feed = null;
            // The feed stays null for every other type. For block and multi-block changes it
            // forwards each change's coordinates, key, solid flag and charges to the sessions
            // under the viewer's UUID, captured as a final local for the lambda.
            if (type == PacketType.Play.Server.BLOCK_CHANGE || type == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
                final UUID viewer = event.getUser().getUUID();
                feed = c -> sessions.onBlockChange(viewer, c.x(), c.y(), c.z(), c.key(),
                    c.solid(), c.charges());
            }
            // Null means the type is not one decode handles, so nothing is recorded.
            Outbound outbound = decode(event, type, recorder, feed);
            if (outbound == null) {
                return;
            }
            // With no stimuli no after-send task is queued, so written() is only ever called with
            // a non-empty list.
            final List<Stimulus> stimuli = recorder.onOutbound(outbound, nanos(event));
            if (stimuli.isEmpty()) {
                return;
            }
            // Record the write time once the packet has been sent.
            event.getTasksAfterSend().add(() -> afterWrite(recorder, stimuli));
        } catch (RuntimeException e) {
            warnOnce(e);
        }
    }

    /**
     * Runs after the write, so it stamps System.nanoTime() rather than the event timestamp. It has
     * its own catch because it runs after onPacketSend has returned, outside that method's try
     * block.
     */
    void afterWrite(EventRecorder recorder, List<Stimulus> stimuli) {
        try {
            recorder.written(stimuli, System.nanoTime());
        } catch (RuntimeException e) {
            warnOnce(e);
        }
    }

    /**
     * Same identity dispatch as the inbound decode. recorder::near is handed to block change,
     * multi-block change and block-break animation decoding, and the block-change feed only to the
     * first two. Explosion, multi-block change, set-slot, window-items and open-window decoding
     * also get a version Gate. Unlisted types return null.
     */
    private static Outbound decode(final PacketSendEvent event, final PacketTypeCommon type,
                                   EventRecorder recorder, StimulusDecoder.Feed feed) {
        if (type == PacketType.Play.Server.BLOCK_CHANGE) {
            return StimulusDecoder.block(new WrapperPlayServerBlockChange(event), recorder::near, feed);
        }
        if (type == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
            return StimulusDecoder.multiBlock(new WrapperPlayServerMultiBlockChange(event),
                recorder::near, gate(event), feed);
        }
        if (type == PacketType.Play.Server.SPAWN_ENTITY) {
            return StimulusDecoder.spawn(new WrapperPlayServerSpawnEntity(event));
        }
        if (type == PacketType.Play.Server.SPAWN_PLAYER) {
            return StimulusDecoder.spawnPlayer(new WrapperPlayServerSpawnPlayer(event));
        }
        if (type == PacketType.Play.Server.DESTROY_ENTITIES) {
            return StimulusDecoder.destroy(new WrapperPlayServerDestroyEntities(event));
        }
        if (type == PacketType.Play.Server.ENTITY_VELOCITY) {
            return StimulusDecoder.velocity(new WrapperPlayServerEntityVelocity(event));
        }
        if (type == PacketType.Play.Server.ENTITY_STATUS) {
            return StimulusDecoder.status(new WrapperPlayServerEntityStatus(event));
        }
        if (type == PacketType.Play.Server.UPDATE_HEALTH) {
            return StimulusDecoder.health(new WrapperPlayServerUpdateHealth(event));
        }
        if (type == PacketType.Play.Server.EXPLOSION) {
            return StimulusDecoder.explosion(new WrapperPlayServerExplosion(event), gate(event));
        }
        if (type == PacketType.Play.Server.DAMAGE_EVENT) {
            return StimulusDecoder.damage(new WrapperPlayServerDamageEvent(event));
        }
        if (type == PacketType.Play.Server.SET_SLOT) {
            return StimulusDecoder.setSlot(new WrapperPlayServerSetSlot(event), gate(event));
        }
        if (type == PacketType.Play.Server.SET_PLAYER_INVENTORY) {
            return StimulusDecoder.playerInventory(new WrapperPlayServerSetPlayerInventory(event));
        }
        if (type == PacketType.Play.Server.WINDOW_ITEMS) {
            return StimulusDecoder.windowItems(new WrapperPlayServerWindowItems(event), gate(event));
        }
        if (type == PacketType.Play.Server.SET_CURSOR_ITEM) {
            return StimulusDecoder.cursor(new WrapperPlayServerSetCursorItem(event));
        }
        if (type == PacketType.Play.Server.HELD_ITEM_CHANGE) {
            return StimulusDecoder.heldSlot(new WrapperPlayServerHeldItemChange(event));
        }
        if (type == PacketType.Play.Server.OPEN_WINDOW) {
            return StimulusDecoder.openWindow(new WrapperPlayServerOpenWindow(event), gate(event));
        }
        if (type == PacketType.Play.Server.CLOSE_WINDOW) {
            return StimulusDecoder.closeWindow(new WrapperPlayServerCloseWindow(event));
        }
        if (type == PacketType.Play.Server.ACKNOWLEDGE_BLOCK_CHANGES) {
            return StimulusDecoder.ack(new WrapperPlayServerAcknowledgeBlockChanges(event));
        }
        if (type == PacketType.Play.Server.ACKNOWLEDGE_PLAYER_DIGGING) {
            return StimulusDecoder.digAck(new WrapperPlayServerAcknowledgePlayerDigging(event));
        }
        if (type == PacketType.Play.Server.BLOCK_BREAK_ANIMATION) {
            return StimulusDecoder.breakProgress(new WrapperPlayServerBlockBreakAnimation(event),
                recorder::near);
        }
        return null;
    }

    /**
     * Logs the exception's toString() without a stack trace, and only for the first failure this
     * listener sees.
     */
    private void warnOnce(RuntimeException e) {
        if (!warned) {
            warned = true;
            logger.warning("[Flare] event packet handling failed, continuing: " + e);
        }
    }
}
