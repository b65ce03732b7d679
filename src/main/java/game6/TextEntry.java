/*
 * Plain pair of an integer code and a text string.
 */
package game6;

public final class TextEntry {

    public int code;
    public String text;

}
