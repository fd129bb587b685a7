package italy.mlsac.net.features.live;

/** Dispatches a command line as the console. */
public interface ConsoleCommands {

  void dispatch(String line);
}
