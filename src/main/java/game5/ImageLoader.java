/*
 * Makes images from byte arrays and waits for map moves. syncState compares the handler's
 * map-entry counter and the canvas's loading flag against their state when it was called, and it
 * gives up after five seconds.
 */
package game5;

import javax.microedition.lcdui.Image;

/**
 * Makes images from the bytes of image files.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Waits, up to five seconds, until the server has moved the player after the request just
     * sent, and the map has loaded.
     */
    public static void syncState() {
        // The counter is read on entry, so a move the handler counted before this call does not
        // end the wait.
        int before = GameState.mapEntries;
        long end = System.currentTimeMillis() + 5000L;
        try {
            while ((GameState.mapEntries == before || game5.nhquyet.main.GameCanvas.loading) && System.currentTimeMillis() < end) {
                Thread.sleep(20L);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The image the bytes hold, or null when there are none or they hold no image. */
    public static Image createImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // The platform throws an unchecked exception for bytes it cannot decode, and that
            // becomes null here.
            return Image.createImage(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
