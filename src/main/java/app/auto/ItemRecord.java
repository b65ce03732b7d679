/*
 * Holds a label with an item id and level, plus a used flag that starts false.
 */
package app.auto;

public final class ItemRecord {
   public short itemId;
   public short level;

   public String label;

   public boolean used = false;

   public ItemRecord(String label, short itemId, short level) {
      this.itemId = itemId;
      this.level = level;
      this.label = label;
   }
}
