package italy.mlsac.net.suppression.notice;

/** An editable staff-line shape, prefix and body apart. */
public record StaffTemplate(String prefix, String body) {

    /** A template without a prefix. */
    public static StaffTemplate bare(String text) {
        // Used for legacy texts, which carry their own prefix when they need one.
        return new StaffTemplate("", text);
    }

    public String render(Placeholders placeholders) {
        // The prefix is never filled, so tokens in it stay as typed.
        return prefix + placeholders.applyTo(body);
    }
}
