package italy.mlsac.net.menu;

/** The mouse input that drives a menu, reduced to the gestures a menu actually listens to. */
public enum ClickKind {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, OTHER;

    /** Whether this gesture opens a suspect's score list. */
    public boolean opensChecks() {
        // Only right clicks, with or without shift, open the list; left clicks do not.
        return this == RIGHT || this == SHIFT_RIGHT;
    }
}
