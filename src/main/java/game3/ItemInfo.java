/*
 * Holds an item's label, id and kind, with a selected flag that starts false.
 */
package game3;

public final class ItemInfo {
   public short id;
   public short kind;
   public String label;
   public boolean selected = false;

   public ItemInfo(String label, short id, short kind) {
      this.id = id;
      this.kind = kind;
      this.label = label;
   }
}
