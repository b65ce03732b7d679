/*
 * Support task that keeps a job-6 character on its map and zone and keeps the party revived and
 * buffed. startBuff sets the destination and starts a 30-minute timer. Each performAction call
 * does at most one thing, in priority order: reset after its own death, travel back, recall when
 * the timer expires, revive a dead member, or buff the first party member. Each revive or buff
 * returns the character to where it stood.
 */
package unnamed;

public final class BuffTask extends AutoTask {

    /**
     * Start of the current 30-minute window. It is reset by startBuff and after each recall.
     */
    private long startTime = 0L;

    public final void startBuff(int mapId, int zoneIndex) {
        // resetState runs first because it sets mapId and zoneIndex to -1 before they are assigned
        // here.
        super.resetState();
        this.mapId = mapId;
        this.zoneIndex = zoneIndex;
        this.pickByLevel = ScreenState.isMapOpen(mapId);
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final void performAction() {
        try {
            if (PlayerChar.local().hp <= 0) {
                updateTarget();
            } else if (super.mapId != ScreenState.currentMap || !ScreenState.isMapOpen(super.mapId) && zoneIndex != ScreenState.targetZone) {
                navigate(false);
            } else {
                ScrollTracker tracker;
                // every 30 minutes go back to the safe spot
                if (System.currentTimeMillis() - this.startTime > 1800000L) {
                    // The recall blocks until UiHelper.waiting clears or the player dies.
                    recallToSafeSpot();
                    this.startTime = System.currentTimeMillis();
                    return;
                }
                PlayerChar self = PlayerChar.local();
                PlayerChar caster = GameWorld.party.size() > 0 ? ((PartyMember) GameWorld.party.firstElement()).player : null;
                // Only the first kind-4 tracker is examined. The character walks back to its spot
                // after reviving.
                if (PlayerChar.inParty && GameWorld.party.size() > 0 && self.job.id == 6) {
                    for (int i = 0; i < self.buffs.size(); i++) {
                        tracker = (ScrollTracker) self.buffs.elementAt(i);
                        if (tracker == null || tracker.info.kind != 4) {
                            continue;
                        }
                        if (!tracker.isReady()) {
                            for (int j = 0; j < GameWorld.party.size(); j++) {
                                PartyMember member = (PartyMember) GameWorld.party.elementAt(j);
                                if (member.memberId == self.id || member.player == null || member.player.hp > 0) {
                                    continue;
                                }
                                int anchorX = self.x;
                                int anchorY = self.y;
                                PlayerChar dead = member.player;
                                self.moveTo(dead.x, dead.y);
                                ActionSender.get().followMember(member.memberId);
                                tracker.lastUse = System.currentTimeMillis();
                                tracker.used = true;
                                self.useMap(GameWorld.maps[tracker.info.id], 0);
                                Thread.sleep(1000L);
                                self.moveTo(anchorX, anchorY);
                                return;
                            }
                        }
                        break;
                    }
                }
                // Buffing continues only when another player is first in the party, that player is
                // present, and the local job is 6.
                if (!hasEnemyTarget() || caster == null || self.job.id != 6) {
                    return;
                }
                // Uses the first non-ready kind-2 buff outside ids 67 to 72. It walks to the first
                // member, casts on everyone, then walks back.
                for (int i = 0; i < self.buffs.size(); i++) {
                    tracker = (ScrollTracker) self.buffs.elementAt(i);
                    if (tracker != null && !tracker.isReady() && tracker.info.kind == 2
                            && (tracker.info.id < 67 || tracker.info.id > 72)) {
                        int anchorX = self.x;
                        int anchorY = self.y;
                        self.moveTo(caster.x, caster.y);
                        ActionSender.get().useBuff(tracker.info.id);
                        ActionSender.get().castAll();
                        tracker.lastUse = System.currentTimeMillis();
                        tracker.used = true;
                        self.useMap(GameWorld.maps[tracker.info.id], 0);
                        Thread.sleep(1000L);
                        self.moveTo(anchorX, anchorY);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final String toString() {
        // Label shown for this task.
        return "Buff Xa";
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
