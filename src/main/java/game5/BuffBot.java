/*
 * Keeps the character at a chosen map and zone to support its party instead of fighting.
 * startBuffing sets the destination and starts a 30-minute timer. Each update either handles death
 * through selectTarget, travels there with walkToTarget, or, once there, rests when the timer runs
 * out, revives a dead party member and buffs the leader.
 */
package game5;

public final class BuffBot extends AutoBot
{
    /**
     * Start of the current 1800000 ms (30-minute) period; reset after each rest.
     */
    private long buffStartTime;
    
    public BuffBot() {
        this.buffStartTime = 0L;
    }
    
    public final void startBuffing(final int mapId, final int zoneId) {
        super.resetState();
        super.mapId = mapId;
        super.zoneId = zoneId;
        // Boss maps switch the ranking mode and, in update, count as "arrived" in any zone.
        super.sortByLevel = GameState.hasBoss(mapId);
        this.buffStartTime = System.currentTimeMillis();
    }
    
    public final void update() {
        try {
            if (Player.me().hp <= 0) {
                this.selectTarget();
                return;
            }
            // Arrived means the same map and either a boss map or the chosen zone.
            if (super.mapId == GameState.currentMapId && (GameState.hasBoss(super.mapId) || super.zoneId == GameState.currentZoneId)) {
                if (System.currentTimeMillis() - this.buffStartTime > 1800000L) {
                    // Blocks until resting ends or the player dies, then restarts the period.
                    AutoBot.moveAndRest();
                    this.buffStartTime = System.currentTimeMillis();
                    return;
                }
                final Player self = Player.me();
                final Player leader = (GameData.party.size() > 0) ? ((Contact)GameData.party.firstElement()).player : null;
                // Unlike runAutoLogic, it walks to the dead member whatever the distance and
                // returns to the saved spot after the 1000 ms pause.
                if (Player.partyMode && GameData.party.size() > 0 && self.school.id == 6) {
                    for (int i = 0; i < self.skills.size(); ++i) {
                        final MoveHelper reviveSkill;
                        if ((reviveSkill = (MoveHelper)self.skills.elementAt(i)) != null && reviveSkill.info.kind == 4) {
                            if (!reviveSkill.isCoolingDown()) {
                                for (int j = 0; j < GameData.party.size(); ++j) {
                                    final Contact member;
                                    if ((member = (Contact)GameData.party.elementAt(j)).id != self.id && member.player != null && member.player.hp <= 0) {
                                        final int x = self.x;
                                        final int y = self.y;
                                        final Player dead = member.player;
                                        self.moveTo(dead.x, dead.y);
                                        ActionSender.getInstance().interact(member.id);
                                        reviveSkill.lastCast = System.currentTimeMillis();
                                        reviveSkill.castPending = true;
                                        self.onSkillUsed(GameData.skillEffects[reviveSkill.info.id], 0);
                                        Thread.sleep(1000L);
                                        self.moveTo(x, y);
                                        return;
                                    }
                                }
                            }
                            // Only the first kind-4 skill is tried.
                            break;
                        }
                    }
                }
                // A non-leader member casts the first ready kind-2 buff outside ids 67–72 next
                // to the leader, then returns to its spot. Either way the update ends here.
                if (AutoBot.isLeaderOther() && leader != null && self.school.id == 6) {
                    for (int k = 0; k < self.skills.size(); ++k) {
                        final MoveHelper buff;
                        if ((buff = (MoveHelper)self.skills.elementAt(k)) != null && !buff.isCoolingDown() && buff.info.kind == 2 && (buff.info.id < 67 || buff.info.id > 72)) {
                            final int x = self.x;
                            final int y = self.y;
                            self.moveTo(leader.x, leader.y);
                            ActionSender.getInstance().useSkill(buff.info.id);
                            ActionSender.getInstance().castSkill();
                            buff.lastCast = System.currentTimeMillis();
                            buff.castPending = true;
                            self.onSkillUsed(GameData.skillEffects[buff.info.id], 0);
                            Thread.sleep(1000L);
                            self.moveTo(x, y);
                            return;
                        }
                    }
                    return;
                }
            }
            else {
                // Passing false clears the return spot, so no extra move follows arrival.
                this.walkToTarget(false);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Label for this bot kind.
     */
    public final String toString() {
        return "Buff Xa";
    }
    
    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
