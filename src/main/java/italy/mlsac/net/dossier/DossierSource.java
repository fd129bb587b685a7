/*
 * Asynchronous supplier of dossier replies. DossierDesk treats a throw, an exceptional completion
 * or a null reply as Unavailable.
 */
package italy.mlsac.net.dossier;

import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;

import java.util.concurrent.CompletableFuture;

@FunctionalInterface
public interface DossierSource {

	CompletableFuture<DossierReply> fetch(DossierQuery query);
}
