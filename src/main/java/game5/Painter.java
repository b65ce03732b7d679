/*
 * Keeps images in a static table keyed by id and draws a whole image with drawRegion. A missing id
 * draws a 16 by 16 blank instead, made on first need and reused after that.
 */
package game5;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the client's images by their id. An id that no image was loaded for draws a blank
 * placeholder.
 */
public final class Painter {

    private static final Hashtable images = new Hashtable();
    private static Image blank;

    private Painter() {
    }

    public static void drawImage(Graphics g, int imageId, int x, int y, int transform, int anchor) {
        Image image = (Image) images.get(new Integer(imageId));
        if (image == null) {
            if (blank == null) {
                blank = Image.createImage(16, 16);
            }
            image = blank;
        }
        // An anchor of 0 becomes TOP | LEFT and other anchors pass through unchanged. For example,
        // 33 from Monster.draw is HCENTER | BOTTOM.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
