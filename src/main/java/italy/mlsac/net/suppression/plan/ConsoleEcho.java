package italy.mlsac.net.suppression.plan;

/** Whether staff alert lines are echoed to the console. The switch is a name, not a boolean. */
public enum ConsoleEcho {
    SILENT,
    ECHO_STAFF_LINES;

    public static ConsoleEcho fromSwitch(boolean alertsConsole) {
        // Takes a primitive, so unlike BufferFiring there is no null case.
        return alertsConsole ? ECHO_STAFF_LINES : SILENT;
    }
}
