package italy.mlsac.net.nametag;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out entity numbers for tag entities, counting down from the top of the int range. */
public final class NametagIdentities {

    static final int FIRST_ID = Integer.MAX_VALUE - 1;

    private final AtomicInteger next = new AtomicInteger(FIRST_ID);

    /**
     * The next number in the range.
     *
     * @return the new identity
     */
    public NametagIdentity allocate() {
        return NametagIdentity.of(next.getAndDecrement());
    }
}
