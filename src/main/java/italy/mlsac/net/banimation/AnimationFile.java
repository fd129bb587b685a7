package italy.mlsac.net.banimation;

import java.util.Map;
import java.util.function.Supplier;

/**
 * One ban-animation file waiting to be loaded into the library: its file name and
 * a supplier returning the raw document, paired so a malformed file fails alone.
 */
public record AnimationFile(String fileName, Supplier<Map<?, ?>> document) {}
