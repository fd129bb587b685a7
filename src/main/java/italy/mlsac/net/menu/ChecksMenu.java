/*
 * Renders a suspect's stored scores as a chest menu, newest first, then adds the blueprint
 * buttons, an optional Flare crystal item and filler. It also maps clicks back to menu reactions.
 * render keeps the frame it builds, and click reads that frame, so clicks do nothing until render
 * has run at least once. Each score item's pane and values come from ValueShade.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.text.TemplateValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A suspect's score list, newest first, where every item is a score. */
public final class ChecksMenu implements OpenMenu {

    /**
     * Lore used for score items when the blueprint has no head lore lines.
     */
    static final List<String> FALLBACK_LORE = List.of("&7Score {PERCENT}");
    static final String EMPTY_MATERIAL = "BARRIER";
    /** The Flare crystal button's slot; skipped when the blueprint already uses it. */
    static final int CRYSTAL_SLOT = 53;

    private final MenuBlueprint blueprint;
    private final FramePainter painter;
    private final SuspectRow suspect;
    private final String emptyName;
    /**
     * Empty when built through the four-argument constructor, which turns the crystal item off.
     */
    private final Optional<CrystalSheetTexts> crystal;
    /**
     * Set by render and read by click. It is null before the first render.
     */
    private MenuFrame frame;

    public ChecksMenu(MenuBlueprint blueprint, FramePainter painter, SuspectRow suspect, String emptyName) {
        this(blueprint, painter, suspect, emptyName, Optional.empty());
    }

    public ChecksMenu(MenuBlueprint blueprint, FramePainter painter, SuspectRow suspect, String emptyName,
            Optional<CrystalSheetTexts> crystal) {
        this.blueprint = blueprint;
        this.painter = painter;
        this.suspect = suspect;
        this.emptyName = emptyName;
        this.crystal = crystal;
    }

    @Override
    public MenuFrame render() {
        Map<Integer, ItemFace> items = new HashMap<>();
        // Reverses a copy, so the last stored score lands in the first list slot.
        var newestFirst = new ArrayList<>(suspect.lastScores());
        Collections.reverse(newestFirst);
        var slots = blueprint.listSlots();
        // Scores beyond the number of list slots are dropped. With 50 scores and 45 slots, only
        // the newest 45 are shown.
        var count = Math.min(newestFirst.size(), slots.size());
        // i starts at 1 so that {INDEX} is 1-based, while the slot and score lookups use i - 1.
        for (var i = 1; i <= count; i++) {
            items.put(slots.get(i - 1), entry(i, newestFirst.get(i - 1)));
        }
        var hasCrystalRow = crystal.isPresent() && suspect.crystal().isPresent();
        // The empty marker appears only when there are no scores and no crystal item would show.
        // It goes in the blueprint's middle list slot.
        if (newestFirst.isEmpty() && !hasCrystalRow) {
            items.put(blueprint.middleListSlot(), painter.item(EMPTY_MATERIAL, emptyName, List.of(), TemplateValues.none()));
        }
        // {COUNT} is the total number of stored scores, not the number shown. With 50 scores and
        // 45 slots it is 50.
        var buttonValues = TemplateValues.of("{PLAYER}", suspect.name())
                .and("{COUNT}", newestFirst.size());
        blueprint.buttons().forEach(button -> painter.button(items, button, buttonValues));
        // The crystal item is placed only when crystal texts exist and slot 53 is free in the
        // blueprint. The suspect's crystal data is passed even when it is empty.
        if (crystal.isPresent() && CrystalFaces.free(blueprint, CRYSTAL_SLOT)) {
            items.put(CRYSTAL_SLOT, CrystalFaces.player(painter, crystal.get(), suspect.crystal(),
                    buttonValues));
        }
        // Called after every item and button has been placed, so the filler sees the final map.
        painter.fill(items, blueprint);
        frame = new MenuFrame(
                painter.title(blueprint.title(), TemplateValues.of("{PLAYER}", suspect.name())), blueprint.size(), items);
        return frame;
    }

    @Override
    public MenuReaction click(int slot, ClickKind click) {
        // Clicks before any render, or on a slot with no item, do nothing.
        if (frame == null || frame.at(slot).isEmpty()) {
            return new MenuReaction.Nothing();
        }
        // Only the first button at the slot decides the reaction. Score items have no button, so
        // clicking one does nothing.
        var button = blueprint.firstButtonAt(slot);
        if (button.isEmpty()) {
            return new MenuReaction.Nothing();
        }
        return switch (button.get().action()) {
            case BACK -> new MenuReaction.OpenSuspects();
            case KICKS -> new MenuReaction.OpenKicks(0);
            // The command is prepared against the suspect's name. A name that is not a plain nick
            // yields a Refused command instead of a run.
            case COMMAND -> new MenuReaction.CloseAndRun(
                    ButtonCommand.prepare(button.get().command(), suspect.name()));
            case CLOSE -> new MenuReaction.Close();
            // PREV_PAGE, NEXT_PAGE, PAGE_INFO, INFO and NONE all do nothing here, since this menu
            // has no pages.
            default -> new MenuReaction.Nothing();
        };
    }

    private ItemFace entry(int index, double value) {
        // Each score gets its 1-based index, a rounded percent, a two-decimal value and the
        // suspect's name. The pane material comes from ValueShade for the same score.
        var values = TemplateValues.of("{INDEX}", index)
                .and("{PERCENT}", ValueShade.roundedPercent(value))
                .and("{PROB}", ValueShade.twoDecimals(value))
                .and("{PLAYER}", suspect.name());
        var lore = blueprint.headLoreLines().isEmpty() ? FALLBACK_LORE : blueprint.headLoreLines();
        return painter.item(ValueShade.of(value).pane(), blueprint.headTitle(), lore, values);
    }
}
