/*
 * Member row holding an id, name, online flag, an icon chosen by slot 0 to 6, and a link to a
 * Player. The first constructor resolves owner as the local player when the id equals its charId,
 * else through GameView.findPlayer; the second stores value and level and leaves id and owner
 * unset. refreshAll re-resolves owners across GameView.memberList, skipping the local player, and
 * releaseImage clears the owner of the first member with a given id.
 */
package app.core;

public final class SlotEntry {
	public int id;

	public String name;
	public boolean online;
	public short iconId;
	public Player owner;
	public int value;
	public int level;
	
	public SlotEntry(int id, byte slot, String name, boolean online) {
		this.id = id;
		this.online = online;
		// A slot outside 0 to 6 leaves iconId at 0.
		switch (slot) {
			case 0 :
				this.iconId = 647;
				break;
			case 1 :
				this.iconId = 1182;
				break;
			case 2 :
				this.iconId = 1181;
				break;
			case 3 :
				this.iconId = 643;
				break;
			case 4 :
				this.iconId = 645;
				break;
			case 5 :
				this.iconId = 676;
				break;
			case 6 :
				this.iconId = 1119;
				break;
		}
		this.name = name;
		if (id == Player.getInstance().charId) {
			owner = Player.getInstance();
			return;
		}
		owner = GameView.findPlayer(id);
	}

	public static void refreshAll() {
		for (int i = 0; i < GameView.memberList.size(); i++) {
			SlotEntry member = (SlotEntry) GameView.memberList.elementAt(i);
			if (member.id != Player.getInstance().charId) {
				member.owner = GameView.findPlayer(member.id);
			}
		}
	}

	public SlotEntry(byte slot, int value, String name, int level) {
		switch (slot) {
			case 0 :
				this.iconId = 647;
				break;
			case 1 :
				this.iconId = 1182;
				break;
			case 2 :
				this.iconId = 1181;
				break;
			case 3 :
				this.iconId = 643;
				break;
			case 4 :
				this.iconId = 645;
				break;
			case 5 :
				this.iconId = 676;
				break;
			case 6 :
				this.iconId = 1119;
				break;
		}
		this.name = name;
		this.value = value;
		this.level = level;
	}

	public static void releaseImage(int id) {
		for (int i = 0; i < GameView.memberList.size(); i++) {
			SlotEntry member = (SlotEntry) GameView.memberList.elementAt(i);
			if (member.id == id) {
				member.owner = null;
				break;
			}
		}
	}
}
