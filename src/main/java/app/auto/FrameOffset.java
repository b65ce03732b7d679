/*
 * Holds a delay plus byte-sized x and y offsets, with no behavior.
 */
package app.auto;

public final class FrameOffset {
	public int delay;
	public byte offsetX;
	public byte offsetY;
}
