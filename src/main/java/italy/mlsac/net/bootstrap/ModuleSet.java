package italy.mlsac.net.bootstrap;

import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.module.PluginModule;
import italy.mlsac.net.text.MessageBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the feature modules: their start order, their orderly stop, and
 * the two contributions they make to the host (message defaults and
 * subcommands).
 */
final class ModuleSet {

  private final List<PluginModule> modules;
  private final PluginLog log;
  /** Only what actually started, in start order: only that stops. */
  private final List<PluginModule> started = new ArrayList<>();

  ModuleSet(final List<PluginModule> modules, final PluginLog log) {
    // The copy fixes the start order against later changes to the caller's list.
    this.modules = List.copyOf(modules);
    this.log = log;
  }

  /** Each module's message defaults, registered into the catalog. */
  void registerMessages(final MessageBook messages) {
    // Registered in module order.
    modules.forEach(module -> messages.registerDefaults(module.messageDefaults()));
  }

  /** Every module's commands, for the command router. */
  List<Subcommand> subcommands() {
    // A new list on each call. Duplicates across modules are kept.
    final List<Subcommand> all = new ArrayList<>();
    modules.forEach(module -> all.addAll(module.subcommands()));
    return all;
  }

  /** Starts every module in order; one that fails is left out, not fatal. */
  void startAll() {
    for (final PluginModule module : modules) {
      try {
        module.start();
        // Added only after start() returns, so a failed module is never stopped.
        this.started.add(module);
      } catch (final RuntimeException failure) {
        // A module that could not start is logged and not stopped later;
        // the rest of the plugin runs.
        this.log.error(LogTopic.GENERAL,
            "Could not start the " + module.name() + " module: " + failure, failure);
      }
    }
  }

  /**
   * Stops the started modules in reverse start order: dependents first,
   * their dependencies last.
   */
  void haltEvery() {
    // Reverse order: a module stops before those that started ahead of it.
    for (int i = this.started.size() - 1; i >= 0; i--) {
      final PluginModule module = this.started.get(i);
      try {
        module.stop();
      } catch (final RuntimeException failure) {
        // One module failing its teardown must not stop the rest.
        this.log.error(LogTopic.GENERAL,
            "Module " + module.name() + " failed to stop: " + failure, failure);
      }
    }
    // Cleared so a second call stops nothing.
    this.started.clear();
  }

}
