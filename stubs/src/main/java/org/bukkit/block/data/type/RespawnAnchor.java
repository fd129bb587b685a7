// Stand-in for the Bukkit API type org.bukkit.block.data.type.RespawnAnchor (host program not available here).
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface RespawnAnchor extends BlockData {
    int getCharges();
    void setCharges(int charges);
    int getMaximumCharges();
}
