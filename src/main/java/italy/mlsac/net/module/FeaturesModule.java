package italy.mlsac.net.module;

/** An assembled features module and the ports it publishes. */
public interface FeaturesModule extends PluginModule {

    /**
     * No port here is null, because FeaturePorts rejects null ones.
     */
    FeaturePorts ports();
}
