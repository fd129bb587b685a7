package italy.mlsac.net.player;

import java.util.UUID;

/** Seam for external grants that exempt a player from lag handling. */
@FunctionalInterface
public interface LagExemptions {

	/**
	 * NONE answers false for every id, null included, without any lookup.
	 */
	boolean exempt(UUID player);

	/** Nobody is exempt. */
	LagExemptions NONE = player -> false;
}
