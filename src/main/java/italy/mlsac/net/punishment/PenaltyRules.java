package italy.mlsac.net.punishment;

/**
 * The immutable reload target of the punishment stack: one ladder plus animation and guard flags.
 */
public record PenaltyRules(
        LadderRungs ladder,
        boolean banShowOn,
        String banShowStyle,
        boolean nickGuard,
        boolean alertsConsole) {

    /** The classic ban animation, used when no style is configured. */
    public static final String DEFAULT_ANIMATION = "classic_ban";

    /** Defaults used before the first config load. */
    public static PenaltyRules pluginDefaults() {
        // Before the first load, the ban animation is on with classic_ban, while the nick guard
        // and console alerts are off.
        return new PenaltyRules(LadderRungs.pluginDefaults(), true,
                DEFAULT_ANIMATION, false, false);
    }

    /** The style to show: the configured one, or {@value DEFAULT_ANIMATION} when absent. */
    public String animationOrDefault() {
        // A null, empty or whitespace-only style falls back to classic_ban.
        return (banShowStyle == null || banShowStyle.isBlank())
                ? DEFAULT_ANIMATION : banShowStyle;
    }
}
