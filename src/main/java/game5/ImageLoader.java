package game5;

import javax.microedition.lcdui.Image;

/**
 * Makes images from the bytes of image files.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The image the bytes hold, or null when there are none or they hold no image. */
    public static Image createImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
