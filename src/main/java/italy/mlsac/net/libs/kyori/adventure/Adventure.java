package italy.mlsac.net.libs.kyori.adventure;

/**
 * {@link Adventure} is a library that serves to aid the serialization and representation of Text
 * Components in Minecraft and beyond.
 */
public final class Adventure {
  /**
   * The key root for all Adventure-related keys.
   */
  public static final String NAMESPACE = "adventure";

  /**
   * Private, so this holder of constants cannot be instantiated from outside.
   */
  private Adventure() {
  }
}
