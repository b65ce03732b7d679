/*
 * Plain holder pairing an item id with a y and x position.
 */
package app.core;

public final class Coord {
	public int itemId;
	public int posY;
	public int posX;
}
