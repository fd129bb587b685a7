// Stand-in for the Bukkit API type org.bukkit.block.data.type.Slab (host program not available here).
package org.bukkit.block.data.type;

import org.bukkit.block.data.Waterlogged;

public interface Slab extends Waterlogged {
    Type getType();

    enum Type { TOP, BOTTOM, DOUBLE }
}
