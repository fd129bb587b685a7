package italy.mlsac.net.pipeline.live;

import java.util.List;

/**
 * Server-side work started with the pipeline and stopped with it.
 */
public interface ServerHooks {

    /** Hooks that do nothing. */
    ServerHooks NONE = inOrder();

    void start();

    void stop();

    /**
     * Starts the hooks in the given order and stops them in reverse.
     */
    static ServerHooks inOrder(ServerHooks... hooks) {
        List<ServerHooks> all = List.of(hooks);
        return new ServerHooks() {
            @Override
            public void start() {
                all.forEach(ServerHooks::start);
            }

            @Override
            public void stop() {
                all.reversed().forEach(ServerHooks::stop);
            }
        };
    }
}
