/*
 * Single-line text input drawn on the canvas. Keys arrive through handleKey, which appends
 * printable characters up to maxLength and deletes on the clear key. The menuItem's command
 * reaches onAction, which puts a device TextBox on the display with a TextBoxListener that takes
 * the result and is the only code here that ends the edit. midlet must be set before openInput
 * runs, because Display.getDisplay needs it. paint draws the box, a grey hint while the text is
 * empty, the text, and a caret that blinks by the count kept by update.
 */
package game5;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import game5.nhquyet.main.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

/**
 * A one-line text field: typed characters are added, the clear key deletes the last one, and its
 * soft command opens the device's own text box.
 */
public final class ChatBox implements ActionHandler {

    /** The MIDlet and canvas that the device's text box returns to. */
    public static MIDlet midlet;
    public static GameCanvas canvas;

    public String name = "";
    public String icon;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;
    public boolean focused;
    /** Set when the device's text box closed. */
    public boolean editingDone;
    public MenuItem menuItem = new MenuItem(EffectImage.inputLabel, this, 1, null);
    private String text = "";
    private int maxLength = 20;
    private int blink;

    public final String getText() {
        return text;
    }

    public final void setText(String value) {
        // Longer values are cut to maxLength, so with the default limit a 25-character value keeps
        // its first 20.
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public final void setMaxLength(int length) {
        // Text that is already longer than the new limit is not shortened here.
        maxLength = length;
    }

    public final void setFocus(int index) {
        // Only index 0 gives focus; any other index takes it away.
        focused = index == 0;
    }

    public final void backspace() {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }

    /** A printable character is added, the clear key deletes one. */
    public final void handleKey(int keyCode) {
        // Both codes delete; codes below 32 and 127 add nothing, and neither does any key once the
        // text is full.
        if (keyCode == -8 || keyCode == 8) {
            backspace();
        } else if (keyCode >= 32 && keyCode != 127 && text.length() < maxLength) {
            text += (char) keyCode;
        }
    }

    public final void update() {
        blink++;
    }

    /** Edits the text in the device's own text box. */
    public final void openInput() {
        TextBox box = new TextBox(name, text, maxLength, TextField.ANY);
        box.addCommand(new Command(EffectImage.acceptLabel, Command.OK, 1));
        box.addCommand(new Command(EffectImage.closeLabel, Command.CANCEL, 2));
        box.setCommandListener(new TextBoxListener(this, box));
        editingDone = false;
        Display.getDisplay(midlet).setCurrent(box);
    }

    public final void onAction(int action, Object param) {
        openInput();
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        g.setColor(focused ? 0xffc040 : 0x808080);
        g.drawRect(x, y, width - 1, height - 1);
        int textY = y + (height - Fonts.lineFont.getHeight()) / 2;
        if (text.length() == 0 && icon != null) {
            // an empty field shows what it is for
            Fonts.lineFont.drawString(g, icon, x + 3, textY, 0, 0xa0a0a0);
        }
        Fonts.lineFont.drawString(g, text, x + 3, textY, 0);
        // blink counts update calls, so the caret shows for six calls and hides for six: values 0
        // to 5 show it and 6 to 11 hide it.
        if (focused && blink / 6 % 2 == 0) {
            int cx = x + 4 + Fonts.lineFont.stringWidth(text);
            g.setColor(0);
            g.drawLine(cx, y + 3, cx, y + height - 4);
        }
    }
}
