// Stand-in for the Bukkit API type org.bukkit.Tag (host program not available here): only the climbable-block tag is asked for.
package org.bukkit;

import java.util.Set;

public final class Tag<T> {
    public static final Tag<Material> CLIMBABLE = new Tag<>(Set.of(Material.LADDER, Material.VINE, Material.SCAFFOLDING));

    private final Set<T> members;

    private Tag(Set<T> members) { this.members = members; }

    public boolean isTagged(T value) { return members.contains(value); }
}
