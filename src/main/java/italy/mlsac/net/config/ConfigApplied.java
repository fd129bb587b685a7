package italy.mlsac.net.config;

/**
 * Published by the {@link ConfigComposer} after it republishes the view, carrying the previous and the current
 * view and the cause. Fires on every rebuild, including ones that change nothing.
 */
public record ConfigApplied(EffectiveConfig previous, EffectiveConfig current, ConfigChangeCause cause) {}
