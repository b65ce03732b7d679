/*
 * A base for menu screens with up to three soft items. Input follows a fixed path: handleKey
 * records raw key codes into GameCanvas key slots, and checkItems then fires any item whose slot
 * is pressed or that BaseScreen reports as active. drawMenu paints the background and the three
 * items.
 */
package game.core;

import c.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen {
   public MenuItem topItem;
   public MenuItem bottomItem;
   public MenuItem softItem;

   public void drawMenu(Graphics g) {
      // The translation and clip are reset so that earlier drawing offsets cannot shift or crop
      // the full-screen menu.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      Background.drawBase(g);
      Background.drawMenu(g, this.topItem, this.bottomItem, this.softItem);
   }

   public void handleKey(int keyCode) {
      // Each pair of codes sets the same slot in both the held and pressed arrays, and codes not
      // listed are ignored. The slots here (5, 12, 13) are the ones checkItems reads.
      switch(keyCode) {
      case -39:
      case -2:
         GameCanvas.keyHeld[8] = true;
         GameCanvas.keyPressed[8] = true;
         return;
      case -38:
      case -1:
         GameCanvas.keyHeld[2] = true;
         GameCanvas.keyPressed[2] = true;
         return;
      case -22:
      case -7:
         GameCanvas.keyHeld[13] = true;
         GameCanvas.keyPressed[13] = true;
         return;
      case -21:
      case -6:
         GameCanvas.keyHeld[12] = true;
         GameCanvas.keyPressed[12] = true;
         return;
      case -5:
      case 10:
         GameCanvas.keyHeld[5] = true;
         GameCanvas.keyPressed[5] = true;
         return;
      default:
      }
   }

   public void checkItems() {
      // Slot 5 fires the bottom item, slot 12 the top item and slot 13 the soft item. The checks
      // are independent, so more than one item can fire in a single call.
      if (this.bottomItem != null && (GameCanvas.keyPressed[5] || BaseScreen.isActive(this.bottomItem))) {
         // The pressed flag is cleared before execute, so the same press cannot fire the item
         // again on a later call.
         GameCanvas.keyPressed[5] = false;
         GameCanvas.needsRedraw = false;
         BaseScreen.activeIndex = -1;
         GameCanvas.inputLocked = false;
         if (this.bottomItem != null) {
            this.bottomItem.execute();
         }

         // The active index is reset again after execute, so any selection made during the command
         // does not carry over.
         BaseScreen.activeIndex = -1;
      }

      if (this.topItem != null && (GameCanvas.keyPressed[12] || BaseScreen.isActive(this.topItem))) {
         GameCanvas.keyPressed[12] = false;
         GameCanvas.needsRedraw = false;
         BaseScreen.activeIndex = -1;
         GameCanvas.inputLocked = false;
         if (this.topItem != null) {
            this.topItem.execute();
         }

         BaseScreen.activeIndex = -1;
      }

      if (this.softItem != null && (GameCanvas.keyPressed[13] || BaseScreen.isActive(this.softItem))) {
         GameCanvas.keyPressed[13] = false;
         GameCanvas.needsRedraw = false;
         GameCanvas.inputLocked = false;
         BaseScreen.activeIndex = -1;
         if (this.softItem != null) {
            this.softItem.execute();
         }

         BaseScreen.activeIndex = -1;
      }

      // Runs on every call, whether or not an item fired.
      GameCanvas.updateCanvas();
      GameCanvas.drawCanvas();
   }
}
