// Stand-in's own block data for the Bukkit API's org.bukkit.block.data.BlockData (host program not available here):
// a material, plus charges for respawn anchors.
package standin.server;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.RespawnAnchor;

/**
 * Block data holding only a material; its anchor subclass adds a charge count, which alone decides
 * anchor equality and hash.
 */
public class SimpleBlockData implements BlockData {
    private final Material material;

    public SimpleBlockData(Material material) { this.material = material; }

    @Override
    public Material getMaterial() { return material; }

    @Override
    public SimpleBlockData clone() { return new SimpleBlockData(material); }

    @Override
    public boolean equals(Object other) { return other instanceof SimpleBlockData d && d.getClass() == getClass() && d.material == material; }

    @Override
    public int hashCode() { return material.hashCode(); }

    public static final class Anchor extends SimpleBlockData implements RespawnAnchor {
        private int charges;

        public Anchor() { super(Material.RESPAWN_ANCHOR); }

        @Override public int getCharges() { return charges; }
        @Override public void setCharges(int charges) { this.charges = charges; }
        @Override public int getMaximumCharges() { return 4; }

        @Override
        public Anchor clone() {
            Anchor copy = new Anchor();
            copy.charges = charges;
            return copy;
        }

        @Override
        public boolean equals(Object other) { return other instanceof Anchor a && a.charges == charges; }

        @Override
        public int hashCode() { return 31 * charges + 7; }
    }
}
