/*
 * Dispatches one action entry to the verb reader registered for its lowercased type key. It checks
 * buffer-rule permission and reads the shared optional stage before parsing, and each failure path
 * returns empty.
 */
package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.SettingsLayer;
import italy.mlsac.net.config.response.TrickKind;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

final class ActionParsers {
    private final Map<String, SuppressionVerbReader> byType = new LinkedHashMap<>();

    ActionParsers() {
        register(new CommandActionParser());
        register(PercentActionParser.damageDealt());
        register(PercentActionParser.damageTaken());
        register(new LagActionParser());
        // Each trick kind gets its own reader keyed by the kind's id. Because register uses put, a
        // later reader with the same type replaces an earlier one.
        for (TrickKind kind : TrickKind.values()) {
            register(new TrickActionParser(kind));
        }
    }

    private void register(SuppressionVerbReader parser) {
        byType.put(parser.type(), parser);
    }

    Optional<SuppressionAction> parse(SettingsLayer action, boolean inBufferRule) {
        String type = action.text("type", 32).orElse("").toLowerCase(Locale.ROOT);
        SuppressionVerbReader parser = byType.get(type);
        if (parser == null) {
            action.drop("type", "unknown action type '" + type + "'");
            return Optional.empty();
        }
        if (inBufferRule && !parser.allowedInBufferRules()) {
            action.drop("type", "commands are not allowed in buffer rules");
            return Optional.empty();
        }
        // An absent stage means 0. A present stage that fails the strict 0..7 read returns empty,
        // with no drop call made here.
        int stage = 0;
        if (action.has("stage")) {
            var parsed = action.strictInt("stage", 0, 7);
            if (parsed.isEmpty()) {
                return Optional.empty();
            }
            stage = parsed.get();
        }
        return parser.parse(action, stage);
    }
}
