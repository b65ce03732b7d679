/*
 * Base for automated play routines: each subclass implements tick(), and the helpers here move the
 * player between maps and zones, choose and approach a mob, pick a skill and send attacks through
 * NetworkSender. Each routine keeps its own destination map and zone and a remembered position
 * (targetX/targetY). Static state shared by every routine holds the default skill, three boss
 * flags, candidate mob lists and the timers for the revive hold and item pickup. startTask()
 * captures the default skill; while activeBuff is null, executeCycle sends no attack and
 * buildAttackGroup does nothing. executeCycle fills attackTargets and nearbyPlayers, and
 * buildAttackGroup reads them to build the player's attack steps.
 */
package game.core;

public abstract class AutoPlayer {
    
    // Trạng thái toàn cục cho các tác vụ auto
    public int mapIndex;
    /**
     * Zone to stay in, or -1 when none is chosen, which makes finishRoute go through
     * switchChannel. moveToMap and switchChannel set it to the zone they actually requested.
     */
    protected int targetZone;
    /**
     * When set, executeCycle ranks candidate mobs by rank and position instead of by distance from
     * the player.
     */
    protected boolean pickLowest;
    /**
     * Remembered position, -1 when unset. updateTarget sets it before a revive, and finishRoute
     * walks back to it when asked to.
     */
    public int targetX;
    public int targetY;
    
    /**
     * Skill used by default when attacking, taken from the player's selected skill in startTask.
     */
    public static Camera activeBuff;
    /**
     * The three boss flags are cleared together by clearTarget and updateTarget. When any of them
     * is set and the filter admits none of ranks 1 to 3, executeCycle switches zone instead of
     * fighting.
     */
    public static boolean bossNearby;
    public static boolean bossPresent;
    public static boolean bossHere;
    /**
     * Mobs with rank above 0 that are alive and active, rebuilt by refreshTargets; executeCycle
     * uses them to swap a rank-0 target for a higher-rank one.
     */
    public static ObjectList targetMobs;
    /**
     * Together with cooldownStart, this is a 5-second hold in updateTarget. It starts when a
     * living party member of class id 6 is found.
     */
    private static boolean cooldownActive;
    private static long cooldownStart;
    /**
     * Time of the last pickup in attackNearest, which limits it to one pickup every 500 ms.
     */
    private static long lastSearchTime;
    /**
     * Mobs hit by the last attack in executeCycle, with the main target first. nearbyPlayers is
     * cleared at the same point, and both lists feed buildAttackGroup.
     */
    public static ObjectList attackTargets;
    public static ObjectList nearbyPlayers;

    /**
     * Resets all shared static state to its start values: empty lists, flags off and cooldownStart
     * set to -1.
     */
    private static void initStatics() {
        bossNearby = false;
        bossPresent = false;
        bossHere = false;
        targetMobs = new ObjectList();
        cooldownActive = false;
        cooldownStart = -1;
        lastSearchTime = 0;
        attackTargets = new ObjectList();
        nearbyPlayers = new ObjectList();
    }
    
    static {
        // Static fields are set up once, at class load, through cinitclone.
        Static.regClass(15);
        cinitclone();
    }

    public static void _cinitclone() {
        initStatics();
    }

    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    /**
     * Adds the mob only if it is not already in targetMobs, so this path adds no duplicates.
     */
    public static void addTarget(MapObject mobObj) {
        if (!targetMobs.contains(mobObj)) {
            targetMobs.addElement(mobObj);
        }
    }

    public static void removeTarget(MapObject mobObj) {
        targetMobs.removeElement(mobObj);
    }
    
    /**
     * Resets the route to no map and no zone (-1), restarts the walking path at its first point
     * and clears the remembered position. Subclasses set mapIndex and targetZone after calling it.
     */
    public void startTask() {
        mapIndex = -1;
        targetZone = -1;
        ActionSender.pathIndex = 0;
        activeBuff = Player.getInstance().selectedSkill;
        clearTarget();
    }
    
    protected void clearTarget() {
        targetX = -1;
        targetY = -1;
        ActionSender.moving = false;
        bossNearby = false;
        bossPresent = false;
        bossHere = false;
    }

    /**
     * Rebuilds targetMobs from GameData.mobs, keeping only mobs with rank above 0, hp above 0 and
     * status other than 0. For example, a rank-2 mob with 10 hp and status 1 is kept, and a rank-0
     * mob is dropped.
     */
    public static void refreshTargets() {
        targetMobs.removeAllElements();
        for (int i = 0; i < GameData.mobs.size(); i++) {
            MapObject mobObj = (MapObject)GameData.mobs.elementAt(i);
            if (mobObj.rank > 0 && mobObj.hp > 0 && mobObj.status != 0) {
                targetMobs.addElement(mobObj);
            }
        }
    }
    
    /**
     * One step of the routine, implemented by each subclass.
     */
    protected abstract void tick();
    
    /**
     * Goes to mapIndex and waits one second for the map change, then handles the zone. With no
     * zone set, or for FarmRoutine and AutoQuestTask, it uses switchChannel, which picks a
     * different zone; otherwise it uses moveToMap to reach that exact zone. Afterwards it drops
     * the remembered position, or walks back to it when returnToStart is true and a position is
     * set.
     */
    protected void finishRoute(boolean returnToStart) {
        try {
            if (GameState.currentMap != mapIndex) {
                GameState.goToMap(mapIndex);
                Thread.sleep(1000);
            }
            if (targetZone == -1 || this instanceof FarmRoutine || this instanceof AutoQuestTask) {
                switchChannel(targetZone);
            } else {
                moveToMap(targetZone);
            }
            if (!returnToStart) {
                targetY = -1;
                targetX = -1;
            } else if (returnToStart && targetX != -1) {
                Player.getInstance().moveTo(targetX, targetY);
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as InterruptedException from sleep are rethrown unchanged
            // without being declared.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * If the NPC with id 13 is within 150 on either axis, the player steps to a point 150 to its
     * left, or 150 to its right when the NPC's x is 150 or less. It then asks for the zone list
     * and polls until ActionSender.waiting is cleared elsewhere.
     */
    protected static void prepareAttack() {
        try {
            GameData.getInstance();
            Player ally = GameData.findNpc(13);
            if (ally != null && (Math.abs(ally.x - Player.getInstance().x) <= 150 || Math.abs(ally.y - Player.getInstance().y) <= 150)) {
                Player.getInstance().moveTo(ally.x > 150 ? ally.x - 150 : ally.x + 150, ally.y);
            }
            NetworkSender.getInstance().requestZoneList();
            ActionSender.waiting = true;
            // The wait has no time limit: it polls every 50 ms and ends only when the flag is
            // cleared or the player's hp drops to 0.
            do {
                Thread.sleep(50);
            } while (Player.getInstance().hp > 0 && ActionSender.waiting);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Handles the player's death. If a living party member of class id 6 is present, it shows a
     * wait message and holds for 5 seconds. Once the hold expires, the next call goes straight to
     * the revive without checking the party again. For example: a call at 0 ms starts the hold, a
     * call at 3000 ms returns, and a call at 5200 ms revives. The revive itself records a return
     * point, clears the targets and boss flags, and sends the request with the reviving flag
     * raised around it.
     */
    protected final void updateTarget() {
        Player player = Player.getInstance();
        if (cooldownActive) {
            if (System.currentTimeMillis() - cooldownStart < 5000) return;
            cooldownActive = false;
        } else if (Player.partyMode && GameData.partyMembers.size() > 0) {
            for (int i = 0; i < GameData.partyMembers.size(); i++) {
                PlayerEntry member = (PlayerEntry)GameData.partyMembers.elementAt(i);
                if (member.id != player.id && member.entity != null && member.entity.hp > 0 && member.entity.playerClass.id == 6) {
                    GameData.showMessage("Chờ hồi sinh!");
                    cooldownStart = System.currentTimeMillis();
                    cooldownActive = true;
                    return;
                }
            }
        }
        // With a focused mob, outside RetreatRoutine, the return point is the mob's originX at
        // ground height below its current position; otherwise it is the player's own spot.
        if (player.focusedMob != null && !(this instanceof RetreatRoutine)) {
            targetX = player.focusedMob.originX;
            targetY = GameState.findGroundY(player.focusedMob.x, player.focusedMob.y);
        } else {
            targetX = player.x;
            targetY = player.y;
        }
        targetMobs.removeAllElements();
        ActionSender.moving = false;
        bossNearby = false;
        bossPresent = false;
        bossHere = false;
        ActionSender.reviving = true;
        NetworkSender.getInstance().requestRevive();
        BattleHelper.reset();
        ActionSender.reviving = false;
    }
    
    /**
     * Walks to the nearest eligible entry in GameData.groundItems, sends a pick request for it,
     * marks it picked with a timestamp and walks back. It does nothing when noPickup is set or
     * when less than 500 ms have passed since the last pickup.
     */
    protected static void attackNearest(int monsterId) {
        if (ActionSender.noPickup) return;
        if (System.currentTimeMillis() - lastSearchTime < 500) return;
        Player player = Player.getInstance();
        player.focusedItem = null;
        Monster nearestTarget = null;
        // A pickRadius below 0 means unlimited range, so the first match starts the search.
        // Otherwise only entries strictly inside the radius count: radius 100 gives 10000, so an
        // entry at dx 60, dy 80 (distance squared 10000) is not taken.
        int minDistSquared = ActionSender.pickRadius < 0 ? -1 : ActionSender.pickRadius * ActionSender.pickRadius;
        for (int i = 0; i < GameData.groundItems.size(); i++) {
            Monster mob = (Monster)GameData.groundItems.elementAt(i);
            // An entry is eligible when it is not yet picked and its y is at or past landY. It
            // must also be either template 218 for a class-id-1 player, or wanted or equal to
            // monsterId. In the second case the bag must have more than 2 free slots, the template
            // type must be 19, or the entry must stack onto an item already held.
            if (!mob.picked && mob.y >= mob.landY && (player.playerClass.id == 1 && mob.template.id == 218
                    || (ActionSender.isWanted(mob.template) || mob.template.id == monsterId)
                    && (player.getFreeSlotCount() > 2 || mob.template.type == 19 || mob.template.stackable && player.hasItem(mob.template.id)))) {
                int distX = Math.abs(mob.x - player.x);
                int distY = Math.abs(mob.y - player.y);
                int distanceSquared = distX * distX + distY * distY;
                if (minDistSquared < 0 || distanceSquared < minDistSquared) {
                    minDistSquared = distanceSquared;
                    nearestTarget = mob;
                }
            }
        }
        if (nearestTarget != null) {
            // The position is saved so the player returns to where it stood before the pickup
            // detour.
            int savedX = player.x;
            int savedY = player.y;
            player.moveTo(nearestTarget.x, nearestTarget.y);
            NetworkSender.getInstance().pickItem(nearestTarget.id);
            ActionSender.afterPickup();
            nearestTarget.picked = true;
            nearestTarget.pickTime = System.currentTimeMillis();
            player.moveTo(savedX, savedY);
            lastSearchTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Goes to an exact zone by way of the NPC with id 13, walking to it first if it is more than
     * 22 away on either axis. It then asks for the zone list and requests the zone with the index
     * wrapped: with 5 zones, -1 becomes 4 and 5 becomes 0. Nothing happens if the player is
     * already in that zone or the NPC is absent.
     */
    protected final void moveToMap(int mapId) {
        try {
            if (GameState.currentZone == mapId) return;
            GameData.getInstance();
            Player ally = GameData.findNpc(13);
            if (ally != null) {
                if (Math.abs(ally.x - Player.getInstance().x) > 22 || Math.abs(ally.y - Player.getInstance().y) > 22) {
                    Player.getInstance().moveTo(ally.x, ally.y);
                }
                NetworkSender.getInstance().requestZoneList();
                ActionSender.resetMovement();
                if (mapId < 0) {
                    mapId = GameData.getInstance().zonePlayerCounts.length - 1;
                }
                if (mapId >= GameData.getInstance().zonePlayerCounts.length) {
                    mapId = 0;
                }
                NetworkSender.getInstance().changeZone(mapId, -1);
                BattleHelper.reset();
                targetZone = mapId;
                Thread.sleep(1000);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Leaves for a different zone. Only the named controller acts, or any player when no
     * controller is named.
     */
    protected void switchChannel(int channelId) {
        try {
            if (ActionSender.controllerName != null && !Player.getInstance().name.equals(ActionSender.controllerName)) {
                return;
            }
            GameData gameData = GameData.getInstance();
            Player ally = GameData.findNpc(13);
            if (ally != null) {
                if (Math.abs(ally.x - Player.getInstance().x) > 22 || Math.abs(ally.y - Player.getInstance().y) > 22) {
                    Player.getInstance().moveTo(ally.x, ally.y);
                }
                NetworkSender.getInstance().requestZoneList();
                ActionSender.resetMovement();
                // After channelId is wrapped as in moveToMap, most routines scan every other zone
                // starting after channelId and take the one with the fewest players; on a tie the
                // first one found wins. For example, with counts [3,1,4,1] and channelId 0, zones
                // 1, 2 and 3 are checked and zone 1 is chosen. AutoBattleTask instead jumps five
                // zones ahead: with 8 zones, zone 6 leads to zone 3.
                int nextChannel = -1;
                if (channelId < 0) {
                    channelId = gameData.zonePlayerCounts.length - 1;
                } else if (channelId >= gameData.zonePlayerCounts.length) {
                    channelId = 0;
                }
                if (!(this instanceof AutoBattleTask)) {
                    int maxOnline = -1;
                    for (int i = (channelId + 1) % gameData.zonePlayerCounts.length; i != channelId; i = (i + 1) % gameData.zonePlayerCounts.length) {
                        if (maxOnline == -1 || gameData.zonePlayerCounts[i] < maxOnline) {
                            maxOnline = gameData.zonePlayerCounts[i];
                            nextChannel = i;
                        }
                    }
                } else {
                    nextChannel = (channelId + 5) % gameData.zonePlayerCounts.length;
                }
                NetworkSender.getInstance().changeZone(nextChannel, -1);
                targetZone = nextChannel;
                BattleHelper.reset();
                // The first party entry also posts the chosen zone number in chat.
                if (isLeaderHere()) {
                    NetworkSender.getInstance().sendChat("khu " + nextChannel);
                }
                Thread.sleep(1000);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * The filter is a bit set over the values 0 to 3: 0x1 admits 0, 0x2 admits 1, 0x4 admits 2 and
     * 0x8 admits 3. Any other value never matches. For example, filter 5 admits 0 and 2.
     */
    private static boolean matchesFilter(int status, int filter) {
        return (status == 0 && (filter & 1) > 0) ||
               (status == 1 && (filter & 2) > 0) ||
               (status == 2 && (filter & 4) > 0) ||
               (status == 3 && (filter & 8) > 0);
    }
    
    /**
     * Walks to the mob at ground height, focuses it both locally and on the server, then pauses 50
     * ms. A null mob is ignored.
     */
    private static void moveToMob(MapObject mob) throws InterruptedException {
        if (mob != null) {
            Player player = Player.getInstance();
            player.moveTo(mob.x, GameState.findGroundY(mob.x, mob.y));
            player.focusedMob = mob;
            NetworkSender.getInstance().focusMob(mob.id);
            Thread.sleep(50);
        }
    }
    
    /**
     * Builds the player's attack steps from attackTargets followed by nearbyPlayers. Each step
     * carries the skill data chosen through the active skill's info, whose typeId is one-based.
     * With more than one step, the first target becomes the start point, and the coordinates of up
     * to six further targets go to PathFinder. Mobs contribute their origin coordinates and
     * players their current position.
     */
    public static void buildAttackGroup() {
        // Returns without touching attackSteps when there is no active skill or nothing was
        // targeted.
        if (activeBuff == null || (attackTargets.size() <= 0 && nearbyPlayers.size() <= 0)) {
            return;
        }
        MapInfo nearbyPlayer = GameData.skillInfos[activeBuff.template.id];
        ActionStep[] path = new ActionStep[attackTargets.size() + nearbyPlayers.size()];
        for (int i = 0; i < attackTargets.size(); i++) {
            path[i] = new ActionStep();
            path[i].data = GameData.skillData[nearbyPlayer.typeId - 1];
            path[i].mob = (MapObject)attackTargets.elementAt(i);
        }
        for (int i = 0; i < nearbyPlayers.size(); i++) {
            path[i + attackTargets.size()] = new ActionStep();
            path[i + attackTargets.size()].data = GameData.skillData[nearbyPlayer.typeId - 1];
            path[i + attackTargets.size()].player = (Player)nearbyPlayers.elementAt(i);
        }
        if (path.length > 1) {
            Point startPoint = new Point();
            if (path[0].mob != null) {
                startPoint = new Point(path[0].mob.originX, path[0].mob.originY);
            } else if (path[0].player != null) {
                startPoint = new Point(path[0].player.x, path[0].player.y);
            }
            ObjectList targetCoords = new ObjectList();
            for (int i = 1; i < path.length; i++) {
                if (path[i].mob != null) {
                    targetCoords.addElement(new Point(path[i].mob.originX, path[i].mob.originY));
                } else if (path[i].player != null) {
                    targetCoords.addElement(new Point(path[i].player.x, path[i].player.y));
                }
                if (i > 5) break;
            }
            PathFinder.findPath(targetCoords, startPoint, Player.getInstance().getDirection());
        }
        Player.getInstance().attackSteps = path;
    }
    
    /**
     * True in party mode when this player is the first party entry; isLeaderAway is its opposite
     * for the same party.
     */
    private static boolean isLeaderHere() {
        return Player.partyMode && GameData.partyMembers.size() > 0 && ((PlayerEntry)GameData.partyMembers.firstElement()).id == Player.getInstance().id;
    }
    
    protected static boolean isLeaderAway() {
        return Player.partyMode && GameData.partyMembers.size() > 0 && ((PlayerEntry)GameData.partyMembers.firstElement()).id != Player.getInstance().id;
    }
    
    /**
     * One combat step. mapIndex2 restricts targets to one templateId (-1 allows any), and
     * flagCombined is the matchesFilter bit set for rank. In turn, the step may dodge bosses by
     * switching zone, find or walk toward a new target, revive a dead party member, prefer a
     * higher-rank mob, choose a skill, and attack the target together with nearby mobs.
     */
    protected final void executeCycle(int mapIndex2, int flagCombined) {
        try {
            Player leader = (GameData.partyMembers.size() > 0) ? ((PlayerEntry)GameData.partyMembers.firstElement()).entity : null;
            boolean yellowChannel = GameState.isLinkedMap(GameState.currentMap);
            boolean channelMatch = (ActionSender.controllerName == null || Player.getInstance().name.equals(ActionSender.controllerName));
            boolean leaderHere = isLeaderHere();
            boolean leaderAway = isLeaderAway();
            // Boss avoidance applies only when the filter admits none of ranks 1 to 3:
            // flagCombined 1 dodges, while 3 keeps fighting.
            boolean leaderAtFront = ((flagCombined & 0x2) == 0 && (flagCombined & 0x4) == 0 && (flagCombined & 0x8) == 0);
            if (leaderAtFront && channelMatch && (bossHere || bossNearby || bossPresent)) {
                GameData.showMessage("Né boss");
                switchChannel(targetZone);
                return;
            }
            Player player = Player.getInstance();
            MapObject targetObj = (player.focusedMob != null) ? player.focusedMob : null;
            // A new target is needed when nothing is focused, when the focused mob's template
            // differs from a positive mapIndex2, or when its rank fails the filter.
            boolean needsNewTarget = (targetObj == null || (mapIndex2 > 0 && targetObj.templateId != mapIndex2) || !matchesFilter(targetObj.rank, flagCombined));
            if (needsNewTarget) {
                // With a recorded path, the player steps to the next waypoint instead of
                // searching. For example, with 3 points, index 2 advances to 3, wraps to 0, and
                // switches zone when auto zone change is on.
                if (ActionSender.usePath && ActionSender.pathXs.size() > 0) {
                    ActionSender.pathIndex++;
                    if (ActionSender.pathIndex == ActionSender.pathXs.size()) {
                        ActionSender.pathIndex = 0;
                        if (Player.autoChangeZone && channelMatch) {
                            switchChannel(GameState.currentZone);
                        }
                    }
                    Player.getInstance().moveTo((Integer)ActionSender.pathXs.elementAt(ActionSender.pathIndex), (Integer)ActionSender.pathYs.elementAt(ActionSender.pathIndex));
                } else {
                    // A follower more than 200 away from the first party entry on either axis
                    // walks to that entry, but only if the tile there has bit 0x2 set.
                    if (leaderAway && leader != null && (Math.abs(player.x - leader.x) > 200 || Math.abs(player.y - leader.y) > 200) && (GameState.tileAt(leader.x, leader.y) & 0x2) > 0) {
                      player.moveTo(leader.x, leader.y);
                    }
                    if (!(this instanceof RetreatRoutine)) {
                        // lowestHp and lowestHpX hold the best score so far. In distance mode,
                        // SkillRoutine starts lowestHp at the squared attack radius, so only mobs
                        // strictly inside that radius qualify; otherwise -1 lets the first
                        // candidate win.
                        int lowestHp = !pickLowest && this instanceof SkillRoutine && ActionSender.attackRadius > 0
                                ? ActionSender.attackRadius * ActionSender.attackRadius : -1;
                        int lowestHpX = -1;
                        MapObject targetMob = null;
                        MapObject mobObj;
                        int distSquared;

                        ObjectList monsterList = GameData.mobs;
                        for (int i = 0; i < monsterList.size(); i++) {
                            mobObj = (MapObject)monsterList.elementAt(i);
                            // Candidates must be alive, have status other than 0, and match the
                            // template and rank filter. They must also lie within 500 on x of the
                            // first party entry, unless this player is that entry or there is no
                            // party.
                            if (mobObj != null && mobObj.hp > 0 && mobObj.status != 0 &&
                               (mapIndex2 == -1 || mapIndex2 == mobObj.templateId) &&
                                matchesFilter(mobObj.rank, flagCombined) &&
                               (leader == null || leader.id == Player.getInstance().id || Math.abs(mobObj.x - leader.x) <= 500)) {
                                // In this mode a mob replaces the current pick if its rank is
                                // lower, its y is smaller, or its y is equal and its x is smaller.
                                if (pickLowest) {
                                    if (lowestHp == -1 || mobObj.rank < lowestHpX || (mobObj.y < lowestHp) || 
                                       (mobObj.y == lowestHp && mobObj.x < targetMob.x)) {
                                        lowestHpX = mobObj.rank;
                                        lowestHp = mobObj.y;
                                        targetMob = mobObj;
                                    }
                                } else {
                                    distSquared = Math.abs(mobObj.x - player.x);
                                    int distY = Math.abs(mobObj.y - player.y);
                                    int distanceSquared = distSquared * distSquared + distY * distY;
                                    // In distance mode a mob wins if it is closer, or if its rank
                                    // is higher than the current pick's. For example, a rank-2 mob
                                    // at distance squared 900 replaces a rank-1 mob at 400.
                                    if (lowestHp == -1 || (targetMob != null && mobObj.rank > lowestHpX) || distanceSquared < lowestHp) {
                                        lowestHpX = mobObj.rank;
                                        lowestHp = distanceSquared;
                                        targetMob = mobObj;
                                    }
                                }
                            }
                        }
                        targetObj = targetMob;
                        // With nothing to fight and auto zone change on, a linked map sets
                        // mapIndex to GameState.nextMap (announced by the first party entry) and
                        // drops the remembered position. Other maps switch zone and then walk back
                        // to the current spot.
                        if (targetMob == null) {
                            if (Player.autoChangeZone && channelMatch) {
                                if (yellowChannel) {
                                    int nextMapIndex = GameState.nextMap(GameState.currentMap);
                                    if (nextMapIndex >= 0) {
                                        mapIndex = nextMapIndex;
                                        if (leaderHere) {
                                            NetworkSender.getInstance().sendChat("map " + nextMapIndex);
                                        }
                                    }
                                    targetY = -1;
                                    targetX = -1;
                                    Thread.sleep(500);
                                } else {
                                    targetX = player.x;
                                    targetY = player.y;
                                    switchChannel(GameState.currentZone);
                                    player.moveTo(targetX, targetY);
                                }
                            }
                            Thread.sleep(100);
                            return;
                        }
                        moveToMob(targetMob);
                    }
                }
            }
            // A class-6 party player uses only the first type-4 skill it finds, and only if that
            // skill is ready. It uses it on the first dead party member, walking closer if more
            // than 50 away, and then ends the cycle.
            if (Player.partyMode && GameData.partyMembers.size() > 0 && player.playerClass.id == 6) {
                for (int i = 0; i < player.skills.size(); i++) {
                    Camera skillObj = (Camera)player.skills.elementAt(i);
                    if (skillObj != null && skillObj.template.type == 4) {
                        if (!skillObj.isOnCooldown()) {
                            for (int j = 0; j < GameData.partyMembers.size(); j++) {
                                PlayerEntry entry = (PlayerEntry)GameData.partyMembers.elementAt(j);
                                if (entry.id != player.id && entry.entity != null && entry.entity.hp <= 0) {
                                    Player deadPlayer = entry.entity;
                                    if (Math.abs(player.x - deadPlayer.x) > 50 || Math.abs(player.y - deadPlayer.y) > 50) {
                                        player.moveTo(deadPlayer.x, deadPlayer.y);
                                    }
                                    NetworkSender.getInstance().revivePlayer(entry.id);
                                    skillObj.lastUseTime = System.currentTimeMillis();
                                    skillObj.justUsed = true;
                                    player.performSkill(GameData.skillInfos[skillObj.template.id], 0);
                                    Thread.sleep(1000);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // When the current target has rank 0 and the filter admits rank 1 or 2, the first live
            // mob of that rank in targetMobs with a matching template takes its place.
            if (!pickLowest && targetObj != null && targetObj.rank == 0 && (flagCombined & 0x6) != 0) {
                boolean isBoss1 = (flagCombined & 0x2) != 0;
                boolean isBoss2 = (flagCombined & 0x4) != 0;
                for (int i = 0; i < targetMobs.size(); i++) {
                    MapObject mob = (MapObject)targetMobs.elementAt(i);
                    if (mob.hp <= 0 || mob.status == 0 || (mapIndex2 != -1 && mob.templateId != mapIndex2)) {
                        continue;
                    }
                    if (isBoss1 && mob.rank == 1 || isBoss2 && mob.rank == 2) {
                        targetObj = mob;
                        moveToMob(mob);
                        break;
                    }
                }
            }
            if (activeBuff != null && targetObj != null && (mapIndex2 == -1 || targetObj.templateId == mapIndex2) && matchesFilter(targetObj.rank, flagCombined)) {
                Camera skillToUse = activeBuff;
                // With buff skills enabled, the first ready skill of type 3, or of type 2 whose
                // effect is not already on the player, replaces activeBuff. Type-2 ids 67 to 72
                // are skipped unless special buffs are allowed, and id 31 is always skipped.
                if (Player.useBuffSkills) {
                    for (int i = 0; i < player.skills.size(); i++) {
                        Camera skillObj = (Camera)player.skills.elementAt(i);
                        if (skillObj != null && !skillObj.isOnCooldown()) {
                            if (skillObj.template.type == 2) {
                                if (!Player.allowSpecialBuffs && skillObj.template.id >= 67 && skillObj.template.id <= 72 || skillObj.template.id == 31) {
                                    continue;
                                }
                                boolean hasEffect = false;
                                for (int j = 0; j < player.effects.size(); j++) {
                                    ActiveEffect effectObj = (ActiveEffect)player.effects.elementAt(j);
                                    if (effectObj != null && effectObj.template.id == skillObj.template.effectId) {
                                        hasEffect = true;
                                        break;
                                    }
                                }
                                if (!hasEffect) {
                                    skillToUse = skillObj;
                                    break;
                                }
                            } else if (skillObj.template.type == 3) {
                                skillToUse = skillObj;
                                break;
                            }
                        }
                    }
                }
                if (!(this instanceof RetreatRoutine)) {
                    // Only types 1 and 3 need the target in range; if it is farther than the
                    // skill's x or y range, the player walks to it first.
                    boolean outOfRange = (skillToUse.template.type == 1 || skillToUse.template.type == 3) && 
                        (Player.abs(player.x - targetObj.x) > skillToUse.getRangeX() || 
                         Player.abs(player.y - targetObj.y) > skillToUse.getRangeY());
                    if (outOfRange) {
                        moveToMob(targetObj);
                    }
                }
                if (skillToUse.template.type == 2 || skillToUse.template.type == 3) {
                  Thread.sleep(500);
                }
                NetworkSender.getInstance().selectSkill(skillToUse.template.id);
                attackTargets.removeAllElements();
                nearbyPlayers.removeAllElements();
                // Type 2 is sent with no target list. Other types hit the target plus nearby mobs,
                // up to getMaxTargets in total. Nearby mobs must be within 100 on x and 50 on y,
                // pass the same filters, have status other than 0 and 1, and not be ignored.
                if (skillToUse.template.type == 2) {
                  NetworkSender.getInstance().useBuffSkill();
                } else {
                    attackTargets.addElement(targetObj);
                    for (int i = 0; i < GameData.mobs.size() && attackTargets.size() + nearbyPlayers.size() < skillToUse.getMaxTargets(); i++) {
                        MapObject monster = (MapObject)GameData.mobs.elementAt(i);
                        if (monster.status != 1 && monster.status != 0 && !monster.equals(targetObj) &&
                                targetObj.x - 100 <= monster.x && monster.x <= (targetObj.x + 100) &&
                                targetObj.y - 50 <= monster.y && monster.y <= (targetObj.y + 50) &&
                                matchesFilter(monster.rank, flagCombined) && 
                               (mapIndex2 == -1 || monster.templateId == mapIndex2) && 
                               !monster.ignored) {
                            attackTargets.addElement(monster);
                        }
                    }
                    NetworkSender.getInstance().attack(attackTargets, nearbyPlayers, 1);
                }
                // The use time and the skill animation are recorded only once the cooldown has
                // elapsed since the last recorded use; the packets above are sent either way.
                if (System.currentTimeMillis() - skillToUse.lastUseTime >= skillToUse.cooldown) {
                    skillToUse.lastUseTime = System.currentTimeMillis();
                    skillToUse.justUsed = true;
                    if (!ActionSender.skipEffect) {
                        player.performSkill(GameData.skillInfos[skillToUse.template.id], 0);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Empty name here; BuffRoutine overrides it.
     */
    public String toString() {
        return "";
    }

    /**
     * Drops all shared state and leaves the lists null. initStatics must run again before
     * refreshTargets, addTarget or executeCycle touch the lists.
     */
    public static void _clears() {
        activeBuff = null;
        bossNearby = false;
        bossPresent = false;
        bossHere = false;
        targetMobs = null;
        cooldownActive = false;
        cooldownStart = 0;
        lastSearchTime = 0;
        attackTargets = null;
        nearbyPlayers = null;
    }

    /**
     * Performs the same reset as _clears.
     */
    public static void clears() {
        activeBuff = null;
        bossNearby = false;
        bossPresent = false;
        bossHere = false;
        targetMobs = null;
        cooldownActive = false;
        cooldownStart = 0;
        lastSearchTime = 0;
        attackTargets = null;
        nearbyPlayers = null;
    }

    // Rethrows checked exceptions (e.g. InterruptedException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
