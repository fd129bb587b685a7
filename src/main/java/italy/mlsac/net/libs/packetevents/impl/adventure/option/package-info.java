/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NullMarked
package italy.mlsac.net.libs.packetevents.impl.adventure.option;

import org.jspecify.annotations.NullMarked;
