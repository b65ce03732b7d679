/*
 * A clickable on-screen button that holds a label or icon, a position and size, and a command
 * number with an optional payload. fire passes the command to the button's own Listener when one
 * is set, and otherwise to the Game singleton. draw paints either the icon alone or a background
 * image with the label.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionButton {
  public String label;
  public String[] lines;
  public Listener listener;
  /**
   * fire ignores commands of zero or below, and the x/y-only constructor sets zero, so a button
   * built that way does nothing when fired.
   */
  public int command;
  public Image icon;
  public int x = 0;
  public int y = 0;
  public int width;
  public int height;
  public boolean highlighted = false;
  /**
   * Passed unchanged with command to whichever handler fire picks.
   */
  public Object data;

  public ActionButton(String text, Listener listener, int command, int x, int y) {
    this.width = Config.buttonWidth;
    this.height = Config.buttonHeight;
    this.label = text;
    this.command = command;
    this.listener = listener;
    this.data = null;
    this.x = x;
    this.y = y;
    this.width = Config.buttonWidth;
    this.height = Config.buttonHeight;
  }

  public ActionButton(String text, Listener listener, int command, Object data) {
    this.width = Config.buttonWidth;
    this.height = Config.buttonHeight;
    this.label = text;
    this.command = command;
    this.listener = listener;
    this.data = data;
  }

  public ActionButton(String text, int command, Object data) {
    this.width = Config.buttonWidth;
    this.height = Config.buttonHeight;
    this.label = text;
    this.command = command;
    this.data = data;
  }

  public ActionButton(String text, int command) {
    this.width = Config.buttonWidth;
    this.height = Config.buttonHeight;
    this.label = text;
    this.command = command;
  }

  public ActionButton(String text, int x, int y) {
    this.width = Config.buttonWidth;
    this.height = Config.buttonHeight;
    this.label = text;
    this.command = 0;
    this.x = x;
    this.y = y;
  }

  /**
   * Leaves width and height at zero, unlike the other constructors, which take them from Config.
   */
  public ActionButton() {}

  public final void fire() {
    if (this.command > 0) {
      if (this.listener != null) {
        this.listener.onAction(this.command, this.data);
      } else {
        Game.getInstance().handleCommand(this.command, this.data);
      }
    }
  }

  public final void draw(Graphics g) {
    if (this.icon != null) {
      // Anchor 3 centres the image on the given point, and adding half the icon's size puts its
      // top-left corner at x, y; a 20x20 icon at (10,10) is centred on (20,20).
      g.drawImage(
          this.icon,
          this.x + this.icon.getWidth() / 2,
          this.y + this.icon.getHeight() / 2,
          3);
      return;
    }
    if (this.label != "") {
      // highlighted only picks between the two shared background images; the label below is drawn
      // in both cases.
      if (!this.highlighted) {
        g.drawImage(Game.iconNormal, this.x, this.y, 0);
      } else {
        g.drawImage(
            Game.iconHighlight, this.x, this.y, 0);
      }
    }
    FontHolder.textDrawer.draw(
        g, this.label, this.x + 36, this.y + 6, 2);
  }
}
