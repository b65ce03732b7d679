/*
 * Stand-in for the outside class lib.TextBox that the client imports: MicroEmulator's native
 * javax.microedition.lcdui.TextBox.
 */
package lib;

public class TextBox extends javax.microedition.lcdui.TextBox {

    public TextBox(String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
    }
}
