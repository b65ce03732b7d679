/*
 * Keeps a character on a chosen map and zone to support its party. Each runTask call does one of
 * these: handle death, travel through performCycle, refresh the session every 30 minutes, revive a
 * dead party member, or cast a ready buff beside the leader. startBuff must run first, because it
 * sets the map, zone and start time that runTask compares against. Every revive or buff walks out
 * and back within the same call, then returns.
 */
package game6;

/**
 * Buff task that stays on the chosen map and zone. A class-6 character revives dead
 * party members and, when another character leads the party, casts its buffs next to the leader.
 */
public final class BuffTask extends AutoTask {

    /**
     * Time the task was started or its session last prepared; used to call
     * prepareSession every 30 minutes.
     */
    private long startTime;

    public BuffTask() {
        this.startTime = 0L;
    }

    /**
     * Initializes the buff task with the target map and zone.
     * Calls reset and records the start timestamp.
     * 
     * @param mapIndex the map index to buff
     * @param zoneIndex the zone index
     */
    public final void startBuff(final int mapIndex, final int zoneIndex) {
        super.resetState();
        super.mapIndex = mapIndex;
        this.zoneIndex = zoneIndex;
        sortByLevel = GameConstants.isLinkedMap(mapIndex);
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Main buff task loop. Runs every tick to manage buffing.
     * If the player died, update targets and return. If on the right map (and either
     * on a linked map or in the right zone), run the buff cycle. Otherwise, navigate
     * to the correct map and zone first.
     */
    public final void runTask() {
        try {
            // A dead character goes through updateTargets, which may wait for a party reviver
            // before requesting its own revive.
            if (Player.getInstance().hp <= 0) {
                updateTargets();
                return;
            }
            if (super.mapIndex == GameConstants.currentMapId
                && (GameConstants.isLinkedMap(super.mapIndex) || zoneIndex == GameConstants.currentZone)) {
                // 30 * 60 * 1000 = 1,800,000 ms. The refresh takes the whole call and restarts the
                // clock.
                if (System.currentTimeMillis() - startTime > 30L * 60L * 1000L) {
                    AutoTask.prepareSession();
                    startTime = System.currentTimeMillis();
                    return;
                }
                final Player me = Player.getInstance();
                final Player leader = GameState.partyMembers.size() > 0 ? ((Monster) GameState.partyMembers.firstElement()).player : null;

                if (Player.partyMode && GameState.partyMembers.size() > 0 && me.characterClass.id == 6) {
                    for (int j = 0; j < me.skills.size(); ++j) {
                        final BuffSkill skill;
                        // Like huntTarget's revive step, but it always walks to the dead member
                        // and returns to the remembered spot afterwards.
                        if ((skill = (BuffSkill) me.skills.elementAt(j)) != null && skill.template.type == 4) {
                            if (!skill.isOnCooldown()) {
                                for (int k = 0; k < GameState.partyMembers.size(); ++k) {
                                    final Monster member;
                                    if ((member = (Monster) GameState.partyMembers.elementAt(k)).id != me.id
                                        && member.player != null && member.player.hp <= 0) {
                                        // Remember the position, go to the dead member, revive, come back
                                        final int ox = me.x, oy = me.y;
                                        final Player dead = member.player;
                                        me.moveTo(dead.x, dead.y);
                                        PacketSender.getInstance().revivePlayer(member.id);
                                        skill.lastUseTime = System.currentTimeMillis();
                                        skill.used = true;
                                        me.markSkillUsed(GameState.skillTemplates[skill.template.id], 0);
                                        Thread.sleep(1000L);
                                        me.moveTo(ox, oy);
                                        return;
                                    }
                                }
                            }
                            // Only the first type-4 skill is tried, whether or not it was ready.
                            break;
                        }
                    }
                }

                // isTargetOfOther already requires party mode, so this applies only to class-6
                // characters that do not lead the party.
                if (AutoTask.isTargetOfOther() && leader != null && me.characterClass.id == 6) {
                    for (int i2 = 0; i2 < me.skills.size(); ++i2) {
                        final BuffSkill skill;
                        // Takes the first ready type-2 skill outside ids 67 to 72, whether or not
                        // its effect is already active.
                        if ((skill = (BuffSkill) me.skills.elementAt(i2)) != null && !skill.isOnCooldown()
                            && skill.template.type == 2
                            && (skill.template.id < 67 || skill.template.id > 72)) {
                        	// Remember the position, go to the leader, cast the buff, come back
    	                    final int ox = me.x, oy = me.y;
    	                    me.moveTo(leader.x, leader.y);
                            PacketSender.getInstance().selectSkill(skill.template.id);
                            PacketSender.getInstance().castBuff();
                            skill.lastUseTime = System.currentTimeMillis();
                            skill.used = true;
    	                    me.markSkillUsed(GameState.skillTemplates[skill.template.id], 0);
                        	Thread.sleep(1000L);
    	                    me.moveTo(ox, oy);
    	                    return;
                        }
                    }
                }
            }
            else {
                // performCycle(false) drops any saved position, so on arrival the character stays
                // wherever the map or zone change put it.
                performCycle(false);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public final String toString() {
        return "Buff Xa";
    }

    /**
     * Same unwrapped rethrow as AutoTask's helper, private to this class.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
