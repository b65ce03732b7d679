/*
 * One animation frame's x and y offset and its delay.
 */
package game2;

public final class FrameOffset {
	public int offsetX;
	public int offsetY;
	public int delay;
}
