/*
 * One entry in the Game.members list, built either for a ranking (score and rank) or for a party
 * (user id, online flag and linked Player). Roles 0 to 6 map to fixed icon ids; any other role
 * leaves iconId at 0. refreshAvatars and clearAvatar keep the avatar links in step with the
 * players currently known to Game.
 */
package game;

public final class PartyMember {
  public int userId;
  public int score;
  public short iconId;
  public String name;
  public boolean online;
  public Player avatar;
  public int rank;

  /**
   * Ranking form: userId stays 0 and avatar stays null.
   */
  public PartyMember(byte role, int score, String name, int rank) {
    switch (role) {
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
        break;
    }
    this.name = name;
    this.score = score;
    this.rank = rank;
  }

  public PartyMember(int userId, byte role, String name, boolean online) {
    this.userId = userId;
    this.online = online;
    switch (role) {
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
        break;
    }
    this.name = name;
    // The local player is linked directly rather than looked up, because findPlayer is used only
    // for other players.
    if (userId == Player.getLocal().id) {
      this.avatar = Player.getLocal();
    } else {
      this.avatar = Game.findPlayer(userId);
    }
  }

  /**
   * Re-resolves every member except the local player, whose avatar never changes.
   */
  public static void refreshAvatars() {
    for (int i = 0; i < Game.members.size(); i++) {
      PartyMember member;
      if ((member = (PartyMember) Game.members.elementAt(i)).userId
          != Player.getLocal().id) {
        member.avatar = Game.findPlayer(member.userId);
      }
    }
  }

  /**
   * Stops at the first matching member, so a later entry with the same userId keeps its avatar.
   */
  public static void clearAvatar(int playerId) {
    for (int i = 0; i < Game.members.size(); i++) {
      PartyMember member;
      if ((member = (PartyMember) Game.members.elementAt(i)).userId
          == playerId) {
        member.avatar = null;
        break;
      }
    }
  }
}
