/*
 * Builds the paginated suspects menu and maps clicks on it to menu reactions. The constructor
 * filters and sorts the rows once, and pages only choose which slice of that fixed list fills the
 * list slots. The page field is the shared state. render clamps it and records the frame, while
 * the page buttons change it through turn(), which renders again. Clicks on heads look up the row
 * from the current page and slot position. Whether the player is still online is checked at click
 * time.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.text.TemplateValues;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The suspects browser: every watched player as a head, paginated over the blueprint's list
 * slots. A click is gated by the presence probe, and either opens the player's checks or
 * teleports to the player. Pages keep the order the board was built in; only the per-page slice
 * changes between renders. With a crystal module the board orders by the crystal rank; without
 * one by the average score.
 */
public final class SuspectBoard implements OpenMenu {

    /**
     * Head lore used when the blueprint has no head lore lines of its own.
     */
    static final List<String>  FALLBACK_LORE     = List.of(
            "&7Mean score {AVG_PROB}",
            "&7Newest {HISTORY_SIZE} scores",
            "{HISTORY}",
            "&eLeft click &7- go to the player",
            "&eRight click &7- every check");
    static final String        LOADING_MATERIAL  = "SUNFLOWER";
    /** The slot the crystal-module item sits at. */
    static final int           CRYSTAL_SLOT      = 45;

    private final MenuBlueprint blueprint;
    private final FramePainter  painter;
    private final String        viewerName;
    private final List<SuspectRow> suspects;
    private final SuspectPresence  presence;
    private final boolean          kicksShown;
    private final CrystalSheetTexts            crystalTexts;
    private final Optional<CrystalModule>      crystalModule;
    /**
     * Zero-based; render pulls it back into range before drawing.
     */
    private int                 page;
    private MenuFrame           frame;

    /** Builds the board without a crystal module. */
    public SuspectBoard(MenuBlueprint blueprint, FramePainter painter, String viewerName, List<SuspectRow> onlineOrder,
            SuspectPresence presence, boolean kicksShown) {
        // Passing null texts also forces the module to be empty in the main constructor.
        this(blueprint, painter, viewerName, onlineOrder, presence, kicksShown, null,
                Optional.empty());
    }

    /**
     * Builds the board; with crystal texts and a module present the rows are ranked by their
     * crystal rank instead of the average.
     */
    public SuspectBoard(MenuBlueprint blueprint, FramePainter painter, String viewerName,
            List<SuspectRow> onlineOrder, SuspectPresence presence, boolean kicksShown,
            CrystalSheetTexts crystalTexts, Optional<CrystalModule> crystalModule) {
        this.crystalTexts = crystalTexts;
        // The module is dropped without texts, so render and entry never reach CrystalFaces with
        // null texts.
        this.crystalModule = crystalTexts == null ? Optional.empty() : crystalModule;
        this.presence = presence;
        this.kicksShown = kicksShown;
        this.blueprint = blueprint;
        this.painter = painter;
        this.viewerName = viewerName;
        boolean crystalOn = this.crystalModule.isPresent();
        // With a crystal module a row stays if it has scores or a reading; without one it needs
        // scores. Sorting is descending by rank or average, so averages 0.3, 0.9 and 0.5 list as
        // 0.9, 0.5 and 0.3. The sorted stream is stable, so ties keep the incoming order.
        this.suspects = onlineOrder.stream()
                .filter(row -> crystalOn ? row.watched() : !row.lastScores().isEmpty())
                .sorted(Comparator.comparingDouble(
                        (SuspectRow row) -> crystalOn ? row.rank() : row.average()).reversed()).toList();
    }

    /** What the menu shows until its first board lands. */
    public static MenuFrame loading(MenuBlueprint blueprint, FramePainter painter, String loadingName) {
        // The placeholder frame has only the loading item: no buttons and no fill.
        Map<Integer, ItemFace> items = new HashMap<>();
        items.put(blueprint.middleListSlot(),
                painter.item(LOADING_MATERIAL, loadingName, List.of(), TemplateValues.none()));
        return new MenuFrame(painter.title(blueprint.title(), TemplateValues.none()), blueprint.size(), items);
    }

    public int pages() {
        // Ceiling division: 45 suspects at 28 per sheet gives (45 + 27) / 28 = 2 pages, and an
        // empty board gives 0.
        return (suspects.size() + blueprint.slotsPerSheet() - 1) / blueprint.slotsPerSheet();
    }

    public int page() {
        return page;
    }

    @Override
    public MenuFrame render() {
        // Clamps to the last page, or to 0 when there are no pages: page 3 of 2 pages becomes 1.
        page = Math.max(0, Math.min(page, Math.max(0, pages() - 1)));
        Map<Integer, ItemFace> items = new HashMap<>();
        List<Integer> slots = blueprint.listSlots();
        int first = page * blueprint.slotsPerSheet();
        // Stops at whichever runs out first, the slots or the suspects, so the last page may be
        // partly filled.
        for (int position = 0; position < slots.size() && first + position < suspects.size(); position++)
            items.put(slots.get(position), entry(suspects.get(first + position)));
        for (MenuButton button : blueprint.buttons())
            buttonValues(button).ifPresent(values -> painter.button(items, button, values));
        if (crystalModule.isPresent() && CrystalFaces.free(blueprint, CRYSTAL_SLOT))
            items.put(CRYSTAL_SLOT, CrystalFaces.module(painter, crystalTexts, crystalModule.get()));
        painter.fill(items, blueprint);
        frame = new MenuFrame(painter.title(blueprint.title(), TemplateValues.none()), blueprint.size(), items);
        return frame;
    }

    @Override
    public MenuReaction click(int slot, ClickKind click) {
        if (frame == null || frame.at(slot).isEmpty())
            return new MenuReaction.Nothing();
        Optional<MenuButton> button = blueprint.firstButtonAt(slot);
        if (button.isPresent())
            return pressed(button.get());
        // The slot's position in the list maps back to a row: page 1, 28 per sheet and position 4
        // gives row 32. A slot outside the list gives -1 and is rejected.
        int position = blueprint.listSlots().indexOf(slot);
        int index = page * blueprint.slotsPerSheet() + position;
        if (position < 0 || index >= suspects.size())
            return new MenuReaction.Nothing();
        SuspectRow row = suspects.get(index);
        // The row may be stale, so presence is checked at click time and an offline player only
        // gets a notice.
        if (!presence.online(row.player()))
            return new MenuReaction.Tell(presence.offlineNotice());
        return click.opensChecks()
                ? new MenuReaction.OpenChecks(row.player())
                : new MenuReaction.CloseAndTeleport(row.player());
    }

    private MenuReaction pressed(MenuButton button) {
        return switch (button.action()) {
            // At the edges the target equals the current page, and turn returns Nothing without
            // redrawing.
            case PREV_PAGE -> turn(page > 0 ? page - 1 : page);
            case NEXT_PAGE -> turn(hasNextPage() ? page + 1 : page);
            case CLOSE     -> new MenuReaction.Close();
            case COMMAND   -> new MenuReaction.CloseAndRun(ButtonCommand.prepare(button.command(), viewerName));
            // Matches buttonValues, which does not paint the kicks button when kicks are hidden.
            case KICKS     -> kicksShown ? new MenuReaction.OpenKicks(0) : new MenuReaction.Nothing();
            default        -> new MenuReaction.Nothing();
        };
    }

    /**
     * Sets the page before rendering, so the Redraw carries the new slice.
     */
    private MenuReaction turn(int target) {
        if (target == page)
            return new MenuReaction.Nothing();
        page = target;
        return new MenuReaction.Redraw(render());
    }

    private boolean hasNextPage() {
        // True while rows remain past this page: page 0 at 28 per sheet with 30 suspects gives 28
        // < 30.
        return (page + 1) * blueprint.slotsPerSheet() < suspects.size();
    }

    private Optional<TemplateValues> buttonValues(MenuButton button) {
        return switch (button.action()) {
            // {PAGE} is the one-based number of the target page: on zero-based page 2 the previous
            // button reads 2 and the next button reads 4.
            case PREV_PAGE -> page > 0
                    ? Optional.of(TemplateValues.of("{PAGE}", page)) : Optional.empty();
            case NEXT_PAGE -> hasNextPage()
                    ? Optional.of(TemplateValues.of("{PAGE}", page + 2)) : Optional.empty();
            case KICKS     -> kicksShown
                    ? Optional.of(TemplateValues.of("{PLAYER}", viewerName)) : Optional.empty();
            // {TOTAL} is at least 1, so an empty board reads page 1 of 1.
            default        -> Optional.of(TemplateValues.of("{CURRENT}", page + 1)
                    .and("{TOTAL}", Math.max(1, pages())).and("{PAGE}", page + 1)
                    .and("{COUNT}", suspects.size()).and("{PLAYER}", viewerName));
        };
    }

    private ItemFace entry(SuspectRow row) {
        // At most the ten newest scores feed {HISTORY_SIZE} and the space-separated {HISTORY}.
        List<Double> history = row.lastTen();
        TemplateValues values = TemplateValues.of("{PLAYER}", row.name())
                .and("{AVG_PROB}", ValueShade.twoDecimals(row.average()))
                .and("{DETECTIONS}", "&7N/A")
                .and("{HISTORY_SIZE}", history.size())
                .and("{HISTORY}", history.stream().map(ValueShade::twoDecimals)
                        .collect(Collectors.joining(" ")));
        List<String> lore = blueprint.headLoreLines().isEmpty() ? FALLBACK_LORE : blueprint.headLoreLines();
        // With a module present, CrystalFaces adds the row's crystal lines to the lore, whether or
        // not the row has a reading.
        if (crystalModule.isPresent()) {
            lore = CrystalFaces.withHeadLines(lore, crystalTexts, row.crystal());
        }
        return painter.item("PLAYER_HEAD", blueprint.headTitle(), lore, values);
    }
}
