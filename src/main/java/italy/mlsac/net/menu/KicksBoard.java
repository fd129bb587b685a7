package italy.mlsac.net.menu;

import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.dossier.KickEntry;
import italy.mlsac.net.dossier.KickPage;
import italy.mlsac.net.text.TemplateValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * One page of the kick roster: a player head per kick, an empty marker when
 * there are none, and the footer buttons.
 */
final class KicksBoard implements OpenMenu {

	/**
	 * Head lore used when the layout sets no lines of its own; every placeholder here is filled in
	 * entry().
	 */
	static final List<String> FALLBACK_LORE = List.of("&7{TIME} &8({AGO})", "&7{MODEL} &8| {PERCENT}",
		"&7Kicks &f{KICKS} &8| &7Bans &f{BANS}", "&eClick &7- history");

	/**
	 * Item shown on the middle list slot when the page has no kicks.
	 */
	static final String EMPTY_MATERIAL = "BARRIER";

	private final MenuBlueprint blueprint;
	private final FramePainter painter;
	private final KickPage kicks;
	private final DossierTimes times;
	private final String emptyName;
	private final int days;
	private final boolean withSuppressions;
	private final String viewerName;
	/** Rendered once, in order, so a click maps back to the same entry. */
	private final List<KickEntry> shown;

	/**
	 * Stays null until the first render, and any click before that does nothing.
	 */
	private MenuFrame frame;

	KicksBoard(MenuBlueprint blueprint, FramePainter painter, KickPage kicks, DossierTimes times, String emptyName,
		int days, boolean withSuppressions, String viewerName) {
		this.blueprint = blueprint;
		this.painter = painter;
		this.kicks = kicks;
		this.times = times;
		this.emptyName = emptyName;
		this.days = days;
		this.withSuppressions = withSuppressions;
		this.viewerName = viewerName;
		// Never show more entries than the layout has list slots.
		this.shown = kicks.entries().subList(0, Math.min(kicks.entries().size(), blueprint.listSlots().size()));
	}

	@Override
	public MenuFrame render() {
		Map<Integer, ItemFace> items = new HashMap<>();
		List<Integer> slots = blueprint.listSlots();
		for (int position = 0; position < shown.size(); position++) {
			items.put(slots.get(position), entry(shown.get(position)));
		}
		// The empty marker is the only list item when no kick is shown, and it gets {DAYS} filled
		// in.
		if (shown.isEmpty()) {
			items.put(blueprint.middleListSlot(), painter.item(EMPTY_MATERIAL, emptyName, List.of(),
				TemplateValues.of("{DAYS}", days)));
		}
		PageSpan span = span();
		TemplateValues shared = TemplateValues.of("{PLAYER}", viewerName).and("{DAYS}", days);
		for (MenuButton button : blueprint.buttons()) {
			// A paging button is left off when pressing it would change nothing, such as previous
			// on page 0.
			span.buttonValues(button.action(), shared).ifPresent(values -> painter.button(items, button, values));
		}
		painter.fill(items, blueprint);
		frame = new MenuFrame(painter.title(blueprint.title(), shared), blueprint.size(), items);
		return frame;
	}

	@Override
	public MenuReaction click(int slot, ClickKind click) {
		// A slot with nothing painted in the last frame ignores the click.
		if (frame == null || frame.at(slot).isEmpty()) {
			return new MenuReaction.Nothing();
		}
		Optional<MenuButton> button = blueprint.firstButtonAt(slot);
		if (button.isPresent()) {
			return pressed(button.get());
		}
		// The bound matters because a list slot past the shown entries may still hold the empty-page
		// marker, which must not open a dossier.
		int position = blueprint.listSlots().indexOf(slot);
		if (position >= 0 && position < shown.size()) {
			// The current roster page travels along as the back target.
			return new MenuReaction.OpenHistory(shown.get(position).player(), 0, withSuppressions,
				new MenuReaction.OpenKicks(kicks.page()));
		}
		return new MenuReaction.Nothing();
	}

	private MenuReaction pressed(MenuButton button) {
		PageSpan span = span();
		return switch (button.action()) {
			// Guarded the same way as rendering, so a press never leaves the page range.
			case PREV_PAGE -> span.hasPrevious() ? new MenuReaction.OpenKicks(kicks.page() - 1) : new MenuReaction.Nothing();
			case NEXT_PAGE -> span.hasMore() ? new MenuReaction.OpenKicks(kicks.page() + 1) : new MenuReaction.Nothing();
			case BACK -> new MenuReaction.OpenSuspects();
			case CLOSE -> new MenuReaction.Close();
			case COMMAND -> new MenuReaction.CloseAndRun(ButtonCommand.prepare(button.command(), viewerName));
			default -> new MenuReaction.Nothing();
		};
	}

	private PageSpan span() {
		// Built fresh from the kick page each time, so render and click agree.
		return new PageSpan(kicks.page(), kicks.pages(), kicks.total(), kicks.hasMore());
	}

	/**
	 * A player head for one kick; the lore carries the time, age, model,
	 * probability and the kick and ban counters.
	 */
	private ItemFace entry(KickEntry kick) {
		TemplateValues values = TemplateValues.of("{PLAYER}", kick.player())
			.and("{ACTION}", DossierShades.shownAction(kick.action()))
			.and("{TIME}", times.stamp(kick.at()))
			.and("{AGO}", times.ago(kick.at()))
			.and("{MODEL}", DossierShades.shownModel(kick.model()))
			.and("{PERCENT}", ValueShade.roundedPercent(kick.probability()))
			.and("{KICKS}", kick.kicks())
			.and("{BANS}", kick.bans());
		// An empty configured lore counts as unset.
		List<String> lore = blueprint.headLoreLines().isEmpty() ? FALLBACK_LORE : blueprint.headLoreLines();
		return painter.item("PLAYER_HEAD", blueprint.headTitle(), lore, values);
	}
}
