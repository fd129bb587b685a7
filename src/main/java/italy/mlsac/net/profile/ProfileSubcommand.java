/*
 * Answers `/mlsac profile` by resolving the typed name against online players and then choosing
 * between the profile menu and chat output. The chat path sends a header and, for an online
 * target, live module facts at once. It then asks the dossier desk for a profile record and sends
 * that reply later through the command lanes. Message text comes from the message book. Dossier
 * settings are read fresh on each call, so a config reload applies to the next invocation.
 */
package italy.mlsac.net.profile;

import italy.mlsac.net.backend.dossier.DossierKind;
import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;
import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.CommandLanes;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.config.staff.DossierSettings;
import italy.mlsac.net.dossier.DossierDesk;
import italy.mlsac.net.dossier.DossierReading;
import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.dossier.PlayerDossier;
import italy.mlsac.net.menu.CrystalFaces;
import italy.mlsac.net.menu.CrystalReadout;
import italy.mlsac.net.menu.DossierTrouble;
import italy.mlsac.net.menu.ProfileValues;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * {@code /mlsac profile <player>}. A player with the profile menu enabled gets the menu; the
 * console, and a player with the menu disabled, get the info as chat lines followed by the dossier
 * reply.
 */
public final class ProfileSubcommand implements Subcommand {

    /**
     * Viewer id handed to the dossier desk when the invoker has no UUID, which is the console
     * path.
     */
    static final UUID CONSOLE_VIEWER = new UUID(0L, 0L);
    static final String CRYSTAL_KEY = "profile-info-crystal";
    static final String CRYSTAL_NONE_KEY = "profile-info-crystal-none";
    /** The accepted shape of a target player name. */
    static final Pattern PLAYER_NAME = Pattern.compile("^[A-Za-z0-9_.*-]{1,32}$");

    /**
     * Resolves typed prefixes to online targets and supplies the tab-completion names.
     */
    private final PlayerLookup players;
    private final ProfileFacts facts;
    private final MessageBook messages;
    private final ProfileMenus menus;
    /**
     * A supplier rather than a value, so each execution sees the current settings.
     */
    private final Supplier<DossierSettings> settings;
    private final DossierDesk dossiers;
    private final DossierTimes times;
    private final CommandLanes lanes;
    private final CrystalReadout crystal;

    public ProfileSubcommand(
            PlayerLookup players, ProfileFacts facts, MessageBook messages, ProfileMenus menus,
            Supplier<DossierSettings> settings, DossierDesk dossiers, DossierTimes times,
            CommandLanes lanes) {
        // Overload without a crystal readout; it wires in CrystalReadout.OFF.
        this(players, facts, messages, menus, settings, dossiers, times, lanes, CrystalReadout.OFF);
    }

    public ProfileSubcommand(
            PlayerLookup players, ProfileFacts facts, MessageBook messages, ProfileMenus menus,
            Supplier<DossierSettings> settings, DossierDesk dossiers, DossierTimes times,
            CommandLanes lanes, CrystalReadout crystal) {
        this.players = players;
        this.facts = facts;
        this.messages = messages;
        this.menus = menus;
        this.settings = settings;
        this.dossiers = dossiers;
        this.times = times;
        this.lanes = lanes;
        this.crystal = crystal;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.PROFILE;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        if (args.isEmpty()) {
            invoker.send(messages.prefixed("usage-profile"));
            return;
        }

        // A prefix match replaces the typed text with the online name, so "Ste" may become
        // "Steve"; with no match the raw argument is kept and no local lines are shown.
        Optional<Target> online = players.byNamePrefix(args.get(0));
        String player = online.map(Target::name).orElse(args.get(0));
        // The check runs on the resolved name, so a matched online name must fit the pattern too.
        if (!PLAYER_NAME.matcher(player).matches()) {
            invoker.send(messages.prefixed("menu-invalid-player"));
            return;
        }
        DossierSettings now = settings.get();
        Optional<UUID> viewer = invoker.actorUuid();
        // The console has no UUID, so it always falls through to the chat lines even when the menu
        // is enabled.
        if (now.profile().enabled() && viewer.isPresent()) {
            menus.openProfile(viewer.get(), invoker.name(), player);
            return;
        }

        List<String> head = new ArrayList<>();
        head.add(messages.text("profile-header", TemplateValues.of("{PLAYER}", player)));
        online.ifPresent(target -> head.addAll(localLines(target)));
        // Header and local lines go out before the dossier request, so they appear ahead of the
        // asynchronous reply.
        head.forEach(invoker::send);
        DossierQuery query = DossierQuery.of(DossierKind.PROFILE)
                .with("player", player).with("scope", now.scope())
                .with("latest", now.profile().latest());
        // The reply lines are sent once the desk's future completes, not on this call.
        dossiers.ask(viewer.orElse(CONSOLE_VIEWER), query)
                .thenAccept(reply -> lanes.reply(invoker, dossierLines(reply, player)));
    }

    private List<String> localLines(Target target) {
        // An empty sensitivity becomes "N/A"; a present value is printed as its plain integer
        // text.
        String sens = facts.sensitivityPercent(target.id()).stream()
                .mapToObj(Integer::toString).findFirst().orElse("N/A");
        String client = facts.clientVersion(target.id()).orElse("Unknown");
        TemplateValues values = TemplateValues.of("{PLAYER}", target.name())
                .and("{SENS}", sens).and("{CLIENT}", client)
                .and("{DETECTIONS}", facts.highProbabilityCount(target.id()));
        List<String> lines = new ArrayList<>(
                messages.lines("profile-info", values));
        // When the configured "profile-info" template yields no lines, the fallback template is
        // used with the same values.
        if (lines.isEmpty()) {
            lines.addAll(messages.lines("profile-info-fallback", values));
        }
        // Crystal lines are added only when a crystal module exists: the target's state fills the
        // crystal template, or a single "none" line is shown when it has no state.
        if (crystal.module().isPresent()) {
            lines.addAll(crystal.state(target.id())
                    .map(state -> messages.lines("profile-info-crystal",
                            CrystalFaces.values(state)))
                    .orElseGet(() -> List.of(messages.text("profile-info-crystal-none"))));
        }
        return lines;
    }

    private List<String> dossierLines(DossierReply reply, String player) {
        if (reply instanceof DossierReply.Found found) {
            PlayerDossier dossier = DossierReading.profile(found.data());
            // A found record the reader marks as not known gets its own one-line message instead
            // of the full template.
            if (!dossier.known()) {
                return List.of(messages.text("profile-dossier-unknown", TemplateValues.of("{PLAYER}", player)));
            }
            return messages.lines("profile-dossier", ProfileValues.of(dossier, player, times));
        }
        // Any reply other than Found is mapped to a trouble key appended to the "profile-dossier-"
        // message key.
        return List.of(messages.text("profile-dossier-" + DossierTrouble.of(reply).key()));
    }

    @Override
    public List<String> complete(CommandActor invoker, List<String> args) {
        // Only the first argument completes, from online names filtered by the typed text; later
        // arguments get nothing.
        return args.size() == 1 ? Completions.matching(players.onlineNames(), args.get(0)) : List.of();
    }
}
