/*
 * Plain holder for a signed byte column and row and an int layer.
 */
package game4;

public final class Coord {
   public byte col;
   public byte row;
   public int layer;
}
