/*
 * Holds one menu entry: a title, a count and an array of Item options.
 */
package game;

public final class MenuItem {
	public String title;
	public int count;
	public Item[] options;

}
