/*
 * Builds a dossier query for kicks, history or profile, shows a wait screen, and swaps in the
 * board or a notice once the backend replies. Each open method reads settings and layouts fresh
 * through the suppliers and sizes the page from the blueprint. It also hands load a function that
 * turns the reply's JSON into the board. load hides the current session, paints the loading frame
 * and takes a ticket from sessions before asking. finish runs on the viewer's thread and drops the
 * reply when sessions.finishLoading rejects that ticket. A reply that is not Found, or whose data
 * the board cannot read, ends on a notice whose back is the reaction the open method chose.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.backend.dossier.DossierKind;
import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;
import italy.mlsac.net.config.staff.DossierSettings;
import italy.mlsac.net.dossier.DossierDesk;
import italy.mlsac.net.dossier.DossierReading;
import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.TemplateValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/** Opens the dossier boards after the backend answers, and shows a notice when it
 *  does not. */
final class DossierPages {

  /** What a player name can look like before a query goes out for it: 1 to 32 letters,
   *  digits or {@code _.*-}. */
  static final Pattern PLAYER_NAME = Pattern.compile("^[A-Za-z0-9_.*-]{1,32}$");

  /** Most entries asked for per page. */
  static final int MAX_PAGE_SIZE = 45;
  /** The material of the wait screen's item. */
  static final String LOADING_MATERIAL = "SUNFLOWER";
  /** History kinds asked for, without and with suppressions. */
  static final String PUNISH_KIND = "punish";

  static final String PUNISH_AND_SUPPRESSION_KINDS = "punish,suppression";

  private final DossierDesk dossiers;
  private final BlueprintSource blueprints;
  private final Supplier<MenuLayouts> layouts;
  private final Supplier<DossierSettings> settings;
  private final FramePainter painter;
  private final MenuCanvas canvas;
  private final MenuSessions sessions;
  private final DossierTimes times;
  private final Logbook log;

  DossierPages(
      DossierDesk dossiers,
      BlueprintSource blueprints,
      Supplier<MenuLayouts> layouts,
      Supplier<DossierSettings> settings,
      FramePainter painter,
      MenuCanvas canvas,
      MenuSessions sessions,
      DossierTimes times,
      Logbook log) {
    this.dossiers = dossiers;
    this.blueprints = blueprints;
    this.layouts = layouts;
    this.settings = settings;
    this.painter = painter;
    this.canvas = canvas;
    this.sessions = sessions;
    this.times = times;
    this.log = log;
  }

  /**
   * Null fails before the pattern is tried; for example "Steve_1" passes, while "", a name with a
   * space and a 33-character name fail.
   */
  static boolean validName(String player) {
    return player != null && PLAYER_NAME.matcher(player).matches();
  }

  boolean kicksEnabled() {
    return settings.get().kicks().enabled();
  }

  /**
   * The page is clamped to at least 0, and the size is the blueprint's slots per sheet capped at
   * MAX_PAGE_SIZE: 28 slots ask for 28, 60 ask for 45. The bans setting goes out as 1 or 0, and a
   * notice here leads back to the suspects menu.
   */
  void openKicks(UUID viewer, String viewerName, int page) {
    DossierSettings now = settings.get();
    // The blueprint is built before the query because its slots per sheet set the size, and the
    // same blueprint is shared by the wait screen, the notice and the board.
    MenuBlueprint blueprint = blueprints.kicks(layouts.get().kicks());
    DossierQuery query =
        DossierQuery.of(DossierKind.KICKS)
            .with("page", Math.max(0, page))
            .with("size", Math.min(MAX_PAGE_SIZE, blueprint.slotsPerSheet()))
            .with("days", now.kicks().days())
            .with("bans", now.kicks().bans() ? 1 : 0)
            .with("scope", now.scope());
    load(
        viewer,
        blueprint,
        TemplateValues.of("{PLAYER}", viewerName),
        query,
        new MenuReaction.OpenSuspects(),
        data ->
            new KicksBoard(
                blueprint,
                painter,
                DossierReading.kicks(data),
                times,
                blueprints.emptyKicksName(),
                now.kicks().days(),
                now.kicks().suppressions(),
                viewerName));
  }

  /**
   * The request carries the player, page, suppression flag and way back; the flag picks "punish"
   * or "punish,suppression" as kinds, and the notice's back is the request's own back.
   */
  void openHistory(UUID viewer, MenuReaction.OpenHistory request) {
    DossierSettings now = settings.get();
    MenuBlueprint blueprint = blueprints.history();
    DossierQuery query =
        DossierQuery.of(DossierKind.HISTORY)
            .with("player", request.player())
            .with("page", Math.max(0, request.page()))
            .with("size", Math.min(MAX_PAGE_SIZE, blueprint.slotsPerSheet()))
            .with(
                "kinds",
                request.withSuppressions() ? PUNISH_AND_SUPPRESSION_KINDS : PUNISH_KIND)
            .with("scope", now.scope());
    HistoryTexts texts = blueprints.historyTexts();
    load(
        viewer,
        blueprint,
        TemplateValues.of("{PLAYER}", request.player()),
        query,
        request.back(),
        data ->
            new HistoryBoard(
                blueprint, painter, DossierReading.history(data), texts, times, request));
  }

  /**
   * No page or size is sent, and a notice here only offers closing, since the back reaction is
   * Close.
   */
  void openProfile(UUID viewer, String player) {
    DossierSettings now = settings.get();
    MenuBlueprint blueprint = blueprints.profile(layouts.get().profile());
    DossierQuery query =
        DossierQuery.of(DossierKind.PROFILE)
            .with("player", player)
            .with("scope", now.scope())
            .with("latest", now.profile().latest());
    ProfileTexts texts = blueprints.profileTexts();
    CrystalReadout crystal = canvas.crystal();
    // Crystal texts are only read from the skin while the module is on.
    Optional<CrystalSheetTexts> crystalTexts =
        crystal.module().map(module -> blueprints.crystalTexts());
    load(
        viewer,
        blueprint,
        TemplateValues.of("{PLAYER}", player),
        query,
        new MenuReaction.Close(),
        data ->
            new ProfileBoard(
                blueprint,
                painter,
                DossierReading.profile(data),
                texts,
                times,
                now.profile(),
                player,
                crystalTexts,
                // The texts only reach the board when the module is on, so its state does too.
                crystalTexts.isPresent() ? crystal.state(player) : Optional.empty()));
  }

  /** Shows the wait screen, sends the query, and once the reply arrives shows the board or
   *  a notice. {@code back} is the way out under that notice. */
  private void load(
      UUID viewer,
      MenuBlueprint blueprint,
      TemplateValues titleValues,
      DossierQuery query,
      MenuReaction back,
      Function<JsonObject, OpenMenu> board) {
    sessions.hide(viewer);
    canvas.open(viewer, loading(blueprint, titleValues));
    // The ticket is taken after the wait screen is open and travels to finish, which checks it
    // before showing anything.
    long ticket = sessions.awaitRender(viewer);

    // The reply callback hands finish to canvas.onViewerThread, so sessions and the canvas are
    // only touched there, not in the callback itself.
    dossiers
        .ask(viewer, query)
        .thenAccept(
            reply -> canvas.onViewerThread(viewer, () -> finish(viewer, ticket, blueprint, titleValues, reply, back, board)));
  }

  private void finish(
      UUID viewer,
      long ticket,
      MenuBlueprint blueprint,
      TemplateValues titleValues,
      DossierReply reply,
      MenuReaction back,
      Function<JsonObject, OpenMenu> board) {
    // When finishLoading answers false for this ticket, the reply is dropped and nothing is shown
    // or redrawn.
    if (!sessions.finishLoading(viewer, ticket)) return;
    // The notice is built first so it stands when the reply is not Found or the board throws; a
    // Found reply maps to UNAVAILABLE in DossierTrouble.of, so unreadable data ends on that
    // notice.
    OpenMenu menu = notice(blueprint, titleValues, DossierTrouble.of(reply), back);
    if (reply instanceof DossierReply.Found found) {
      // Only a RuntimeException from building the board is caught; it is logged and the notice
      // built above is shown.
      try {
        menu = board.apply(found.data());
      } catch (RuntimeException unreadable) {
        log.warn("[Menu] dossier answer could not be shown: " + unreadable);
      }
    }
    // The menu is registered before rendering, and render stores the frame its click method checks
    // later.
    sessions.show(viewer, menu);
    canvas.redraw(viewer, menu.render());
  }

  /** The notice screen for one trouble. */
  private OpenMenu notice(
      MenuBlueprint blueprint, TemplateValues titleValues, DossierTrouble trouble, MenuReaction back) {
    return new DossierNoticeMenu(blueprint, painter, titleValues, blueprints.dossierNotice(trouble), back);
  }

  /** The wait screen: the list's middle slot and nothing else. */
  private MenuFrame loading(MenuBlueprint blueprint, TemplateValues titleValues) {
    // Title values reach only the title; the loading item's name gets no values.
    Map<Integer, ItemFace> items = new HashMap<>();
    items.put(
        blueprint.middleListSlot(),
        painter.item(
            LOADING_MATERIAL, blueprints.loadingName(), List.of(), TemplateValues.none()));
    return new MenuFrame(
        painter.title(blueprint.title(), titleValues), blueprint.size(), items);
  }
}
