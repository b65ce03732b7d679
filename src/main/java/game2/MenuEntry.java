/*
 * Holds a menu's level, title and its array of items, with no behavior.
 */
package game2;

public final class MenuEntry {
    public int level;
    public String title;
    public Item[] items;
}
