/*
 * Plain record of an item id, its count and a position.
 */
package game5;

public final class Slot {

    public int itemId;
    public int count;
    public int pos;
}
