// Stand-in for the WorldGuard API type com.sk89q.worldguard.protection.regions.RegionContainer (WorldGuard not available here).
package com.sk89q.worldguard.protection.regions;

public class RegionContainer {
    public RegionQuery createQuery() { return new RegionQuery(); }
}
