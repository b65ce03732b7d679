/*
 * Bot that holds a map and zone to revive and buff party members. start sets the goal and the
 * start time. Each execute call does at most one thing: updateTarget while dead,
 * stepTowardTarget(false) while away from the goal, prepareRoute every 30 minutes, otherwise one
 * revive or one buff. Both the revive and the buff walk to the party member and then back to the
 * starting spot.
 */
package app.core;

public final class BuffBot extends AutoPlayer
{
    /**
     * Start of the current 30-minute period. prepareRoute resets it.
     */
    private long startTime = 0L;

    public BuffBot()
    {
    }

    /**
     * In a town, mapLocked is set, and execute accepts any zone there.
     */
    public final void start(int map, int zone)
    {
        super.resetState();
        super.mapId = map;
        zoneIndex = zone;
        mapLocked = GameState.isTown(map);
        startTime = System.currentTimeMillis();
    }

    public final void execute()
    {
        if (Player.current().hp <= 0) {
            super.updateTarget();
        } else if (super.mapId == GameState.currentMap && (GameState.isTown(super.mapId) || zoneIndex == GameState.targetZone)) {
            // 1800000 ms is 30 minutes.
            if (System.currentTimeMillis() - startTime > 1800000L) {
                prepareRoute();
                startTime = System.currentTimeMillis();
            } else {
                Player player = Player.current();
                Player leader = GameView.party.size() > 0 ? ((PartyMember)GameView.party.firstElement()).owner : null;
                // Only the first kind-4 buff is considered. The revive goes to the first fallen
                // member other than this player, and the player returns to its old spot after the
                // 1 s wait.
                if (Player.inParty && GameView.party.size() > 0 && player.job.id == 6) {
                    for(int i = 0; i < player.buffs.size(); ++i) {
                        Skill skill = (Skill)player.buffs.elementAt(i);
                        if (skill != null && skill.info.kind == 4) {
                            if (!skill.isActive()) {
                                for(int j = 0; j < GameView.party.size(); ++j) {
                                    PartyMember member = (PartyMember)GameView.party.elementAt(j);
                                    if (member.id != player.id && member.owner != null && member.owner.hp <= 0) {
                                        int oldX = player.x;
                                        int oldY = player.y;
                                        Player fallen = member.owner;
                                        player.moveTo(fallen.x, fallen.y);
                                        GameController.instance().reviveMember(member.id);
                                        skill.lastUse = System.currentTimeMillis();
                                        skill.used = true;
                                        player.applySkill(GameView.maps[skill.info.id], 0);

                                        try {
                                            Thread.sleep(1000L);
                                        } catch (InterruptedException e) {
                                            throw sneakyThrow(e);
                                        }

                                        player.moveTo(oldX, oldY);
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // A job-id-6 player that is not the party's first member walks to the leader and
                // casts the first inactive kind-2 buff outside ids 67 to 72 on everyone, then
                // walks back.
                if (isPartyLeaderAway() && leader != null && player.job.id == 6) {
                    for(int i = 0; i < player.buffs.size(); ++i) {
                        Skill skill = (Skill)player.buffs.elementAt(i);
                        if (skill != null && !skill.isActive() && skill.info.kind == 2 && (skill.info.id < 67 || skill.info.id > 72)) {
                            int oldX = player.x;
                            int oldY = player.y;
                            player.moveTo(leader.x, leader.y);
                            GameController.instance().useSkill(skill.info.id);
                            GameController.instance().castAll();
                            skill.lastUse = System.currentTimeMillis();
                            skill.used = true;
                            player.applySkill(GameView.maps[skill.info.id], 0);

                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                throw sneakyThrow(e);
                            }

                            player.moveTo(oldX, oldY);
                            return;
                        }
                    }
                }

            }
        } else {
            super.stepTowardTarget(false);
        }
    }

    /**
     * Label returned for this bot type.
     */
    public final String toString()
    {
        return "Buff Xa";
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
