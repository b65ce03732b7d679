/*
 * A plain rectangle; Animation2 refers to these by index.
 */
package game5;

/**
 * A rectangle of an effect's image.
 */
public final class FrameRegion {

    public int srcX;
    public int srcY;
    public int width;
    public int height;
}
