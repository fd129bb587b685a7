package italy.mlsac.net.suppression.lag;

/**
 * How a force chases its target; set per level in the {@link LagTable}.
 */
public enum Pursuit {

    /**
     * Chase only during fights: waits for a fight and does not fall back within reach.
     */
    DURING_FIGHTS {
        // Each constant must override both abstract methods, or it does not compile.
        @Override
        public boolean waitsForFight() {
            return true;
        }

        @Override
        public boolean fallsBackWithinReach() {
            return false;
        }
    },

    /**
     * Chase without waiting for a fight, falling back within reach.
     */
    RELENTLESS {
        // This is the inverse of DURING_FIGHTS on both flags. In the standard table only HEAVY
        // uses it.
        @Override
        public boolean waitsForFight() {
            return false;
        }

        @Override
        public boolean fallsBackWithinReach() {
            return true;
        }
    };

    /**
     * @return whether the force waits for a fight before it fires
     */
    public abstract boolean waitsForFight();

    /**
     * @return whether the force falls back to firing within the level's reach
     */
    public abstract boolean fallsBackWithinReach();
}
