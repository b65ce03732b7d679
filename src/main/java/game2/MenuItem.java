/*
 * On-screen button or menu entry holding text or an icon, a position and a command. fire routes
 * the command with its payload to the item's own EventHandler, or to the Game instance when none
 * is set; a command of zero or less does nothing.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {
	public String text;
	public String[] lines;
	public int x = 0;
	public int y = 0;
	public int baseX = Screen.buttonWidth;
	public int baseY = Screen.buttonHeight;
	public int command;
	public EventHandler listener;
	public Object payload;
	public Image icon;
	public boolean selected = false;

	public final void  fire() {
		if (command > 0) {
			if (listener != null) {
				listener.handleAction(command, payload);
			} else {
				Game.getInstance().performAction(command, payload);
			}
		}
	}

	public final void  paint(Graphics g) {
		if (icon != null) {
			// Anchor 3 is HCENTER|VCENTER, so adding half the icon size places its top-left corner
			// at x, y.
			g.drawImage(icon, x + icon.getWidth() / 2, y + icon.getHeight() / 2, 3);
		} else {
			if (text != "") {
				if (!selected)
					g.drawImage(Game.buttonImage, x, y, 0);
				else {
					g.drawImage(Game.buttonSelectedImage, x, y, 0);
				}
			}
			// The label is drawn whether or not the button background was, 36 pixels right and 6
			// down from the item origin.
			Drawing.buttonFont.drawString(g, text, x + 36, y + 6, 2);
		}
	}

	public MenuItem() {
		// a bare item starts without the default button bounds
		baseX = 0;
		baseY = 0;
	}

	public MenuItem(String text, EventHandler listener, int command, int x, int y) {
		this.text = text;
		this.command = command;
		this.listener = listener;
		this.payload = null;
		this.x = x;
		this.y = y;
		baseX = Screen.buttonWidth;
		baseY = Screen.buttonHeight;
	}

	public MenuItem(String text, EventHandler listener, int command, Object payload) {
		this.text = text;
		this.command = command;
		this.listener = listener;
		this.payload = payload;
	}

	public MenuItem(String text, int command, Object payload) {
		this.text = text;
		this.command = command;
		this.payload = payload;
	}

	public MenuItem(String text, int command) {
		this.text = text;
		this.command = command;
	}

	/**
	 * Command 0 makes this a display-only item whose fire does nothing.
	 */
	public MenuItem(String text, int x, int y) {
		this.text = text;
		this.command = 0;
		this.x = x;
		this.y = y;
	}
}
