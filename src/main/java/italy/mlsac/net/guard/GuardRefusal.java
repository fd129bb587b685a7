package italy.mlsac.net.guard;

import java.util.Objects;

/** Why a command was refused, with the one piece of detail that makes it findable in a log. */
public record GuardRefusal(GuardReason reason, String detail) {

    public GuardRefusal {
        Objects.requireNonNull(reason, "reason");
        // A null detail becomes empty, so english never fills in null.
        detail = detail == null ? "" : detail;
    }

    public static GuardRefusal of(GuardReason reason) {
        return new GuardRefusal(reason, "");
    }

    /** Safe to show: the detail is shortened and cleaned before it is filled in. */
    public String english() {
        // Reasons without the token ignore the detail.
        return reason.english().replace(GuardReason.DETAIL, DisplayText.shortened(detail));
    }
}
