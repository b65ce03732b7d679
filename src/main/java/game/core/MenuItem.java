/*
 * A button that carries text or an icon, a position, a command id and optional data. execute sends
 * the command to the item's own listener when it has one, and otherwise to the global handler from
 * GameData. draw shows either the icon or a background image with the text.
 */
package game.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {
   public String text;
   public String[] lines;
   public ButtonListener listener;
   public int command;
   public Image icon;
   public int x;
   public int y;
   public int anchorX;
   public int anchorY;
   public boolean selected;
   public Object data;

   /**
    * The only constructor that sets both a listener and a position; ChatPanel uses it for its
    * buttons.
    */
   public MenuItem(String text, ButtonListener listener, int command, int x, int y) {
      this.x = 0;
      this.y = 0;
      this.anchorX = BaseScreen.defaultAnchorX;
      this.anchorY = BaseScreen.defaultAnchorY;
      this.selected = false;
      this.text = text;
      this.command = command;
      this.listener = listener;
      this.data = null;
      this.x = x;
      this.y = y;
      this.anchorX = BaseScreen.defaultAnchorX;
      this.anchorY = BaseScreen.defaultAnchorY;
   }

   public MenuItem(String text, ButtonListener listener, int command, Object data) {
      this.x = 0;
      this.y = 0;
      this.anchorX = BaseScreen.defaultAnchorX;
      this.anchorY = BaseScreen.defaultAnchorY;
      this.selected = false;
      this.text = text;
      this.command = command;
      this.listener = listener;
      this.data = data;
   }

   /**
    * Constructors without a listener argument leave listener null, so execute routes their command
    * to GameData's handler.
    */
   public MenuItem(String text, int command, Object data) {
      this.x = 0;
      this.y = 0;
      this.anchorX = BaseScreen.defaultAnchorX;
      this.anchorY = BaseScreen.defaultAnchorY;
      this.selected = false;
      this.text = text;
      this.command = command;
      this.data = data;
   }

   public MenuItem(String text, int command) {
      this.x = 0;
      this.y = 0;
      this.anchorX = BaseScreen.defaultAnchorX;
      this.anchorY = BaseScreen.defaultAnchorY;
      this.selected = false;
      this.text = text;
      this.command = command;
   }

   /**
    * Command 0 makes this item display-only: execute ignores any command that is not positive.
    */
   public MenuItem(String text, int x, int y) {
      this.x = 0;
      this.y = 0;
      this.anchorX = BaseScreen.defaultAnchorX;
      this.anchorY = BaseScreen.defaultAnchorY;
      this.selected = false;
      this.text = text;
      this.command = 0;
      this.x = x;
      this.y = y;
   }

   public final void execute() {
      // Zero and negative commands are no-ops.
      if (this.command > 0) {
         if (this.listener != null) {
            this.listener.onButton(this.command, this.data);
         } else {
            GameData.getHandler().handleCommand(this.command, this.data);
         }
      }
   }

   public final void draw(Graphics g) {
      if (this.icon != null) {
         // Anchor 3 (HCENTER|VCENTER) at x + width/2, y + height/2 puts the icon's top-left corner
         // at x, y.
         g.drawImage(this.icon, this.x + this.icon.getWidth() / 2, this.y + this.icon.getHeight() / 2, 3);
      } else {
         // An item whose text is the empty literal gets no background; otherwise the selected
         // state picks between two images.
         if (this.text != "") {
            if (!this.selected) {
               g.drawImage(GameData.iconNormal, this.x, this.y, 0);
            } else {
               g.drawImage(GameData.iconSelected, this.x, this.y, 0);
            }
         }

         FontRenderer.regular.drawText(g, this.text, this.x + 36, this.y + 6, 2);
      }
   }

   /**
    * Leaves every field at its Java default, including anchors of 0 rather than the BaseScreen
    * defaults.
    */
   public MenuItem() {
   }
}
