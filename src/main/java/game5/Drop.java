/*
 * A dropped item with a position and pick-up state; update moves it down 4 pixels per call until
 * it reaches limit, and draw paints image id 2000 plus the item's id.
 */
package game5;

import javax.microedition.lcdui.Graphics;

/**
 * An item lying on the map until someone picks it up.
 */
public final class Drop {

    public int dropId;
    public ItemTemplate item;
    public int x;
    public int y;
    /** The ground it falls to. */
    public int limit;
    public boolean picked;
    public long pickedTime;

    /** Falls to the ground. */
    public final void update() {
        y = Math.min(limit, y + 4);
    }

    public final void draw(Graphics g) {
        Painter.drawImage(g, 2000 + item.id, x, y, 0, 33);
    }
}
