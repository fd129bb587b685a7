package italy.mlsac.net.suppression.server;

/** Notice delivery for a suppression alert. */
public interface SuppressionNotices {

    /** Notify the alert subscribers. */
    void toAlertSubscribers(String line);

    /** Notify the staff and the operators. */
    void toStaffAndOps(String line);

    /** Echo the line to the server console. */
    void toConsole(String line);

    /** Log the line as a warning. */
    void warn(String line);
}
