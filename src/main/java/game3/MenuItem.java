/*
 * Button or menu entry holding text or an icon, a command number and an optional payload. activate
 * sends the command to its listener, or to GameUi when there is none. paint draws the icon if set,
 * otherwise the normal or selected button background with the text over it.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {
	public String text;
	public String[] lines;
	public ActionHandler listener;
	public int command;
	public Image icon;
	/**
	 * screenWidth and screenHeight hold the button size from Config, not the screen size; the
	 * no-argument constructor leaves them 0.
	 */
	public int posX = 0, posY = 0, screenWidth, screenHeight;
	public boolean selected = false;
	public Object data;

	public MenuItem(String string, ActionHandler actionHandler, int command, int posX, int posY) {
		screenWidth = Config.buttonWidth;
		screenHeight = Config.buttonHeight;
		this.text = string;
		this.command = command;
		this.listener = actionHandler;
		this.data = null;
		this.posX = posX;
		this.posY = posY;
		screenWidth = Config.buttonWidth;
		screenHeight = Config.buttonHeight;
	}

	public MenuItem(String string, ActionHandler actionHandler, int command, Object data) {
		screenWidth = Config.buttonWidth;
		screenHeight = Config.buttonHeight;
		this.text = string;
		this.command = command;
		this.listener = actionHandler;
		this.data = data;
	}

	public MenuItem(String string, int command, Object data) {
		screenWidth = Config.buttonWidth;
		screenHeight = Config.buttonHeight;
		this.text = string;
		this.command = command;
		this.data = data;
	}

	public MenuItem(String string, int command) {
		screenWidth = Config.buttonWidth;
		screenHeight = Config.buttonHeight;
		this.text = string;
		this.command = command;
	}

	public MenuItem(String string, int posX, int posY) {
		screenWidth = Config.buttonWidth;
		screenHeight = Config.buttonHeight;
		this.text = string;
		this.command = 0;
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * A command of 0 or less does nothing, so items built with the (String, int, int) constructor,
	 * which sets 0, are inert.
	 */
	public final void activate() {
		if (this.command > 0) {
			if (this.listener != null) {
				this.listener.onAction(this.command, this.data);
				return;
			}
			GameUi.getInstance().handleAction(this.command, this.data);
		}
	}

	public final void paint(final Graphics g) {
		if (this.icon != null) {
			// Anchor 3 centres the image on a point half its size from posX/posY, which places its
			// top-left corner at posX/posY.
			g.drawImage(this.icon, this.posX + this.icon.getWidth() / 2, this.posY + this.icon.getHeight() / 2, 3);
			return;
		}
		if (this.text != "") {
			if (!this.selected) {
				g.drawImage(GameUi.buttonImage, this.posX, this.posY, 0);
			}
			else {
				g.drawImage(GameUi.buttonSelectedImage, this.posX, this.posY, 0);
			}
		}
		// The text is drawn at a fixed offset of 36 px right and 6 px down from the item's
		// position, whether or not a background was drawn.
		FontHolder.buttonFont.drawString(g, this.text, this.posX + 36, this.posY + 6, 2);
	}

	public MenuItem() {
	}
}
