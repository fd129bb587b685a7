/*
 * Keeps, for one viewer, the overhead tags shown above tagged entities and turns entity events
 * into NametagPacket lists that spawn, move, retext or destroy the tag entities. Each tracked
 * entity number maps to a Sighting holding position, pose, passengers and, once shown, its
 * ShownTag. The viewer's own entity goes through an OwnTagSeat that keeps its number and last
 * place. Event methods such as spawned, movedBy and destroyed update the map directly, while
 * reconcile checks every sighting against the current SuspectTags and NametagLook and hides, shows
 * or retexts it. Every public method except dormant() holds the instance lock.
 */
package italy.mlsac.net.nametag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ViewerSight {
	private final OverheadTagPainter renderer;
	private final DestroyStyle destroyStyle;
	private final SuspectTags tags;
	private final OwnTagSeat seat;
	/**
	 * Sightings keyed by entity number; an entry can exist without a shown tag, for example after
	 * becomeStaff seeds it, until spawned or reconcile shows it.
	 */
	private final Map<Integer, Sighting> tracked = new HashMap<>();
	private boolean staff;
	/**
	 * Set by settle() to "not staff and nothing tracked"; volatile so dormant() reads it without
	 * the lock.
	 */
	private volatile boolean dormant;

	public ViewerSight(OverheadTagPainter renderer, DestroyStyle destroyStyle, SuspectTags tags,
					   boolean staff, int ownEntityNumber) {
		this.renderer = renderer;
		this.destroyStyle = destroyStyle;
		this.tags = tags;
		this.staff = staff;
		// A non-staff viewer starts with nothing tracked, so it starts dormant.
		this.dormant = !staff;
		this.seat = new OwnTagSeat(ownEntityNumber);
	}

	public synchronized boolean staff() {
		return staff;
	}

	public boolean dormant() {
		return dormant;
	}

	public synchronized int ownEntityNumber() {
		return seat.entityNumber();
	}

	/**
	 * Any earlier sighting under the same number is hidden first, so the returned list destroys
	 * the old tag entities before spawning new ones. The new sighting is tracked even when its tag
	 * has no text yet, so a later reconcile can show it.
	 */
	public synchronized List<NametagPacket> spawned(int entityNumber, double x, double y, double z, NametagLook look) {
		if (!staff) {
			return List.of();
		}
		Optional<SuspectTags.Tag> tag = tags.byEntity(entityNumber);
		if (tag.isEmpty()) {
			return List.of();
		}
		List<NametagPacket> packets = new ArrayList<>(hide(tracked.get(entityNumber)));
		Sighting sighting = new Sighting(tag.get().suspect(), entityNumber, x, y, z);
		tracked.put(entityNumber, sighting);
		packets.addAll(showIfWanted(sighting, tag.get(), look));
		return packets;
	}

	/**
	 * Only removed sightings that were shown add tag entity numbers, and untracked numbers are
	 * ignored. Example: destroying [7, 9] where only 7 shows a tag made of entities 100 and 101
	 * calls react([100, 101]).
	 */
	public synchronized DestroyReaction destroyed(List<Integer> entityNumbers) {
		List<Integer> tagIds = new ArrayList<>();
		for (int entityNumber : entityNumbers) {
			Sighting sighting = tracked.remove(entityNumber);
			if (sighting != null && sighting.shown()) {
				tagIds.addAll(sighting.shownTag().entities().numbers());
			}
		}
		// Removing sightings can leave a non-staff viewer with nothing tracked, which makes it
		// dormant.
		settle();
		return tagIds.isEmpty() ? DestroyReaction.none() : destroyStyle.react(tagIds);
	}

	/**
	 * Forgets every sighting without producing destroy packets; tags come back only through later
	 * spawned or reconcile calls.
	 */
	public synchronized void viewReset(ClientStage stage) {
		tracked.clear();
		seat.enter(stage);
		settle();
	}

	/**
	 * The position is shifted even when the tag is hidden, so a later show spawns it at the
	 * current place.
	 */
	public synchronized List<NametagPacket> movedBy(int entityNumber, double dx, double dy, double dz) {
		Sighting sighting = tracked.get(entityNumber);
		if (sighting == null) {
			return List.of();
		}
		sighting.shiftBy(dx, dy, dz);
		return sighting.shown() ? renderer.relativeMove(sighting.shownTag(), dx, dy, dz) : List.of();
	}

	public synchronized List<NametagPacket> movedTo(int entityNumber, double x, double y, double z) {
		Sighting sighting = tracked.get(entityNumber);
		if (sighting == null) {
			return List.of();
		}
		sighting.moveTo(x, y, z);
		return sighting.shown() ? renderer.teleport(sighting.shownTag(), sighting.view()) : List.of();
	}

	/**
	 * The seat always records the place, but the own tag is teleported only when its sighting is
	 * not already at those coordinates, so repeated identical positions send nothing.
	 */
	public synchronized List<NametagPacket> ownMoved(double x, double y, double z) {
		seat.place(x, y, z);
		Sighting own = tracked.get(seat.entityNumber());
		if (own != null && !own.standsAt(x, y, z)) {
			own.moveTo(x, y, z);
			return own.shown() ? renderer.teleport(own.shownTag(), own.view()) : List.of();
		}
		return List.of();
	}

	/**
	 * Records the own place only; the own sighting is created later by seatOwnTag during
	 * reconcile.
	 */
	public synchronized void ownPlaced(SeedSighting place) {
		seat.place(place.x(), place.y(), place.z());
	}

	/**
	 * The sighting under the old number is dropped and its tag destroyed. The new number is seated
	 * on the next reconcile.
	 */
	public synchronized List<NametagPacket> renumberOwn(int entityNumber) {
		if (entityNumber == seat.entityNumber()) {
			return List.of();
		}
		Sighting own = tracked.remove(seat.entityNumber());
		seat.renumber(entityNumber);
		settle();
		return hide(own);
	}

	/**
	 * Unchanged poses send nothing; the renderer gets the previous pose along with the new view.
	 */
	public synchronized List<NametagPacket> posed(int entityNumber, SuspectPose pose) {
		Sighting sighting = tracked.get(entityNumber);
		if (sighting == null || sighting.pose() == pose) {
			return List.of();
		}
		SuspectPose previous = sighting.pose();
		sighting.pose(pose);
		return sighting.shown() ? renderer.poseChanged(sighting.shownTag(), sighting.view(), previous) : List.of();
	}

	/**
	 * Tag entity numbers are stripped from the server list before it is stored, then the renderer
	 * builds a list with the tag. A replacement is returned only when that list differs from the
	 * server's; with no tag shown the result is always empty.
	 */
	public synchronized Optional<List<Integer>> passengers(int entityNumber, List<Integer> serverPassengers) {
		Sighting sighting = tracked.get(entityNumber);
		if (sighting == null) {
			return Optional.empty();
		}
		List<Integer> withoutTag = sighting.shown()
				? serverPassengers.stream().filter(id -> !sighting.shownTag().entities().contains(id)).toList()
				: serverPassengers;
		sighting.passengers(withoutTag);
		if (!sighting.shown()) {
			return Optional.empty();
		}
		List<Integer> rewritten = renderer.passengersWithTag(sighting.shownTag(), withoutTag);
		return rewritten.equals(serverPassengers) ? Optional.empty() : Optional.of(rewritten);
	}

	/**
	 * No packets are produced here, so seeded tags appear only on the next reconcile; existing
	 * entries for the same numbers are replaced.
	 */
	public synchronized void becomeStaff(List<SeedSighting> seeds) {
		staff = true;
		dormant = false;
		for (SeedSighting seed : seeds) {
			tags.byEntity(seed.entityNumber()).ifPresent(tag -> tracked.put(seed.entityNumber(),
					new Sighting(tag.suspect(), seed.entityNumber(), seed.x(), seed.y(), seed.z())));
		}
	}

	/**
	 * Sightings stay tracked, so the viewer stays non-dormant until reconcile hides every shown
	 * tag and clears the map.
	 */
	public synchronized void loseStaff() {
		staff = false;
		settle();
	}

	/**
	 * True when reconcile would seat a new own sighting with text to show: look enabled, own tag
	 * allowed, no own sighting yet, a known own place and displayed text.
	 */
	public synchronized boolean missingOwnTag(NametagLook look) {
		int own = seat.entityNumber();
		return look.enabled() && ownTagAllowed(look) && !tracked.containsKey(own)
				&& seat.place().isPresent() && tags.byEntity(own).flatMap(SuspectTags.Tag::displayedText).isPresent();
	}

	public synchronized List<NametagPacket> reconcile(NametagLook look) {
		List<NametagPacket> packets = new ArrayList<>(seatOwnTag(look));
		for (Map.Entry<Integer, Sighting> entry : tracked.entrySet()) {
			Sighting sighting = entry.getValue();
			// A tag now belonging to a different suspect counts as absent, so the old tag is
			// hidden rather than relabelled.
			Optional<SuspectTags.Tag> tag = tags.byEntity(entry.getKey())
					.filter(current -> current.suspect().equals(sighting.suspect()));
			boolean wanted = staff && tag.isPresent() && tag.get().displayedText().isPresent() && look.enabled();
			// outdated is reached only when wanted is true, so tag.get() is present there; an
			// outdated tag is hidden here and shown again below because hide leaves it unshown.
			if (sighting.shown() && (!wanted || outdated(sighting.shownTag(), tag.get(), look))) {
				packets.addAll(hide(sighting));
			}
			if (!wanted) {
				continue;
			}
			TagLines text = tag.get().displayedText().get();
			if (!sighting.shown()) {
				packets.addAll(show(sighting, tag.get(), look));
			} else if (!text.equals(sighting.shownTag().text())) {
				sighting.markShown(sighting.shownTag().retexted(text));
				packets.addAll(renderer.text(sighting.shownTag()));
			}
		}
		// Without staff every shown tag was hidden above, so the map can be dropped and settle can
		// make the viewer dormant.
		if (!staff) {
			tracked.clear();
		}
		settle();
		return packets;
	}

	public synchronized List<NametagPacket> repairPassengers() {
		List<NametagPacket> packets = new ArrayList<>();
		for (Sighting sighting : tracked.values()) {
			if (sighting.shown()) {
				packets.addAll(renderer.passengerRepair(sighting.shownTag(), sighting.view()));
			}
		}
		return packets;
	}

	public synchronized List<NametagPacket> destroyAll() {
		List<Integer> ids = tracked.values().stream()
				.filter(Sighting::shown)
				.flatMap(sighting -> sighting.shownTag().entities().numbers().stream())
				.toList();
		tracked.values().forEach(Sighting::markHidden);
		tracked.clear();
		settle();
		return ids.isEmpty() ? List.of() : List.of(new NametagPacket.Destroy(ids));
	}

	public synchronized int shownCount() {
		return (int) tracked.values().stream().filter(Sighting::shown).count();
	}

	public synchronized int trackedCount() {
		return tracked.size();
	}

	private void settle() {
		dormant = !staff && tracked.isEmpty();
	}

	private boolean ownTagAllowed(NametagLook look) {
		return staff && look.ownTagShown() && seat.acceptsEntities();
	}

	/**
	 * When the own tag is not allowed, its sighting is removed and its tag destroyed. Otherwise a
	 * missing sighting is created, unshown, from the seat's place so the reconcile loop that
	 * follows can show it.
	 */
	private List<NametagPacket> seatOwnTag(NametagLook look) {
		int own = seat.entityNumber();
		Sighting current = tracked.get(own);
		if (!ownTagAllowed(look)) {
			tracked.remove(own);
			return hide(current);
		}
		Optional<SuspectTags.Tag> tag = tags.byEntity(own);
		Optional<SeedSighting> place = seat.place();
		if (current == null && tag.isPresent() && place.isPresent()) {
			tracked.put(own, new Sighting(tag.get().suspect(), own,
					place.get().x(), place.get().y(), place.get().z()));
		}
		return List.of();
	}

	/**
	 * A shown tag must be respawned when the look version changed, its bottom entity differs, or
	 * claiming entities for the current text gives a different set than the one shown.
	 */
	private boolean outdated(ShownTag shown, SuspectTags.Tag tag, NametagLook look) {
		return shown.lookVersion() != look.version()
				|| !shown.entities().bottom().equals(tag.entities().bottom())
				|| !renderer.claim(tag.entities(), tag.displayedText().orElseThrow()).equals(shown.entities());
	}

	private List<NametagPacket> showIfWanted(Sighting sighting, SuspectTags.Tag tag, NametagLook look) {
		return tag.displayedText().isPresent() && look.enabled() ? show(sighting, tag, look) : List.of();
	}

	/**
	 * The sighting is marked shown before spawn packets are built; ShownTag keeps the look version
	 * that outdated compares later.
	 */
	private List<NametagPacket> show(Sighting sighting, SuspectTags.Tag tag, NametagLook look) {
		TagLines text = tag.displayedText().orElseThrow();
		ShownTag shown = new ShownTag(renderer.claim(tag.entities(), text), look.version(), text,
				look.settings().layout().extraHeight());
		sighting.markShown(shown);
		return renderer.spawn(shown, sighting.view(), look.settings());
	}

	/**
	 * Null or unshown sightings give an empty list, so callers can pass map lookups directly.
	 * Otherwise the sighting is marked hidden and one Destroy covers all its tag entities.
	 */
	private static List<NametagPacket> hide(Sighting sighting) {
		if (sighting == null || !sighting.shown()) {
			return List.of();
		}
		List<Integer> ids = sighting.shownTag().entities().numbers();
		sighting.markHidden();
		return List.of(new NametagPacket.Destroy(ids));
	}
}
