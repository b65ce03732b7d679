/*
 * Holds a tile coordinate with an optional level, which stays 0 when the two-argument constructor
 * is used.
 */
package game;

public final class TilePoint {
	public int tileX;
	public int tileY;
	public int level;

	public TilePoint(final int tileX, final int tileY, final int level) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.level = level;
	}

	public TilePoint(final int tileX, final int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
	}
}
