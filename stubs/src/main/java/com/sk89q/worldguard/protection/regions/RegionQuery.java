// Stand-in for the WorldGuard API type com.sk89q.worldguard.protection.regions.RegionQuery (WorldGuard not available here):
// the regions defined at the stand-in console (standin.server.Regions) that contain a position.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import standin.server.Regions;

public class RegionQuery {
    public ApplicableRegionSet getApplicableRegions(Location at) {
        return new ApplicableRegionSet(Regions.all().stream().filter(r -> r.contains(at)).toList());
    }
}
