/*
 * Count plus list of per-frame offsets and delays for an animation.
 */
package game2;

public final class FrameGroup {
	public int count;
	public FrameOffset[] frames;
}
