/*
 * Opens the tap set once from shared TapParts; NONE opens taps that never listen.
 */
package italy.mlsac.net.pipeline.engine;

@FunctionalInterface
public interface InputTapSource
{
    InputTapSource NONE = parts -> InputTaps.NONE;

    InputTaps open(TapParts parts);
}
