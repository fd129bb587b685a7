package italy.mlsac.net.module;

import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.text.MessageDefaults;

import java.util.List;

/** One assembled module of the plugin. */
public interface PluginModule {

    String name();

    void start();

    void stop();

    /** Subcommands this module adds; none by default. */
    default List<Subcommand> subcommands() {
        // The list is immutable. A module that adds commands overrides this method and returns its
        // own list.
        return List.of();
    }

    /** Default message texts this module contributes; none by default. */
    default MessageDefaults messageDefaults() {
        return MessageDefaults.none();
    }
}
