/*
 * Carries one inter-server event after InterServerFeed has cleaned, defaulted and filtered its
 * fields.
 */
package italy.mlsac.net.backend.notice;

public record InterServerAlert(
        String id,
        String type,
        String hostLabel,
        String playerNick,
        String model,
        double probability,
        double buffer,
        int offenceLevel,
        String action) {
}
