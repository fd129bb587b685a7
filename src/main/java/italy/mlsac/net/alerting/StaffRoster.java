package italy.mlsac.net.alerting;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/// The staff-side players the alerting code can see, so it never touches a `Player` directly.
public interface StaffRoster {

    /// The player with this id, if there is one.
    Optional<StaffMember> find(UUID player);

    /// Every online player.
    List<StaffMember> online();
}
