/*
 * Pairs an integer code with a text string; it has no behaviour.
 */
package game4;

public final class TextItem {
   public int code;
   public String text;
}
