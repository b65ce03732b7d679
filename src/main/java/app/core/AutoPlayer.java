/*
 * Base class for automated player behaviours, which keep per-bot map and zone goals and share
 * static state: the target list, the waiting flags, the revive timer, the loot throttle and the
 * selected mobs and players. A subclass supplies execute(). It calls resetState and then sets
 * mapId and zoneIndex. Each step it uses stepTowardTarget to reach the map and zone, updateTarget
 * when dead, and autoAttackTick to pick a target, revive party members and cast skills. Zone
 * changes go through switchZone or moveToNextZone, which walk to the object with id 13 before
 * entering a zone. The methods block with Thread.sleep, and sneakyThrow rethrows
 * InterruptedException unchecked.
 */
package app.core;

public abstract class AutoPlayer
{
    /**
     * Goal map. resetState sets it to -1, and stepTowardTarget loads this map whenever
     * GameState.currentMap differs from it.
     */
    public int mapId;
    /**
     * Goal zone, where -1 means no fixed zone. stepTowardTarget then falls back to moveToNextZone,
     * which maps -1 to the last zone.
     */
    protected int zoneIndex;
    /**
     * When set, autoAttackTick orders candidates by lower type and smaller posY instead of
     * distance, drops the ranged distance cap and skips the type-0 target override.
     */
    protected boolean mapLocked;
    /**
     * Remembered position, with -1 for none. stepTowardTarget(true) walks back to it after a zone
     * change.
     */
    public int targetX, targetY;
    /**
     * Shared by every bot instance. resetState sets it to the current player's default skill, and
     * autoAttackTick casts nothing while it is null.
     */
    public static Skill activeSkill;

    /**
     * These three flags make autoAttackTick leave the zone when only type-0 mobs are wanted.
     * clearState and updateTarget reset them.
     */
    public static boolean waitingHit;
    public static boolean waitingMove;
    public static boolean waitingCast;

    /**
     * Candidate list that autoAttackTick searches for a type 1 or type 2 mob to replace a type-0
     * target.
     */
    public static ObjectList targets;
    /**
     * While set, updateTarget does nothing until 5000 ms have passed since reviveStart.
     */
    private static boolean reviveWait;
    private static long reviveStart;
    /**
     * Time of the last attackNearest hit, so that hits are spaced at least 500 ms apart.
     */
    private static long lastLootTime;

    /**
     * Filled by autoAttackTick just before castMulti, and read by buildTargetPlan in
     * mobs-then-players order.
     */
    public static ObjectList selectedMobs;
    public static ObjectList selectedPlayers;

    static
    {
        Static.regClass(15);
        cinitclone();
    }

    public AutoPlayer()
    {
    }

    /**
     * Fresh lists and cleared flags. It must run again after clears or _clears, which null the
     * lists, before any method touches targets or the selection lists.
     */
    private static void initStatics()
    {
        waitingHit = false;
        waitingMove = false;
        waitingCast = false;
        targets = new ObjectList();
        reviveWait = false;
        reviveStart = -1;
        lastLootTime = 0;
        selectedMobs = new ObjectList();
        selectedPlayers = new ObjectList();
    }

    public static void _cinitclone()
    {
        initStatics();
    }

    public static void cinitclone()
    {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    /**
     * Adds the mob only when contains reports it absent, so repeated calls keep a single entry.
     */
    public static void addTarget(MapObject mob)
    {
        if (!targets.contains(mob)) {
            targets.addElement(mob);
        }

    }

    public static void removeTarget(MapObject mob)
    {
        targets.removeElement(mob);
    }

    /**
     * Player.current() must be non-null here, because the default skill is read from it. The path
     * index Hud.skillIndex restarts at 0.
     */
    public void resetState()
    {
        mapId = -1;
        zoneIndex = -1;
        Hud.skillIndex = 0;
        activeSkill = Player.current().defaultSkill;
        clearState();
    }

    protected void clearState()
    {
        targetX = targetY = -1;
        Hud.skipLoot = false;
        waitingHit = false;
        waitingMove = false;
        waitingCast = false;
    }

    /**
     * Rebuilds the list from the map objects, keeping live ones (hp above 0, state not 0) of type
     * above 0. Type-0 mobs are therefore never candidates for the override in autoAttackTick.
     */
    public static void refreshTargets()
    {
        targets.removeAllElements();

        for(int i = 0; i < GameView.mapObjects.size(); ++i) {
            MapObject mob = (MapObject)GameView.mapObjects.elementAt(i);
            if (mob.type > 0 && mob.hp > 0 && mob.state != 0) {
                targets.addElement(mob);
            }
        }

    }

    /**
     * After a map load it waits 1 s before changing zone. A fixed zone is entered directly, except
     * by WalkBot and AutoTask, which, like bots with no zone, go through moveToNextZone. With
     * keepTarget false the remembered position is dropped; with it true and set, the player walks
     * back there.
     */
    protected void stepTowardTarget(boolean keepTarget)
    {
        if (GameState.currentMap != mapId) {
            GameState.loadMap(mapId);

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }

        if (zoneIndex != -1 && !(this instanceof WalkBot) && !(this instanceof AutoTask)) {
            switchZone(zoneIndex);
        } else {
            moveToNextZone(zoneIndex);
        }

        if (!keepTarget) {
            targetX = targetY = -1;
        } else if (keepTarget && targetX != -1) {
            Player.current().moveTo(targetX, targetY);
        }

    }

    /**
     * If the object with id 13 is within 150 on either axis, the player first steps 150 away from
     * it horizontally. For station.x 400 that is x 250; for station.x 100 it is x 250. After the
     * refresh it polls every 50 ms until Hud.running is cleared elsewhere or the player's hp
     * reaches 0.
     */
    protected static void prepareRoute()
    {
        try {
            Player station = GameView.instance().findById(13);
            if (station != null && (Math.abs(station.x - Player.current().x) <= 150 || Math.abs(station.y - Player.current().y) <= 150)) {
                Player.current().moveTo(station.x > 150 ? station.x - 150 : station.x + 150, station.y);
            }

            GameController.instance().refresh();
            Hud.running = true;

            do {
                Thread.sleep(50L);
            } while(Player.current().hp > 0 && Hud.running);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * Called while the player is dead. If another living party member has job id 6, it shows a
     * message and waits 5 s. After the wait it clears the flag and goes on without rechecking. It
     * then records a position, clears all waiting state and flushes with Hud.busy held true.
     */
    protected final void updateTarget()
    {
        Player player = Player.current();
        if (reviveWait) {
            if (System.currentTimeMillis() - reviveStart < 5000L) {
                return;
            }

            reviveWait = false;
        } else if (Player.inParty && GameView.party.size() > 0) {
            for(int i = 0; i < GameView.party.size(); ++i) {
                PartyMember member = (PartyMember)GameView.party.elementAt(i);
                if (member.id != player.id && member.owner != null && member.owner.hp > 0 && member.owner.job.id == 6) {
                    GameView.showMessage("Chờ hồi sinh!");
                    reviveStart = System.currentTimeMillis();
                    reviveWait = true;
                    return;
                }
            }
        }

        if (player.target != null && !(this instanceof StationaryBot)) {
            targetX = player.target.x;
            // The y coordinate comes from GameState.zoneAt of the target's posX and posY, not from
            // the target's y.
            targetY = GameState.zoneAt(player.target.posX, player.target.posY);
        } else {
            targetX = player.x;
            targetY = player.y;
        }

        targets.removeAllElements();
        Hud.skipLoot = false;
        waitingHit = false;
        waitingMove = false;
        waitingCast = false;
        Hud.busy = true;
        GameController.instance().flush();
        ActionHelper.sync();
        Hud.busy = false;
    }

    /**
     * Static helper that picks the nearest live enemy by squared distance and hits it in one
     * move-attack-return sequence. enemyId adds one more accepted enemy id beside Hud.isTarget.
     */
    protected static void attackNearest(int enemyId)
    {
        if (!Hud.paused && System.currentTimeMillis() - lastLootTime >= 500L) {
            Player player = Player.current();
            player.lootTarget = null;
            Enemy nearest = null;
            // A negative Hud.maxRange means no limit. Otherwise the cap is squared and compared
            // strictly: with maxRange 10 the cap is 100, so an enemy at dx 6, dy 8 (distSq 100) is
            // rejected.
            int bestDistSq = Hud.maxRange < 0 ? -1 : Hud.maxRange * Hud.maxRange;

            for(int i = 0; i < GameView.enemies.size(); ++i) {
                Enemy enemy = (Enemy)GameView.enemies.elementAt(i);
                // Job id 1 always accepts enemy id 218. Other enemies must be wanted and also pass
                // a party-size, type-19 or mobile-and-usable check. Enemies above their respawnY
                // are skipped.
                if (!enemy.dead && enemy.y >= enemy.respawnY && ((player.job.id == 1 && enemy.info.id == 218) || ((Hud.isTarget(enemy.info) || enemy.info.id == enemyId) && (player.aliveAllies() > 2 || enemy.info.type == 19 || enemy.info.mobile && player.canUse(enemy.info.id))))) {
                    int dx = Math.abs(enemy.x - player.x);
                    int dy = Math.abs(enemy.y - player.y);
                    int distSq = dx * dx + dy * dy;
                    if (bestDistSq < 0 || distSq < bestDistSq) {
                        bestDistSq = distSq;
                        nearest = enemy;
                    }
                }
            }

            if (nearest != null) {
                int oldX = player.x;
                int oldY = player.y;
                player.moveTo(nearest.x, nearest.y);
                GameController.instance().attackTarget(nearest.id);
                Hud.clearFlags();
                // Marking the enemy dead locally makes later passes skip it before the server
                // reports its state.
                nearest.dead = true;
                nearest.reviveTime = System.currentTimeMillis();
                player.moveTo(oldX, oldY);
                lastLootTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Does nothing when already in zoneId or when object 13 is absent. It walks to that object if
     * it is more than 22 away on either axis. Out-of-range ids wrap: with 10 zones, -1 becomes 9
     * and 10 or 12 become 0.
     */
    protected final void switchZone(int zoneId)
    {
        if (GameState.targetZone != zoneId) {
            Player station = GameView.instance().findById(13);
            if (station != null) {
                if (Math.abs(station.x - Player.current().x) > 22 || Math.abs(station.y - Player.current().y) > 22) {
                    Player.current().moveTo(station.x, station.y);
                }

                GameController.instance().refresh();
                Hud.reset();
                int zone;
                if (zoneId < 0) {
                    zone = GameView.instance().zoneCounts.length - 1;
                } else if (zoneId >= GameView.instance().zoneCounts.length) {
                    zone = 0;
                } else {
                    zone = zoneId;
                }

                GameController.instance().enterZone(zone, -1);
                ActionHelper.sync();
                zoneIndex = zone;

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }

        }
    }

    /**
     * Acts only when Hud.requiredName is null or equals the player's name. The zone argument wraps
     * like in switchZone before the next zone is chosen.
     */
    protected void moveToNextZone(int zone)
    {
        if (Hud.requiredName == null || Player.current().name.equals(Hud.requiredName)) {
            GameView view = GameView.instance();
            Player station = view.findById(13);
            if (station != null) {
                if (Math.abs(station.x - Player.current().x) > 22 || Math.abs(station.y - Player.current().y) > 22) {
                    Player.current().moveTo(station.x, station.y);
                }

                GameController.instance().refresh();
                Hud.reset();
                int nextZone = -1;
                if (zone < 0) {
                    zone = view.zoneCounts.length - 1;
                } else if (zone >= view.zoneCounts.length) {
                    zone = 0;
                }

                if (this instanceof CycleBot) {
                    // CycleBot jumps five zones ahead: with 8 zones, zone 6 goes to 3.
                    nextZone = (zone + 5) % view.zoneCounts.length;
                } else {
                    // pick the least crowded of the other zones
                    int fewest = -1;

                    // The scan runs from zone+1 round to zone-1, and the strict < keeps the first
                    // of equal counts. For counts [4,2,7,2] from zone 0 it picks zone 1. With a
                    // single zone the loop body never runs and nextZone stays -1.
                    for(int candidate = (zone + 1) % view.zoneCounts.length; candidate != zone; candidate = (candidate + 1) % view.zoneCounts.length) {
                        if (fewest == -1 || view.zoneCounts[candidate] < fewest) {
                            nextZone = candidate;
                            fewest = view.zoneCounts[candidate];
                        }
                    }
                }

                GameController.instance().enterZone(nextZone, -1);
                zoneIndex = nextZone;
                ActionHelper.sync();
                // Only the party's first member announces the new zone in chat.
                if (isPartyLeaderNear()) {
                    GameController.instance().sendChat(new StringBuffer("khu ").append(nextZone).toString());
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }

        }
    }

    /**
     * Maps each type to one bit: type 0 to 1, type 1 to 2, type 2 to 4 and type 3 to 8. Any other
     * type never matches. For example, flags 5 accept types 0 and 2.
     */
    private static boolean matchesFlags(int type, int flags)
    {
        return type == 0 && (flags & 1) > 0 || type == 1 && (flags & 2) > 0 || type == 2 && (flags & 4) > 0 || type == 3 && (flags & 8) > 0;
    }

    /**
     * Null does nothing. Otherwise it walks to the mob, using zoneAt for the y coordinate, makes
     * it the player's target, selects it on the server and pauses 50 ms.
     */
    private static void selectTarget(MapObject mob) throws InterruptedException {
        if (mob != null) {
            Player player = Player.current();
            player.moveTo(mob.posX, GameState.zoneAt(mob.posX, mob.posY));
            player.target = mob;
            GameController.instance().selectOwner(mob.serverId);
            Thread.sleep(50L);
            return;
        }
    }

    /**
     * Returns early without an active skill or with no selections. Each target gets the zone of
     * the skill's map, where mapNo counts from 1.
     */
    public static void buildTargetPlan() {
        if (activeSkill == null || selectedMobs.size() <= 0 && selectedPlayers.size() <= 0) {
            return;
        }

        MapData map = GameView.maps[activeSkill.info.id];
        // This local array shadows the static targets list.
        Target[] targets = new Target[selectedMobs.size() + selectedPlayers.size()];

        for (int i = 0; i < selectedMobs.size(); ++i) {
            targets[i] = new Target();
            targets[i].zone = GameView.zones[map.mapNo - 1];
            targets[i].mob = (MapObject) selectedMobs.elementAt(i);
        }

        for (int i = 0; i < selectedPlayers.size(); ++i) {
            targets[i + selectedMobs.size()] = new Target();
            targets[i + selectedMobs.size()].zone = GameView.zones[map.mapNo - 1];
            targets[i + selectedMobs.size()].player = (Player) selectedPlayers.elementAt(i);
        }

        // The path starts at the first target and takes at most six more points, indices 1 to 6,
        // because the break comes after the sixth add.
        if (targets.length > 1) {
            Point startPoint = new Point();

            if (targets[0].mob != null) {
                startPoint = new Point(targets[0].mob.x, targets[0].mob.y);
            } else if (targets[0].player != null) {
                startPoint = new Point(targets[0].player.x, targets[0].player.y);
            }

            ObjectList points = new ObjectList();

            for (int i = 1; i < targets.length; ++i) {
                if (targets[i].mob != null) {
                    points.addElement(new Point(targets[i].mob.x, targets[i].mob.y));
                } else if (targets[i].player != null) {
                    points.addElement(new Point(targets[i].player.x, targets[i].player.y));
                }

                if (i > 5) {
                    break;
                }
            }

            PathFinder.findPath(points, startPoint, Player.current().mapBounds());
        }

        Player.current().targetPlan = targets;
    }

    /**
     * True only when the party is non-empty and its first member is the current player.
     */
    private static boolean isPartyLeaderNear() {
        if (Player.inParty && GameView.party.size() > 0 && ((PartyMember) GameView.party.firstElement()).id == Player.current().id) {
            return true;
        }

        return false;
    }

    /**
     * True only when the party is non-empty and its first member is someone else.
     */
    protected static boolean isPartyLeaderAway() {
        if (Player.inParty && GameView.party.size() > 0 && ((PartyMember) GameView.party.firstElement()).id != Player.current().id) {
            return true;
        }

        return false;
    }

    /**
     * One attack step. A kind of -1 accepts any kind, and flags is the type bitmask read by
     * matchesFlags. Order: dodge, then keep or choose a target, then revive party members, then
     * the type override, then the cast. Choosing a new target can end the step with a zone or map
     * change instead of a cast.
     */
    protected final void autoAttackTick(int kind, int flags)
    {
        try {
            Player leader = GameView.party.size() > 0 ? ((PartyMember)GameView.party.firstElement()).owner : null;
            boolean inTown = GameState.isTown(GameState.currentMap);
            boolean canAct = Hud.requiredName == null || Player.current().name.equals(Hud.requiredName);
            boolean isLeader = isPartyLeaderNear();
            boolean isFollower = isPartyLeaderAway();
            // With none of bits 2, 4 or 8 set, only type-0 mobs are wanted, so any pending wait
            // makes the bot leave the zone.
            if ((flags & 2) == 0 && (flags & 4) == 0 && (flags & 8) == 0 && canAct && (waitingCast || waitingHit || waitingMove)) {
                GameView.showMessage("Né boss");
                this.moveToNextZone(zoneIndex);
            } else {
                Player player = Player.current();
                MapObject target = player.target;
                if (target != null && (kind <= 0 || target.kind == kind) && matchesFlags(target.type, flags)) {
                    // target ok
                } else {
                    // Path mode uses Hud.skillIndex as the waypoint index. Going past the last
                    // waypoint wraps to 0 and may change zone before the player walks to the
                    // waypoint.
                    if (Hud.usePath && Hud.pathX.size() > 0) {
                        ++Hud.skillIndex;
                        if (Hud.skillIndex == Hud.pathX.size()) {
                            Hud.skillIndex = 0;
                            if (Player.autoMove && canAct) {
                                this.moveToNextZone(GameState.targetZone);
                            }
                        }

                        Player.current().moveTo(((Integer)Hud.pathX.elementAt(Hud.skillIndex)).intValue(), ((Integer)Hud.pathY.elementAt(Hud.skillIndex)).intValue());
                    } else {
                        // A follower more than 200 away from the leader on either axis walks to
                        // the leader, but only when the leader's cell has flag bit 2.
                        if (isFollower && leader != null && (Math.abs(player.x - leader.x) > 200 || Math.abs(player.y - leader.y) > 200) && (GameState.flagsAt(leader.x, leader.y) & 2) > 0) {
                            player.moveTo(leader.x, leader.y);
                        }

                        if (!(this instanceof StationaryBot)) {
                            int startX = player.x;
                            int startY = player.y;
                            // For an unlocked RangedBot with a positive attackRange, the search
                            // starts from the squared range, so only closer mobs can be chosen.
                            int best = !mapLocked && this instanceof RangedBot && Hud.attackRange > 0 ? Hud.attackRange * Hud.attackRange : -1;
                            int bestPosX = -1;
                            short bestType = -1;
                            MapObject found = null;
                            ObjectList objects = GameView.mapObjects;

                            for(int i = 0; i < objects.size(); ++i) {
                                MapObject mob = (MapObject)objects.elementAt(i);
                                // A mob farther than 500 horizontally from the leader is ignored
                                // unless there is no leader or this player is the leader.
                                if (mob != null && mob.hp > 0 && mob.state != 0 && (kind == -1 || kind == mob.kind) && matchesFlags(mob.type, flags) && (leader == null || leader.id == Player.current().id || Math.abs(mob.posX - leader.x) <= 500)) {
                                    if (mapLocked) {
                                        // in a locked map "best" holds the y of the chosen mob
                                        if (best == -1 || mob.type < bestType || mob.posY < best || mob.posY == best && mob.posX < bestPosX) {
                                            bestType = mob.type;
                                            best = mob.posY;
                                            bestPosX = mob.posX;
                                            found = mob;
                                        }
                                    } else {
                                        int dx = Math.abs(mob.posX - startX);
                                        int dy = Math.abs(mob.posY - startY);
                                        int distSq = dx * dx + dy * dy;
                                        // Within the range cap, a mob of higher type, or one
                                        // closer than the current best, replaces the pick.
                                        if ((best == -1 || mob.type > bestType || distSq < best) && (!(this instanceof RangedBot) || Hud.attackRange <= 0 || distSq < Hud.attackRange * Hud.attackRange)) {
                                            bestType = mob.type;
                                            best = distSq;
                                            found = mob;
                                        }
                                    }
                                }
                            }

                            // With nothing found, there is no cast this step. In town the bot
                            // adopts the current map's index as its goal, and the leader announces
                            // it. Elsewhere it changes zone and walks back to the same
                            // coordinates.
                            target = found;
                            if (found == null) {
                                if (Player.autoMove && canAct) {
                                    if (inTown) {
                                        int mapIndex = GameState.mapIndexOf(GameState.currentMap);
                                        if (mapIndex >= 0) {
                                            mapId = mapIndex;
                                            if (isLeader) {
                                                GameController.instance().sendChat(new StringBuffer("map ").append(mapIndex).toString());
                                            }
                                        }

                                        targetX = targetY = -1;

                                        Thread.sleep(500L);
                                    } else {
                                        targetX = player.x;
                                        targetY = player.y;
                                        this.moveToNextZone(GameState.targetZone);
                                        player.moveTo(targetX, targetY);
                                    }
                                }

                                Thread.sleep(100L);

                                return;
                            }

                            selectTarget(target);
                        }
                    }
                }

                // A job-id-6 party member uses the first kind-4 buff it holds. If that buff is not
                // active, it revives the first fallen member other than itself, closing to within
                // 50 first, and the step ends there.
                if (Player.inParty && GameView.party.size() > 0 && player.job.id == 6) {
                    for(int i = 0; i < player.buffs.size(); ++i) {
                        Skill skill = (Skill)player.buffs.elementAt(i);
                        if (skill != null && skill.info.kind == 4) {
                            if (!skill.isActive()) {
                                for(int j = 0; j < GameView.party.size(); ++j) {
                                    PartyMember member = (PartyMember)GameView.party.elementAt(j);
                                    if (member.id != player.id && member.owner != null && member.owner.hp <= 0) {
                                        Player fallen = member.owner;
                                        if (Math.abs(player.x - fallen.x) > 50 || Math.abs(player.y - fallen.y) > 50) {
                                            player.moveTo(fallen.x, fallen.y);
                                        }

                                        GameController.instance().reviveMember(member.id);
                                        skill.lastUse = System.currentTimeMillis();
                                        skill.used = true;
                                        player.applySkill(GameView.maps[skill.info.id], 0);

                                        Thread.sleep(1000L);

                                        return;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // An unlocked type-0 target is replaced by the first entry in the targets list of
                // type 1 (bit 2) or type 2 (bit 4) that is live and of the right kind.
                if (!mapLocked && target != null && target.type == 0 && (flags & 6) != 0) {
                    boolean wantType1 = (flags & 2) != 0;
                    boolean wantType2 = (flags & 4) != 0;

                    for(int i = 0; i < targets.size(); ++i) {
                        MapObject candidate = (MapObject)targets.elementAt(i);
                        if (candidate.hp > 0 && candidate.state != 0 && (kind == -1 || candidate.kind == kind) && (wantType1 && candidate.type == 1 || wantType2 && candidate.type == 2)) {
                            target = candidate;
                            selectTarget(candidate);
                            break;
                        }
                    }
                }

                if (activeSkill != null && target != null && (kind == -1 || target.kind == kind) && matchesFlags(target.type, flags)) {
                    Skill skill = activeSkill;

                    // Casts the first inactive buff instead of the active skill. A kind-3 buff is
                    // taken at once. A kind-2 buff is taken only if no effect with the same code
                    // is on the player. Ids 67 to 72 are skipped unless Player.skillRangeOk is
                    // set, and id 31 is always skipped.
                    if (Player.allowAllBuffs) {
                        // check for unused buffs
                        for(int i = 0; i < player.buffs.size(); i++) {
                            Skill buff = (Skill)player.buffs.elementAt(i);
                            if (buff == null || buff.isActive()) continue;

                            if (buff.info.kind == 2) {
                                // skip excluded skill ids
                                if ((!Player.skillRangeOk && buff.info.id >= 67 && buff.info.id <= 72) || buff.info.id == 31) {
                                    continue;
                                }

                                // Check if already active
                                boolean isActive = false;
                                for(int j = 0; j < player.effects.size(); j++) {
                                    BuffEntry buffEntry = (BuffEntry)player.effects.elementAt(j);
                                    if (buffEntry != null && buffEntry.info.code == buff.info.code) {
                                        isActive = true;
                                        break;
                                    }
                                }

                                if (!isActive) {
                                    skill = buff;
                                    break;
                                }
                            } else if (buff.info.kind == 3) {
                                skill = buff;
                                break;
                            }
                        }
                    }

                    // Kind 1 and 3 skills need the target within rangeX and rangeY on each axis,
                    // so the player closes in first.
                    if (!(this instanceof StationaryBot)
                            && (skill.info.kind == 1 || skill.info.kind == 3)) {
                        if (Player.axisDistance(player.x - target.posX) > skill.rangeX()
                                || Player.axisDistance(player.y - target.posY) > skill.rangeY()) {
                            selectTarget(target);
                        }
                    }

                    if (skill.info.kind == 2 || skill.info.kind == 3) {
                        Thread.sleep(500L);
                    }

                    GameController.instance().useSkill(skill.info.id);
                    selectedMobs.removeAllElements();
                    selectedPlayers.removeAllElements();
                    // A kind-2 skill goes to everyone through castAll. Otherwise the target plus
                    // neighbours within ±100 x and ±50 y, with state neither 0 nor 1, are cast on,
                    // up to maxTargets in all.
                    if (skill.info.kind == 2) {
                        GameController.instance().castAll();
                    } else {
                        selectedMobs.addElement(target);

                        for(int i = 0; i < GameView.mapObjects.size() && selectedMobs.size() + selectedPlayers.size() < skill.maxTargets(); ++i) {
                            MapObject nearby = (MapObject)GameView.mapObjects.elementAt(i);
                            if (nearby.state != 1 && nearby.state != 0 && !nearby.equals(target) && target.posX - 100 <= nearby.posX && nearby.posX <= target.posX + 100 && target.posY - 50 <= nearby.posY && nearby.posY <= target.posY + 50 && matchesFlags(nearby.type, flags) && (kind == -1 || nearby.kind == kind) && !nearby.locked) {
                                selectedMobs.addElement(nearby);
                            }
                        }

                        GameController.instance().castMulti(selectedMobs, selectedPlayers, 1);
                    }

                    // Bookkeeping happens only once the cooldown has run out. With cooldown 3000,
                    // lastUse 10000 and the time now 12500, the gap of 2500 is too short, so
                    // nothing is updated.
                    if (System.currentTimeMillis() - skill.lastUse >= skill.cooldown) {
                        skill.lastUse = System.currentTimeMillis();
                        skill.used = true;
                        if (!Hud.noAutoSkill) {
                            player.applySkill(GameView.maps[skill.info.id], 0);
                        }
                    }
                }

            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    public String toString()
    {
        return "";
    }

    /**
     * One step of a subclass's behaviour, built from the protected helpers above.
     */
    protected abstract void execute();

    /**
     * Nulls the lists. initStatics must run before any list is used again.
     */
    public static void _clears()
    {
        activeSkill = null;
        waitingHit = false;
        waitingMove = false;
        waitingCast = false;
        targets = null;
        reviveWait = false;
        reviveStart = 0L;
        lastLootTime = 0L;
        selectedMobs = null;
        selectedPlayers = null;
    }

    /**
     * Same resets as _clears.
     */
    public static void clears()
    {
        activeSkill = null;
        waitingHit = false;
        waitingMove = false;
        waitingCast = false;
        targets = null;
        reviveWait = false;
        reviveStart = 0L;
        lastLootTime = 0L;
        selectedMobs = null;
        selectedPlayers = null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
