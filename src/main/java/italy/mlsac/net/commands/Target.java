package italy.mlsac.net.commands;

import java.util.UUID;

/** A resolved command target — the player id and name the branches pass on, with no player object. */
public record Target(UUID id, String name) {}
