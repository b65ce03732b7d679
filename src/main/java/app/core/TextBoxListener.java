/*
 * Handles a command from a native TextBox opened for a ChatScreen, copying the entered string into
 * it only for the OK label.
 */
package app.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextBoxListener implements CommandListener {
	private ChatScreen owner;
	private final TextBox textBox;
	
	TextBoxListener(ChatScreen owner, TextBox textBox) {
		this.owner = owner;
		this.textBox = textBox;
	}
	
	public final void commandAction(Command c, Displayable d) {
		// Matched by label text; any other command discards the input but still returns to the
		// full-screen canvas and sets editDone.
		if (c.getLabel().equals(EffectAnim.okLabel)) {
			owner.setText(textBox.getString());
		}
		Display.getDisplay(ChatScreen.midlet)
				.setCurrent(ChatScreen.canvas);
		ChatScreen.canvas.setFullScreenMode(true);
		owner.editDone = true;
	}
}
