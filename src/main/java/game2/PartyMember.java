/*
 * Entry in a player list with a name and a role icon. One constructor is used for
 * Game.partyMembers and links the live Player; the other records level and value instead. The
 * static helpers keep Player links in step as players appear and leave.
 */
package game2;

public final class PartyMember {
	public int playerId;
	public int level;
	public short iconId;
	public String name;
	public boolean online;
	public Player player;
	public int value;

	/**
	 * The local player's link is left alone; every other member is looked up again, and may become
	 * null if not found.
	 */
	public static void  refreshPlayers() {
		for (int i = 0; i < Game.partyMembers.size(); i++) {
			PartyMember member = (PartyMember) Game.partyMembers.elementAt(i);
			if (member.playerId != Player.getLocalPlayer().id) {
				member.player = Game.findPlayer(member.playerId);
			}
		}
	}

	/**
	 * Only the first member with the id is cleared.
	 */
	public static void  clearPlayer(int playerId) {
		for (int i = 0; i < Game.partyMembers.size(); i++) {
			PartyMember member = (PartyMember) Game.partyMembers.elementAt(i);
			if (member.playerId == playerId) {
				member.player = null;
				break;
			}
		}
	}

	public PartyMember(int playerId, byte roleId, String name, boolean online) {
		this.playerId = playerId;
		this.online = online;
		// Role ids 0 to 6 pick an icon; any other id leaves iconId at 0.
		switch (roleId) {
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
			iconId = 1119;
		}

		this.name = name;
		if (playerId == Player.getLocalPlayer().id) {
			player = Player.getLocalPlayer();
		} else {
			this.player = Game.findPlayer(playerId);
		}
	}

	public PartyMember(byte roleId, int level, String name, int value) {
		switch (roleId) {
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
			iconId = 1119;
		}
		this.name = name;
		this.level = level;
		this.value = value;
	}
}
