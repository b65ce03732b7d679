/*
 * A button with text or icon, a position, an action code and optional data. activate sends the
 * code and data to its handler, or to GameView.performAction when no handler is set, and ignores
 * codes of zero or below, so items built with the text-and-position constructor never dispatch.
 * Constructors take their size from the Config menu dimensions. paint draws an icon alone, or a
 * button background (the focus image when selected) and the text.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {
	public String text;
	public String[] lines;
	public ActionHandler handler;
	public int action;
	public Image icon;
	public int x = 0, y = 0, layoutW, layoutH;
	public boolean selected = false;
	public Object data;

	public MenuItem(String text, int action) {
		layoutW = Config.menuWidth;
		layoutH = Config.menuHeight;
		this.text = text;
		this.action = action;
	}

	public MenuItem(String text, int action, Object data) {
		layoutW = Config.menuWidth;
		layoutH = Config.menuHeight;
		this.text = text;
		this.action = action;
		this.data = data;
	}

	public MenuItem(String text, int x, int y) {
		layoutW = Config.menuWidth;
		layoutH = Config.menuHeight;
		this.text = text;
		this.action = 0;
		this.x = x;
		this.y = y;
	}

	public MenuItem(String text, ActionHandler handler, int action, int x, int y) {
		layoutW = Config.menuWidth;
		layoutH = Config.menuHeight;
		this.text = text;
		this.action = action;
		this.data = null;
		this.handler = handler;
		this.x = x;
		this.y = y;
		layoutW = Config.menuWidth;
		layoutH = Config.menuHeight;
	}

	public MenuItem(String text, ActionHandler handler, int action, Object data) {
		layoutW = Config.menuWidth;
		layoutH = Config.menuHeight;
		this.text = text;
		this.action = action;
		this.data = data;
		this.handler = handler;
	}

	/**
	 * Leaves size zero, action 0 and all references null.
	 */
	public MenuItem() {
	}

	public final void activate() {
		if (action <= 0) {
			return;
		}
		if (handler != null) {
			handler.handleAction(action, data);
		} else {
			GameView.getInstance().performAction(action, data);
		}
	}

	public final void paint(Graphics g) {
		if (icon != null) {
			// Centering on half the icon's own size puts its top-left corner at x, y.
			g.drawImage(icon, x + icon.getWidth() / 2, y + icon.getHeight() / 2, Graphics.VCENTER
			        | Graphics.HCENTER);
			return;
		}
		if (text != "") {
			if (!selected) {
				g.drawImage(GameView.buttonImage, x, y, 0);
			} else {
				g.drawImage(GameView.buttonFocusImage, x, y, 0);
			}
		}
		// Text is drawn 36 pixels right of and 6 below the button's corner.
		Assets.buttonFont.drawString(g, text, x + 36, y + 6, 2);
	}
}
