/*
 * Runs one automated loop toward the target returned by Player.getMapInfo(1). resetTarget records
 * the target's map, level and zone. Each runOnce call then travels there, attacks nearby at the
 * recorded level, or stops the automation. A negative mapId stops automation on the next runOnce,
 * and so does reaching the target's goal, which also shows a message. While the player is dead,
 * the task stays put only under the party condition; otherwise it picks a new target through
 * chooseTarget.
 */
package game;

public final class AutoSkillTask extends BotTask {
	private MapInfo target;
	private int level;

	public final void resetTarget() {
		super.resetTarget();
		Player.getMyPlayer();
		this.target = Player.getMapInfo(1);
		if (this.target == null) {
			// With no target info, only the zone index is set to 5; level and mapId keep whatever
			// values they had.
			this.zoneIndex = 5;
			return;
		}
		this.level = this.target.level;
		this.mapId = this.target.mapId;
		// The current zone is kept only when the player is already on the target map and the zone
		// id is a multiple of 5. For example, zone 10 is kept and zone 7 falls back to 5.
		if (GameFlow.mapId == this.target.mapId && GameFlow.zoneId % 5 == 0) {
			this.zoneIndex = GameFlow.zoneId;
			return;
		}
		this.zoneIndex = 5;
	}

	/**
	 * Re-reads the target from map info before the superclass clears its state, so target reflects
	 * the latest info afterwards.
	 */
	public final void clearTargetState() {
		Player.getMyPlayer();
		this.target = Player.getMapInfo(1);
		super.clearTargetState();
	}

	public final void runOnce() {
		if (this.mapId < 0) {
			BotConfig.stopAuto();
			return;
		}
		if (Player.getMyPlayer().hp <= 0) {
			// while dead at the target zone with the target almost down, stay if a party member is still alive
			boolean partyAlive;
			// The focus target must be below 5% of max HP, computed with integer math that
			// multiplies first. For example, maxHp 2000 gives a threshold of 100, while maxHp 19
			// gives 0, which no non-negative curHp is below.
			if (Player.waitForParty && GameFlow.mapId == this.mapId
					&& GameFlow.zoneId == this.zoneIndex
					&& Player.getMyPlayer().focusTarget != null
					&& Player.getMyPlayer().focusTarget.curHp < Player.getMyPlayer().focusTarget.maxHp * 5 / 100) {
				partyAlive = false;
				for (int i = 0; i < GameData.partyMembers.size(); ++i) {
					final PartyMember member = (PartyMember) GameData.partyMembers.elementAt(i);
					if (member.player != null && member.player.hp > 0) {
						partyAlive = true;
						break;
					}
				}
			} else {
				partyAlive = false;
			}
			// With no living party member, or when the waiting conditions fail, a dead player
			// re-picks a target instead of staying.
			if (!partyAlive) {
				this.chooseTarget();
				return;
			}
		} else {
			// While alive, the player travels until both map and zone match, and only then checks
			// progress or attacks.
			if (GameFlow.mapId != this.mapId || GameFlow.zoneId != this.zoneIndex) {
				this.travelToTarget(true);
			} else {
				// A null target skips this check, so attacking continues with no finish condition.
				if (this.target != null && this.target.progress >= this.target.goal) {
					GameData.showInfo("Xong Tà Thú");
					BotConfig.stopAuto();
					return;
				}
				this.attackNearby(this.level, 8);
			}
		}
	}

	public final String toString() {
		return "Auto Tà Thú";
	}
}
