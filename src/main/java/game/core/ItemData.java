/*
 * Plain data holder for an item's type, name and option array.
 */
package game.core;

public final class ItemData {
    public int itemType;
    public String itemName;
    public Option[] options;
}
