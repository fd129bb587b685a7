// Stand-in for the Bukkit API type org.bukkit.block.data.Waterlogged (host program not available here).
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
    boolean isWaterlogged();
}
