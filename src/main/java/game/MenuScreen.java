/*
 * Base class for menu screens with up to three buttons. draw paints the background and the
 * buttons. onKey maps raw key codes onto FrameCounter's key slots, and update uses those slots or
 * touch presses to fire the matching button.
 */
package game;

import game.nhquyet.main.FrameCounter;

import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen {
  public ActionButton leftButton;
  public ActionButton rightButton;
  public ActionButton middleButton;

  public void draw(Graphics g) {
    // Cancels any translation left over from earlier drawing so that the background and buttons
    // use screen coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, FrameCounter.screenWidth, FrameCounter.screenHeight);
    Background.draw(g);
    Background.drawButtons(g, this.leftButton, this.rightButton, this.middleButton);
  }

  /**
   * Two codes feed each slot: -2/-39 set slot 8, -1/-38 slot 2, -6/-21 slot 12, -7/-22 slot 13,
   * and -5/10 slot 5; other codes are ignored.
   */
  public void onKey(int key) {
    switch (key) {
      case -39:
      case -2:
        FrameCounter.keyPressed[8] = true;
        FrameCounter.keyHeld[8] = true;
        break;
      case -38:
      case -1:
        FrameCounter.keyPressed[2] = true;
        FrameCounter.keyHeld[2] = true;
        break;
      case -22:
      case -7:
        FrameCounter.keyPressed[13] = true;
        FrameCounter.keyHeld[13] = true;
        break;
      case -21:
      case -6:
        FrameCounter.keyPressed[12] = true;
        FrameCounter.keyHeld[12] = true;
        break;
      case -5:
      case 10:
        FrameCounter.keyPressed[5] = true;
        FrameCounter.keyHeld[5] = true;
        break;
      default:
        break;
    }
  }

  /**
   * Slot 5 fires the right button, slot 12 the left and slot 13 the middle, in that order. Each
   * held flag is cleared before firing so that one press fires only once, and focusIndex is reset
   * again after fire in case the handler changed it.
   */
  public void update() {
    if (this.rightButton != null
        && (FrameCounter.keyHeld[5]
            || Config.isPressed(this.rightButton))) {
      FrameCounter.keyHeld[5] = false;
      FrameCounter.menuOpen = false;
      Config.focusIndex = -1;
      FrameCounter.menuActive = false;
      if (this.rightButton != null) {
        this.rightButton.fire();
      }
      Config.focusIndex = -1;
    }
    if (this.leftButton != null
        && (FrameCounter.keyHeld[12]
            || Config.isPressed(this.leftButton))) {
      FrameCounter.keyHeld[12] = false;
      FrameCounter.menuOpen = false;
      Config.focusIndex = -1;
      FrameCounter.menuActive = false;
      if (this.leftButton != null) {
        this.leftButton.fire();
      }
      Config.focusIndex = -1;
    }
    if (this.middleButton != null
        && (FrameCounter.keyHeld[13]
            || Config.isPressed(this.middleButton))) {
      FrameCounter.keyHeld[13] = false;
      FrameCounter.menuOpen = false;
      FrameCounter.menuActive = false;
      Config.focusIndex = -1;
      if (this.middleButton != null) {
        this.middleButton.fire();
      }
      Config.focusIndex = -1;
    }
    // These run on every update, whether or not a button fired.
    FrameCounter.refreshLayout();
    FrameCounter.updateState();
  }
}
