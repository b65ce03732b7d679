package game;

public final class BuffTask extends GameState {
    private long buffStart = 0L;
    public final void startBuff(int mapId, int zone) {
        super.resetTarget();
        super.mapId = mapId;
        this.zoneIndex = zone;
        super.sameZoneOnly = GameMap.isSpecialMap(mapId);
        this.buffStart = System.currentTimeMillis();
    }

    public final void runOnce() {
        try {
            if (Player.current().hp <= 0) {
                super.chooseTarget();
            } else {

                if (super.mapId != GameMap.currentMap || !GameMap.isSpecialMap(super.mapId) && this.zoneIndex != GameMap.currentZone) {
                    super.travelToTarget(false);


                } else if (System.currentTimeMillis() - this.buffStart > 1800000L) {
                    GameState.fightInPlace();
                    this.buffStart = System.currentTimeMillis();

                } else {

                    Player player = Player.current();
                    Player leader = Game.partyMembers.size() > 0 ? ((BuddyEntry) Game.partyMembers.firstElement()).avatar : null;

                    int counter;
                    BuffSkill buff;
                    if (Player.partyActive && Game.partyMembers.size() > 0 && player.job.id == 6) {
                        for (counter = 0; counter < player.buffs.size(); ++counter) {
                            if ((buff = (BuffSkill) player.buffs.elementAt(counter)) != null && buff.skill.kind == 4) {
                                if (!buff.isActive()) {
                                    for (int i = 0; i < Game.partyMembers.size(); ++i) {
                                        BuddyEntry member;
                                        if ((member = (BuddyEntry) Game.partyMembers.elementAt(i)).userId != player.id && member.avatar != null && member.avatar.hp <= 0) {
                                            int savedX = player.posX;
                                            int savedY = player.posY;
                                            Player avatar = member.avatar;
                                            player.moveTo(avatar.posX, avatar.posY);
                                            GameUi.instance().healTarget(member.userId);
                                            buff.lastUsed = System.currentTimeMillis();
                                            buff.pending = true;
                                            player.applySkillCost(Game.skillTable[buff.skill.id], 0);
                                            Thread.sleep(1000L);
                                            player.moveTo(savedX, savedY);
                                            return;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }

                    if (GameState.isLeaderOther() && leader != null && player.job.id == 6) {
                        for (counter = 0; counter < player.buffs.size(); ++counter) {
                            if ((buff = (BuffSkill) player.buffs.elementAt(counter)) != null && !buff.isActive() && (buff.skill.kind == 2 && (buff.skill.id < 67 || buff.skill.id > 72))) {
                                int savedX = player.posX;
                                int savedY = player.posY;
                                player.moveTo(leader.posX, leader.posY);
                                GameUi.instance().useSkill(buff.skill.id);
                                GameUi.instance().castSkill();
                                buff.lastUsed = System.currentTimeMillis();
                                buff.pending = true;
                                player.applySkillCost(Game.skillTable[buff.skill.id], 0);
                                Thread.sleep(1000L);
                                player.moveTo(savedX, savedY);
                                return;
                            }
                        }
                    }


                }

            }

        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public final String toString() {
        return "Buff Xa";
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
