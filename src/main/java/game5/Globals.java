/*
 * Base class for the canvas's screens. It gives each screen three optional soft commands, lays
 * them out in a row along the bottom, paints them, and fires each one from its key or from a tap
 * on it. Subclasses override the empty refresh and handleKey hooks and add to the input, layout
 * and paint steps.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

/**
 * Base of the screens that the canvas shows one at a time: refresh when it is shown, then every
 * frame its input, its layout and its painting. Its three soft commands fire from the left soft
 * key, the fire key and the right soft key, or from a tap on them.
 */
public abstract class Globals {

    public static int buttonWidth = 72;
    public static int buttonHeight = 20;
    public static int lineHeight = 14;
    /** The height of a row that a tap selects. */
    public static int softKey = 22;
    /** The row last tapped, or -1. */
    public static int touchIndex = -1;

    public MenuItem leftCommand;
    public MenuItem centerCommand;
    public MenuItem rightCommand;

    /**
     * A null item is never pressed; otherwise the canvas tests the pointer against the item's box.
     */
    public static boolean isPressed(MenuItem item) {
        return item != null && GameCanvas.isPressed(item.x, item.y, item.maxW, item.maxH);
    }

    public void refresh() {
    }

    public void handleKey(int key) {
    }

    public void updateInput() {
        // Keys 12, 5 and 13 stand for the left soft key, the fire key and the right soft key, in
        // the class's order.
        fire(leftCommand, 12);
        fire(centerCommand, 5);
        fire(rightCommand, 13);
    }

    private static void fire(MenuItem item, int key) {
        // The press and held flags and the pointer press are all cleared before firing, so one
        // press fires the command once and reaches nothing else this frame.
        if (item != null && (GameCanvas.keyPressed[key] || isPressed(item))) {
            GameCanvas.keyPressed[key] = false;
            GameCanvas.keys[key] = false;
            GameCanvas.pointerPressed = false;
            touchIndex = -1;
            item.fire();
        }
    }

    /** Puts the soft commands along the bottom. */
    public void relayout() {
        // Example: on a 320-pixel-high screen the row sits at y 298, two pixels above the bottom.
        int y = GameCanvas.screenHeight - buttonHeight - 2;
        if (leftCommand != null) {
            leftCommand.x = 2;
            leftCommand.y = y;
        }
        if (centerCommand != null) {
            // Example: on a 240-pixel-wide screen the centre button starts at (240 - 72) / 2 = 84.
            centerCommand.x = (GameCanvas.screenWidth - buttonWidth) / 2;
            centerCommand.y = y;
        }
        if (rightCommand != null) {
            rightCommand.x = GameCanvas.screenWidth - buttonWidth - 2;
            rightCommand.y = y;
        }
    }

    public void paint(Graphics g) {
        Drawing.drawButtons(g, leftCommand, rightCommand, centerCommand);
    }
}
