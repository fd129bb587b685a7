/*
 * Title and subtitle shown at titleTick with fade-in, stay and fade-out timings.
 */
package italy.mlsac.net.banimation;

public record TitleCue(int titleTick, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
}
