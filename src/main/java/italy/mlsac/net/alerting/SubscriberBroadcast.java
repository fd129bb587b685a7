package italy.mlsac.net.alerting;

import italy.mlsac.net.logbook.Logbook;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/// Pushes one rendered line to every member of a subscriber list.
///
/// The player-affecting parts run on the player's own thread through [DeliveryLane]. Resolving the player is part of the delivery, so a
/// player who has left simply receives nothing.
///
/// The sound type is resolved once per alert from the current output settings and played to each online staff or operator member.
public final class SubscriberBroadcast {

    private final StaffRoster staff;
    private final DeliveryLane lane;
    private final Supplier<AlertOutput> output;
    private final AlertSoundResolver sounds;
    private final AlertTexts texts;
    private final Logbook log;

    public SubscriberBroadcast(
            StaffRoster staff,
            DeliveryLane lane,
            Supplier<AlertOutput> output,
            AlertSoundResolver sounds,
            AlertTexts texts,
            Logbook log
    ) {
        this.staff = staff;
        this.lane = lane;
        this.output = output;
        this.sounds = sounds;
        this.texts = texts;
        this.log = log;
    }

    /// Sends one alert line to every live subscriber, with the configured sound, then mirrors it to the console if the operator asked.
    public void alert(SubscriberSet subscribers, String line) {
        // Settings are read once, so every member and the console check use the same snapshot even
        // if the settings change mid-loop.
        var current = output.get();
        // When sound is disabled this stays empty, so no member gets a sound. The resolver may
        // also yield empty.
        var sound = current.sound().enabled() ? sounds.resolve(current.sound().type()) : Optional.<String>empty();
        for (var subscriber : subscribers.members())
            lane.onPlayerThread(subscriber, () -> deliverAlert(subscriber, line, sound, current.sound()));
        // Mirrored once per alert, not per member, and even when the set is empty.
        consoleCopy(current, line, ConsoleCopy.WHEN_CONFIGURED);
    }

    public void consoleOnly(String line, ConsoleCopy copy) {
        consoleCopy(output.get(), line, copy);
    }

    /// Mirrors the stripped line to the server console per the given [ConsoleCopy] policy, on the main thread.
    private void consoleCopy(AlertOutput current, String line, ConsoleCopy copy) {
        if (!copy.wanted(current)) return;
        // Only the console copy is stripped; players receive the line unchanged.
        lane.onMainThread(() -> copy.write(log, texts.strip(line)));
    }

    /// Same delivery, but without sound and without a console copy.
    public void quietly(SubscriberSet subscribers, String line) {
        // No sound and no console copy, but the same online and staffOrOp checks as an alert.
        for (var subscriber : subscribers.members())
            lane.onPlayerThread(subscriber, () -> staff.find(subscriber)
                    .filter(StaffMember::online)
                    .filter(StaffMember::staffOrOp)
                    .ifPresent(staff -> staff.send(line)));
    }

    private void deliverAlert(UUID subscriber, String line, Optional<String> sound, AlertSound settings) {
        var member = staff.find(subscriber).filter(StaffMember::online).filter(StaffMember::staffOrOp);
        member.ifPresent(staff -> staff.send(line));
        // The sound, like the text above, needs an online member who is staffOrOp.
        sound.ifPresent(type -> member.ifPresent(staff -> staff.playSound(type, settings.volume(), settings.pitch())));
    }
}
