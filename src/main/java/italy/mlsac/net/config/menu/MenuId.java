package italy.mlsac.net.config.menu;

/**
 * The dashboard menus, each with the id under which its layout is configured.
 */
public enum MenuId {
  /**
   * Each id is the key MenuReader looks up under menu-layouts; renaming one stops existing
   * sections from being read.
   */
  SUSPECTS("suspects"),
  CHECKS("checks"),
  KICKS("kicks"),
  PROFILE("profile");

  private final String id;

  MenuId(final String id) {
    this.id = id;
  }

  /**
   * Returns the string identifier for this menu.
   *
   * @return the menu id
   */
  public String id() {
    return id;
  }
}
