/*
 * Handles commands from a native TextBox. The OK label copies the typed text into the Menu. Any
 * command then returns the display to the full-screen Menu canvas and marks the Menu dirty.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class InputCommandListener implements CommandListener {
  private Menu chatPanel;
  private final TextBox textBox;

  InputCommandListener(Menu chatPanel, TextBox textBox) {
    this.chatPanel = chatPanel;
    this.textBox = textBox;
  }

  public final void commandAction(
      Command cmd, Displayable screen) {
    // Commands with any other label leave the Menu's text unchanged.
    if (cmd.getLabel().equals(EffectState.okLabel)) {
      this.chatPanel.setText(this.textBox.getString());
    }
    Display.getDisplay(Menu.display).setCurrent(Menu.canvas);
    Menu.canvas.setFullScreenMode(true);
    this.chatPanel.dirty = true;
  }
}
