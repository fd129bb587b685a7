// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationSection (host program not available here): values by full dotted path.
package org.bukkit.configuration;

import java.util.Map;

public class ConfigurationSection {
    private final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) { this.values = values; }

    public boolean isInt(String path) { return values.get(path) instanceof Integer; }
    public int getInt(String path) { return values.get(path) instanceof Integer value ? value : 0; }
}
