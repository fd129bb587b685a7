package italy.mlsac.net.menu;

import java.util.Locale;
import java.util.Optional;

/** What a chest button DOES; the strings are the keys written in menu trees. */
public enum ButtonAction {
    /** Carries no behaviour; the item is decoration with a label. */
    NONE("none"),
    /** Closes the inventory. */
    CLOSE("close"),
    /** Goes back to the previous list. */
    BACK("back"),
    /** Runs the button's configured command. */
    COMMAND("command"),
    /** Pages the open list one page toward the first page. */
    PREV_PAGE("prev-page"),
    /** Pages the open list one page toward the last page. */
    NEXT_PAGE("next-page"),
    /** Shows the current and total pages. */
    PAGE_INFO("page-info"),
    /** Shows information about the target player. */
    INFO("info"),
    /** Opens the latest-kicks list. */
    KICKS("kicks");

    /**
     * The key written in menu trees, so renaming it would stop existing trees from matching.
     */
    private final String id;

    ButtonAction(String id) {
        this.id = id;
    }

    /** The button's key, as written in the menu trees. */
    public String id() {
        return id;
    }

    /** Reads a button key; empty for anything unknown. */
    public static Optional<ButtonAction> fromId(String raw) {
        // Null reads as blank and matches nothing. Trimming and lowercasing let " Next-Page "
        // match NEXT_PAGE.
        var wanted = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        for (var action : values()) {
            if (action.id.equals(wanted)) {
                return Optional.of(action);
            }
        }
        return Optional.empty();
    }
}
