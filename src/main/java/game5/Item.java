package game5;

/**
 * An item the player carries or wears.
 */
public final class Item {

    public ItemTemplate template;
    /** Its slot in the bag. */
    public int index;
    /** Its upgrade level. */
    public int upgrade;
}
