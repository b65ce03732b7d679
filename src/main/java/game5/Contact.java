/*
 * Entry in the friends list held in GameData.friends. Both constructors turn a rank of 0 to 6 into
 * an icon id, and the second also links the Player object for its id. refreshAll re-resolves that
 * link for every friend except the local player, and clearPlayer drops it for one id.
 */
package game5;

public final class Contact {

    public int id;
    public int level;
    public short iconId;
    public String name;
    public boolean online;
    public int flags;
    public Player player;

    /**
     * Leaves id at 0, online false and player null; only rank, level, name and flags are kept.
     */
    public Contact(byte rank, int level, String name, int flags) {
        // A rank outside 0 to 6 matches no case and leaves iconId at 0.
        switch (rank) {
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
        this.level = level;
        this.flags = flags;
    }

    public Contact(int pid, byte rank, String name, boolean online) {
        this.id = pid;
        this.online = online;
        switch (rank) {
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
        // The local player's id is matched first, and refreshAll skips that id, so this link is
        // never replaced by a lookup.
        if (pid == Player.me().id) {
            this.player = Player.me();
        } else {
            this.player = GameData.findPlayer(pid);
        }
    }

    public static void refreshAll() {
        for (int i = 0; i < GameData.friends.size(); i++) {
            Contact contact = (Contact) GameData.friends.elementAt(i);
            if (contact.id != Player.me().id) {
                contact.player = GameData.findPlayer(contact.id);
            }
        }
    }

    public static void clearPlayer(int playerId) {
        for (int i = 0; i < GameData.friends.size(); i++) {
            Contact contact = (Contact) GameData.friends.elementAt(i);
            // Stops at the first contact with this id, so a duplicate id later in the list keeps
            // its player.
            if (contact.id == playerId) {
                contact.player = null;
                return;
            }
        }
    }
}
