/*
 * Maps each inbound packet type to the decoders that turn it into a signal record. The constructor
 * builds the table once, and afterwards it is only read through entriesFor. A caller looks up a
 * type, runs each entry's decoder with the player and receive time it already holds, and routes
 * the result by the entry's produces class. HELD_ITEM_CHANGE, INTERACT_ENTITY, ATTACK and
 * WINDOW_CONFIRMATION each carry two entries: their specific signal first, then the generic player
 * action added last.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.event.PacketReceiveEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.protocol.world.Location;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAnimation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientAttack;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientHeldItemChange;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientInteractEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPong;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientWindowConfirmation;
import italy.mlsac.net.packet.AttackPacket;
import italy.mlsac.net.packet.ClientTickEndPacket;
import italy.mlsac.net.packet.HeldSlotPacket;
import italy.mlsac.net.packet.InboundPacket;
import italy.mlsac.net.packet.MovementPacket;
import italy.mlsac.net.packet.PlayerActionKind;
import italy.mlsac.net.packet.PlayerActionPacket;
import italy.mlsac.net.packet.PongPacket;
import italy.mlsac.net.packet.SwingPacket;
import italy.mlsac.net.packet.TeleportConfirmPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Which inbound packets the translation produces a signal from, and what it reads
 * off them. Each decoder is paired with the concrete signal it builds.
 */
final class InboundDecoders {

    /** Reads the packet and yields the signal it carries, if any. */
    @FunctionalInterface interface Decoder {
        /**
         * Returns empty when the packet carries nothing worth signalling. The receive time is
         * passed in rather than read here, so the caller decides whether all decoders of one
         * packet share it.
         */
        Optional<InboundPacket> decode(PacketReceiveEvent event, UUID player, long receivedAtNanos);
    }

    /** One decoder and the concrete signal it is allowed to produce. */
    record Entry(Class<? extends InboundPacket> produces, Decoder decoder) {}

    /**
     * Each list keeps the order in which entries were added, and that fixes the order decoders run
     * for a type.
     */
    private final Map<PacketTypeCommon, List<Entry>> entries = new HashMap<>();

    InboundDecoders() {
        // One movement decoder serves all four flying variants, since each wraps as the same
        // flying packet and reports which parts changed.
        Entry movement = new Entry(MovementPacket.class, (event, player, receivedNanos) -> {
            WrapperPlayClientPlayerFlying flying = new WrapperPlayClientPlayerFlying(event);
            Location location = flying.getLocation();
            boolean rotated = flying.hasRotationChanged();
            boolean moved = flying.hasPositionChanged();
            // Parts that did not change are sent as zero with their flag false, so a reader must
            // check rotated or moved first. For example, a rotation-only packet gives x, y and z
            // of 0.0 with moved false. The cancelled flag is captured as it stands when the
            // decoder runs.
            return Optional.of(new MovementPacket(
                player, receivedNanos,
                rotated ? location.getYaw() : 0f,
                rotated ? location.getPitch() : 0f,
                rotated,
                moved ? location.getX() : 0.0,
                moved ? location.getY() : 0.0,
                moved ? location.getZ() : 0.0,
                moved,
                flying.isOnGround(),
                event.isCancelled()
            ));
        });
        add(PacketType.Play.Client.PLAYER_FLYING, movement);
        add(PacketType.Play.Client.PLAYER_POSITION, movement);
        add(PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION, movement);
        add(PacketType.Play.Client.PLAYER_ROTATION, movement);

        add(PacketType.Play.Client.CLIENT_TICK_END, new Entry(ClientTickEndPacket.class,
            (event, player, receivedNanos) -> Optional.of(new ClientTickEndPacket(player, receivedNanos))));

        add(PacketType.Play.Client.TELEPORT_CONFIRM, new Entry(TeleportConfirmPacket.class,
            (event, player, receivedNanos) -> Optional.of(
                new TeleportConfirmPacket(player, new WrapperPlayClientTeleportConfirm(event).getTeleportId()))));

        // Only a main-hand swing gives true; any other reported hand gives false.
        add(PacketType.Play.Client.ANIMATION, new Entry(SwingPacket.class,
            (event, player, receivedNanos) -> Optional.of(new SwingPacket(player, receivedNanos,
                new WrapperPlayClientAnimation(event).getHand() == InteractionHand.MAIN_HAND))));

        add(PacketType.Play.Client.HELD_ITEM_CHANGE, new Entry(HeldSlotPacket.class,
            (event, player, receivedNanos) -> Optional.of(
                new HeldSlotPacket(player, new WrapperPlayClientHeldItemChange(event).getSlot()))));

        // PUNCH always yields a main-hand swing, because no hand is read from it.
        add(PacketType.Play.Client.PUNCH, new Entry(SwingPacket.class,
            (event, player, receivedNanos) -> Optional.of(new SwingPacket(player, receivedNanos, true))));

        // Both the interaction packet and the attack packet yield an AttackPacket, so attack
        // listeners receive either form.
        add(PacketType.Play.Client.INTERACT_ENTITY, new Entry(AttackPacket.class, InboundDecoders::attack));

        add(PacketType.Play.Client.ATTACK, new Entry(AttackPacket.class,
            (event, player, receivedNanos) -> Optional.of(new AttackPacket(player, receivedNanos,
                new WrapperPlayClientAttack(event).getEntityId(), event.isCancelled()))));

        add(PacketType.Play.Client.PONG, new Entry(PongPacket.class,
            (event, player, receivedNanos) -> Optional.of(
                new PongPacket(player, new WrapperPlayClientPong(event).getId()))));

        // A window confirmation's action id is treated as a pong id, so the packet reaches pong
        // listeners as well as the player-action entry added later.
        add(PacketType.Play.Client.WINDOW_CONFIRMATION, new Entry(PongPacket.class,
            (event, player, receivedNanos) -> Optional.of(
                new PongPacket(player, new WrapperPlayClientWindowConfirmation(event).getActionId()))));

        // Called last so that player-action entries come after the specific ones for types that
        // have both.
        addPlayerActions();
    }

    /** The decoders worth running on a packet of this type, or none. */
    List<Entry> entriesFor(PacketTypeCommon type) {
        // An unknown type yields an empty list, never null, so callers can test isEmpty and
        // iterate without a null check.
        return this.entries.getOrDefault(type, List.of());
    }

    private void addPlayerActions() {
        // Each listed type yields only its kind, with no fields read from the packet. The three
        // pick-item types share one kind, as do INTERACT_ENTITY and ATTACK.
        action(PacketType.Play.Client.CLICK_WINDOW, PlayerActionKind.WINDOW_CLICK);
        action(PacketType.Play.Client.CLOSE_WINDOW, PlayerActionKind.WINDOW_CLOSE);
        action(PacketType.Play.Client.WINDOW_CONFIRMATION, PlayerActionKind.WINDOW_CONFIRMATION);
        action(PacketType.Play.Client.CREATIVE_INVENTORY_ACTION, PlayerActionKind.CREATIVE_INVENTORY_ACTION);
        action(PacketType.Play.Client.PICK_ITEM, PlayerActionKind.PICK_ITEM);
        action(PacketType.Play.Client.PICK_ITEM_FROM_BLOCK, PlayerActionKind.PICK_ITEM);
        action(PacketType.Play.Client.PICK_ITEM_FROM_ENTITY, PlayerActionKind.PICK_ITEM);
        action(PacketType.Play.Client.HELD_ITEM_CHANGE, PlayerActionKind.HELD_ITEM_CHANGE);
        action(PacketType.Play.Client.PLAYER_DIGGING, PlayerActionKind.DIGGING);
        action(PacketType.Play.Client.PLAYER_BLOCK_PLACEMENT, PlayerActionKind.BLOCK_PLACEMENT);
        action(PacketType.Play.Client.USE_ITEM, PlayerActionKind.USE_ITEM);
        action(PacketType.Play.Client.INTERACT_ENTITY, PlayerActionKind.INTERACT_ENTITY);
        action(PacketType.Play.Client.ATTACK, PlayerActionKind.INTERACT_ENTITY);
        action(PacketType.Play.Client.ENTITY_ACTION, PlayerActionKind.ENTITY_ACTION);
        action(PacketType.Play.Client.PLAYER_ABILITIES, PlayerActionKind.ABILITIES);
        action(PacketType.Play.Client.CLIENT_STATUS, PlayerActionKind.CLIENT_STATUS);
    }

    /**
     * Each call builds a separate decoder that captures kind and always returns a present
     * PlayerActionPacket.
     */
    private void action(PacketTypeCommon type, PlayerActionKind kind) {
        add(type, new Entry(PlayerActionPacket.class,
            (event, player, receivedNanos) -> Optional.of(new PlayerActionPacket(player, kind))));
    }

    private static Optional<InboundPacket> attack(PacketReceiveEvent event, UUID player, long receivedAtNanos) {
        WrapperPlayClientInteractEntity interact = new WrapperPlayClientInteractEntity(event);
        // Any action other than ATTACK yields empty, so nothing reaches AttackPacket listeners for
        // it.
        if (interact.getAction() != WrapperPlayClientInteractEntity.InteractAction.ATTACK) return Optional.empty();
        return Optional.of(new AttackPacket(player, receivedAtNanos, interact.getEntityId(), event.isCancelled()));
    }

    private void add(PacketTypeCommon type, Entry entry) {
        // A capacity of two fits the most entries any type gets here. Adding to the same type
        // again appends rather than replaces, so duplicates are kept.
        this.entries.computeIfAbsent(type, k -> new ArrayList<>(2)).add(entry);
    }
}
