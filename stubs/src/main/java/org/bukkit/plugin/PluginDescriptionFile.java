// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile (host program not available here): the parsed plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) { this.yaml = yaml; }

    /**
     * A missing key gives the text "null" here, whereas Bukkit rejects a description without name,
     * version or main.
     */
    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = yaml.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : Map.of();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object permissions = yaml.get("permissions");
        return permissions instanceof Map ? (Map<String, Map<String, Object>>) permissions : Map.of();
    }
}
