package italy.mlsac.net.config.message;

import java.util.List;

/**
 * One overridden message, either a single line or a list of lines, never both.
 */
sealed public interface MessageOverride permits MessageOverride.Text, MessageOverride.Lines {

  /**
   * A message that is a single line.
   */
  record Text(String value) implements MessageOverride {

  }

  /**
   * A message that is a list of lines.
   *
   * @param values the lines, in order
   */
  record Lines(List<String> values) implements MessageOverride {

    /**
     * The lines are copied into an unmodifiable list, so later changes to the caller's list do not
     * reach the override. A null line throws.
     */
    public Lines {
      values = List.copyOf(values);
    }
  }
}
