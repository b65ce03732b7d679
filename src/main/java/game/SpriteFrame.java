/*
 * Holds a sprite frame as a count and an array of PartInfo parts.
 */
package game;

public final class SpriteFrame {
  public int count;
  public PartInfo[] parts;
}
