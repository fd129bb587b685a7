package italy.mlsac.net.suppression.lag.hit;

/** What a melee hit should do with its damage. */
public enum HitVerdict {

    /** Let the damage stand. */
    COUNTS,

    /** Drop the damage. */
    MISSED
}
