/*
 * Base screen with three soft-key commands. paint resets translation and clip to the full screen,
 * then draws the background and the commands. handleKey records device keys into GameCanvas
 * keyHold and keyPressed slots; update then fires each command whose slot is pressed or which
 * Config.isActivated reports, checking center (slot 5), left (12) and right (13) in that order.
 * Every update ends by clearing all key and pointer states, so each press acts at most once.
 */
package app.core;

import e.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class Panel {
	public MenuItem leftCommand;
	public MenuItem centerCommand;
	public MenuItem rightCommand;
	
	public void paint(Graphics g) {
		// Translating by the negative of the current translation returns the origin to the screen
		// corner.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		Painter2.paintBackground(g);
		Painter2.paintCommands(g, leftCommand, centerCommand, rightCommand);
	}

	// Maps device key codes to slots of the key state arrays.
	public void handleKey(int key) {
		// Two codes map to each slot; slots 2 and 8 are set here but not read by update, and other
		// codes are ignored.
		switch (key) {
			case -5:
			case 10:
				GameCanvas.keyHold[5] = true;
				GameCanvas.keyPressed[5] = true;
				return;
			case -7:
			case -22:
				GameCanvas.keyHold[13] = true;
				GameCanvas.keyPressed[13] = true;
				return;
			case -6:
			case -21:
				GameCanvas.keyHold[12] = true;
				GameCanvas.keyPressed[12] = true;
				return;
			case -1:
			case -38:
				GameCanvas.keyHold[2] = true;
				GameCanvas.keyPressed[2] = true;
				return;
			case -2:
			case -39:
				GameCanvas.keyHold[8] = true;
				GameCanvas.keyPressed[8] = true;
				return;
		}
	}

	public void update() {
		if (centerCommand != null
		        && (GameCanvas.keyPressed[5] || Config
		                .isActivated(centerCommand))) {
			// The press, pointer flags and focus are cleared before activate, so the action does
			// not see the same input again.
			GameCanvas.keyPressed[5] = false;
			GameCanvas.pointerDown = false;
			Config.focusIndex = -1;
			GameCanvas.pointerReleased = false;
			if (centerCommand != null) {
				centerCommand.activate();
			}
			Config.focusIndex = -1;
		}
		if (leftCommand != null
		        && (GameCanvas.keyPressed[12] || Config
		                .isActivated(leftCommand))) {
			GameCanvas.keyPressed[12] = false;
			GameCanvas.pointerDown = false;
			Config.focusIndex = -1;
			GameCanvas.pointerReleased = false;
			if (leftCommand != null) {
				leftCommand.activate();
			}
			Config.focusIndex = -1;
		}
		if (rightCommand != null
		        && (GameCanvas.keyPressed[13] || Config
		                .isActivated(rightCommand))) {
			GameCanvas.keyPressed[13] = false;
			GameCanvas.pointerDown = false;
			GameCanvas.pointerReleased = false;
			Config.focusIndex = -1;
			if (rightCommand != null) {
				rightCommand.activate();
			}
			Config.focusIndex = -1;
		}
		// Runs even when no command fired, discarding presses that matched none.
		GameCanvas.clearKeyStates();
		GameCanvas.clearPointerStates();
		
	}
}
