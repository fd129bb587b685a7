package italy.mlsac.net.banimation;

import italy.mlsac.net.punishment.AnimationStage;

import java.util.UUID;

/**
 * A punishment's animation stage, played through the library by animation name.
 */
public final class LibraryStage implements AnimationStage
{
    private final AnimationLibrary library;
    private final AnimationDirector director;

    public LibraryStage(AnimationLibrary library, AnimationDirector director)
    {
        this.library = library;
        this.director = director;
    }

    @Override
    public boolean knows(String animation)
    {
        // The library is asked on every call rather than remembered here, so knows and play both
        // see it as it is at that moment.
        return library.find(animation).isPresent();
    }

    /**
     * The director's launch result is dropped, so a busy or offline player gets no feedback.
     */
    @Override
    public void play(UUID player, String animation, String command)
    {
        /* An unknown animation plays nothing. */
        library.find(animation).ifPresent(script -> director.start(player, script, command));
    }
}
