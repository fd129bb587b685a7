package italy.mlsac.net.scoring;

/**
 * Detection's outward reports.
 */
public interface DetectionReports {

    /**
     * Fired for a verdict that crossed an alert step and cleared the
     * reporting threshold.
     */
    void alert(AlertEvent event);
}
