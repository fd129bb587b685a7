package italy.mlsac.net.punishment;

import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Penalty dispatch backed by the server: commands run one server tick later, the staff notice
 * goes to all staff, and an animation plays for an online player, falling back to a next-tick
 * command otherwise.
 */
public final class ServerPenaltyDispatch implements PenaltyDispatch {
    private final PenaltyServer server;
    private final AnimationStage animations;
    private final StaffNotices staff;
    private final MessageBook messages;
    private final Supplier<PenaltyRules> rules;
    private final Logbook log;

    public ServerPenaltyDispatch(PenaltyServer server, AnimationStage animations, StaffNotices staff,
                                 MessageBook messages, Supplier<PenaltyRules> rules, Logbook log) {
        this.server = server;
        this.animations = animations;
        this.staff = staff;
        this.messages = messages;
        this.rules = rules;
        this.log = log;
    }

    @Override
    public void console(String resolvedCommand) {
        server.dispatchConsoleNextTick(resolvedCommand);
    }

    @Override
    public void staffNotice(String resolvedText) {
        // The prefix is added before colouring and stripping, so staff and console see the same
        // text.
        String raw = messages.rawPrefix() + resolvedText;
        staff.toAllStaff(messages.colorize(raw));
        if (rules.get().alertsConsole()) {
            // The console gets the notice with its colour codes stripped.
            log.info(messages.strip(raw));
        }
    }

    @Override
    public void animated(UUID player, String resolvedCommand, Optional<String> animationId) {
        // Rules are read once, so one call works from a single configuration snapshot.
        PenaltyRules current = rules.get();
        // With display off or the player offline, the command runs plainly on the next tick and no
        // animation is looked up.
        if (!current.banShowOn() || !server.online(player)) {
            server.dispatchConsoleNextTick(resolvedCommand);
            return;
        }
        // An unknown per-punishment animation id falls back to the configured default.
        String wanted = animationId.filter(animations::knows).orElseGet(current::animationOrDefault);
        // The configured default may itself be unknown, so classic_ban is tried next.
        if (!animations.knows(wanted)) {
            log.warn("[Penalty] Animation '" + wanted + "' not found, using classic_ban");
            wanted = "classic_ban";
        }
        if (!animations.knows(wanted)) {
            // No animation is available at all: the command runs without one.
            log.warn("[Penalty] Animation classic_ban is missing, running the command without animation");
            server.dispatchConsoleNextTick(resolvedCommand);
            return;
        }
        // The command is handed to the animation here rather than dispatched directly.
        animations.play(player, wanted, resolvedCommand);
    }
}
