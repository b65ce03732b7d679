/*
 * Handles commands from the native TextBox opened for a ChatScreen. Only the command labelled
 * okLabel copies the typed text into the screen, but any command returns the display to the game
 * canvas in full-screen mode and marks the screen as resumed.
 */
package game3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextBoxListener implements CommandListener {
	private ChatScreen screen;
	private final TextBox input;

	TextBoxListener(final ChatScreen parent, final TextBox input) {
		this.screen = parent;
		this.input = input;
	}

	public final void commandAction(final Command command, final Displayable disp) {
		if (command.getLabel().equals(EffectCache.okLabel)) {
			this.screen.setText(this.input.getString());
		}
		Display.getDisplay(ChatScreen.midlet).setCurrent(ChatScreen.canvas);
		ChatScreen.canvas.setFullScreenMode(true);
		this.screen.resumed = true;
	}
}
