// Stand-in for the WorldGuard API type com.sk89q.worldguard.WorldGuard (WorldGuard not available here).
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    public static WorldGuard getInstance() { return INSTANCE; }

    public WorldGuardPlatform getPlatform() { return new WorldGuardPlatform(); }
}
