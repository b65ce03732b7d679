/*
 * Base for screens that carry up to three soft-key menu items. onKey turns raw key codes into
 * flags in GameCanvas's shared key arrays. process later reads those flags, or a touch on an
 * item's area, and fires the matching item, and render repaints the scene with the buttons on top.
 * Each process call clears all key and touch state at its end, so a flag set by onKey lasts only
 * until the next process call.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

public abstract class BaseScreen {

    public MenuItem leftItem;
    public MenuItem rightItem;
    public MenuItem centerItem;

    public void render(Graphics g) {
        // Undoes any translation left by earlier drawing and widens the clip to the whole screen,
        // so the scene and buttons draw at absolute coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.paintScene(g);
        Drawing.drawButtons(g, this.leftItem, this.rightItem, this.centerItem);
    }

    public void onKey(int keyCode) {
        // Two key codes feed each slot, and a code not listed leaves both arrays untouched.
        switch (keyCode) {
            case -39:
            case -2:
                GameCanvas.keyHeld[8] = true;
                GameCanvas.keyPressed[8] = true;
                break;
            case -38:
            case -1:
                GameCanvas.keyHeld[2] = true;
                GameCanvas.keyPressed[2] = true;
                break;
            case -22:
            case -7:
                GameCanvas.keyHeld[13] = true;
                GameCanvas.keyPressed[13] = true;
                break;
            case -21:
            case -6:
                GameCanvas.keyHeld[12] = true;
                GameCanvas.keyPressed[12] = true;
                break;
            case -5:
            case 10: // ENTER
                GameCanvas.keyHeld[5] = true;
                GameCanvas.keyPressed[5] = true;
                break;
        }
    }

    public void process() {
        // Items are checked right, left, then center; each match consumes its key flag and resets
        // touch and drag state before firing, so the same press cannot fire the item twice.
        if (this.rightItem != null && (GameCanvas.keyPressed[13] || Globals.isPressed(this.rightItem))) {
            GameCanvas.keyPressed[13] = false;
            GameCanvas.touched = false;
            Globals.touchIndex = -1;
            GameCanvas.dragging = false;
            if (this.rightItem != null) {
                this.rightItem.fire();
            }
            Globals.touchIndex = -1;
        }
        if (this.leftItem != null && (GameCanvas.keyPressed[12] || Globals.isPressed(this.leftItem))) {
            GameCanvas.keyPressed[12] = false;
            GameCanvas.touched = false;
            Globals.touchIndex = -1;
            GameCanvas.dragging = false;
            if (this.leftItem != null) {
                this.leftItem.fire();
            }
            Globals.touchIndex = -1;
        }
        if (this.centerItem != null && (GameCanvas.keyPressed[5] || Globals.isPressed(this.centerItem))) {
            GameCanvas.keyPressed[5] = false;
            GameCanvas.touched = false;
            GameCanvas.dragging = false;
            Globals.touchIndex = -1;
            if (this.centerItem != null) {
                this.centerItem.fire();
            }
            Globals.touchIndex = -1;
        }
        GameCanvas.clearKeys();
        GameCanvas.clearTouches();
    }
}
