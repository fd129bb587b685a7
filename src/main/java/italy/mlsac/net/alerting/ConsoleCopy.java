package italy.mlsac.net.alerting;

import italy.mlsac.net.logbook.Logbook;

/**
 * Whether and how an alert line is copied to the console.
 */
public enum ConsoleCopy {

    /** Log at info only when console output is configured. */
    WHEN_CONFIGURED {
        @Override boolean wanted(AlertOutput output) {
            return output.console();
        }

        @Override void write(Logbook log, String plainLine) {
            log.info(plainLine);
        }
    },

    /** Log at debug regardless of the configuration. */
    DEBUG_ONLY {
        @Override boolean wanted(AlertOutput output) {
            // The console setting is ignored here, and the line is only ever written at debug
            // level.
            return true;
        }

        @Override void write(Logbook log, String plainLine) {
            log.debug(plainLine);
        }
    },

    /** Log at info regardless of the configuration. */
    ALWAYS {
        @Override boolean wanted(AlertOutput output) {
            return true;
        }

        @Override void write(Logbook log, String plainLine) {
            log.info(plainLine);
        }
    };

    /** Whether this copy fires for a resolved config at all. */
    abstract boolean wanted(AlertOutput output);

    /**
     * Writes an uncoloured line. wanted decides beforehand whether this runs at all.
     */
    abstract void write(Logbook log, String plainLine);
}
