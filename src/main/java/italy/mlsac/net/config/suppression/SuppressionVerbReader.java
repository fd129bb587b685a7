package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.SettingsLayer;

import java.util.Optional;

/**
 * Contract of an action of {@code suppression.*.actions[]}: the YAML type,
 * where it may appear and the parsing of its fields.
 */
interface SuppressionVerbReader {

    /** The YAML vocabulary of the field {@code type} of the entry. */
    String type();

    /**
     * Whether the verb may appear in a buffer rule. Only the
     * {@code command} verb answers false; such an entry in a buffer rule
     * is dropped as a finding.
     */
    boolean allowedInBufferRules();

    /**
     * Parses the fields of the entry; invalid ones drop the action with a
     * finding and answer empty.
     *
     * @param action the view positioned on the action, with findings
     *               pointing to it.
     * @param stage  the already-parsed stage of the action.
     */
    Optional<SuppressionAction> parse(SettingsLayer action, int stage);
}
