/*
 * Plain holder for two boolean flags and an index that starts at -1.
 */
package game4;

public final class FlagState {
   public boolean active;
   public int index = -1;
   public boolean flagged = false;
}
