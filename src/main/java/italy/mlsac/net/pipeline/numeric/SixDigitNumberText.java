/*
 * Formats a float with exactly six decimals; the root locale keeps a dot as the separator.
 */
package italy.mlsac.net.pipeline.numeric;

import java.util.Locale;

public final class SixDigitNumberText {
	private SixDigitNumberText() {
	}

	public static String of(float value) {
		return String.format(Locale.ROOT, "%.6f", (double) value);
	}
}
