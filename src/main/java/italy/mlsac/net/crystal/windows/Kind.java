package italy.mlsac.net.crystal.windows;

import java.util.Locale;

/** The kind of fight an episode and its windows record. */
public enum Kind {
    CRYSTAL, ANCHOR, TOTEM, SURROUND, WEB;

    /** The lower-case name the settings and the scorer use, e.g. "crystal". */
    public String code() {
        return name().toLowerCase(Locale.ROOT);
    }
}
