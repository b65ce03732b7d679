/*
 * Entry point of the application. The first startApp builds the canvas, hands it and the MIDlet to
 * ChatBox, shows it full screen, starts its loop thread and connects to the server. A later
 * startApp only shows the canvas again and calls start, which does nothing while the loop is still
 * running. destroyApp stops the loop.
 */
package game5.nhquyet.main;

import javax.microedition.midlet.MIDlet;

import game5.ChatBox;
import game5.Connection;
import javax.microedition.lcdui.Display;

/**
 * The MIDlet: shows the game canvas full screen, starts its loop and connects to the game server.
 */
public final class Chip_main_GameMidlet extends MIDlet {

    /** 1 keeps effect images out of the record store. */
    public static int runMode;
    public static Chip_main_GameMidlet instance;
    private GameCanvas canvas;

    public Chip_main_GameMidlet() {
        instance = this;
    }

    protected final void startApp() {
        // The canvas field tells a first start from a resume, so the connection is opened only
        // once.
        if (canvas == null) {
            canvas = new GameCanvas();
            ChatBox.midlet = this;
            ChatBox.canvas = canvas;
            Display.getDisplay(this).setCurrent(canvas);
            canvas.setFullScreenMode(true);
            canvas.start();
            Connection.getInstance().connect();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
