// Stand-in for the Bukkit API type org.bukkit.event.block.Action (host program not available here).
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK }
