/*
 * Supplies a suspect's current buffer value, or empty when none is known.
 */
package italy.mlsac.net.suppression.suspect;

import java.util.OptionalDouble;
import java.util.UUID;

@FunctionalInterface
public interface BufferReadout {

    OptionalDouble currentBuffer(UUID suspectId);
}
