/*
 * Sends the invoker the library's animation names, with a heading before them and a rule and hint
 * after. The default name's line uses its own message key. The three parts are streams of message
 * texts, flattened in that order, so each line is sent as it is produced.
 */
package italy.mlsac.net.banimation;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Lists the known animations to the invoker, marking the default one.
 */
final class AnimationCatalogue implements AnimationVerb {

    private final AnimationLibrary library;
    private final MessageBook messages;

    AnimationCatalogue(AnimationLibrary library, MessageBook messages) {
        this.library = library;
        this.messages = messages;
    }

    @Override
    public void run(CommandActor invoker, List<String> arguments) {
        // The default is fixed here and the arguments are ignored; if the library holds no such
        // name, no line is marked.
        String selected = "classic_ban";
        java.util.stream.Stream.of(heading(selected), entries(selected), closing())
                .flatMap(Function.identity()).forEach(invoker::send);
    }

    private Stream<String> heading(String selected) {
        // The count comes from library.size(), separately from the names listed.
        return Stream.of(
                messages.text("animation-list-title"),
                messages.text("animation-list-count", TemplateValues.of("{COUNT}", library.size())),
                messages.text("animation-list-default", TemplateValues.of("{ANIMATION}", selected)),
                messages.text("animation-list-rule")
        );
    }

    private Stream<String> entries(String selected) {
        return library.names().stream()
                .map(name -> messages.text(
                        name.equals(selected) ? "animation-list-entry-default" : "animation-list-entry",
                        TemplateValues.of("{ANIMATION}", name)
                ));
    }

    private Stream<String> closing() {
        return Stream.of(messages.text("animation-list-rule"), messages.text("animation-list-hint"));
    }
}
