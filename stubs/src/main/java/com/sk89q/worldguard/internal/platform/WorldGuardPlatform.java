// Stand-in for the WorldGuard API type com.sk89q.worldguard.internal.platform.WorldGuardPlatform (WorldGuard not available here).
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuardPlatform {
    public RegionContainer getRegionContainer() { return new RegionContainer(); }
}
