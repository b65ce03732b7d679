/*
 * Entry of GameUi.infoList carrying an id, name, count, value and an icon id picked from a type
 * code 0–6; any other type leaves iconId at 0. The first constructor treats id as a player id and
 * links owner to the local Player or a player GameUi finds. refreshAll re-links the entries, and
 * clearItem unlinks one.
 */
package game3;

public final class ItemInfo2 {
	public int id;
	public int count;
	public short iconId;
	public String name;
	public Player owner;
	public boolean isNew;
	public int value;

	/**
	 * The owner is the local player when the id matches; otherwise it is whatever
	 * GameUi.findPlayer returns for that id.
	 */
	public ItemInfo2(final int id, final byte type, final String name, final boolean isNew) {
		this.id = id;
		this.isNew = isNew;
		switch (type) {
		case 0: {
			this.iconId = 647;
			break;
		}
		case 1: {
			this.iconId = 1182;
			break;
		}
		case 2: {
			this.iconId = 1181;
			break;
		}
		case 3: {
			this.iconId = 643;
			break;
		}
		case 4: {
			this.iconId = 645;
			break;
		}
		case 5: {
			this.iconId = 676;
			break;
		}
		case 6: {
			this.iconId = 1119;
			break;
		}
		}
		this.name = name;
		if (id == Player.getInstance().id) {
			this.owner = Player.getInstance();
		}
		else {
			this.owner = GameUi.findPlayer(id);
		}
	}

	/**
	 * Sets no id and no owner, so id stays 0.
	 */
	public ItemInfo2(final byte type, final int n, final String name, final int value) {
		switch (type) {
		case 0: {
			this.iconId = 647;
			break;
		}
		case 1: {
			this.iconId = 1182;
			break;
		}
		case 2: {
			this.iconId = 1181;
			break;
		}
		case 3: {
			this.iconId = 643;
			break;
		}
		case 4: {
			this.iconId = 645;
			break;
		}
		case 5: {
			this.iconId = 676;
			break;
		}
		case 6: {
			this.iconId = 1119;
			break;
		}
		}
		this.name = name;
		this.count = n;
		this.value = value;
	}

	/**
	 * Entries whose id is the local player's are skipped, keeping their existing owner link.
	 */
	public static void refreshAll() {
		for (int i = 0; i < GameUi.infoList.size(); ++i) {
			final ItemInfo2 itemInfo = (ItemInfo2) GameUi.infoList.elementAt(i);
			if (itemInfo.id != Player.getInstance().id) {
				itemInfo.owner = GameUi.findPlayer(itemInfo.id);
			}
		}
	}

	/**
	 * Only the first entry with this id is unlinked.
	 */
	public static void clearItem(final int n) {
		for (int i = 0; i < GameUi.infoList.size(); ++i) {
			final ItemInfo2 itemInfo = (ItemInfo2) GameUi.infoList.elementAt(i);
			if (itemInfo.id == n) {
				itemInfo.owner = null;
				break;
			}
		}
	}
}
