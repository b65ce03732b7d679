/*
 * An entry in GameData.players. Its type code maps to an icon id through the same switch in both
 * constructors. The id-based constructor also links the live Player, using the local player when
 * the id is its own. refreshEntities and clearEntity keep those links in step as players come and
 * go.
 */
package game.core;

public final class PlayerEntry {
   public int id;
   public int slot;
   public short iconId;
   public String name;
   public boolean active;
   public Player entity;
   public int value;

   public PlayerEntry(byte type, int slot, String name, int value) {
      // A type outside 0–6 leaves iconId at 0.
      switch(type) {
      case 0:
         this.iconId = 647;
         break;
      case 1:
         this.iconId = 1182;
         break;
      case 2:
         this.iconId = 1181;
         break;
      case 3:
         this.iconId = 643;
         break;
      case 4:
         this.iconId = 645;
         break;
      case 5:
         this.iconId = 676;
         break;
      case 6:
         this.iconId = 1119;
      }

      this.name = name;
      this.slot = slot;
      this.value = value;
   }

   /**
    * Unlike the slot-based constructor, this one sets id and active and leaves slot and value at
    * 0.
    */
   public PlayerEntry(int id, byte type, String name, boolean active) {
      this.id = id;
      this.active = active;
      switch(type) {
      case 0:
         this.iconId = 647;
         break;
      case 1:
         this.iconId = 1182;
         break;
      case 2:
         this.iconId = 1181;
         break;
      case 3:
         this.iconId = 643;
         break;
      case 4:
         this.iconId = 645;
         break;
      case 5:
         this.iconId = 676;
         break;
      case 6:
         this.iconId = 1119;
      }

      this.name = name;
      if (id == Player.getSelf().id) {
         this.entity = Player.getSelf();
      } else {
         this.entity = GameData.findPlayer(id);
      }
   }

   public static void refreshEntities() {
      for(int i = 0; i < GameData.players.size(); ++i) {
         PlayerEntry entry;
         // The local player's entry is skipped, so it keeps the Player.getSelf() link set by the
         // constructor.
         if ((entry = (PlayerEntry)GameData.players.elementAt(i)).id != Player.getSelf().id) {
            entry.entity = GameData.findPlayer(entry.id);
         }
      }

   }

   /**
    * Only the first entry with a matching id is cleared.
    */
   public static void clearEntity(int id) {
      for(int i = 0; i < GameData.players.size(); ++i) {
         PlayerEntry entry;
         if ((entry = (PlayerEntry)GameData.players.elementAt(i)).id == id) {
            entry.entity = null;
            return;
         }
      }

   }
}
