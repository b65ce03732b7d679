/*
 * Handles commands from the system TextBox used for text entry, then returns the display to the
 * full-screen game canvas.
 */
package game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextBoxCommandListener implements CommandListener {
	private SelectionMenu owner;
	private final TextBox input;

	TextBoxCommandListener(SelectionMenu owner, TextBox input) {
		this.owner = owner;
		this.input = input;
	}

	public final void  commandAction(Command c, Displayable d) {
		// Only the command whose label equals the OK label keeps the typed text; any other command
		// discards it.
		if (c.getLabel().equals(Resources.okLabel)) {
			owner.setText(input.getString());
		}
		Display.getDisplay(SelectionMenu.midlet).setCurrent(SelectionMenu.canvas);
		SelectionMenu.canvas.setFullScreenMode(true);
		// Set last so the owner sees the text already stored when it notices the edit is finished.
		this.owner.editFinished = true;
	}
}
