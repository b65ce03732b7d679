/*
 * Holds a count beside an array of Slot entries, with no logic.
 */
package game5;

public final class ItemGroup2 {

    public int count;
    public Slot[] slots;
}
