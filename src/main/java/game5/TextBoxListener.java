/*
 * Handles commands from the native TextBox used to edit a ChatBox: a command whose label equals
 * the accept label copies the typed text into the box, and any command returns the display to the
 * full-screen game canvas and marks editing done.
 */
package game5;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextBoxListener implements CommandListener {

    private ChatBox chat;
    private final TextBox text;

    TextBoxListener(ChatBox chat, TextBox text) {
        this.chat = chat;
        this.text = text;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd.getLabel().equals(EffectImage.acceptLabel)) {
            this.chat.setText(this.text.getString());
        }

        Display.getDisplay(ChatBox.midlet).setCurrent(ChatBox.canvas);
        ChatBox.canvas.setFullScreenMode(true);
        this.chat.editingDone = true;
    }
}
