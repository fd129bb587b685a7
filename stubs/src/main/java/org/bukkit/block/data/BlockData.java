// Stand-in for the Bukkit API type org.bukkit.block.data.BlockData (host program not available here).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
    BlockData clone();
}
