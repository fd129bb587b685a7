package italy.mlsac.net.config.response;

/**
 * The default message of each trick.
 */
public final class DefaultTrickTexts {

  /**
   * The brand prefix of the default messages.
   */
  private static final String BRAND = "&#F1F1F1\u258d &#D8D8D8M&#BFBFBFL&#A6A6A6S&#8D8D8DA&#747474C ";
  /**
   * This tail is shared by SHUFFLE and DROP. LAUNCH uses neither the brand nor the tail.
   */
  private static final String BUFFER_TAIL = " at &#EE1955(&#EE1955B&#E81750u&#E2154Bf&#DC1245f&#D61040e&#CF0E3Br: &f{BUFFER}&#EE1955)&f";

  /**
   * The default message of the inventory shuffle.
   */
  public static final String SHUFFLE =
      BRAND + "&f{PLAYER} &7Forced to shuffle his inventory" + BUFFER_TAIL;

  /**
   * The default message of the weapon drop.
   */
  public static final String DROP = BRAND + "&f{PLAYER} &7Forced to drop his weapon" + BUFFER_TAIL;

  /**
   * The default message of the launch.
   */
  public static final String LAUNCH = "&c{PLAYER} &7was launched at buffer &f{BUFFER}&7.";

  /**
   * The class only holds constants and is never instantiated.
   */
  private DefaultTrickTexts() {
  }
}
