/*
 * Holds one part's drawing offset and the frame index it shows.
 */
package game;

public final class PartInfo {
  public int offsetX;
  public int offsetY;
  public int frameIndex;
}
