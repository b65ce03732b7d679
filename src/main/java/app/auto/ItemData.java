/*
 * Plain data holder: a name, a count and an ItemDef array.
 */
package app.auto;

public final class ItemData {
    public int count;
    public String name;
    public ItemDef[] items;
}
