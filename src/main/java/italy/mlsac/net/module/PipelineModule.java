package italy.mlsac.net.module;

/** An assembled pipeline module and the ports it publishes. */
public interface PipelineModule extends PluginModule {

    /**
     * No port here is null, because PipelinePorts rejects null ones.
     */
    PipelinePorts ports();
}
