/*
 * Per-item flags holder; index starts at -1 and done at false.
 */
package game6;

public final class ItemState {

    public int index;
    public boolean selected;
    public boolean done;

    {
        this.index = -1;
        this.done = false;
    }

}
