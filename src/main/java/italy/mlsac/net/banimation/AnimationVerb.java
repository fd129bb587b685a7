package italy.mlsac.net.banimation;

import italy.mlsac.net.command.CommandActor;

import java.util.List;

/**
 * One verb of {@code /mlsac animation}, owning both what running it does and
 * what tab-completing offers.
 */
interface AnimationVerb
{
    /**
     * Performs the verb, with {@code rest} holding the words that followed it
     * on the command line.
     */
    void run(CommandActor invoker, List<String> rest);

    /**
     * Proposes endings for the word being typed, with {@code rest} holding the
     * words after the verb. Proposes nothing by default.
     */
    default List<String> suggest(CommandActor invoker, List<String> rest)
    {
        // An empty list, never null, so callers can use the result as it is.
        return List.of();
    }
}
