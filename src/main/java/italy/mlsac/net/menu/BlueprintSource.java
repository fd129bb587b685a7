/*
 * Builds the blueprints for the suspects, checks, kicks, history and profile menus, plus their
 * text bundles. Every text is looked up in the bundled menu files for the current server language,
 * and a hard-coded fallback is used when the path is missing. resolve then picks between two
 * layouts. With no preset, it uses the built-in 54-slot layout with the shipped buttons. With a
 * preset, it takes the preset's rows, list slots, buttons and filler, and falls back only for the
 * title, head name and head lore.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.messages.BundledTexts;
import italy.mlsac.net.text.LanguageId;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/** Builds each menu's blueprint from its preset, or from the built-in layout with texts from the menu files. */
public final class BlueprintSource {

    /**
     * Six rows of nine slots, so the built-in layout always fills a full double chest.
     */
    static final int BUILT_IN_SIZE = 54;
    /**
     * Slots 0 to 44 inclusive, which is the first five rows (45 slots). The bottom row, slots 45
     * to 53, is left for buttons.
     */
    static final List<Integer> BUILT_IN_LIST = IntStream.rangeClosed(0, 44).boxed().toList();
    /**
     * Slots 9 to 36 inclusive, 28 slots in all, used only by the profile menu. This keeps row 0
     * free for its info button at slot 4.
     */
    static final List<Integer> PROFILE_LIST = IntStream.rangeClosed(9, 36).boxed().toList();
    /**
     * Used on the built-in layout when the menu files give no filler material, and on a preset
     * that enables filler without naming a material.
     */
    static final String DEFAULT_FILLER = "BLACK_STAINED_GLASS_PANE";

    private final BundledTexts menuFiles;
    private final Supplier<LanguageId> serverLanguage;

    /** The server language is read again on every text lookup. */
    public BlueprintSource(BundledTexts menuFiles, Supplier<LanguageId> serverLanguage) {
        this.menuFiles = menuFiles;
        this.serverLanguage = serverLanguage;
    }

    public MenuBlueprint suspects(Optional<PresetMenu> preset) {
        // The suspect-list buttons sit at slots 48 to 50 and 53, all outside BUILT_IN_LIST. Their
        // lore is empty except for the kicks button, which accepts either one string or a list.
        var title = text("gui.title", "&8MLSAC suspect list");
        var name = text("gui.items.suspect_head.name", "&f{PLAYER}");
        var lore = lines("gui.items.suspect_head.lore");
        var buttons = List.of(
                shipped(48, ButtonAction.PREV_PAGE, "gui.items.previous_page", "ARROW", "&7« Back &8({PAGE})", List.of()),
                shipped(49, ButtonAction.PAGE_INFO, "gui.items.page_info", "COMPASS", "&fPage &7{CURRENT}&8/&7{TOTAL}", List.of()),
                shipped(50, ButtonAction.NEXT_PAGE, "gui.items.next_page", "ARROW", "&7Next » &8({PAGE})", List.of()),
                shipped(53, ButtonAction.KICKS, "gui.items.kicks", "IRON_SWORD", "&cKicks",
                        linesOrSingle("gui.items.kicks.lore", "&7Latest kicks and bans")));
        // When a preset is present, resolve ignores these shipped buttons and uses the preset's
        // own buttons instead.
        return resolve(preset, title, name, lore, buttons, BUILT_IN_LIST);
    }

    public MenuBlueprint checks(Optional<PresetMenu> preset) {
        var title = text("gui.checks.title", "&8Scores of {PLAYER}");
        var name = text("gui.checks.pane.name", "&fCheck &7#{INDEX}");
        var lore = lines("gui.checks.pane.lore");
        var buttons = List.of(
                shipped(48, ButtonAction.BACK, "gui.checks.back", "ARROW", "&7« Back", List.of()),
                shipped(49, ButtonAction.INFO, "gui.checks.info", "COMPASS", "&f{PLAYER}",
                        linesOrSingle("gui.checks.info.lore", "&7Stored scores: &f{COUNT}")),
                shipped(50, ButtonAction.CLOSE, "gui.checks.exit", "BARRIER", "&cExit", List.of()));
        return resolve(preset, title, name, lore, buttons, BUILT_IN_LIST);
    }

    public MenuBlueprint kicks(Optional<PresetMenu> preset) {
        var title = text("gui.kicks.title", "&8MLSAC kicks");
        var name = text("gui.kicks.entry.name", "&f{PLAYER} &8- &c{ACTION}");
        var lore = lines("gui.kicks.entry.lore");
        // Kicks uses the shared paged row: back at 45, paging at 48 to 50 and exit at 53.
        return resolve(preset, title, name, lore, pagedButtons("gui.kicks", "&7« Players"), BUILT_IN_LIST);
    }

    public MenuBlueprint history() {
        // History never takes a preset. It passes an empty head name and no lore, so it always
        // gets the built-in layout, with its title and filler read from the menu files.
        return resolve(Optional.empty(), text("gui.history.title", "&8History of {PLAYER}"), "", List.of(),
                pagedButtons("gui.history", "&7« Back"), BUILT_IN_LIST);
    }

    public MenuBlueprint profile(Optional<PresetMenu> preset) {
        var title = text("gui.profile.title", "&8Profile of {PLAYER}");
        var name = text("gui.profile.entry.name", "&fDetection &7#{INDEX}");
        var lore = lines("gui.profile.entry.lore");
        var buttons = List.of(
                shipped(4, ButtonAction.INFO, "gui.profile.info", "PLAYER_HEAD", "&f{PLAYER}",
                        linesOrSingle("gui.profile.info.lore", "&7Detections: &f{TOTAL}")),
                shipped(49, ButtonAction.CLOSE, "gui.profile.exit", "BARRIER", "&cExit", List.of()));
        // The info button at slot 4 and the exit at 49 both lie outside PROFILE_LIST's slots 9 to
        // 36.
        return resolve(preset, title, name, lore, buttons, PROFILE_LIST);
    }

    public HistoryTexts historyTexts() {
        // Each history entry kind gets a name and lore. The lore is an empty list when the menu
        // files have no lines for that path.
        return new HistoryTexts(
                new EntryText(text("gui.history.punish.name", "&c{ACTION} &8- &f{TIME}"),
                        lines("gui.history.punish.lore")),
                new EntryText(text("gui.history.suppression.name", "&eSuppression &8- &f{TIME}"),
                        lines("gui.history.suppression.lore")),
                new EntryText(text("gui.history.detection.name", "&fDetection &8- &f{TIME}"),
                        lines("gui.history.detection.lore")),
                text("gui.history.empty.name", "&7Nothing stored"));
    }

    public ProfileTexts profileTexts() {
        return new ProfileTexts(
                new EntryText(text("gui.profile.suppressions.name", "&eSuppressions &7({SUPPRESSIONS})"),
                        lines("gui.profile.suppressions.lore")),
                text("gui.profile.suppressions.material", "SHIELD"),
                text("gui.profile.suppressions.line", "&8▪ &f{AGO} &7{TRIGGER} &8#{LEVEL} &8» &f{ACTIONS}"),
                new EntryText(text("gui.profile.punishments.name", "&cPunishments &7({PUNISHMENTS})"),
                        lines("gui.profile.punishments.lore")),
                text("gui.profile.punishments.material", "IRON_SWORD"),
                text("gui.profile.unknown", "&7Never seen here"),
                text("gui.profile.empty.name", "&7No detections stored"));
    }

    public CrystalSheetTexts crystalTexts() {
        // linesOr uses the multi-line defaults only when the path yields no lines. Configured
        // lines replace the whole default block and are not merged into it.
        return new CrystalSheetTexts(
                text("gui.crystal.material", "END_CRYSTAL"),
                text("gui.crystal.name", "&dCrystals &8(&fFlare&8)"),
                linesOr("gui.crystal.lore", List.of(
                        "&8▪ &7Flare &8» {FLARE_PERCENT}",
                        "&8▪ &7Buffer &8» &f{CRYSTAL_BUFFER}%",
                        "&8▪ &7VL &8» &f{CRYSTAL_VL}",
                        "&8▪ &7Last kind &8» &f{CRYSTAL_KIND}",
                        "&8▪ &7Latest checks:")),
                text("gui.crystal.line", "&8  ▸ &f{KIND} &8» {PERCENT}"),
                text("gui.crystal.none", "&7No Flare checks yet"),
                linesOr("gui.crystal.head", List.of(
                        "&8▪ &dFlare &8» {FLARE_PERCENT} &8| &7buffer &f{CRYSTAL_BUFFER}% &8| &7VL &f{CRYSTAL_VL}",
                        "&8▪ &7Last kind &8» &f{CRYSTAL_KIND}")),
                text("gui.crystal.module.name", "&dCrystals &8(&fFlare&8) &8| &7test mode"),
                linesOr("gui.crystal.module.lore", List.of(
                        "&8▪ &7Module &8» &aon",
                        "&8▪ &7Mode &8» &f{MODE}",
                        "&8▪ &7Watched now &8» &f{TRACKED}",
                        "&8▪ &7Kinds:")),
                text("gui.crystal.module.kind-on", "&8  ▸ &a✔ &f{KIND}"),
                text("gui.crystal.module.kind-off", "&8  ▸ &c✘ &7{KIND}"),
                text("gui.crystal.module.mode-alert", "alerts only"),
                text("gui.crystal.module.mode-punish", "alerts and punishments"));
    }

    public String loadingName() {
        return text("gui.loading", "&ePlease wait");
    }

    public String emptyChecksName() {
        return text("gui.checks.empty.name", "&7Nothing scored so far");
    }

    public String emptyKicksName() {
        return text("gui.kicks.empty.name", "&7No kicks in the last {DAYS} days");
    }

    public String dossierNotice(DossierTrouble trouble) {
        // The lookup path is built from the trouble's key, and the trouble's own fallback text is
        // used when that path is missing.
        return text("gui.dossier." + trouble.key(), trouble.fallback());
    }

    /**
     * Shared by kicks and history. Each button's paths hang off root: for example, root
     * "gui.kicks" gives the keys "gui.kicks.back.material" and "gui.kicks.back.name" in shipped.
     */
    private List<MenuButton> pagedButtons(String root, String backName) {
        return List.of(
                shipped(45, ButtonAction.BACK, root + ".back", "ARROW", backName, List.of()),
                shipped(48, ButtonAction.PREV_PAGE, root + ".previous_page", "ARROW", "&7« Back &8({PAGE})", List.of()),
                shipped(49, ButtonAction.PAGE_INFO, root + ".page_info", "COMPASS", "&fPage &7{CURRENT}&8/&7{TOTAL}", List.of()),
                shipped(50, ButtonAction.NEXT_PAGE, root + ".next_page", "ARROW", "&7Next » &8({PAGE})", List.of()),
                shipped(53, ButtonAction.CLOSE, root + ".exit", "BARRIER", "&cExit", List.of()));
    }

    private MenuBlueprint resolve(Optional<PresetMenu> preset, String builtInTitle, String builtInName,
            List<String> builtInLore, List<MenuButton> builtInButtons, List<Integer> builtInList) {
        // Even on the built-in path, the filler material can be overridden through
        // gui.items.filler.material.
        if (preset.isEmpty()) {
            return new MenuBlueprint(builtInTitle, BUILT_IN_SIZE, builtInList, builtInButtons,
                    Optional.of(text("gui.items.filler.material", DEFAULT_FILLER)), builtInName, builtInLore);
        }
        var menu = preset.get();
        // Clamps the preset's rows into the range 1 to 6: 0 becomes 1 and 8 becomes 6. The size is
        // therefore always between 9 and 54 slots.
        var rows = Math.max(1, Math.min(6, menu.rows()));
        // A preset with filler disabled gets no filler at all. One with filler enabled but no
        // material gets DEFAULT_FILLER.
        Optional<String> filler = menu.fillerEnabled()
                ? Optional.of(menu.fillerMaterial().orElse(DEFAULT_FILLER))
                : Optional.empty();
        // The preset's list slots and buttons replace the built-in ones outright. Only the title,
        // head name and head lore fall back to the built-in texts.
        return new MenuBlueprint(menu.title().orElse(builtInTitle), rows * 9, menu.list(), menu.buttons(),
                filler, menu.headTitle().orElse(builtInName), menu.headLoreLines().orElse(builtInLore));
    }

    private MenuButton shipped(int slot, ButtonAction action, String path, String material, String name,
            List<String> lore) {
        // Material and name are looked up under path + ".material" and path + ".name". The given
        // lore is used unchanged, and the command is always the empty string.
        return new MenuButton(slot, action, text(path + ".material", material), text(path + ".name", name), lore, "");
    }

    private String text(String path, String fallback) {
        // The language is read on each call, and the whole fallback string is returned when the
        // path has no text.
        return menuFiles.nodeText(serverLanguage.get(), path).orElse(fallback);
    }

    private List<String> lines(String path) {
        // An absent path yields an empty list, never null.
        return menuFiles.lines(serverLanguage.get(), path).orElse(List.of());
    }

    private List<String> linesOr(String path, List<String> fallback) {
        return menuFiles.lines(serverLanguage.get(), path).orElse(fallback);
    }

    private List<String> linesOrSingle(String path, String fallback) {
        // A plain string node becomes a one-line list. Otherwise the node is read as lines, and
        // the single fallback string becomes the lore only when that also finds nothing.
        var node = menuFiles.node(serverLanguage.get(), path);
        if (node.isPresent() && node.get() instanceof String single) {
            return List.of(single);
        }
        return menuFiles.lines(serverLanguage.get(), path).orElse(List.of(fallback));
    }

}
