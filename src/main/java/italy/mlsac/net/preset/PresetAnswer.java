package italy.mlsac.net.preset;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The endpoint's verdict on one fetch. An answer that reached the backend but
 * carries no configuration becomes {@link Unavailable}; a download that did
 * not deliver is {@link Failed}.
 *
 * <p>A backend that predates the endpoint is {@link Unavailable} with
 * {@link MissingReason#NO_ENDPOINT}: nobody needs to be alerted for it, but
 * the answer is otherwise treated like any other — an active preset is
 * cleared.
 */
public sealed interface PresetAnswer {

    /**
     * A configuration was delivered, still in the wire layout.
     *
     * @param name the preset as the backend reports it, if any
     * @param hash the backend's digest, or a local one as a fallback
     * @param config the raw wire sections
     */
    record Delivered(Optional<String> name, String hash, Map<String, Object> config) implements PresetAnswer {

        /** Defensive, unmodifiable copy of the config. */
        public Delivered {
            // The copy keeps the wire order of the sections and detaches the record from later
            // changes to the caller's map. A null config throws NullPointerException here.
            config = Collections.unmodifiableMap(new LinkedHashMap<>(config));
        }
    }

    /** Reached the backend, but there is nothing to apply. */
    record Unavailable(MissingReason reason) implements PresetAnswer {
    }

    /**
     * The download did not deliver. {@code authRejected} separates a refused
     * API key from routine trouble.
     */
    record Failed(String cause, boolean authRejected) implements PresetAnswer {
    }
}
