// Stand-in for the Bukkit API type org.bukkit.Bukkit (host program not available here): static access to the running in-memory Server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server without complaint; Bukkit's setServer throws
     * UnsupportedOperationException once a server is already set.
     */
    public static void setServer(Server running) { server = running; }
    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static String getIp() { return server.getIp(); }
    public static int getPort() { return server.getPort(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static World getWorld(UUID id) { return server.getWorld(id); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static boolean isGlobalTickThread() { return server.isPrimaryThread(); }
    public static boolean isOwnedByCurrentRegion(Entity entity) { return server.isPrimaryThread(); }
    public static boolean isOwnedByCurrentRegion(Location place) { return server.isPrimaryThread(); }
    public static boolean isOwnedByCurrentRegion(World world, int chunkX, int chunkZ) { return server.isPrimaryThread(); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return new GlobalRegionScheduler(server.getScheduler()); }
    public static AsyncScheduler getAsyncScheduler() { return new AsyncScheduler(server.getScheduler()); }
    public static RegionScheduler getRegionScheduler() { return new RegionScheduler(server.getScheduler()); }
    public static Server.Spigot spigot() { return server.spigot(); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title, holder);
    }
}
