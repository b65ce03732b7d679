/*
 * Button or menu entry that shows either an icon or a labelled button image. When fired, it sends
 * its command and param to a listener or, with no listener, to GameData. The constructors differ
 * only in which of label, listener, command, param and position they set, and each one that takes
 * arguments sizes the item to Globals' button size.
 */
package game5;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {

    public String text;
    public String[] lines;
    public ActionHandler listener;
    public int command;
    public Image icon;
    public int x, y;
    public int maxW, maxH;
    public boolean selected;
    public Object param;

    public MenuItem() {
    }

    public MenuItem(String label, ActionHandler listener, int command, Object param) {
        this.x = 0;
        this.y = 0;
        this.maxW = Globals.buttonWidth;
        this.maxH = Globals.buttonHeight;
        this.selected = false;
        this.text = label;
        this.command = command;
        this.listener = listener;
        this.param = param;
    }

    public MenuItem(String label, ActionHandler listener, int command, int px, int py) {
        this.x = 0;
        this.y = 0;
        this.maxW = Globals.buttonWidth;
        this.maxH = Globals.buttonHeight;
        this.selected = false;
        this.text = label;
        this.command = command;
        this.listener = listener;
        this.param = null;
        this.x = px;
        this.y = py;
        this.maxW = Globals.buttonWidth;
        this.maxH = Globals.buttonHeight;
    }

    public MenuItem(String label, int command, Object param) {
        this.x = 0;
        this.y = 0;
        this.maxW = Globals.buttonWidth;
        this.maxH = Globals.buttonHeight;
        this.selected = false;
        this.text = label;
        this.command = command;
        this.param = param;
    }

    public MenuItem(String label, int command) {
        this.x = 0;
        this.y = 0;
        this.maxW = Globals.buttonWidth;
        this.maxH = Globals.buttonHeight;
        this.selected = false;
        this.text = label;
        this.command = command;
    }

    /**
     * Sets command 0, so an item built this way does nothing when fired.
     */
    public MenuItem(String label, int px, int py) {
        this.x = 0;
        this.y = 0;
        this.maxW = Globals.buttonWidth;
        this.maxH = Globals.buttonHeight;
        this.selected = false;
        this.text = label;
        this.command = 0;
        this.x = px;
        this.y = py;
    }

    public final void fire() {
        // A command of 0 or below marks an inert item.
        if (this.command > 0) {
            if (this.listener != null) {
                this.listener.onAction(this.command, this.param);
            } else {
                GameData.getInstance().performAction(this.command, this.param);
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.icon != null) {
            // Anchor 3 centres the icon on a point half its size from x and y, so the icon's
            // top-left corner lands at x, y.
            g.drawImage(this.icon, this.x + this.icon.getWidth() / 2, this.y + this.icon.getHeight() / 2, 3);
        } else {
            if (this.text != "") {
                // The selected flag only swaps the background image; the label draws the same
                // either way.
                if (!this.selected) {
                    g.drawImage(GameData.buttonImage, this.x, this.y, 0);
                } else {
                    g.drawImage(GameData.buttonSelectedImage, this.x, this.y, 0);
                }
            }
            // The label draws at a fixed offset of 36, 6 from the item's corner, even when no
            // background was drawn.
            Fonts.buttonFont.drawString(g, this.text, this.x + 36, this.y + 6, 2);
        }
    }
}
