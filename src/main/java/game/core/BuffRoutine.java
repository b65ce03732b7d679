/*
 * Keeps a party player on its map and zone to revive party members and cast buffs. Each tick
 * handles death through updateTarget and returns to mapIndex and targetZone when moved away. Every
 * 30 minutes it runs prepareAttack. For a class-6 player, it otherwise revives the first dead
 * party member with a ready type-4 skill, or casts a ready type-2 buff next to the first party
 * entry, walking back afterwards. beginAt must be called first to set the map, the zone and the
 * timer.
 */
package game.core;

public final class BuffRoutine extends AutoPlayer {
    /**
     * Start of the current 30-minute period (1800000 ms), set by beginAt and after each
     * prepareAttack.
     */
    private long startTime = 0;
    
    @Override
    public final void tick() {
        try {
            if (Player.getInstance().hp <= 0) {
    		updateTarget();
    		return;
            }
            if (mapIndex != GameState.currentMap) {
                finishRoute(false);
            } else {
                // On linked maps the zone is not enforced; elsewhere, being in any zone other than
                // targetZone sends the player back.
                if (!GameState.isLinkedMap(mapIndex) && (targetZone != GameState.currentZone)) {
                    finishRoute(false);
                } else {
                    if (System.currentTimeMillis() - startTime > 1800000) {
                    	prepareAttack();
                    	startTime = System.currentTimeMillis();
                    	return;
                    }
                    Player player = Player.getInstance();
                    Player leader = (GameData.partyMembers.size() > 0) ?
                        ((PlayerEntry)GameData.partyMembers.firstElement()).entity : null;
                    if (Player.partyMode && GameData.partyMembers.size() > 0 && player.playerClass.id == 6) {
                        for (int i = 0; i < player.skills.size(); i++) {
                            Camera skillObj = (Camera)player.skills.elementAt(i);
                            if (skillObj != null && skillObj.template.type == 4) {
                                if (!skillObj.isOnCooldown()) {
                                    for (int j = 0; j < GameData.partyMembers.size(); j++) {
                                        PlayerEntry entry = (PlayerEntry)GameData.partyMembers.elementAt(j);
                                        if (entry.id != player.id && entry.entity != null && entry.entity.hp <= 0) {
                                            // The position is saved so the player returns after
                                            // the revive; executeCycle's revive does not walk
                                            // back.
                                            int returnX = player.x;
                                            int returnY = player.y;
                                            Player deadPlayer = entry.entity;
                                            player.moveTo(deadPlayer.x, deadPlayer.y);
                                            NetworkSender.getInstance().revivePlayer(entry.id);
                                            skillObj.lastUseTime = System.currentTimeMillis();
                                            skillObj.justUsed = true;
                                            player.performSkill(GameData.skillInfos[skillObj.template.id], 0);
                                            Thread.sleep(1000);
                                            player.moveTo(returnX, returnY);
                                            return;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Only a follower casts the buff. It walks to the first party entry and uses
                    // the first ready type-2 skill whose id lies outside 67 to 72.
                    if (isLeaderAway() && leader != null && player.playerClass.id == 6) {
                        for (int i = 0; i < player.skills.size(); i++) {
                            Camera skillObj = (Camera)player.skills.elementAt(i);
                            if (skillObj != null && !skillObj.isOnCooldown() && skillObj.template.type == 2) {
                                if (skillObj.template.id < 67 || skillObj.template.id > 72) {
                                    int returnX = player.x;
                                    int returnY = player.y;
                                    player.moveTo(leader.x, leader.y);
                                    NetworkSender.getInstance().selectSkill(skillObj.template.id);
                                    NetworkSender.getInstance().useBuffSkill();
                                    skillObj.lastUseTime = System.currentTimeMillis();
                                    skillObj.justUsed = true;
                                    player.performSkill(GameData.skillInfos[skillObj.template.id], 0);
                                    Thread.sleep(1000);
                                    player.moveTo(returnX, returnY);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public final void beginAt(int zoneId, int channelId) {
    	super.startTask();
        mapIndex = zoneId;
        targetZone = channelId;
        // pickLowest follows whether the map is linked, which switches how executeCycle ranks
        // mobs.
        pickLowest = GameState.isLinkedMap(zoneId);
        startTime = System.currentTimeMillis();
    }
    
    @Override
    public final String toString() {
        return "Buff Xa";
    }

    // Rethrows checked exceptions (e.g. InterruptedException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
