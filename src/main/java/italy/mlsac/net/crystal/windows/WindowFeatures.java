package italy.mlsac.net.crystal.windows;

import java.util.List;

public interface WindowFeatures {

    List<String> columns();

    /**
     * Writes this family's columns into out starting at offset.
     */
    void compute(Window window, Object[] out, int offset);
}
