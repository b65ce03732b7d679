/*
 * Automated game tasks share this base class. It picks targets among world objects and mobs, moves
 * the player between maps and areas, and casts skills. Subclasses implement performAction and
 * build it from the protected helpers: moveToTarget to reach mapIndex and targetIndex,
 * prepareAttack after death, and runAttackCycle to choose a target and cast. Target lists,
 * cooldown timers, pendingSkill and the combat flags are static, so all task instances share them.
 * initStatics creates this state at class load and clears nulls it. sendTargets turns the lists
 * filled by runAttackCycle into the player's pendingSteps.
 */
package app.auto;

public abstract class AutoTask {
    /**
     * Map the task must be on; moveToTarget calls GameScreen.changeMap whenever currentMap
     * differs, and resetState sets it to -1.
     */
    public int mapIndex;
    /**
     * Position remembered across a map or area switch; -1 means none, and moveToTarget only walks
     * back when targetX is not -1.
     */
    public int targetX;
    public int targetY;
    /**
     * Area index to stay in; -1 makes moveToTarget use cycleArea, and changeArea and cycleArea
     * store the area they actually selected here.
     */
    protected int targetIndex;
    /**
     * When true, runAttackCycle orders candidates by kind and screen position instead of by
     * distance, and skips the swap from a kind-0 target to a kind 1 or 2 one.
     */
    protected boolean preferPriority;

    /**
     * Skill that runAttackCycle casts and whose definition sendTargets reads; resetState copies it
     * from the player's current skill, and nothing is cast while it is null.
     */
    public static Skill pendingSkill;
    /**
     * Combat flags cleared by resetTarget, prepareAttack and clears; if any of them is true and
     * the kind mask accepts only kind 0, runAttackCycle leaves the area instead of fighting.
     */
    public static boolean mobAttacked;
    public static boolean bossAttacked;
    public static boolean inCombat;
    /**
     * Candidate objects for the kind 1 or 2 swap in runAttackCycle; refreshTargets rebuilds it and
     * addTarget keeps it free of duplicates.
     */
    public static ObjectList targets;
    /**
     * With cooldownStart, this makes prepareAttack wait 5 seconds after it finds a team member to
     * wait for.
     */
    private static boolean cooldownActive;
    private static long cooldownStart;
    /**
     * Time of the last attackNearestMonster hit, used to allow at most one hit per 500 ms.
     */
    private static long lastCastTime;
    /**
     * Extra objects and players hit by the last cast; runAttackCycle refills them for each cast
     * and sendTargets turns them into steps.
     */
    public static ObjectList skillTargets;
    public static ObjectList skillPlayers;

    static {
        // Runs at class load, so the shared lists exist before any static helper touches them.
        Static.regClass(15);
        cinitclone();
    }

    private static void initStatics() {
        mobAttacked = false;
        bossAttacked = false;
        inCombat = false;
        targets = new ObjectList();
        cooldownActive = false;
        // -1 marks no wait pending; clears uses 0 instead, which also reads as long past because
        // prepareAttack checks cooldownActive first.
        cooldownStart = -1L;
        lastCastTime = 0L;
        skillTargets = new ObjectList();
        skillPlayers = new ObjectList();
    }

    public static void _cinitclone() { initStatics(); }

    /**
     * Rebuilds the shared state, for example after clears has nulled the lists; _cinitclone does
     * the same without the registration call.
     */
    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    public static void addTarget(MapObject2 object) {
        // Linear contains check, so adding the same object twice leaves a single entry.
        if (!targets.contains(object)) {
            targets.addElement(object);
        }
    }

    public static void removeTarget(MapObject2 object) {
        targets.removeElement(object);
    }

    /**
     * One step of the subclass's behaviour; the helpers below throw checked exceptions unchanged
     * through sneakyThrow, so callers may receive an InterruptedException from a sleep.
     */
    protected abstract void performAction();

    /**
     * Subclasses call this first and then set mapIndex and targetIndex themselves, as
     * BuffTask.startAt does; it also restarts the waypoint path at index 0.
     */
    public void resetState() {
        this.mapIndex = -1;
        this.targetIndex = -1;
        BotConfig.pathIndex = 0;
        pendingSkill = Player.current().currentSkill;
        this.resetTarget();
    }

    protected void resetTarget() {
        this.targetX = -1;
        this.targetY = -1;
        BotConfig.walking = false;
        mobAttacked = false;
        bossAttacked = false;
        inCombat = false;
    }

    /**
     * Only objects with kind above 0, positive hp and state other than 0 are kept, so kind-0
     * objects never enter targets through this method.
     */
    public static void refreshTargets() {
        targets.removeAllElements();
        int index = 0;

        while (true) {
            MapObject2 object;
            if (index >= GameWorld.objects.size()) {
                return;
            }

            if ((object = (MapObject2) GameWorld.objects.elementAt(index)).kind > 0 && object.hp > 0 && object.state != 0) {
                targets.addElement(object);
            }

            ++index;
        }
    }

    /**
     * The map switch comes first, and the 1 s pause lets the new map load before an area is
     * chosen. With targetIndex -1, or for FollowTask and AutoQuestTask, cycleArea picks the least
     * loaded other area; other tasks go to their exact area through changeArea. With keepTarget
     * false the stored position is dropped; with true the player walks back to it if one is set.
     */
    protected void moveToTarget(boolean keepTarget) {
        try {
            if (GameScreen.currentMap != this.mapIndex){
                GameScreen.changeMap(this.mapIndex);
                Thread.sleep(1000L);
            }

            if (this.targetIndex == -1 || this instanceof FollowTask || this instanceof AutoQuestTask) {
                this.cycleArea(this.targetIndex);
            } else {
                this.changeArea(this.targetIndex);
            }

            if (!keepTarget) {
                this.targetY = -1;
                this.targetX = -1;
                return;
            }

            if (keepTarget && this.targetX != -1) {
                Player.current().moveTo(this.targetX, this.targetY);
            }

        } catch (Throwable t) {
            // Rethrows any Throwable, including InterruptedException from the sleeps, without
            // wrapping it or declaring it.
            throw sneakyThrow(t);
        }
    }

    /**
     * If player 13 is within 150 units of us on either axis, we first step 150 units to the side
     * of it: npc.x 400 gives x 250, npc.x 100 gives x 250. The method then stops current actions
     * and polls every 50 ms. It blocks until BotConfig.waiting turns false or our hp reaches 0,
     * because nothing here clears waiting.
     */
    protected static void returnToTown() {
        try {
            GameWorld.current();
            Player npc;
            if ((npc = GameWorld.findPlayer(13)) != null && (Math.abs(npc.x - Player.current().x) <= 150 || Math.abs(npc.y - Player.current().y) <= 150)) {
                Player.current().moveTo(npc.x > 150 ? npc.x - 150 : npc.x + 150, npc.y);
            }

            ActionSender.instance().stop();
            BotConfig.waiting = true;

            do {
                Thread.sleep(50L);
            } while (Player.current().hp > 0 && BotConfig.waiting);

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * BuffTask calls this once hp is 0 or below. While a wait is active it returns for 5 s; after
     * that the wait ends and the reset below runs without checking members again. When no wait is
     * active and the team is on, any other living member in stance 6 starts a new 5 s wait and an
     * announcement.
     */
    protected final void prepareAttack() {
        Player self = Player.current();

        if (cooldownActive) {
            if (System.currentTimeMillis() - cooldownStart < 5000L) {
                return;
            }
            cooldownActive = false;
        } else if (Player.teamActive && GameWorld.members.size() > 0) {
            for (int i = 0; i < GameWorld.members.size(); ++i) {
                MobInfo member;
                if ((member = (MobInfo) GameWorld.members.elementAt(i)).id != self.id && member.player != null && member.player.hp > 0 && member.player.stance.id == 6) {
                    GameWorld.announce("Chờ hồi sinh!");
                    cooldownStart = System.currentTimeMillis();
                    cooldownActive = true;
                    return;
                }
            }
        }

        // Stores the spot to come back to: the target's mapX and GameScreen.areaAt of its
        // position, the same y value moveToObject walks to. ReturnTask and a player without a
        // target use the player's own x and y instead.
        if (self.target != null && !(this instanceof ReturnTask)) {
            this.targetX = self.target.mapX;
            this.targetY = GameScreen.areaAt(self.target.x, self.target.y);
        } else {
            this.targetX = self.x;
            this.targetY = self.y;
        }

        targets.removeAllElements();
        BotConfig.walking = false;
        mobAttacked = false;
        bossAttacked = false;
        inCombat = false;
        // busy is raised only around prepare and the client sync.
        BotConfig.busy = true;
        ActionSender.instance().prepare();
        ClientSync.sync();
        BotConfig.busy = false;
    }

    /**
     * At most one hit per 500 ms, and none while BotConfig.blocked is set. The player jumps to the
     * nearest eligible mob, attacks it and jumps back to where it stood.
     */
    protected static void attackNearestMonster(int mobId) {
        if (BotConfig.blocked || System.currentTimeMillis() - lastCastTime < 500L) {
            return;
        }

        Player self = Player.current();
        self.lastMob = null;
        Mob nearest = null;
        // Comparisons use squared distance. attackRange 10 starts the bound at 100, so only mobs
        // with squared distance below 100 qualify; a negative range starts at -1, which accepts
        // the first eligible mob and leaves the search unbounded.
        int bestDistance = BotConfig.attackRange < 0 ? -1 : BotConfig.attackRange * BotConfig.attackRange;

        for (int i = 0; i < GameWorld.mobs.size(); ++i) {
            Mob mob;
            // Skips dead mobs and those above their limitY. A mob qualifies by the stance 1 and
            // info id 218 pairing, or by being allowed or matching mobId. In the second case the
            // player also needs level above 2, a kind 19 mob, or a boss the player can use the
            // skill on.
            if (!(mob = (Mob) GameWorld.mobs.elementAt(i)).dead && mob.y >= mob.limitY
                    && (self.stance.id == 1 && mob.info.id == 218
                    || (BotConfig.isTargetAllowed(mob.info) || mob.info.id == mobId)
                    && (self.level() > 2 || mob.info.kind == 19 || mob.info.boss && self.canUseSkill(mob.info.id)))) {
                int dx = Math.abs(mob.x - self.x);
                int dy = Math.abs(mob.y - self.y);
                int distance = dx * dx + dy * dy;
                if (bestDistance < 0 || distance < bestDistance) {
                    bestDistance = distance;
                    nearest = mob;
                }
            }
        }

        if (nearest != null){
            int oldX = self.x;
            int oldY = self.y;
            self.moveTo(nearest.x, nearest.y);
            ActionSender.instance().attackMob(nearest.uid);
            BotConfig.resetMoves();
            // The mob is marked dead locally right away, so the next call's scan skips it even
            // before the world reports its death.
            nearest.dead = true;
            nearest.deadTime = System.currentTimeMillis();
            self.moveTo(oldX, oldY);
            lastCastTime = System.currentTimeMillis();
        }
    }

    /**
     * Does nothing when already in the area, and also does nothing when player 13 is not found.
     * Otherwise it walks to within 22 units of that player, stops, and selects the area. Indices
     * wrap: with 10 areas, -1 becomes 9 and 10 becomes 0. targetIndex is set to the wrapped value.
     */
    protected final void changeArea(int area) {
        try {
            if (GameScreen.currentArea == area){
                return;
            }

            GameWorld.current();
            Player npc;
            if ((npc = GameWorld.findPlayer(13)) != null) {
                if (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
                    Player.current().moveTo(npc.x, npc.y);
                }

                ActionSender.instance().stop();
                BotConfig.clearMoves();
                if (area < 0) {
                    area = GameWorld.current().areaLoads.length - 1;
                }

                if (area >= GameWorld.current().areaLoads.length) {
                    area = 0;
                }

                ActionSender.instance().selectArea(area, -1);
                ClientSync.sync();
                this.targetIndex = area;
                Thread.sleep(1000L);
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only runs when no leader name is configured or we are that leader; followers never switch
     * areas here. The area index wraps as in changeArea. Other tasks pick the least loaded of the
     * remaining areas, while AutoSkillTask jumps five areas ahead modulo the count.
     */
    protected void cycleArea(int area) {
        try {
            if (BotConfig.leaderName == null || Player.current().name.equals(BotConfig.leaderName)) {
                GameWorld world = GameWorld.current();
                Player npc;
                if ((npc = GameWorld.findPlayer(13)) != null) {
                    if (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
                        Player.current().moveTo(npc.x, npc.y);
                    }

                    ActionSender.instance().stop();
                    BotConfig.clearMoves();
                    int nextArea = -1;
                    if (area < 0) {
                        area = world.areaLoads.length - 1;
                    } else if (area >= world.areaLoads.length) {
                        area = 0;
                    }

                    if (!(this instanceof AutoSkillTask)) {
                        // Pick the area with the lowest load among the others
                        int lowestLoad = -1;

                        // Scans from area+1 around to area-1, and ties keep the first one found.
                        // With loads [5,2,7,2] and area 1 it checks 2 (7), 3 (2) and 0 (5), giving
                        // 3. With a single area the loop never runs and nextArea stays -1, which
                        // is what gets sent.
                        for (int candidate = (area + 1) % world.areaLoads.length; candidate != area; candidate = (candidate + 1) % world.areaLoads.length) {
                            if (lowestLoad == -1 || world.areaLoads[candidate] < lowestLoad) {
                                nextArea = candidate;
                                lowestLoad = world.areaLoads[candidate];
                            }
                        }
                    } else {
                        nextArea = (area + 5) % world.areaLoads.length;
                    }

                    ActionSender.instance().selectArea(nextArea, -1);
                    this.targetIndex = nextArea;
                    ClientSync.sync();
                    // The team's first member posts the chosen area number in chat.
                    if (isLeaderSelf()) {
                        ActionSender.instance().say(new StringBuffer("khu ").append(nextArea).toString());
                    }

                    Thread.sleep(1000L);
                }
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Tests the mask bit that belongs to the given kind (0..3)
    private static boolean hasSkillFlag(int kind, int mask) {
        // Kind k matches bit 1 << k, so mask 5 accepts kinds 0 and 2; any kind outside 0..3 gives
        // false.
        if (kind == 0 && (mask & 1) > 0 || kind == 1 && (mask & 2) > 0 || kind == 2 && (mask & 4) > 0 || kind == 3 && (mask & 8) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Null is ignored. The player walks to the object, makes it the current target, and sends the
     * selection, followed by a 50 ms pause.
     */
    private static void moveToObject(MapObject2 object) throws InterruptedException {
        if (object != null) {
            Player self;
            (self = Player.current()).moveTo(object.x, GameScreen.areaAt(object.x, object.y));
            self.target = object;
            ActionSender.instance().selectMob(object.id);
            Thread.sleep(50L);
        }
    }

    /**
     * Needs pendingSkill and at least one collected object or player. Entries list objects first,
     * then players, and each gets the area GameWorld.areas[mapInfo.id - 1], so mapInfo.id must be
     * 1 or more.
     */
    public static void sendTargets() {
        if (pendingSkill != null && (skillTargets.size() > 0 || skillPlayers.size() > 0)) {
            MapInfo mapInfo = GameWorld.maps[pendingSkill.def.id];
            TargetEntry[] entries = new TargetEntry[skillTargets.size() + skillPlayers.size()];

            for (int i = 0; i < skillTargets.size(); ++i) {
                (entries[i] = new TargetEntry()).area = GameWorld.areas[mapInfo.id - 1];
                entries[i].object = (MapObject2) skillTargets.elementAt(i);
            }

            for (int i = 0; i < skillPlayers.size(); ++i) {
                (entries[i + skillTargets.size()] = new TargetEntry()).area = GameWorld.areas[mapInfo.id - 1];
                entries[i + skillTargets.size()].player = (Player) skillPlayers.elementAt(i);
            }

            // For the path, the first entry is the start and at most six more entries become
            // points: with 10 entries, entries 1 to 6 are passed. pendingSteps still receives
            // every entry.
            if (entries.length > 1) {
                Point start = new Point();
                if (entries[0].object != null) {
                    start = new Point(entries[0].object.mapX, entries[0].object.mapY);
                } else if (entries[0].player != null) {
                    start = new Point(entries[0].player.x, entries[0].player.y);
                }

                ObjectList points = new ObjectList();

                for (int i = 1; i < entries.length; ++i) {
                    if (entries[i].object != null) {
                        points.addElement(new Point(entries[i].object.mapX, entries[i].object.mapY));
                    } else if (entries[i].player != null) {
                        points.addElement(new Point(entries[i].player.x, entries[i].player.y));
                    }

                    if (i > 5) {
                        break;
                    }
                }

                PathFinder.findPath(points, start, Player.current().searchRange());
            }

            Player.current().pendingSteps = entries;
        }
    }

    /**
     * True only with an active team whose first member is us; isLeaderOther is not its negation,
     * because both are false when there is no team.
     */
    private static boolean isLeaderSelf() {
        if (Player.teamActive && GameWorld.members.size() > 0) {
            if (((MobInfo) GameWorld.members.firstElement()).id == Player.current().id) {
                return true;
            }
        }

        return false;
    }

    protected static boolean isLeaderOther() {
        if (Player.teamActive && GameWorld.members.size() > 0) {
            if (((MobInfo) GameWorld.members.firstElement()).id != Player.current().id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs one attack step. With only kind 0 wanted and a combat flag set, it leaves the area. It
     * keeps a fitting target, or follows the waypoint path, or picks a new target. Then it may
     * revive a fallen member, swap a kind-0 target for a kind 1 or 2 one, and cast either
     * pendingSkill or a buff, collecting nearby extra targets. kindMask holds one bit per kind as
     * in hasSkillFlag.
     */
    protected final void runAttackCycle(int mapFilter, int kindMask) {
        try {
            // First team member's player, which may be null when the list is empty or that member
            // has no player.
            Player leader = GameWorld.members.size() > 0 ? ((MobInfo) GameWorld.members.firstElement()).player : null;
            boolean specialMap = GameScreen.isSpecialMap(GameScreen.currentMap);
            boolean mayMove = BotConfig.leaderName == null || Player.current().name.equals(BotConfig.leaderName);
            boolean leaderSelf = isLeaderSelf();
            boolean leaderOther = isLeaderOther();
            // True when none of bits 2, 4 and 8 is set, meaning no kind from 1 to 3 is accepted.
            boolean plainOnly = (kindMask & 2) == 0 && (kindMask & 4) == 0 && (kindMask & 8) == 0;
            if (plainOnly && mayMove && (inCombat || mobAttacked || bossAttacked)) {
                GameWorld.announce("Né boss");
                this.cycleArea(this.targetIndex);
                return;
            }

            Player self;
            MapObject2 target;
            // The current target is kept only if it exists, matches mapFilter when mapFilter is
            // positive, and has a kind in the mask.
            if ((target = (self = Player.current()).target) == null || mapFilter > 0 && target.map != mapFilter || !hasSkillFlag(target.kind, kindMask)) {
                if (BotConfig.usePath && BotConfig.pathXs.size() > 0) {
                    // The index wraps at the end of the path: with 4 points, 3 advances to 4 and
                    // resets to 0. Each full lap also switches area when auto-move is on and we
                    // may move.
                    if (++BotConfig.pathIndex == BotConfig.pathXs.size() ) {
                        BotConfig.pathIndex = 0;
                        if (Player.autoMove && mayMove) {
                            this.cycleArea(GameScreen.currentArea);
                        }
                    }

                    Player.current().moveTo((Integer) BotConfig.pathXs.elementAt(BotConfig.pathIndex), (Integer) BotConfig.pathYs.elementAt(BotConfig.pathIndex));
                } else {
                    // A follower more than 200 units from the leader on either axis walks to the
                    // leader, but only when bit 2 of blockFlags is set at the leader's position.
                    if (leaderOther && leader != null && (Math.abs(self.x - leader.x) > 200 || Math.abs(self.y - leader.y) > 200)) {
                        if ((GameScreen.blockFlags(leader.x, leader.y) & 2) > 0) {
                            self.moveTo(leader.x, leader.y);
                        }
                    }

                    if (!(this instanceof ReturnTask)) {
                        int selfX = self.x;
                        int selfY = self.y;
                        // Nearest mode for RangedTask with rangeLimit above 0 starts the best
                        // distance at rangeLimit squared; otherwise it starts at -1, with no
                        // bound.
                        int best = !this.preferPriority && this instanceof RangedTask && BotConfig.rangeLimit > 0 ? BotConfig.rangeLimit * BotConfig.rangeLimit : -1;
                        int bestX = -1;
                        short bestKind = -1;
                        MapObject2 found = null;
                        ObjectList objects = GameWorld.objects;

                        for (int i = 0; i < objects.size(); ++i) {
                            MapObject2 object;
                            // Also requires, when a leader exists and is not us, that the object
                            // is within 500 units of the leader horizontally.
                            if ((object = (MapObject2) objects.elementAt(i)) != null && object.hp > 0 && object.state != 0 && (mapFilter == -1 || mapFilter == object.map) && hasSkillFlag(object.kind, kindMask) && (leader == null || leader.id == Player.current().id || Math.abs(object.x - leader.x) <= 500)) {
                                if (this.preferPriority) {
                                    // The tests are joined by OR, so a later object wins if any
                                    // single test passes. A(kind 1, y 10) is replaced by a later
                                    // B(kind 2, y 5), because 5 < 10.
                                    if (best == -1 || object.kind < bestKind || object.y < best || object.y == best && object.x < bestX) {
                                        bestKind = object.kind;
                                        best = object.y;
                                        bestX = object.x;
                                        found = object;
                                    }
                                } else {
                                    int dx = Math.abs(object.x - selfX);
                                    int dy = Math.abs(object.y - selfY);
                                    int distance = dx * dx + dy * dy;
                                    // Replacement happens on a higher kind or a shorter distance.
                                    // For RangedTask with rangeLimit 10, squared distance 99 is
                                    // accepted and 100 is rejected.
                                    if ((best == -1 || object.kind > bestKind || distance < best) && (!(this instanceof RangedTask) || BotConfig.rangeLimit <= 0 || distance < BotConfig.rangeLimit * BotConfig.rangeLimit)) {
                                        bestKind = object.kind;
                                        best = distance;
                                        found = object;
                                    }
                                }
                            }
                        }

                        target = found;
                        // With nothing to attack and moving allowed, a special map advances to
                        // GameScreen.nextMap, the team leader announces it, and the stored
                        // position is cleared. Elsewhere the player cycles area and walks back to
                        // the same spot.
                        if (found == null) {
                            if (Player.autoMove && mayMove) {
                                if (specialMap) {
                                    int nextMap;
                                    if ((nextMap = GameScreen.nextMap(GameScreen.currentMap)) >= 0) {
                                        this.mapIndex = nextMap;
                                        if (leaderSelf) {
                                            ActionSender.instance().say(new StringBuffer("map ").append(nextMap).toString());
                                        }
                                    }

                                    this.targetY = -1;
                                    this.targetX = -1;
                                    Thread.sleep(500L);
                                } else {
                                    this.targetX = self.x;
                                    this.targetY = self.y;
                                    this.cycleArea(GameScreen.currentArea);
                                    self.moveTo(this.targetX, this.targetY);
                                }
                            }

                            Thread.sleep(100L);
                            return;
                        }

                        moveToObject(target);
                    }
                }
            }

            // Use a kind 4 skill on a fallen team member
            if (Player.teamActive && GameWorld.members.size() > 0 && self.stance.id == 6) {
                for (int i = 0; i < self.skills.size(); ++i) {
                    Skill skill;
                    if ((skill = (Skill) self.skills.elementAt(i)) != null && skill.def.kind == 4) {
                        // A member is revived only when isReady returns false. The break limits
                        // the attempt to the first kind-4 skill in the list, whether or not it was
                        // cast.
                        if (!skill.isReady()) {
                            for (int j = 0; j < GameWorld.members.size(); ++j) {
                                MobInfo member;
                                if ((member = (MobInfo) GameWorld.members.elementAt(j)).id != self.id && member.player != null && member.player.hp <= 0) {
                                    Player fallen = member.player;
                                    if (Math.abs(self.x - fallen.x) > 50 || Math.abs(self.y - fallen.y) > 50) {
                                        self.moveTo(fallen.x, fallen.y);
                                    }

                                    ActionSender.instance().attackById(member.id);
                                    skill.lastCast = System.currentTimeMillis();
                                    skill.used = true;
                                    self.applySkill(GameWorld.maps[skill.def.id], 0);
                                    Thread.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // In nearest mode, a kind-0 target gives way to the first entry in targets with a
            // wanted kind 1 or 2 that is alive and matches mapFilter.
            if (!this.preferPriority && target != null && target.kind == 0 && (kindMask & 6) != 0) {
                boolean wantKind1 = (kindMask & 2) != 0;
                boolean wantKind2 = (kindMask & 4) != 0;

                for (int i = 0; i < targets.size(); ++i) {
                    MapObject2 object;
                    if ((object = (MapObject2) targets.elementAt(i)).hp > 0 && object.state != 0 && (mapFilter == -1 || object.map == mapFilter) && (wantKind1 && object.kind == 1 || wantKind2 && object.kind == 2)) {
                        target = object;
                        moveToObject(object);
                        break;
                    }
                }
            }

            if (pendingSkill != null && target != null && (mapFilter == -1 || mapFilter == target.map) && hasSkillFlag(target.kind, kindMask)) {
                Skill skill = pendingSkill;
                // With autoBuff, the first skill for which isReady returns false replaces
                // pendingSkill when it is kind 3, or kind 2 with its effect code not active on the
                // player. Ids 67 to 72 are skipped unless skipBuffRange is set, and id 31 is
                // always skipped.
                if (Player.autoBuff) {
                    for (int i = 0; i < self.skills.size(); ++i) {
                        Skill candidate;
                        if ((candidate = (Skill) self.skills.elementAt(i)) != null && !candidate.isReady()) {
                            if (candidate.def.kind == 2) {
                                if ((Player.skipBuffRange || candidate.def.id < 67 || candidate.def.id > 72) && candidate.def.id != 31) {
                                    boolean active = false;

                                    for (int j = 0; j < self.effects.size(); ++j) {
                                        ActiveBuff buff;
                                        if ((buff = (ActiveBuff) self.effects.elementAt(j)) != null && buff.effect.code == candidate.def.code) {
                                            active = true;
                                            break;
                                        }
                                    }

                                    if (!active) {
                                        skill = candidate;
                                        break;
                                    }
                                }
                            } else if (candidate.def.kind == 3) {
                                skill = candidate;
                                break;
                            }
                        }
                    }
                }

                // Kinds 1 and 3 walk back to the target when it is outside rangeX or rangeY;
                // ReturnTask never moves for this.
                if (!(this instanceof ReturnTask) && (skill.def.kind == 1 || skill.def.kind == 3) && ((Player.rangeOf(self.x - target.x) > skill.rangeX() || Player.rangeOf(self.y - target.y) > skill.rangeY()))) {
                    moveToObject(target);
                }

                if (skill.def.kind == 2 || skill.def.kind == 3) {
                    Thread.sleep(500L);
                }

                ActionSender.instance().castSkill(skill.def.id);
                skillTargets.removeAllElements();
                skillPlayers.removeAllElements();
                // Kind 2 is sent as an area cast with no target list. Other kinds send the target
                // first plus others within 100 units horizontally and 50 units vertically, up to
                // maxTargets: with maxTargets 3, the target and two more.
                if (skill.def.kind == 2) {
                    ActionSender.instance().castAreaSkill();
                } else {
                    skillTargets.addElement(target);

                    for (int i = 0; i < GameWorld.objects.size() && skillTargets.size() + skillPlayers.size() < skill.maxTargets(); ++i) {
                        MapObject2 other;
                        if ((other = (MapObject2) GameWorld.objects.elementAt(i)).state != 1 && other.state != 0 && !other.equals(target) && target.x - 100 <= other.x && other.x <= target.x + 100 && target.y - 50 <= other.y && other.y <= target.y + 50 && hasSkillFlag(other.kind, kindMask) && (mapFilter == -1 || other.map == mapFilter) && !other.locked) {
                            skillTargets.addElement(other);
                        }
                    }

                    ActionSender.instance().sendSkillTargets(skillTargets, skillPlayers, 1);
                }

                // Whatever the outcome here, the cast was already sent; lastCast, used and
                // applySkill are only updated once the cooldown has elapsed, and applySkill is
                // skipped when noBuff is set.
                if (System.currentTimeMillis() - skill.lastCast >= skill.cooldown) {
                    skill.lastCast = System.currentTimeMillis();
                    skill.used = true;
                    if (!BotConfig.noBuff) {
                        self.applySkill(GameWorld.maps[skill.def.id], 0);
                    }
                }
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Subclasses return their display name here; BuffTask returns its own.
     */
    public String toString() { return ""; }

    public static void _clears() { clears(); }

    /**
     * Nulls the shared lists. addTarget, refreshTargets, runAttackCycle and sendTargets need
     * cinitclone to run again before they are used.
     */
    public static void clears() {
        pendingSkill = null;
        mobAttacked = false;
        bossAttacked = false;
        inCombat = false;
        targets = null;
        cooldownActive = false;
        cooldownStart = 0L;
        lastCastTime = 0L;
        skillTargets = null;
        skillPlayers = null;
    }

    /**
     * The unchecked cast lets any Throwable leave without being declared. The RuntimeException
     * return type lets callers write throw sneakyThrow(t), so flow analysis treats that path as
     * ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
