package italy.mlsac.net.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders MLSAC message strings to legacy section-coded text. The
 * input is normalised first, so hex codes arrive as {@code &#RRGGBB}
 * (or already {@code §}-coded) alongside the standard legacy vocabulary.
 */
public final class LegacyColorizer {

	/** The Minecraft legacy section sign: the colour-code prefix this emits. */
	private static final char SECTION = '§';

	private static final Pattern HEX_CODE = Pattern.compile("&#([0-9A-Fa-f]{6})");

	/** Legacy colour, format and reset codes, both cases. */
	private static final String LEGACY_CODES = "0123456789abcdefklmnorxABCDEFKLMNORX";

	private final HexColorNormalizer normalizer;

	public LegacyColorizer(HexColorNormalizer normalizer) {
		this.normalizer = normalizer;
	}

	/** Renders {@code raw} with live colours. */
	public String colorize(String raw) {
		String normalised = normalizer.normalise(raw);
		String withHex = expandHex(normalised);
		return translateAmpersands(withHex);
	}

	/** Renders {@code raw} with every colour and format code removed. */
	public String strip(String raw) {
		// Hex codes are removed whole first. Expanding them would leave seven section codes to
		// strip instead.
		String withoutHex = HEX_CODE.matcher(normalizer.normalise(raw)).replaceAll("");
		String withAmpersands = translateAmpersands(withoutHex);
		StringBuilder visible = new StringBuilder(withAmpersands.length());
		for (int i = 0; i < withAmpersands.length(); i++) {
			char current = withAmpersands.charAt(i);
			// A section sign at the very end has no code to drop and is kept.
			if (current == SECTION && i + 1 < withAmpersands.length()) {
				i++; // drop the code character as well
				continue;
			}
			visible.append(current);
		}
		return visible.toString();
	}

	/**
	 * {@code &#RRGGBB} expands to {@code §x} followed by six
	 * {@code §<digit>} codes.
	 */
	private static String expandHex(String raw) {
		Matcher matcher = HEX_CODE.matcher(raw);
		StringBuilder expanded = new StringBuilder();
		while (matcher.find()) {
			StringBuilder replacement = new StringBuilder().append(SECTION).append('x');
			// &#FF00AA expands to §x§F§F§0§0§A§A.
			for (char digit : matcher.group(1).toCharArray()) {
				replacement.append(SECTION).append(digit);
			}
			matcher.appendReplacement(expanded, Matcher.quoteReplacement(replacement.toString()));
		}
		matcher.appendTail(expanded);
		return expanded.toString();
	}

	/** Classic {@code &c} colour codes to {@code §c}. */
	private static String translateAmpersands(String raw) {
		char[] chars = raw.toCharArray();
		// The loop stops one short so chars[i + 1] stays in range. A trailing '&' is left as is,
		// and "&&c" gives "&§c".
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == '&' && LEGACY_CODES.indexOf(chars[i + 1]) >= 0) {
				chars[i] = SECTION;
			}
		}
		return new String(chars);
	}
}
