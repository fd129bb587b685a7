package italy.mlsac.net.pipeline.environment;

import java.io.IOException;

/** The platform's data folder. */
public interface DataFolder {
    /** Whether a file of the given name already exists in the folder. */
    boolean exists(String name);
    /** Writes the file of the given name. */
    void write(String name, byte[] contents) throws IOException;
}
