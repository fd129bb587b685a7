package italy.mlsac.net.config.local;

import italy.mlsac.net.config.ConfigTree;
import italy.mlsac.net.config.core.ApiKey;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.resource.ResourceSource;
import italy.mlsac.net.storage.DataFolder;
import italy.mlsac.net.yaml.YamlFormatException;
import italy.mlsac.net.yaml.YamlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Keeps the operator's config.yml in step with the template bundled in the plugin; every change
 * writes the whole file back.
 */
public final class LocalConfigFile {

    public static final String FILE = "config.yml";
    /**
     * Compared as strings on both sides; a file without this key matches only a template that also
     * lacks it.
     */
    private static final String SCHEMA_KEY = "_schema-version";
    private static final String KEY_LEAF = "api-key";
    private static final String API_KEY = "detection.api-key";
    private static final String LEGACY_API_KEY = "ai.api-key";
    /**
     * Settings carried over when the layout version changes. Everything else returns to the
     * defaults of the new template.
     */
    private static final List<String> PRESERVED_ON_MIGRATION = List.of(
            "language", "debug", "detection.api-key", "remote-config.preset",
            "server-identity.name", "server-identity.family",
            "server-identity.interserver.enabled",
            "server-identity.reporting.events-enabled",
            "server-identity.reporting.alert-threshold",
            "command-guard.enabled", "command-guard.mode", "command-guard.extra-allowed-roots",
            "command-guard.max-commands-per-minute",
            "command-guard.max-commands-per-player-per-minute",
            "command-guard.max-same-command-burst", "command-guard.burst-pause-minutes",
            "performance.wall-checks-per-second");

    /**
     * Files of the earlier split layout. They are moved to {@code old/} rather than deleted.
     */
    private static final List<String> FILES_NO_LONGER_USED = List.of(
            "modules.yml", "holograms.yml", "menu_ru.yml", "menu_en.yml", "menu_vi.yml",
            "modules/anti-esp.yml", "messages_ru.yml", "messages_en.yml", "messages_vi.yml");

    private final DataFolder folder;
    private final ResourceSource resources;
    private final YamlParser yaml;
    private final PluginLog log;

    public LocalConfigFile(final DataFolder folder, final ResourceSource resources,
                           final YamlParser yaml, final PluginLog log) {
        this.folder = folder;
        this.resources = resources;
        this.yaml = yaml;
        this.log = log;
    }

    /**
     * Prepares {@code config.yml} for loading.
     *
     * <p>A missing file is written from the bundled template. An existing file is kept, but
     * when the template has since gained settings they are added in, and when the layout
     * version changed the whole file is regenerated from the current template with this
     * server's preserved values carried over.
     *
     * @throws LocalConfigException when the file cannot be read, written or is not valid YAML
     */
    public ConfigTree prepare() throws LocalConfigException {
        // Runs outside the try and handles its own IO failures, so a file that cannot be moved
        // only logs and never stops loading.
        retireOldFiles();
        try {
            final String bundled = bundledText();
            final Optional<String> existing = folder.readText(FILE);
            if (existing.isEmpty()) {
                // First start: the template is written as is and parsed from the same text.
                folder.writeText(FILE, bundled);
                return parse(bundled);
            }
            // Migration runs first so fillMissing works on the regenerated text and an outdated
            // layout is never merged key by key.
            String current = migrateIfNeeded(existing.get(), bundled);
            current = fillMissing(current, bundled);
            return parse(current);
        } catch (final java.io.IOException failure) {
            throw new LocalConfigException("cannot read or write " + FILE + ": "
                    + failure.getMessage(), failure);
        }
    }

    /**
     * Regenerates {@code config.yml} from the current template when the layout version
     * changed, carrying over the preserved settings that still fit. Anything else in the
     * file is dropped here.
     */
    private String migrateIfNeeded(final String existing, final String bundled)
            throws java.io.IOException, LocalConfigException {
        final Map<String, Object> user = parseMap(existing);
        final Map<String, Object> defaults = parseMap(bundled);
        // String.valueOf makes a numeric version and its text form compare equal, e.g. 2 and "2".
        final String userSchema = String.valueOf(
                ConfigTree.of(user).value(SCHEMA_KEY).orElse(""));
        final String bundledSchema = String.valueOf(
                ConfigTree.of(defaults).value(SCHEMA_KEY).orElse(""));
        if (userSchema.equals(bundledSchema)) {
            return existing;
        }
        final ConfigTree userTree = ConfigTree.of(user);
        final Map<String, Object> kept = new LinkedHashMap<>();
        for (final String path : PRESERVED_ON_MIGRATION) {
            // Only values isTemplateValue accepts are carried over; a preserved path the file
            // lacks keeps the template default.
            userTree.value(path).filter(ConfigTreeScalars::isTemplateValue)
                    .ifPresent(value -> kept.put(path, value));
        }
        // A key still stored under the old ai.api-key path is carried over to detection.api-key.
        adoptLegacyKey(userTree, kept);
        final String regenerated = new ConfigTemplate(bundled).withValues(kept);
        folder.writeText(FILE, regenerated);
        log.info(LogTopic.CONFIG, "config.yml rewritten for layout " + bundledSchema
                + " (was " + (userSchema.isEmpty() ? "unversioned" : userSchema) + "), "
                + "carried over " + new ArrayList<>(kept.keySet()));
        return regenerated;
    }

    /** Copies a key previously filed under {@code ai.api-key} to its current home. */
    private static void adoptLegacyKey(final ConfigTree userTree,
                                       final Map<String, Object> kept) {
        // The legacy key is adopted only when detection.api-key is absent or not configured; a
        // configured current key always wins.
        final boolean keyMissing = !kept.containsKey(API_KEY)
                || !new ApiKey(String.valueOf(kept.get(API_KEY))).configured();
        userTree.value(LEGACY_API_KEY).filter(ConfigTreeScalars::isScalar)
                .filter(legacy -> keyMissing && new ApiKey(String.valueOf((Object) legacy)).configured())
                .ifPresent(legacy -> kept.put(API_KEY, String.valueOf((Object) legacy)));
    }

    /**
     * Adds the scalar settings the bundled template has but {@code existing} lacks. The file
     * is rebuilt from the template with the operator's values for template paths filled in;
     * top-level sections the template does not have are appended. Returns the (possibly
     * unchanged) text.
     */
    private String fillMissing(final String existing, final String bundled)
            throws java.io.IOException, LocalConfigException {
        final ConfigTemplate template = new ConfigTemplate(bundled);
        final ConfigTree user = ConfigTree.of(parseMap(existing));
        // Only the template's scalar paths are checked; a file with extra keys but nothing missing
        // is returned untouched and not rewritten.
        final List<String> missing = template.scalarPaths().stream()
                .filter(path -> !user.contains(path)).toList();
        if (missing.isEmpty()) {
            return existing;
        }
        // The missing keys carry the template's own values; the operator's values are kept
        // for every path that was present.
        final Map<String, Object> kept = new LinkedHashMap<>();
        for (final String path : template.scalarPaths()) {
            user.value(path).filter(ConfigTreeScalars::isTemplateValue)
                    .ifPresent(value -> kept.put(path, value));
        }
        final StringBuilder rebuilt = new StringBuilder(template.withValues(kept));
        // A whole top-level section the template does not have is appended rather than dropped.
        final Map<String, Object> extra = extraSections(user, ConfigTree.of(parseMap(bundled)));
        if (!extra.isEmpty()) {
            // The newline keeps the dumped block from joining the template's last line.
            rebuilt.append('\n').append(yaml.dumpBlock(extra));
        }
        folder.writeText(FILE, rebuilt.toString());
        log.info(LogTopic.CONFIG, FILE + ": added missing entries " + missing);
        return rebuilt.toString();
    }

    /**
     * Adds the template's missing settings to the {@code config.yml} already on disk, keeping
     * the values the operator set, and reports whether anything changed.
     *
     * <p>Unlike {@link #prepare()} this never migrates to a new layout version. A file that
     * does not exist yet is written from the template, as at first start.
     *
     * @throws LocalConfigException when the file cannot be read, written or is not valid YAML
     */
    public boolean syncMissing() throws LocalConfigException {
        try {
            final Optional<String> existing = folder.readText(FILE);
            final String bundled = bundledText();
            if (existing.isEmpty()) {
                folder.writeText(FILE, bundled);
                return true;
            }
            // fillMissing returns its input unchanged when nothing is missing, so any difference
            // means the file was rewritten.
            return !fillMissing(existing.get(), bundled).equals(existing.get());
        } catch (final java.io.IOException failure) {
            throw new LocalConfigException("cannot sync " + FILE + ": "
                    + failure.getMessage(), failure);
        }
    }

    /** Top-level keys the user holds that the template does not, copied as plain values. */
    private static Map<String, Object> extraSections(final ConfigTree user, final ConfigTree bundled) {
        final Map<String, Object> extra = new LinkedHashMap<>();
        for (final String key : user.keys()) {
            // Only top-level keys are compared; an unknown key nested inside a known section does
            // not reach the rebuilt file.
            if (!bundled.keys().contains(key)) {
                user.value(key).ifPresent(value -> extra.put(key, ConfigTreeScalars.mutableCopy(value)));
            }
        }
        return extra;
    }

    /**
     * Each file is moved on its own; a failed move is logged and the remaining files are still
     * handled.
     */
    private void retireOldFiles() {
        for (final String name : FILES_NO_LONGER_USED) {
            if (!folder.isFile(name)) {
                continue;
            }
            try {
                // The subfolder is kept under old/, e.g. modules/anti-esp.yml goes to
                // old/modules/anti-esp.yml.
                folder.move(name, "old/" + name);
                log.info(LogTopic.CONFIG, name + " is no longer used - these settings are on the "
                        + "site (panel.example -> Конфиги). Moved to old/" + name);
            } catch (final java.io.IOException failure) {
                log.warn(LogTopic.CONFIG, "Could not move " + name + " to old/: "
                        + failure.getMessage());
            }
        }
        try {
            // Runs after the moves so modules/ can be empty once its file has gone; a failure here
            // is logged only at debug level.
            folder.deleteDirectoryIfEmpty("modules");
        } catch (final java.io.IOException failure) {
            log.debug(LogTopic.CONFIG, () -> "modules/ not removed: " + failure.getMessage());
        }
    }

    /**
     * Without the bundled template nothing can be written or compared, so its absence fails both
     * prepare and syncMissing.
     */
    private String bundledText() throws LocalConfigException {
        return resources.text(FILE)
                .orElseThrow(() -> new LocalConfigException("bundled " + FILE + " is missing", null));
    }

    private ConfigTree parse(final String text) throws LocalConfigException {
        return ConfigTree.of(parseMap(text));
    }

    private Map<String, Object> parseMap(final String text) throws LocalConfigException {
        try {
            return yaml.parse(text);
        } catch (final italy.mlsac.net.yaml.YamlFormatException invalid) {
            throw new LocalConfigException(FILE + " is not valid YAML: " + invalid.getMessage(), invalid);
        }
    }
}
