package italy.mlsac.net.config;

/** How a dropped value is reported: WARNING is logged as a warning, DEBUG only in the debug log. */
public enum IssueSeverity { DEBUG, WARNING }
