// Stand-in for the Bukkit API type org.bukkit.attribute.Attributable (host program not available here).
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
