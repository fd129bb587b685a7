// Stand-in for the Paper API type com.destroystokyo.paper.event.server.ServerTickEndEvent (host program not available here).
package com.destroystokyo.paper.event.server;

import org.bukkit.event.Event;

public class ServerTickEndEvent extends Event {
    private final int tickNumber;

    public ServerTickEndEvent(int tickNumber) { this.tickNumber = tickNumber; }

}
