package italy.mlsac.net.banimation;

import italy.mlsac.net.logbook.Logbook;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Resolves particle names against the running server, translating between the
 * old and the new spellings. A name that is neither known nor translatable
 * becomes FLAME, with a warning naming what was written.
 */
public final class ParticleNames
{
    /** What is used when the name is unknown or missing. */
    public static final String FALLBACK = "FLAME";

    /** Names that have been spelt differently, in the two directions. Filled in below. */
    private static final Map<String, String> OLD_SPELLING_TO_NEW = new HashMap<>();
    private static final Map<String, String> NEW_SPELLING_TO_OLD = new HashMap<>();

    private final EffectRegistry registry;
    private final Logbook log;

    public ParticleNames(EffectRegistry registry, Logbook log)
    {
        this.registry = registry;
        this.log = log;
    }

    /** A name the server knows, or the fallback. */
    public String resolve(String raw)
    {
        // A null name becomes FLAME itself. Others are trimmed and upper-cased in the root locale
        // before any lookup.
        String typed = raw == null ? FALLBACK : raw.trim().toUpperCase(Locale.ROOT);
        // A name this server already knows is kept, whichever spelling it uses.
        if(registry.hasParticle(typed))
            return typed;

        /* Try the spelling this server's naming uses. */
        Optional<String> translated = Optional.ofNullable(
                (registry.modernParticleNames() ? OLD_SPELLING_TO_NEW : NEW_SPELLING_TO_OLD).get(typed));
        // Only the direction matching this server is tried. A translation the server does not know
        // still ends in the fallback.
        if(translated.isPresent() && registry.hasParticle(translated.get()))
            return translated.get();

        /* The warning shows the name as written, not the translated one. */
        log.warn("[Animation] Unknown particle '" + raw + "', using " + FALLBACK);
        return FALLBACK;
    }

    private static void pair(String oldName, String newName)
    {
        OLD_SPELLING_TO_NEW.put(oldName, newName);
        // Pairing a second old name with the same new name would overwrite this reverse entry,
        // which is why shared targets go through oneWay.
        NEW_SPELLING_TO_OLD.put(newName, oldName);
    }

    /** An old name translated to a new one without the reverse, where several old names share one new name. */
    private static void oneWay(String oldName, String newName)
    {
        OLD_SPELLING_TO_NEW.put(oldName, newName);
    }

    /**
     * This block must stay below the map fields. Static initialisers run in textual order, so
     * above them the maps would still be null.
     */
    static
    {
        pair("SPELL_WITCH", "WITCH");
        pair("EXPLOSION_HUGE", "EXPLOSION_EMITTER");
        pair("REDSTONE", "DUST");
        pair("SPELL_MOB", "ENTITY_EFFECT");
        pair("SMOKE_NORMAL", "SMOKE");
        pair("SMOKE_LARGE", "LARGE_SMOKE");
        pair("SPELL", "EFFECT");
        pair("SPELL_INSTANT", "INSTANT_EFFECT");
        pair("VILLAGER_HAPPY", "HAPPY_VILLAGER");
        pair("VILLAGER_ANGRY", "ANGRY_VILLAGER");
        pair("WATER_BUBBLE", "BUBBLE");
        pair("WATER_SPLASH", "SPLASH");
        pair("WATER_WAKE", "FISHING");
        pair("SUSPENDED_DEPTH", "UNDERWATER");
        pair("CRIT_MAGIC", "ENCHANTED_HIT");
        pair("MOB_APPEARANCE", "ELDER_GUARDIAN");
        pair("BLOCK_CRACK", "BLOCK");
        // BLOCK_CRACK was paired first, so BLOCK translates back to it. These other old names only
        // translate forward. ITEM and ITEM_SNOWBALL work the same way.
        oneWay("FOOTSTEP", "BLOCK");
        oneWay("BLOCK_DUST", "BLOCK");
        pair("ITEM_CRACK", "ITEM");
        oneWay("ITEM_TAKE", "ITEM");
        pair("SNOW_SHOVEL", "ITEM_SNOWBALL");
        oneWay("SNOWBALL", "ITEM_SNOWBALL");
        pair("SLIME", "ITEM_SLIME");
        pair("DRIP_WATER", "DRIPPING_WATER");
        pair("DRIP_LAVA", "DRIPPING_LAVA");
        pair("ENCHANTMENT_TABLE", "ENCHANT");
        pair("FIREWORKS_SPARK", "FIREWORK");
        pair("TOWN_AURA", "MYCELIUM");
        pair("EXPLOSION_NORMAL", "POOF");
        pair("EXPLOSION_LARGE", "EXPLOSION");
    }
}
