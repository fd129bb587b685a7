/*
 * Two window kinds, carried by submitted windows and model verdicts.
 */
package italy.mlsac.net.detection;

public enum WindowKind {
   ULTRA,
   LEGACY
}
