/*
 * Holds one part's x/y offset and a frame index; it has no behaviour.
 */
package game.core;

public final class Coord {
   public int offsetX;
   public int offsetY;
   public int frameIndex;
}
