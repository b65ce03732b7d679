/*
 * Shared FontHolder instances: small system fonts in several colours, plus a medium bold one for
 * titles.
 */
package game5;

import javax.microedition.lcdui.Font;

/**
 * The fonts the screens draw with.
 */
public final class Fonts {

    public static final FontHolder nameFont = new FontHolder(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xffffff);
    public static final FontHolder lineFont = new FontHolder(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0);
    public static final FontHolder levelFont = new FontHolder(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xffff00);
    public static final FontHolder titleFont = new FontHolder(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xffffff);
    public static final FontHolder buttonFont = new FontHolder(Font.SIZE_SMALL, Font.STYLE_BOLD, 0);
    /**
     * A plain RGB value rather than a FontHolder, of the kind drawString's rgb overload takes.
     */
    public static final int nameColor = 0xffff80;

    private Fonts() {
    }
}
