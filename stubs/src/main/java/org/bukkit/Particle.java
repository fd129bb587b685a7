// Stand-in for the Bukkit API type org.bukkit.Particle (host program not available here): the modern particle names the
// plug-in and its bundled animations use; DUST, BLOCK and ITEM need extra data as on a real server.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle {
    FLAME, SOUL_FIRE_FLAME, END_ROD, SONIC_BOOM, FLASH, SMOKE, LARGE_SMOKE, EXPLOSION, EXPLOSION_EMITTER, POOF,
    FIREWORK, ENCHANT, ENCHANTED_HIT, HAPPY_VILLAGER, ANGRY_VILLAGER, WITCH, SPLASH, BUBBLE, FISHING, UNDERWATER,
    EFFECT, INSTANT_EFFECT, ENTITY_EFFECT, ELDER_GUARDIAN, MYCELIUM, DRIPPING_WATER, DRIPPING_LAVA, ITEM_SNOWBALL,
    ITEM_SLIME,
    DUST(DustOptions.class), BLOCK(BlockData.class), ITEM(ItemStack.class);

    private final Class<?> dataType;

    Particle() { this(Void.class); }
    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }

    public record DustOptions(Color color, float size) {
        public float getSize() { return size; }
    }
}
