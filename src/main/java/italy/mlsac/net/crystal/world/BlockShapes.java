package italy.mlsac.net.crystal.world;

import italy.mlsac.net.crystal.events.Codes;
import italy.mlsac.net.crystal.events.WorldView;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.RespawnAnchor;
import org.bukkit.block.data.type.Slab;

/** Converts Bukkit block data into the engine's {@link WorldView.BlockShape}, memoised. */
public final class BlockShapes {

    /** Lower half block: {@code [minX, minY, minZ, maxX, maxY, maxZ]}. */
    public static final double[] BOTTOM_HALF = { 0, 0, 0, 1, 0.5, 1 };
    /** Upper half block. */
    public static final double[] TOP_HALF = { 0, 0.5, 0, 1, 1, 1 };

    /** Bound on each memo map. */
    private static final int CAP = 1 << 16;
    /**
     * Keyed by BlockData equality. Past CAP entries, new data is rebuilt on every call.
     */
    private static final ConcurrentHashMap<BlockData, WorldView.BlockShape> BY_DATA = new ConcurrentHashMap<>();
    /** Key-only shapes (charges < 0) by block name. */
    private static final ConcurrentHashMap<String, WorldView.BlockShape> BY_KEY = new ConcurrentHashMap<>();

    private BlockShapes() {}

    /** Resolves one BlockData to the engine shape, memoised; null passes through as null. */
    public static WorldView.BlockShape of(BlockData data) {
        if (data == null) return null;
        WorldView.BlockShape known = BY_DATA.get(data);
        if (known != null) return known;
        WorldView.BlockShape built = build(data);
        if (BY_DATA.size() < CAP) BY_DATA.put(data, built);
        return built;
    }

    private static WorldView.BlockShape build(BlockData data) {
        Material m = data.getMaterial();
        // All air materials map to the shared AIR instance, which BlockCache keeps at palette slot
        // 0.
        if (m.isAir()) return WorldView.BlockShape.AIR;
        String key = key(m);
        // -1 means not an anchor.
        int charges = -1;
        if (data instanceof RespawnAnchor ra) charges = ra.getCharges();
        double[] boxes = boxes(m);
        // Slab halves override the box that boxes(m) would give.
        if (data instanceof Slab slab) {
            boxes = switch (slab.getType()) {
                case BOTTOM -> BOTTOM_HALF;
                case TOP -> TOP_HALF;
                // A double slab is a full cube.
                default -> WorldView.BlockShape.FULL;
            };
        }
        // Solidity comes from the material, slabs included.
        boolean solid = m.isSolid();
        return new WorldView.BlockShape(key, Codes.block(key, solid), charges, solid, boxes);
    }

    /** Builds a shape from a block name; unknown materials fall back to the solidity hint. */
    public static WorldView.BlockShape of(String key, boolean solidHint, int charges) {
        // Air names answer AIR before any lookup or caching.
        if (key == null || key.isEmpty() || key.equals("air")
                || key.equals("cave_air") || key.equals("void_air")) return WorldView.BlockShape.AIR;
        // Only the charges < 0 form is cached.
        String memo = charges < 0 ? key : null;
        WorldView.BlockShape known = memo == null ? null : BY_KEY.get(memo);
        if (known != null) return known;
        // matchMaterial gives null for unknown names, which falls back to solidHint.
        Material m = Material.matchMaterial(key);
        boolean solid = m != null ? m.isSolid() : solidHint;
        double[] boxes = m != null ? boxes(m) : (solid ? WorldView.BlockShape.FULL : WorldView.BlockShape.NONE);
        WorldView.BlockShape shape = new WorldView.BlockShape(key, Codes.block(key, solid), charges, solid, boxes);
        if (memo != null && BY_KEY.size() < CAP) BY_KEY.put(memo, shape);
        return shape;
    }

    /** Solid materials and cobwebs are a full cube; everything else has no boxes. */
    static double[] boxes(Material m) {
        // Cobwebs get a full box despite not being solid.
        if (!m.isSolid() && m != Material.COBWEB) return WorldView.BlockShape.NONE;
        return WorldView.BlockShape.FULL;
    }

    /** The material's key, falling back to its lower-cased enum name when getKey() fails. */
    static String key(Material m) {
        try {
            return m.getKey().getKey();
        } catch (RuntimeException | LinkageError e) {
            return m.name().toLowerCase(Locale.ROOT);
        }
    }
}
