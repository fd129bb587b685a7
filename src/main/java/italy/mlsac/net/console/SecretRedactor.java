/*
 * Keeps the registered secrets and replaces each occurrence of one in a message with MASK.
 */
package italy.mlsac.net.console;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scrubs registered secrets from any message before it reaches the console.
 */
public final class SecretRedactor {

    public static final String MASK = "<API key>";
    private static final int MIN_SECRET_LENGTH = 4;

    /**
     * Copy-on-write lets redact iterate while another thread registers or clears.
     */
    private final List<String> secrets = new CopyOnWriteArrayList<>();

    public void register(String secret) {
        // Null, duplicate, or under four characters after trimming are ignored; the untrimmed
        // string is what gets stored and matched.
        if (secret == null || secret.trim().length() < MIN_SECRET_LENGTH || secrets.contains(secret)) {
            return;
        }
        secrets.add(secret);
    }

    public void clear() {
        secrets.clear();
    }

    public String redact(String text) {
        if (text == null || secrets.isEmpty()) {
            return text;
        }
        String result = text;
        // Secrets are replaced in registration order.
        for (String secret : secrets) {
            if (result.contains(secret)) {
                result = result.replace(secret, MASK);
            }
        }
        return result;
    }
}
