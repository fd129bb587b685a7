package italy.mlsac.net.config.staff;

/**
 * Configuration for the in-game **Dossier**: the kick history page and the
 * profile sheet.
 *
 * @param network true for the network-wide ({@code owner}) scope, false for
 *                this server only.
 * @param kicks   which criminal-record sections a kick page shows.
 * @param profile the latest-N window and section toggles of a profile
 *                sheet.
 */
public record DossierSettings(
        boolean network,
        KickPage kicks,
        ProfileSheet profile
) {

    /**
     * Shipped defaults: network scope off; kick page (7 days) and profile
     * sheet (latest 14) enabled with all of their sections.
     */
    public static DossierSettings pluginDefaults() {
        // Arguments follow record order: KickPage(enabled, days, bans, suppressions) and
        // ProfileSheet(enabled, latest, suppressions, punishments). The reader bounds days to
        // 1..30 and latest to 1..28, and 7 and 14 fall inside both ranges.
        return new DossierSettings(
                false,
                new KickPage(true, 7, true, true),
                new ProfileSheet(true, 14, true, true));
    }

    /** Operator-facing network-read scope. */
    public String scope() { return network ? "owner" : "server"; }

    /**
     * @param enabled      show a criminal-record section on kick pages at all.
     * @param days         how many days of history a kick page loads.
     * @param bans         include bans in the history.
     * @param suppressions include the suppression section.
     */
    public record KickPage(boolean enabled, int days, boolean bans, boolean suppressions) {
    }

    /**
     * @param enabled      show the profile sheet at all.
     * @param latest       how many entries the sheet shows.
     * @param suppressions include the suppression section.
     * @param punishments  include the punishments section.
     */
    public record ProfileSheet(boolean enabled, int latest, boolean suppressions, boolean punishments) {
    }
}
