package italy.mlsac.net.crystal.windows;

import java.util.List;

public interface WindowFeatures {

    List<String> columns();

    /**
     * Fills out with one window's feature values under the given status code.
     */
    void compute(Window window, Object[] out, int status);
}
