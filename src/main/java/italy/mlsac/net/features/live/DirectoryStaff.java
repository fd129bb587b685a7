/*
 * Wraps directory players in ViewedMember records that read id, name, online state and the op flag
 * from the PlayerView at each call, with nothing cached. Chat text goes straight to the view,
 * while sounds go through StaffSounds keyed by the player's id.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.alerting.StaffMember;
import italy.mlsac.net.alerting.StaffRoster;
import italy.mlsac.net.player.Audience;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The StaffRoster adapter: presents directory players as
 * {@link StaffMember}s, with sounds routed through {@link StaffSounds}.
 */
public final class DirectoryStaff implements StaffRoster {

  private final PlayerDirectory players;
  private final StaffSounds sounds;

  public DirectoryStaff(PlayerDirectory players, StaffSounds sounds) {
    this.players = players;
    this.sounds = sounds;
  }

  @Override
  public Optional<StaffMember> find(UUID player) {
    // Gives empty when the directory has no such id; a new wrapper is built on every lookup.
    return players.byId(player).map(this::member);
  }

  @Override
  public List<StaffMember> online() {
    return players.online().stream().map(this::member).toList();
  }

  private StaffMember member(PlayerView view) {
    return new ViewedMember(view, sounds);
  }

  private record ViewedMember(PlayerView view, StaffSounds sounds) implements StaffMember {

    @Override
    public UUID id() {
      return view.id();
    }

    @Override
    public String name() {
      return view.name();
    }

    @Override
    public boolean online() {
      return view.online();
    }

    @Override
    public boolean staff() {
      // Staff status comes from the Audience.STAFF predicate, separately from the op flag below.
      return Audience.STAFF.test(view);
    }

    @Override
    public boolean operator() {
      return view.op();
    }

    @Override
    public void send(String coloredText) {
      view.sendMessage(coloredText);
    }

    @Override
    public void playSound(String sound, float volume, float pitch) {
      // Playback is keyed by the player's id rather than by the view itself.
      sounds.play(view.id(), sound, volume, pitch);
    }
  }
}
