package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.ModelSelection;

/**
 * A player's model selection resolved to a different outcome than before.
 */
public record ModelSelectionChanged(ModelSelection previous, ModelSelection current) {
}
