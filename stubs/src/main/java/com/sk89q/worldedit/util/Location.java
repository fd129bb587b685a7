// Stand-in for the WorldEdit API type com.sk89q.worldedit.util.Location (WorldEdit not available here): a world name and a position.
package com.sk89q.worldedit.util;

public record Location(String world, double x, double y, double z) {
}
