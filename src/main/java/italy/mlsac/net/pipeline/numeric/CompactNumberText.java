/*
 * Turns numbers into text using the standard Java toString forms, and turns booleans into the
 * digits 1 and 0.
 */
package italy.mlsac.net.pipeline.numeric;

public final class CompactNumberText {
	private CompactNumberText() {
	}

	public static String of(double value) {
		return Double.toString(value);
	}

	public static String of(float value) {
		return Float.toString(value);
	}

	public static String of(long value) {
		return Long.toString(value);
	}

	public static String of(boolean value) {
		return value ? "1" : "0";
	}
}
