/*
 * Holds shared drawing constants. highlight is HCENTER | VCENTER, the value 3.
 */
package game5;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing constants.
 */
public final class Palette {

    /** The anchor of a marker centred on its point. */
    public static final int highlight = Graphics.HCENTER | Graphics.VCENTER;

    private Palette() {
    }
}
