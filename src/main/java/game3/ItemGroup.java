/*
 * Holds a count together with an array of GroupItem entries.
 */
package game3;

public final class ItemGroup
{
    public int            count;
    public GroupItem[] items;
}
