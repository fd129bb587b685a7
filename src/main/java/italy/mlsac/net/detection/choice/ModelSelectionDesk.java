package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.MlsacModelSelection;

/**
 * The players' model selection, their routes and the receiver of model refusals in one.
 */
public interface ModelSelectionDesk extends MlsacModelSelection, PlayerModelRoutes, ModelRefusals {
}
