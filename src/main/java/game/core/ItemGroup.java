/*
 * Holds a count with an array of Coord parts; it has no behaviour.
 */
package game.core;

public final class ItemGroup {
   public int count;
   public Coord[] parts;
}
