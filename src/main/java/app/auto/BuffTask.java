/*
 * Keeps the player on a chosen map and area and supports the team from there: it revives fallen
 * members and casts area buffs at the leader's spot. startAt must run first to set the destination
 * and start the timer. Each performAction call then does at most one thing: recover after death,
 * travel, make a return trip every 30 minutes, or one cast.
 */
package app.auto;

public final class BuffTask extends AutoTask {
    /**
     * Start of the current 30-minute window; startAt and every returnToTown trip reset it.
     */
    private long lastActionTime = 0L;

    public final void startAt(int map, int area) {
        super.resetState();
        super.mapIndex = map;
        this.targetIndex = area;
        // Special maps make runAttackCycle order candidates by priority, although this task never
        // calls it.
        this.preferPriority = GameScreen.isSpecialMap(map);
        lastActionTime = System.currentTimeMillis();
    }

    public final void performAction() {
        try {
            if (Player.current().hp <= 0) {
                prepareAttack();
                return;
            }

            // On special maps only the map must match; elsewhere the area must match too.
            if (mapIndex == GameScreen.currentMap && (GameScreen.isSpecialMap(mapIndex) || targetIndex == GameScreen.currentArea)) {
                // 1800000 ms is 30 minutes.
                if (System.currentTimeMillis() - lastActionTime > 1800000L) {
                    returnToTown();
                    lastActionTime = System.currentTimeMillis();
                    return;
                }

                Player p = Player.current();
                Player leader = GameWorld.members.size() > 0 ? ((MobInfo) GameWorld.members.firstElement()).player : null;

                // Same revival rule as in runAttackCycle, except the player always walks to the
                // fallen member and returns to its old spot afterwards.
                if (Player.teamActive && GameWorld.members.size() > 0 && p.stance.id == 6) {
                    for (int s = 0; s < p.skills.size(); s++) {
                        Skill sk;
                        if ((sk = (Skill) p.skills.elementAt(s)) == null) continue;
                        if (sk.def.kind == 4) {
                            if (!sk.isReady()) {
                                for (int jj = 0; jj < GameWorld.members.size(); jj++) {
                                    MobInfo mi;
                                    if ((mi = (MobInfo) GameWorld.members.elementAt(jj)).id != p.id && mi.player != null && mi.player.hp <= 0) {
                                        int ox = p.x, oy = p.y;
                                        Player target = mi.player;
                                        p.moveTo(target.x, target.y);
                                        ActionSender.instance().attackById(mi.id);
                                        sk.lastCast = System.currentTimeMillis();
                                        sk.used = true;
                                        p.applySkill(GameWorld.maps[sk.def.id], 0);
                                        Thread.sleep(1000L);
                                        p.moveTo(ox, oy);
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // A follower in stance 6 casts the first kind-2 skill for which isReady returns
                // false, outside ids 67 to 72, as an area cast at the leader's position and then
                // walks back. No active-effect check is made here.
                if (isLeaderOther() && leader != null && p.stance.id == 6) {
                    for (int i = 0; i < p.skills.size(); i++) {
                        Skill sk;
                        if ((sk = (Skill) p.skills.elementAt(i)) != null && !sk.isReady() && sk.def.kind == 2 && (sk.def.id < 67 || sk.def.id > 72)) {
                            int ox = p.x, oy = p.y;
                            p.moveTo(leader.x, leader.y);
                            ActionSender.instance().castSkill(sk.def.id);
                            ActionSender.instance().castAreaSkill();
                            sk.lastCast = System.currentTimeMillis();
                            sk.used = true;
                            p.applySkill(GameWorld.maps[sk.def.id], 0);
                            Thread.sleep(1000L);
                            p.moveTo(ox, oy);
                            return;
                        }
                    }
                }
            } else {
                // false drops any stored position, so the player stays wherever the area switch
                // leaves it.
                moveToTarget(false);
                return;
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final String toString() {
        return "Buff Xa";
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
