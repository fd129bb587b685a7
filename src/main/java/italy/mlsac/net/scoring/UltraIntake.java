package italy.mlsac.net.scoring;

import java.util.Optional;

/**
 * Admits the Ultra routing answer: valid entries, tagged as Ultra's.
 */
public final class UltraIntake implements AnswerIntake {

  public static final String ULTRA_MODEL = "ultra";

  @Override
  public Optional<Verdict> admit(ModelAnswer answer) {
    // Errored, NaN or infinite answers are dropped. Every kept answer is tagged ULTRA_MODEL,
    // whatever model it named.
    if (answer.error().isPresent() || !Double.isFinite(answer.probability())) {
      return Optional.empty();
    }
    return Optional.of(new Verdict(ULTRA_MODEL, answer.probability()));
  }
}
