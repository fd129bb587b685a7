/*
 * Copies key-value pairs from a properties resource on the given class loader into system
 * properties at startup. Properties that already have a value keep it.
 */
package italy.mlsac.net.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class BakedBuildProperties {
    private static final String RESOURCE = "mlsac-build.properties";

    private BakedBuildProperties() {
    }

    static void apply(ClassLoader loader) {
        Properties baked = new Properties();
        try (InputStream in = loader.getResourceAsStream(RESOURCE)) {
            // A missing resource or an IOException while reading leaves system properties
            // untouched.
            if (in == null) {
                return;
            }
            baked.load(in);
        } catch (IOException failure) {
            return;
        }
        for (String key : baked.stringPropertyNames()) {
            // A value already set, for example with a -D option, wins over the bundled one.
            if (System.getProperty(key) == null) {
                System.setProperty(key, baked.getProperty(key));
            }
        }
    }
}
