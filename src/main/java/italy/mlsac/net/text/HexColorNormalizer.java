package italy.mlsac.net.text;

import java.util.function.Function;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Normalises the hex-colour syntaxes MLSAC users write - Spigot
 * chains, MiniMessage tags, legacy sequences - into the single
 * legacy form {@code &#RRGGBB} that {@link LegacyColorizer} then
 * expands to section codes.
 *
 * <p>Recognised inputs:</p>
 * <ul>
 *   <li>{@code &x&R&R&G&G&B&B} (and {@code §} forms, either case);</li>
 *   <li>{@code <#RRGGBB>}, {@code <color:#RRGGBB>}, {@code {#RRGGBB}};</li>
 *   <li>short {@code &#RGB} / {@code §#RGB} and {@code §#RRGGBB} forms;</li>
 *   <li>{@code #RRGGBB} at the start of the text or after a character
 *       that is not a colour sign, letter or digit.</li>
 * </ul>
 *
 * <p>Pattern prefilter: text containing none of {@code #}, {@code x},
 * {@code X}, {@code </color>} short-circuits before any regex runs.</p>
 */
public final class HexColorNormalizer {

	/** One hex digit - top-down grammar element of the patterns below. */
	private static final String HEX = "[0-9A-Fa-f]";

	/**
	 * This is the only form that LegacyColorizer's HEX_CODE expands.
	 */
	private static final String HEX_MARK = "&#";

	/** Six hex digits - the long-form Spigot chain length. */
	private static final int SPIGOT_DIGITS = 6;

	/**
	 * {@code &x&R&R&G&G&B&B} / {@code §} form: the marker then six
	 * digits, each preceded by a colour sign.
	 */
	private static final Pattern SPIGOT_SEQUENCE = Pattern.compile(
			"[&§][xX]" + "[&§]([0-9A-Fa-f])".repeat(SPIGOT_DIGITS));

	/** MiniMessage tag forms. */
	private static final Pattern TAG_FORMS = Pattern.compile(
			"<#([0-9A-Fa-f]{6})>|<color:#([0-9A-Fa-f]{6})>|\\{#([0-9A-Fa-f]{6})}");

	/** MiniMessage closing tags, meaningless to the legacy colorizer. */
	private static final Pattern CLOSING_TAGS = Pattern.compile("</#[0-9A-Fa-f]{6}>|</color>");

	/** Short-form {@code &#RGB} / {@code §#RGB}: each digit doubled. Not followed by another hex digit. */
	private static final Pattern SHORT_FORM = Pattern.compile("[&§]#([0-9A-Fa-f])([0-9A-Fa-f])([0-9A-Fa-f])(?![0-9A-Fa-f])");

	/** Legacy {@code §#RRGGBB} form. */
	private static final Pattern SECTION_FORM = Pattern.compile("§#([0-9A-Fa-f]{6})");

	/** Bare {@code #RRGGBB} at text start or after a character that is not a colour sign, letter or digit. */
	private static final Pattern BARE_FORM = Pattern.compile("(^|[^&§A-Za-z0-9])#([0-9A-Fa-f]{6})(?![0-9A-Fa-f])");

	/**
	 * Normalises colour syntaxes in {@code text} to {@code &#RRGGBB}
	 * form.
	 */
	public String normalise(String text) {
		// Every pattern below needs a '#', except SPIGOT_SEQUENCE, which needs an 'x' or 'X', and the
		// "</color>" closing tag. Text with none of these cannot match any of them.
		if (text.indexOf('#') < 0 && text.indexOf('x') < 0 && text.indexOf('X') < 0
				&& !text.contains("</color>")) {
			return text; // skips the regexes when no '#', 'x', 'X' or "</color>" is present
		}
		String result = rewrite(text, SPIGOT_SEQUENCE, HexColorNormalizer::joinedDigits);
		// Tags and closing tags must go before BARE_FORM. The '#' in "<#RRGGBB>" or "</#RRGGBB>"
		// follows a non-sign character, so BARE_FORM would otherwise rewrite it inside the tag.
		result = rewrite(result, TAG_FORMS, match -> HEX_MARK + firstPresentGroup(match));
		result = rewrite(result, CLOSING_TAGS, match -> "");
		// The lookahead keeps the six-digit forms produced above from being read as short form.
		// &#F0A becomes &#FF00AA.
		result = rewrite(result, SHORT_FORM, HexColorNormalizer::doubledDigits);
		result = rewrite(result, SECTION_FORM, match -> HEX_MARK + match.group(1));
		// Group 1 puts back the preceding character, or nothing at text start. An
		// already-normalised &#RRGGBB is skipped because '&' cannot precede the '#'.
		result = rewrite(result, BARE_FORM, match -> match.group(1) + HEX_MARK + match.group(2));
		return result;
	}

	/**
	 * Applies {@code replacement} to every match of {@code pattern}. The
	 * replacement goes through {@link Matcher#quoteReplacement} so a
	 * literal {@code $} or backslash in an adjacent message cannot be
	 * read as a group reference.
	 */
	private static String rewrite(String text, Pattern pattern, Function<MatchResult, String> replacement) {
		return pattern.matcher(text).replaceAll(match -> Matcher.quoteReplacement(replacement.apply(match)));
	}

	private static String joinedDigits(MatchResult match) {
		StringBuilder hex = new StringBuilder(HEX_MARK);
		// Groups 1 to 6 hold one digit each: &x&F&F&0&0&A&A becomes &#FF00AA.
		for (int group = 1; group <= SPIGOT_DIGITS; group++) {
			hex.append(match.group(group));
		}
		return hex.toString();
	}

	/** The six digits from whichever alternation branch matched. */
	private static String firstPresentGroup(MatchResult match) {
		for (int group = 1; group <= match.groupCount(); group++) {
			if (match.group(group) != null) {
				return match.group(group);
			}
		}
		// Each TAG_FORMS alternative captures its digits, so one group is always set for those
		// matches.
		return "";
	}

	private static String doubledDigits(MatchResult match) {
		StringBuilder hex = new StringBuilder(HEX_MARK);
		for (int part = 1; part <= match.groupCount(); part++) {
			hex.append(match.group(part)).append(match.group(part));
		}
		return hex.toString();
	}
}
