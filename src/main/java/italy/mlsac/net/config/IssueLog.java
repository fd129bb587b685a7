/*
 * Collects dropped-value issues and counts accepted values for one layer; the assembler creates a
 * fresh log per layer, so counts never mix, and issues() returns a copy.
 */
package italy.mlsac.net.config;

import java.util.ArrayList;
import java.util.List;

/** Mutable per-layer bookkeeping threaded through one assembly pass. */
public final class IssueLog {
    private final List<ConfigIssue> issues = new ArrayList<>();
    private int acceptedValues;

    public void drop(LayerSource source, String path, String reason, IssueSeverity severity) {
        issues.add(new ConfigIssue(source, path, reason, severity));
    }

    public void accepted() {
        acceptedValues++;
    }

    public int acceptedValues() {
        return acceptedValues;
    }

    public List<ConfigIssue> issues() {
        return List.copyOf(issues);
    }
}
