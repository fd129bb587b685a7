/*
 * Receives diagnostic lines. note takes a supplier, so its text is built only when used. SILENT
 * drops both kinds.
 */
package italy.mlsac.net.pipeline.restore;

import java.util.function.Supplier;

public interface RestoreNotes {

    void note(Supplier<String> line);

    void trouble(String line);

    RestoreNotes SILENT = new RestoreNotes() {
        @Override
        public void note(Supplier<String> line) {
        }

        @Override
        public void trouble(String line) {
        }
    };
}
