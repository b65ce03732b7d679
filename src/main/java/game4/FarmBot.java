/*
 * Support loop for a class-6 party member: startAt fixes the map, zone and start time, and each
 * tick runs phases in order, returning after the first one that acts. A dead player resyncs
 * through refreshTarget, a bot on the wrong map or zone travels without an anchor, and after 30
 * minutes it waits out combat. Otherwise it revives a dead party member, then buffs the first
 * party member when that member is someone else. It never calls performAttack.
 */
package game4;

public final class FarmBot extends AutoBot {
    /**
     * Start of the current 30-minute period; left at 0 without startAt, so the first tick would go
     * straight to the wait.
     */
    private long startTime;

    public FarmBot() {
        this.startTime = 0L;
    }

    /**
     * resetTarget runs first because it sets map and zone to -1; the given values then overwrite
     * them, and mapCheck follows isSpecialMap.
     */
    public final void startAt(int mapId, int zoneId) {
        super.resetTarget();
        super.targetMap = mapId;
        super.targetZone = zoneId;
        super.mapCheck = GameFlow.isSpecialMap(mapId);
        this.startTime = System.currentTimeMillis();
    }

    public final void tick() {
        try {
            if (Player.getSelf().hp <= 0) {
                super.refreshTarget();
                return;
            }

            // The zone is compared only on non-special maps; travel(false) also clears the anchor.
            if (super.targetMap != GameFlow.currentMap || !GameFlow.isSpecialMap(super.targetMap) && super.targetZone != GameFlow.currentZone) {
                super.travel(false);
                return;
            }

            // 1,800,000 ms is 30 minutes; the period restarts only after waitForCombatEnd returns.
            if (System.currentTimeMillis() - this.startTime > 1800000L) {
                super.waitForCombatEnd();
                this.startTime = System.currentTimeMillis();
                return;
            }

            Player self = Player.getSelf();
            Player firstParty = GameState.party.size() > 0 ? ((PartyMember) GameState.party.firstElement()).player : null;
            // Same revive as in performAttack, except it always walks to the dead member and walks
            // back to the saved position after the one-second wait.
            if (Player.partyEnabled && GameState.party.size() > 0 && self.playerClass.id == 6) {
                for (int i = 0; i < self.buffs.size(); i++) {
                    Buff buff = (Buff) self.buffs.elementAt(i);
                    if (buff != null && buff.skill.kind == 4) {
                        if (!buff.isActive()) {
                            for (int j = 0; j < GameState.party.size(); j++) {
                                PartyMember member = (PartyMember) GameState.party.elementAt(j);
                                if (member.id != self.id && member.player != null && member.player.hp <= 0) {
                                    int x = self.x;
                                    int y = self.y;
                                    Player target = member.player;
                                    self.moveTo(target.x, target.y);
                                    ActionSender.get().attackPlayer(member.id);
                                    buff.lastUse = System.currentTimeMillis();
                                    buff.triggered = true;
                                    self.useSkill(GameState.maps[buff.skill.id], 0);
                                    Thread.sleep(1000L);
                                    self.moveTo(x, y);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Buffing continues only for a class-6 player whose party's first member exists and is
            // someone else.
            if (!AutoBot.isFirstPartyIsOther() || firstParty == null || self.playerClass.id != 6) {
                return;
            }

            for (int i = 0; i < self.buffs.size(); i++) {
                Buff buff = (Buff) self.buffs.elementAt(i);
                // Takes the first inactive kind-2 buff with id outside 67 to 72, casts it beside
                // the first party member, and returns after walking back, so at most one buff is
                // cast per tick.
                if (buff != null && !buff.isActive() && buff.skill.kind == 2 && (buff.skill.id < 67 || buff.skill.id > 72)) {
                    int x = self.x;
                    int y = self.y;
                    self.moveTo(firstParty.x, firstParty.y);
                    ActionSender.get().useSkill(buff.skill.id);
                    ActionSender.get().castSkill();
                    buff.lastUse = System.currentTimeMillis();
                    buff.triggered = true;
                    self.useSkill(GameState.maps[buff.skill.id], 0);
                    Thread.sleep(1000L);
                    self.moveTo(x, y);
                    return;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Label returned for this bot.
     */
    public final String toString() {
        return "Buff Xa";
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
