package italy.mlsac.net.module;

/** An assembled suppression module. */
public interface SuppressionModule extends PluginModule {
}
