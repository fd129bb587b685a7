/*
 * One-shot trick of a given type, sent to a sink's trick callback.
 */
package italy.mlsac.net.suppression.plan;

/** A one-shot trick. */
public record TrickAction(int stage, TrickType type) implements InGameAction {

    @Override
    public void offerTo(InGameActionSink sink) {
        sink.trick(this);
    }
}
