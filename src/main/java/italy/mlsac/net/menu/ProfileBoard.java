/*
 * Builds the player profile menu and turns clicks on it into menu reactions. The constructor fixes
 * the detections to show once, and every render reuses that list. render places the detections in
 * the blueprint's list slots and paints the blueprint buttons. It then adds the suppressions,
 * punishments and crystal items, but only where free() reports that no list slot or button claims
 * the slot. render keeps the frame it built, and click reads that frame, so a click before the
 * first render yields Nothing.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.config.staff.DossierSettings;
import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.dossier.HistoryEntry;
import italy.mlsac.net.dossier.PlayerDossier;
import italy.mlsac.net.text.TemplateValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The player menu: identity and activity at the top, the newest detections below. Two extra slots
 * open the suppressions and the punishment history; command buttons run against the player.
 */
final class ProfileBoard implements OpenMenu {

    /**
     * Fixed slot indices for the extra items; each one is used only when free() finds it inside
     * the menu size and unclaimed by the blueprint.
     */
    static final int                 SUPPRESSIONS_SLOT = 47;
    static final int                 PUNISHMENTS_SLOT  = 51;
    static final int                 CRYSTAL_SLOT      = 53;
    /**
     * Lore for every detection item when the blueprint defines no head lore lines.
     */
    static final List<String>        FALLBACK_LORE     = List.of("&7{PERCENT}", "&7{MODEL}",
            "&7{TIME} &8({AGO})");
    /**
     * Handed to orLore for the punishments item; its tokens are all keys that ProfileValues sets
     * in the header.
     */
    static final List<String>        FALLBACK_PUNISH_LORE = List.of(
            "&7Kicks &f{KICKS} &8| &7Bans &f{BANS}", "&7Last &f{LAST_ACTION} &8({LAST_AGO})",
            "&eClick &7- history");
    /**
     * Material of the placeholder put in the middle list slot when there is nothing to show.
     */
    static final String              EMPTY_MATERIAL    = "BARRIER";

    private final MenuBlueprint      blueprint;
    private final FramePainter       painter;
    private final PlayerDossier      dossier;
    private final ProfileTexts       texts;
    private final DossierTimes       times;
    private final DossierSettings.ProfileSheet sheet;
    private final String             player;
    /**
     * Fixed at construction, so repeated renders show the same entries.
     */
    private final List<HistoryEntry> shown;
    private final java.util.Optional<CrystalSheetTexts> crystalTexts;
    private final java.util.Optional<CrystalState>      crystal;
    /**
     * Null until the first render; click treats that as nothing being on screen.
     */
    private MenuFrame                       frame;

    ProfileBoard(MenuBlueprint blueprint, FramePainter painter, PlayerDossier dossier,
            ProfileTexts texts, DossierTimes times, DossierSettings.ProfileSheet sheet, String player) {
        this(blueprint, painter, dossier, texts, times, sheet, player,
                java.util.Optional.empty(), java.util.Optional.empty());
    }

    ProfileBoard(MenuBlueprint blueprint, FramePainter painter, PlayerDossier dossier,
            ProfileTexts texts, DossierTimes times, DossierSettings.ProfileSheet sheet, String player,
            java.util.Optional<CrystalSheetTexts> crystalTexts,
            java.util.Optional<CrystalState> crystal) {
        this.blueprint = blueprint;
        this.painter = painter;
        this.dossier = dossier;
        this.texts = texts;
        this.times = times;
        this.sheet = sheet;
        this.player = player;
        this.crystalTexts = crystalTexts;
        this.crystal = crystal;
        // The cap is the smaller of the sheet's setting and the list slot count, then the number
        // of entries available: latest 10, 7 list slots and 3 entries gives 3 shown.
        int limit = Math.min(sheet.latest(), blueprint.listSlots().size());
        this.shown = dossier.latest().subList(0, Math.min(limit, dossier.latest().size()));
    }

    @Override
    public MenuFrame render() {
        Map<Integer, ItemFace> items = new HashMap<>();
        List<Integer> slots = blueprint.listSlots();
        // Indices are 1-based for the {INDEX} token, so the first list slot reads 1.
        for (int position = 0; position < shown.size(); position++)
            items.put(slots.get(position), entry(position + 1, shown.get(position)));
        if (shown.isEmpty())
            items.put(blueprint.middleListSlot(),
                    painter.item(EMPTY_MATERIAL, texts.emptyName(), List.of(), TemplateValues.none()));
        TemplateValues header = header();
        for (MenuButton button : blueprint.buttons()) {
            // For an unknown player the info button is built here with the unknownPlayer lore
            // instead of through painter.button.
            if (button.action() == ButtonAction.INFO && !dossier.known()) {
                items.put(button.slot(), painter.item(button.material(), button.name(),
                        List.of(texts.unknownPlayer()), header));
                continue;
            }
            painter.button(items, button, header);
        }
        // The free() check keeps these items from overwriting a detection or a button.
        if (sheet.suppressions() && free(SUPPRESSIONS_SLOT))
            items.put(SUPPRESSIONS_SLOT, suppressions(header));
        if (sheet.punishments() && free(PUNISHMENTS_SLOT)) {
            EntryText text = texts.punishments().orLore(FALLBACK_PUNISH_LORE);
            items.put(PUNISHMENTS_SLOT,
                    painter.item(texts.punishmentsMaterial(), text.name(), text.lore(), header));
        }
        // The crystal state may be empty and is passed through as is; only the texts decide
        // whether the slot is drawn.
        if (crystalTexts.isPresent() && free(CRYSTAL_SLOT))
            items.put(CRYSTAL_SLOT, CrystalFaces.player(painter, crystalTexts.get(), crystal, header));
        painter.fill(items, blueprint);
        // Stored so that click can check which slots actually hold an item.
        frame = new MenuFrame(painter.title(blueprint.title(), header), blueprint.size(), items);
        return frame;
    }

    @Override
    public MenuReaction click(int slot, ClickKind click) {
        if (frame == null || frame.at(slot).isEmpty())
            return new MenuReaction.Nothing();
        // Buttons are resolved before the extra slots, but free() already excludes button slots
        // from those.
        java.util.Optional<MenuButton> button = blueprint.firstButtonAt(slot);
        if (button.isPresent())
            return switch (button.get().action()) {
            case CLOSE, BACK -> new MenuReaction.Close();
            case KICKS -> new MenuReaction.OpenKicks(0);
            case COMMAND -> new MenuReaction.CloseAndRun(ButtonCommand.prepare(
                    button.get().command(), player));
            // INFO and any other action not listed do nothing on click.
            default -> new MenuReaction.Nothing();
            };
        // Clicks run the same sheet flag and free() check as render, so a slot that was never
        // drawn cannot open history. The punishments view passes the sheet's suppressions flag,
        // the suppressions view always passes true, and both carry an OpenProfile reaction for
        // this player.
        if (slot == PUNISHMENTS_SLOT && sheet.punishments() && free(slot))
            return new MenuReaction.OpenHistory(player, 0, sheet.suppressions(),
                    new MenuReaction.OpenProfile(player));
        if (slot == SUPPRESSIONS_SLOT && sheet.suppressions() && free(slot))
            return new MenuReaction.OpenHistory(player, 0, true,
                    new MenuReaction.OpenProfile(player));
        return new MenuReaction.Nothing();
    }

    private boolean free(int slot) {
        // A slot is free only if it is below the menu size, is not a list slot and has no button.
        return slot < blueprint.size() && !blueprint.listSlots().contains(slot)
                && blueprint.firstButtonAt(slot).isEmpty();
    }

    private ItemFace entry(int index, HistoryEntry detection) {
        // The entry values are extended with the 1-based position and the player name.
        TemplateValues values = DossierShades.entryValues(detection, times)
                .and("{INDEX}", index).and("{PLAYER}", player);
        List<String> lore = blueprint.headLoreLines().isEmpty() ? FALLBACK_LORE : blueprint.headLoreLines();
        // The pane follows the detection's probability through ValueShade: 0.85 falls on the 0.80
        // bound and picks the orange pane.
        return painter.item(ValueShade.of(detection.probability()).pane(), blueprint.headTitle(),
                lore, values);
    }

    private ItemFace suppressions(TemplateValues header) {
        // The configured lore is copied so the per-suppression lines appended below do not change
        // it.
        List<String> lore = new ArrayList<>(texts.suppressions().lore());
        for (HistoryEntry suppression : dossier.suppressions())
            lore.add(DossierShades.entryValues(suppression, times).apply(texts.suppressionLine()));
        return painter.item(texts.suppressionsMaterial(), texts.suppressions().name(), lore, header);
    }

    /**
     * Built once per render and shared by the buttons, the extra items and the title.
     */
    private TemplateValues header() {
        return ProfileValues.of(dossier, player, times);
    }
}
