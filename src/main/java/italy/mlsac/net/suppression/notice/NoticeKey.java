package italy.mlsac.net.suppression.notice;

/** One staff-line message and its message key. */
public enum NoticeKey {

    /**
     * The strings must equal the keys that SuppressionMessages fills.
     */
    ALERT_FLAG("suppression-alert-flag"),
    ALERT_BUFFER("suppression-alert-buffer");

    private final String key;

    NoticeKey(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
