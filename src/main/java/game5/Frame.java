/*
 * Plain data; GameData's static block fills these with image ids and fixed offsets.
 */
package game5;

/**
 * One part of a sprite: the image drawn and its offset from the sprite's anchor.
 */
public final class Frame {

    public int imageId;
    public int offsetX;
    public int offsetY;
}
