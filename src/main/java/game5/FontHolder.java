/*
 * Wraps a device Font of a fixed size and style together with a default colour; the Font is
 * fetched on first use and reused after that. Measuring and drawing both go through font(), and
 * drawString turns the align code into an anchor that is always combined with TOP.
 */
package game5;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font of the device in one colour. Alignment 0 draws from x, 1 ends at x and 2 centres on x.
 */
public final class FontHolder {

    private final int size;
    private final int style;
    private final int color;
    private Font font;

    FontHolder(int size, int style, int color) {
        this.size = size;
        this.style = style;
        this.color = color;
    }

    private Font font() {
        if (font == null) {
            // Always the system face; only size and style differ from one holder to another.
            font = Font.getFont(Font.FACE_SYSTEM, style, size);
        }
        return font;
    }

    public final int getHeight() {
        return font().getHeight();
    }

    public final int stringWidth(String text) {
        return font().stringWidth(text);
    }

    /**
     * Breaks the text into lines no wider than width, at spaces where it can.
     */
    public final String[] wrapText(String text, int width) {
        Loader lines = new Loader();
        String rest = text;
        while (stringWidth(rest) > width) {
            int cut = rest.length() - 1;
            // cut does not go below 1, so when the text has more than one character each line
            // takes at least one of them.
            while (cut > 1 && stringWidth(rest.substring(0, cut)) > width) {
                cut--;
            }
            int space = rest.lastIndexOf(' ', cut);
            if (space > 0) {
                cut = space;
            }
            lines.addElement(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
        }
        lines.addElement(rest);
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    public final void drawString(Graphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align, color);
    }

    public final void drawString(Graphics g, String text, int x, int y, int align, int rgb) {
        g.setFont(font());
        g.setColor(rgb);
        // Any align other than 1 or 2 anchors left.
        int anchor = align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT;
        g.drawString(text, x, y, Graphics.TOP | anchor);
    }
}
