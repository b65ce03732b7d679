/*
 * Base for screens with left, center and right soft-key items. onKeyPressed turns raw key codes
 * into flags in GameCanvas.keysHeld and keysPressed, and update reads them once per tick to fire
 * the matching item, so the key press must arrive before update. Subclasses extend paint after the
 * base draws background and soft keys.
 */
package game2;

import game2.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen {
	public MenuItem leftItem;
	public MenuItem centerItem;
	public MenuItem rightItem;

	public void paint(Graphics g) {
		// Undoing any earlier translate and clip means drawing always starts from full-screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		Background.drawScreen(g);

		Background.drawSoftKeys(g, rightItem, leftItem, centerItem);
	}

	/**
	 * Two raw codes map to each slot: −21/−6 to 12, −7/−22 to 13, 10/−5 to 5, −1/−38 to 2, −2/−39
	 * to 8; other codes are ignored.
	 */
	public void onKeyPressed(int key) {
		switch (key) {
		case -21:
		case -6:
			GameCanvas.keysHeld[12] = true;
			GameCanvas.keysPressed[12] = true;
			break;
		case -7:
		case -22:
			GameCanvas.keysHeld[13] = true;
			GameCanvas.keysPressed[13] = true;
			break;
		case 10:
		case -5:
			GameCanvas.keysHeld[5] = true;
			GameCanvas.keysPressed[5] = true;
			break;
		case -1:
		case -38:
			GameCanvas.keysHeld[2] = true;
			GameCanvas.keysPressed[2] = true;
			break;
		case -2:
		case -39:
			GameCanvas.keysHeld[8] = true;
			GameCanvas.keysPressed[8] = true;
		}
	}

	public void  update() {
		if (leftItem != null) {
			// Slot 5 fires the left item, slot 12 the right, slot 13 the center; clearing the flag
			// and pointer state first stops the same press from firing a second item.
			if ((GameCanvas.keysPressed[5]) || (Screen.isPressed(this.leftItem))) {
				GameCanvas.keysPressed[5] = false;
				GameCanvas.pointerActive = false;
				Screen.focusIndex = -1;
				GameCanvas.pointerMoved = false;
				if (leftItem != null) {
					leftItem.fire();
				}
				Screen.focusIndex = -1;
			}
		}

		if (rightItem != null) {
			if ((GameCanvas.keysPressed[12]) || (Screen.isPressed(this.rightItem))) {
				GameCanvas.keysPressed[12] = false;
				GameCanvas.pointerActive = false;
				Screen.focusIndex = -1;
				GameCanvas.pointerMoved = false;
				if (rightItem != null) {
					rightItem.fire();
				}
				Screen.focusIndex = -1;
			}
		}

		if (centerItem != null) {
			if ((GameCanvas.keysPressed[13]) || (Screen.isPressed(this.centerItem))) {
				GameCanvas.keysPressed[13] = false;
				GameCanvas.pointerActive = false;
				GameCanvas.pointerMoved = false;
				Screen.focusIndex = -1;
				if (centerItem != null) {
					centerItem.fire();
				}
				Screen.focusIndex = -1;
			}
		}

		// Input not consumed above is discarded, so it cannot fire anything on a later tick.
		GameCanvas.clearKeys();
		GameCanvas.clearPointer();
	}
}
