package italy.mlsac.net.text;

import java.util.Locale;

/**
 * Fixed-precision number formatting for human-read output: a reading,
 * a percentage, a buffer. The output is compact display for a person,
 * not a contract to parse; only the buffer follows the server locale.
 */
public final class DisplayNumbers {

	/** Scale from a probability to a percentage. */
	private static final double HUNDRED = 100.0;
	/** A percentage within this distance of whole renders without a decimal place. */
	private static final double WHOLE_TOLERANCE = 1.0e-4;
	private static final String POINT_ZERO = ".0";

	private DisplayNumbers() {
	}

	/**
	 * Renders a {@code [0, 1]} probability as a percentage, whole when
	 * it lands within float noise of one way or the other, one decimal
	 * place otherwise.
	 */
	public static String percent(double probability) {
		double scaled = probability * HUNDRED;
		double nearestWhole = Math.rint(scaled);
		// 0.29 scales to 28.999999999999996, inside the tolerance, so it renders "29". 0.125
		// scales to 12.5 and renders "12.5". 0.1296 scales to 12.96, formats as "13.0" and is
		// trimmed to "13".
		return Math.abs(scaled - nearestWhole) < WHOLE_TOLERANCE
				? Long.toString((long) nearestWhole)
				: withoutPointZero(places(scaled, 1));
	}

	/** Renders a value with one decimal place. */
	public static String oneDecimal(double value) {
		return places(value, 1);
	}

	/**
	 * Renders a buffer with one decimal place in the server's default
	 * format locale; every other reading stays locale-neutral.
	 */
	public static String bufferInServerLocale(double buffer) {
		return String.format(Locale.getDefault(Locale.Category.FORMAT), "%.1f", buffer);
	}

	/** Renders a value with two decimal places. */
	public static String twoDecimals(double value) {
		return places(value, 2);
	}

	/**
	 * Renders a {@code [0, 1]} probability as a whole percentage by
	 * TRUNCATION rather than rounding.
	 */
	public static String truncatedPercent(double probability) {
		// The cast truncates toward zero, so 0.999 gives "99" here but "100" from roundedPercent.
		return String.valueOf((long) (probability * HUNDRED));
	}

	/**
	 * Renders a {@code [0, 1]} probability as a whole percentage,
	 * ROUNDING to nearest.
	 */
	public static String roundedPercent(double probability) {
		// Math.round rounds halves up: 0.125 gives 12.5, which gives "13".
		return String.valueOf(Math.round(probability * HUNDRED));
	}

	private static String places(double value, int digits) {
		// Locale.ROOT keeps '.' as the decimal separator whatever the server locale is.
		return String.format(Locale.ROOT, "%." + digits + "f", value);
	}

	/** Drops a trailing ".0" so a whole value reads as a whole value. */
	private static String withoutPointZero(String text) {
		return text.endsWith(POINT_ZERO)
				? text.substring(0, text.length() - POINT_ZERO.length())
				: text;
	}
}
