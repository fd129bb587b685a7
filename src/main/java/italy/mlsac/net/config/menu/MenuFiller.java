package italy.mlsac.net.config.menu;

import java.util.Optional;

/**
 * Decorative filler for empty menu slots.
 *
 * <p>When {@code enabled} is {@code true} and {@code material} is empty, the server uses its
 * default glass-pane material ({@code BLACK_STAINED_GLASS_PANE}); a concrete material key overrides
 * it. When {@code enabled} is {@code false}, no filler panes are drawn.
 *
 * @param enabled  whether decorative filler appears in empty slots
 * @param material the filler material key; empty &rarr; use the server default
 */
public record MenuFiller(boolean enabled, Optional<String> material) {

  /** Default filler material applied by the server when {@code material} is empty. */
  public static final String DEFAULT_MATERIAL = "BLACK_STAINED_GLASS_PANE";

  /**
   * Returns the server-default material when none is configured.
   *
   * @return the configured material, or {@link #DEFAULT_MATERIAL}
   */
  public String materialOrDefault() {
    // An empty material means the default pane, never no filler; filler is switched off only by
    // enabled.
    return material.orElse(DEFAULT_MATERIAL);
  }
}
