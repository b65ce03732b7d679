/*
 * Stateless helpers that paint UI chrome with the Graphics they are given.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

/**
 * Draws the screens' backgrounds, panels, frames and buttons.
 */
public final class Drawing {

    private Drawing() {
    }

    /**
     * Any of the three buttons may be null and is skipped; center is painted last, over the
     * others.
     */
    public static void drawButtons(Graphics g, MenuItem left, MenuItem right, MenuItem center) {
        if (left != null) {
            left.paint(g);
        }
        if (right != null) {
            right.paint(g);
        }
        if (center != null) {
            center.paint(g);
        }
    }

    /** A filled panel with a light border. */
    public static void drawFrame(int x, int y, int w, int h, Graphics g) {
        g.setColor(0x203858);
        g.fillRect(x, y, w, h);
        g.setColor(0xd0d8e8);
        // Using w - 1 and h - 1 keeps the outline on the filled area, since drawRect covers one
        // pixel more than fillRect in each direction.
        g.drawRect(x, y, w - 1, h - 1);
    }
}
