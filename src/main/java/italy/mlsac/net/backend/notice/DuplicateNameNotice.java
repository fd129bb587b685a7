/*
 * Reads the server's duplicate-name warning out of a backend reply. When the warnings block or its
 * duplicateServerName entry yields nothing, it falls back to an inactive notice with no text.
 */
package italy.mlsac.net.backend.notice;

import italy.mlsac.net.json.JsonObject;

import java.util.Optional;

record DuplicateNameNotice(boolean active, Optional<String> serverText) {

    private static final DuplicateNameNotice QUIET = new DuplicateNameNotice(false, Optional.empty());

    static DuplicateNameNotice readFrom(JsonObject reply) {
        // A blank message counts as no message, so textOr then returns the caller's fallback.
        return reply.object("warnings")
                .flatMap(warnings -> warnings.object("duplicateServerName"))
                .map(block -> new DuplicateNameNotice(
                        block.bool("active").orElse(false),
                        block.string("message").filter(text -> !text.isBlank())))
                .orElse(QUIET);
    }

    String textOr(String fallback) {
        return serverText.orElse(fallback);
    }
}
