/*
 * Holds a count alongside an array of Coord entries.
 */
package app.core;

public final class ItemGroup {
	public int count;
	public Coord[] items;
}
