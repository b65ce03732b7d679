/*
 * Runs the game loop on its own thread and turns device input into the static key and pointer
 * state that screens read. Each pass either lets the current Globals screen update and lay out,
 * or, with no screen, ends the frame's input and steps the scene's effects and drops. It then
 * paints, waits for the paint and sleeps, so a pass takes about 50 ms. paint draws the screen or
 * the bare scene, then any dialog on top. The key and pointer callbacks come from the platform's
 * event thread and only set fields.
 */
package game5.nhquyet.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game5.ChatScreen;
import game5.Connection;
import game5.Drop;
import game5.Effect;
import game5.GameData;
import game5.Globals;
import game5.Loader;
import game5.Updatable;

/**
 * The game canvas: one thread updates and paints the current screen about 20 times a second, and
 * key and pointer events are fed into the static arrays that the screens read.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Set by the constructor. init reads the screen size through it when it exists.
     */
    public static GameCanvas instance;
    /**
     * When null, the loop steps and paints the bare scene instead of a screen.
     */
    public static Globals screen;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean fullscreen;
    public static boolean touchScreen;
    /**
     * Set by init and cleared by endLoading. While it is true, paintScene shows a marker in the
     * middle of the screen.
     */
    public static boolean loading;
    /** Updates and paints counted since the start. */
    public static int frame;
    /**
     * Counts calls to paint, apart from frame, which counts loop passes.
     */
    public static int frameTick;

    /**
     * Logical keys: 0-9 the digits, 10 star, 11 pound, 12 and 13 the left and right soft keys, 2,
     * 4, 6, 8 and 5 also up, left, right, down and fire. keys is set for the frame of a press,
     * keyHeld until the release, keyPressed until a screen takes it.
     */
    public static boolean[] keys = new boolean[16];
    public static boolean[] keyHeld = new boolean[16];
    public static boolean[] keyPressed = new boolean[16];
    public static int pointerX;
    public static int pointerY;
    /** pointerPressed is set for the frame of a tap, touched until a screen takes it. */
    public static boolean pointerPressed;
    public static boolean touched;
    public static boolean dragging;
    /** A message shown over the screen until a key or a tap closes it. */
    public static String dialog;
    /** The map's point at the screen's top left corner. */
    public static int cameraX;
    public static int cameraY;
    /** Backs out of the session. */
    public static Runnable cancelAction = new Runnable() {
        // Disconnects first and then shows a message, which the next key or tap closes.
        public void run() {
            Connection.getInstance().disconnect();
            dialog = "Disconnected";
        }
    };
    /** Held while the effect of template 120 plays. */
    public static boolean spriteFlag;

    /**
     * Volatile, so a start or stop from another thread is seen by the loop at its next check.
     */
    private volatile boolean running;

    public GameCanvas() {
        instance = this;
        // Full screen is requested before the size is read, so width and height describe the full
        // screen.
        setFullScreenMode(true);
        fullscreen = true;
        screenWidth = getWidth();
        screenHeight = getHeight();
        touchScreen = hasPointerEvents();
        // Both button faces are drawn once here and shared through GameData.
        GameData.buttonImage = button(0xd8d0b0);
        GameData.buttonSelectedImage = button(0xffe080);
    }

    /** A plain button face. */
    private static Image button(int rgb) {
        // Draws a 72 by 20 face with corner arcs of 8. The outline is drawn one pixel smaller so
        // that it covers the image's last row and column.
        Image image = Image.createImage(72, 20);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRoundRect(0, 0, 72, 20, 8, 8);
        g.setColor(0x604020);
        g.drawRoundRect(0, 0, 71, 19, 8, 8);
        return image;
    }

    /**
     * Reads the screen size again and shows the loading state until endLoading.
     */
    public static void init() {
        // Without a canvas, the old size is kept. loading is set either way.
        if (instance != null) {
            screenWidth = instance.getWidth();
            screenHeight = instance.getHeight();
        }
        loading = true;
    }

    public static void endLoading() {
        loading = false;
        // Clearing the keys and touches stops input given while loading from acting on the next
        // screen.
        clearKeys();
        clearTouches();
    }

    public static void setScreen(Globals next) {
        // refresh runs after screen is assigned, so code it triggers already sees next as the
        // current screen.
        screen = next;
        next.refresh();
    }

    public final void start() {
        // A second start while the loop is running creates no second thread.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public final void stop() {
        // The loop sees this at its next check, so one more pass may still run.
        running = false;
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // The screen is read once, so a setScreen from another thread mid-pass cannot
                // split one pass between two screens.
                Globals current = screen;
                if (current != null) {
                    current.updateInput();
                    current.relayout();
                } else {
                    // Only the path with no screen clears the one-frame input here.
                    flushFrame();
                    updateScene();
                }
                frame++;
                repaint();
                // serviceRepaints returns after the pending paint has run, so each pass paints
                // once before sleeping.
                serviceRepaints();
            } catch (Exception e) {
                // An exception in one pass is printed and the loop carries on.
                e.printStackTrace();
            }
            // Sleeps whatever is left of 50 ms, but at least 5. A 30 ms pass sleeps 20 and a 70 ms
            // pass sleeps 5.
            long left = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop.
                return;
            }
        }
    }

    /**
     * Updates what lies under the screens: every effect steps one frame, drops fall, and every ten
     * seconds unused effect data and images are dropped.
     */
    public static void updateScene() {
        // Goes backwards so that an effect removing itself during update does not shift an
        // unvisited one into its index. An index that vanished meanwhile throws and is skipped.
        Loader effects = Updatable.activeEffects;
        for (int i = effects.size() - 1; i >= 0; i--) {
            try {
                ((Updatable) effects.elementAt(i)).update();
            } catch (RuntimeException e) {
                // removed meanwhile
            }
        }
        Loader drops = GameData.drops;
        for (int i = drops.size() - 1; i >= 0; i--) {
            try {
                ((Drop) drops.elementAt(i)).update();
            } catch (RuntimeException e) {
                // picked up meanwhile
            }
        }
        // With passes of about 50 ms, 200 passes are about ten seconds. frame is still 0 on the
        // first pass, so the first pass also purges.
        if (frame % 200 == 0) {
            Effect.purgeImages();
            Effect.purgeData();
        }
    }

    /** Opens the chat on the game screen. */
    public static void openChat() {
        // The chat is aimed at the game data and titled with the current map name.
        ChatScreen chat = ChatScreen.getInstance();
        chat.target = GameData.getInstance();
        chat.show(game5.GameState.mapName);
    }

    /** Whether the map's point is on the screen. */
    public static boolean isVisible(int x, int y) {
        // A 40-pixel margin counts points just off screen as visible. With cameraX 100 and a width
        // of 240, x from 60 to 380 passes.
        return x >= cameraX - 40 && x <= cameraX + screenWidth + 40 && y >= cameraY - 40 && y <= cameraY + screenHeight + 40;
    }

    /** Paints what lies under the screens. */
    public static void paintScene(Graphics g) {
        g.setColor(0x102030);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (loading) {
            g.setColor(0xffffff);
            // The text is anchored at its top centre, at the middle of the screen.
            g.drawString("...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void paint(Graphics g) {
        frameTick++;
        Globals current = screen;
        if (current != null) {
            current.paint(g);
        } else {
            paintScene(g);
        }
        // dialog is read once, so a key that clears it during paint cannot leave a null string to
        // draw.
        String text = dialog;
        if (text != null) {
            g.setColor(0xffffff);
            // Draws a white box 40 pixels tall, centred vertically and 8 pixels in from each side,
            // with a one-pixel black frame inside its edge.
            g.fillRect(8, screenHeight / 2 - 20, screenWidth - 16, 40);
            g.setColor(0);
            g.drawRect(8, screenHeight / 2 - 20, screenWidth - 17, 39);
            g.drawString(text, screenWidth / 2, screenHeight / 2 - 7, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Ends the input of one frame. */
    public static void flushFrame() {
        // Only keys and pointerPressed are cleared. keyHeld and keyPressed last into later frames.
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
        pointerPressed = false;
    }

    public static void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
            keyPressed[i] = false;
        }
    }

    public static void clearTouches() {
        touched = false;
        dragging = false;
        pointerPressed = false;
    }

    /**
     * True only on a tap's frame and only inside a half-open box: x is included and x + w is not.
     */
    public static boolean isPressed(int x, int y, int w, int h) {
        return pointerPressed && pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    private int keyIndex(int code) {
        // The KEY_NUM constants are consecutive, so a digit code minus KEY_NUM0 gives 0 to 9.
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return code - KEY_NUM0;
        }
        switch (code) {
            case KEY_STAR:
                return 10;
            case KEY_POUND:
                return 11;
            // These codes are matched before getGameAction, so they never fall through to the
            // direction mapping.
            case -6:
            case -21:
                return 12;
            case -7:
            case -22:
                return 13;
            case 10:
                return 5;
        }
        int action;
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key
            // code. Such a key maps to -1 and is ignored.
            action = getGameAction(code);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        switch (action) {
            case UP:
                return 2;
            case DOWN:
                return 8;
            case LEFT:
                return 4;
            case RIGHT:
                return 6;
            case FIRE:
                return 5;
        }
        return -1;
    }

    protected final void keyPressed(int code) {
        // While a dialog is open, a key only closes it. The key is not marked and does not reach
        // the screen.
        if (dialog != null) {
            dialog = null;
            return;
        }
        int i = keyIndex(code);
        if (i >= 0) {
            keys[i] = true;
            keyHeld[i] = true;
            // One press sets all three arrays, which are then cleared at different times.
            keyPressed[i] = true;
        }
        Globals current = screen;
        if (current != null) {
            // The screen also gets the raw code, even for keys with no logical index.
            current.handleKey(code);
        }
    }

    protected final void keyReleased(int code) {
        int i = keyIndex(code);
        if (i >= 0) {
            keyHeld[i] = false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // While a dialog is open, a tap only closes it and records no pointer state.
        if (dialog != null) {
            dialog = null;
            return;
        }
        pointerX = x;
        pointerY = y;
        pointerPressed = true;
        touched = true;
    }

    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        dragging = true;
    }

    protected final void pointerReleased(int x, int y) {
        // Release ends a drag but keeps touched set until a screen takes it.
        dragging = false;
    }

    protected final void sizeChanged(int w, int h) {
        // Only the size fields change here. Nothing is laid out again.
        screenWidth = w;
        screenHeight = h;
    }
}
