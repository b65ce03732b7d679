/*
 * Describes an item as the server sends it: its id, type code, level, name and whether it stacks.
 */
package game5;

/**
 * What an item is: its id, its type (26 crystals, 19 quest items, and so on) and level.
 */
public final class ItemTemplate {

    public int id;
    public int type;
    public int level;
    public String name = "";
    /** A second one goes onto the one carried and takes no new slot. */
    public boolean stackable;
}
