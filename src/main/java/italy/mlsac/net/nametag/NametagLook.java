package italy.mlsac.net.nametag;

/**
 * The appearance settings in force and the revision they hold since.
 *
 * @param settings the tag config in force
 * @param version the appearance revision
 */
public record NametagLook(NametagSettings settings, long version) {

    /**
     * Whether the look wants tags drawn at all.
     *
     * @return {@code true} when the master switch is on
     */
    public boolean enabled() {
        return settings.enabled();
    }

    /** Whether viewers' own tags are shown. */
    public boolean ownTagShown() {
        return settings.layout().ownTag().shown();
    }
}
