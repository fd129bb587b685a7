package italy.mlsac.net.scoring;

import java.util.function.DoubleUnaryOperator;

/**
 * Where a verdict came from - a model's answer, or the plugin's own packet-integrity check - and so how it counts.
 */
public enum VerdictOrigin {

  /** A verdict a model actually answered. */
  MODEL_ANSWER {
    @Override
    double count(SuspectRecord suspect, ScreenedVerdict verdict, DoubleUnaryOperator bufferUpdate) {
      // A model answer is counted against its own model name and probability.
      return suspect.count(verdict.model(), verdict.probability(), bufferUpdate);
    }

    @Override
    public boolean visibleInGame() {
      return true;
    }
  },

  /** The plugin's packet-integrity finding; it only moves the buffer and is not shown in game. */
  PACKET_INTEGRITY {
    @Override
    double count(SuspectRecord suspect, ScreenedVerdict verdict, DoubleUnaryOperator bufferUpdate) {
      // The verdict's model and probability are ignored here; only the buffer update is applied.
      return suspect.moveBuffer(bufferUpdate);
    }

    @Override
    public boolean visibleInGame() {
      return false;
    }
  };

  /** Folds this verdict into {@code suspect}, returning the resulting value. */
  abstract double count(
      SuspectRecord suspect, ScreenedVerdict verdict, DoubleUnaryOperator bufferUpdate);

  /** Whether the verdict is shown in game. Only a model answer is. */
  public abstract boolean visibleInGame();
}
