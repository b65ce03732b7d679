/*
 * Feeds key codes to the running GameCanvas.instance as the device would, holding each key for 120
 * ms between the press and the release. type() presses each character's code in turn. A canvas
 * must already be running.
 */
package game5.nhquyet.main;

/**
 * Presses keys on the running canvas, as the device does.
 */
public final class Keys {

    private Keys() {
    }

    public static void press(int code) throws InterruptedException {
        GameCanvas.instance.keyPressed(code);
        Thread.sleep(120);
        GameCanvas.instance.keyReleased(code);
    }

    public static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
    }
}
