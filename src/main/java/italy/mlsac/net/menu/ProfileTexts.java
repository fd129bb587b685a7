package italy.mlsac.net.menu;

/**
 * The text of a profile sheet: every slot item ready to render.
 *
 * @param suppressions
 *            suppressions slot item; one line per suppression is appended to its lore
 * @param suppressionLine
 *            one suppression line with the DossierShades tokens still in it
 * @param punishments
 *            punishments slot item, its tokens resolved against the header
 * @param unknownPlayer
 *            lore line shown on the info head of an unknown player
 * @param emptyName
 *            name of the placeholder item when the player has no detections
 */
public record ProfileTexts(EntryText suppressions, String suppressionsMaterial,
        String suppressionLine, EntryText punishments, String punishmentsMaterial,
        String unknownPlayer, String emptyName) { }
