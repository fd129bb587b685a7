/*
 * Looks up a player's input tap, if any, and controls the whole set. NONE never returns a tap,
 * reports none active and closes nothing.
 */
package italy.mlsac.net.pipeline.engine;

import java.util.UUID;

public interface InputTaps
{
    InputTaps NONE = new InputTaps()
    {
        @Override
        public InputTap tapOrNull(UUID player)
        {
            return null;
        }

        @Override
        public boolean anyActive()
        {
            return false;
        }

        @Override
        public void closeAll()
        {
        }
    };

    InputTap tapOrNull(UUID player);

    boolean anyActive();

    void closeAll();

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void playerLeft(UUID player)
    {
    }
}
