/*
 * Base for screens with up to three soft buttons. paint resets translation and clip to the full
 * screen, then draws the background and the buttons. update fires the button whose key or pointer
 * press is seen, checking right, then left, then center, and then clears all input. onKey maps
 * device key codes into GameCanvas key slots.
 */
package game3;

import game3.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

abstract public class BaseScreen {
	public MenuItem leftItem, rightItem, centerItem;

	public void paint(final Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Painter2.paintBackground(g);
		Painter2.paintButtons(g, this.leftItem, this.rightItem, this.centerItem);
	}

	public void update() {
		// Slot 5 (fire) triggers rightItem, slot 12 leftItem and slot 13 centerItem. The key,
		// pointer and pressed-index state is cleared before activate runs.
		if (this.rightItem != null && (GameCanvas.keyDown[5] || Config.isPressed(this.rightItem))) {
			GameCanvas.keyDown[5] = false;
			GameCanvas.pointerDown = false;
			Config.pressedIndex = -1;
			GameCanvas.pointerClicked = false;
			if (this.rightItem != null) {
				this.rightItem.activate();
			}
			Config.pressedIndex = -1;
		}
		if (this.leftItem != null && (GameCanvas.keyDown[12] || Config.isPressed(this.leftItem))) {
			GameCanvas.keyDown[12] = false;
			GameCanvas.pointerDown = false;
			Config.pressedIndex = -1;
			GameCanvas.pointerClicked = false;
			if (this.leftItem != null) {
				this.leftItem.activate();
			}
			Config.pressedIndex = -1;
		}
		if (this.centerItem != null && (GameCanvas.keyDown[13] || Config.isPressed(this.centerItem))) {
			GameCanvas.keyDown[13] = false;
			GameCanvas.pointerDown = false;
			GameCanvas.pointerClicked = false;
			Config.pressedIndex = -1;
			if (this.centerItem != null) {
				this.centerItem.activate();
			}
			Config.pressedIndex = -1;
		}
		GameCanvas.clearKeys();
		GameCanvas.clearPointer();
	}


	/**
	 * Maps -1/-38 to slot 2, -2/-39 to slot 8, -7/-22 to slot 13, -6/-21 to slot 12, and -5 or
	 * newline to slot 5, setting both the held and the down flag; other codes are ignored.
	 */
	public void onKey(int code) {
		switch (code) {
		case -38:
		case -1: {
			GameCanvas.keyHeld[2] = true;
			GameCanvas.keyDown[2] = true;
			break;
		}

		case -39:
		case -2: {
			GameCanvas.keyHeld[8] = true;
			GameCanvas.keyDown[8] = true;
			break;
		}

		case -22:
		case -7: {
			GameCanvas.keyHeld[13] = true;
			GameCanvas.keyDown[13] = true;
			break;
		}

		case -21:
		case -6: {
			GameCanvas.keyHeld[12] = true;
			GameCanvas.keyDown[12] = true;
			break;
		}

		case -5:
		case '\n': {
			GameCanvas.keyHeld[5] = true;
			GameCanvas.keyDown[5] = true;
			break;
		}
		}
	}
}
