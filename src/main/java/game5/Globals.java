package game5;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens that the canvas shows one at a time: refresh when it is shown, then every
 * frame its input, its layout and its painting.
 */
public abstract class Globals {

    public void refresh() {
    }

    public void handleKey(int key) {
    }

    public void updateInput() {
    }

    public void relayout() {
    }

    public void paint(Graphics g) {
    }
}
