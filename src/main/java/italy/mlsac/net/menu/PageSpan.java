package italy.mlsac.net.menu;

import italy.mlsac.net.text.TemplateValues;

import java.util.Optional;

/**
 * Where the viewer stands in a paged list: the zero-based page, the page
 * count, the entry count and whether a next page exists.
 */
record PageSpan(int page, int pages, int total, boolean hasMore) {

	boolean hasPrevious() {
		return page > 0;
	}

	/** The placeholders a button carries, or none when a paging press brings no change. */
	Optional<TemplateValues> buttonValues(ButtonAction action, TemplateValues shared) {
		return switch (action) {
			case PREV_PAGE -> hasPrevious() ? Optional.of(shared.and("{PAGE}", page)) : Optional.empty();
			// The page is zero-based, so on page 0 next shows 2 and previous shows page itself.
			case NEXT_PAGE -> hasMore ? Optional.of(shared.and("{PAGE}", page + 2)) : Optional.empty();
			default -> Optional.of(shared.and("{CURRENT}", page + 1)
				.and("{TOTAL}", Math.max(1, pages))
				.and("{PAGE}", page + 1)
				.and("{COUNT}", total));
		};
	}
}
