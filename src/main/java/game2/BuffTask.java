package game2;

public final class BuffTask extends BotTask {
    private long lastBuffTime = 0L;

    public final void start(int targetMap, int targetZone) {
        super.resetState();
        mapId = targetMap;
        zone = targetZone;
        sameMap = GameState.isSafeMap(targetMap);
        lastBuffTime = System.currentTimeMillis();
    }

    public final void update() {
        try {
            if (Player.getSelf().hp <= 0) {
                prepareTask();
                return;
            }
            if (mapId != GameState.currentMap
                    || !GameState.isSafeMap(mapId)
                    && zone != GameState.currentZone) {
                runStep(false);
                return;
            }
            // every 30 minutes
            if (System.currentTimeMillis() - lastBuffTime > 1800000L) {
                returnToSafeSpot();
                lastBuffTime = System.currentTimeMillis();
                return;
            }
            Player self = Player.getSelf();
            Player leader = Game.buddies.size() > 0 ? ((BuddyEntry) Game.buddies
                    .firstElement()).player : null;
            if (Player.partyEnabled
                    && Game.buddies.size() > 0
                    && self.classInfo.id == 6) {
                for (int i = 0; i < self.ranges.size(); i++) {
                    Range range;
                    if ((range = (Range) self.ranges.elementAt(i)) != null
                            && range.skill.kind == 4) {
                        if (!range.isActive()) {
                            for (int i2 = 0; i2 < Game.buddies.size(); i2++) {
                                BuddyEntry bd;
                                if ((bd = (BuddyEntry) Game.buddies.elementAt(i2)).playerId != self.id
                                        && bd.player != null && bd.player.hp <= 0) {
                                    int origX = self.x;
                                    int origY = self.y;
                                    Player buddy;
                                    self.moveTo((buddy = bd.player).x,
                                            buddy.y);
                                    ActionSender.get().reviveMember(
                                            bd.playerId);
                                    range.lastUse = System.currentTimeMillis();
                                    range.cast = true;
                                    self.onSkillUsed(Game.mapInfos[range.skill.id], 0);
                                    Thread.sleep(1000L);
                                    self.moveTo(origX, origY);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            if (!isNotLeader() || leader == null || self.classInfo.id != 6) {
                return;
            }
            for (int i = 0; i < self.ranges.size(); i++) {
                Range range;
                if ((range = (Range) self.ranges.elementAt(i)) != null
                        && !range.isActive() && range.skill.kind == 2
                        && (range.skill.id < 67 || range.skill.id > 72)) {
                    int origX = self.x;
                    int origY = self.y;
                    Player leaderP;
                    self.moveTo(
                            (leaderP = leader).x,
                            leaderP.y);
                    ActionSender.get().useSkill(range.skill.id);
                    ActionSender.get().confirm();
                    range.lastUse = System.currentTimeMillis();
                    range.cast = true;
                    self.onSkillUsed(Game.mapInfos[range.skill.id], 0);
                    Thread.sleep(1000L);
                    self.moveTo(origX, origY);
                    return;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final String toString() {
        return "Buff Xa";
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
