package italy.mlsac.net.banimation;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.function.Supplier;

/**
 * The reload verb: reloads every ban animation and replies with the count.
 */
final class AnimationRefresh implements AnimationVerb {

  /** The running library this verb reloads. */
  private final AnimationLibrary library;

  /** Re-reads every ban-animation file. */
  private final Supplier<List<AnimationFile>> files;

  /** Word book the operator's replies read from. */
  private final MessageBook messages;

  /** Logs reload failures. */
  private final Logbook log;

  /**
   * Builds the reload verb.
   *
   * @param library shared library the verb reloads in place
   * @param files   supplier re-reading every file
   * @param messages word book of operator replies
   * @param log      logs reload failures
   */
  AnimationRefresh(
      AnimationLibrary library,
      Supplier<List<AnimationFile>> files,
      MessageBook messages,
      Logbook log) {
    this.library = library;
    this.files = files;
    this.messages = messages;
    this.log = log;
  }

  @Override
  public void run(CommandActor invoker, List<String> rest) {
    String reply;
    try {
      // Reading the files and loading both happen inside the try, so a failure in either becomes
      // the failure reply. The previously loaded set stays.
      reply = this.messages.prefixed(
          "animations-reloaded", TemplateValues.of("{COUNT}", this.library.load(this.files.get())));
    } catch (RuntimeException failure) {
      this.log.severe("[Animation] Reloading ban animations failed", failure);
      reply = this.messages.prefixed("animations-reload-failed");
    }
    // A reply is always sent, whether the reload succeeded or failed.
    invoker.send(reply);
  }
}
