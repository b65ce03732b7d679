/*
 * Handles the commands of a native TextBox shown for a Panel. The text is copied back only when
 * the command's label matches the OK label. Any other command discards the text.
 */
package game.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextBoxListener implements CommandListener {
   private Panel screen;
   private final TextBox input;

   TextBoxListener(Panel screen, TextBox input) {
      this.screen = screen;
      this.input = input;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command.getLabel().equals(EffectAnim.okLabel)) {
         this.screen.setText(this.input.getString());
      }

      // Every command, OK or not, returns to the full-screen game canvas and marks the panel
      // dirty.
      Display.getDisplay(Panel.midlet).setCurrent(Panel.canvas);
      Panel.canvas.setFullScreenMode(true);
      this.screen.dirty = true;
   }
}
