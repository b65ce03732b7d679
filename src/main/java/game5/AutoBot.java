/*
 * Drives the player automatically: it picks a map and zone, chooses monsters, walks to them, casts
 * skills, picks up drops and waits out revives. Subclasses implement update() and build it from
 * the protected helpers: walkToTarget and the zone helpers for travel, runAutoLogic for one fight
 * step, selectTarget after death, collectNearestDrop and moveAndRest. The static fields (target
 * lists, current skill, boss flags, revive and pickup timers) are shared by every bot instance and
 * by other classes. initStatics fills them at class load, and clears()/_clears() set the lists to
 * null, so cinitclone must run again before anything uses them. Many steps call Thread.sleep and
 * so block the calling thread, and checked exceptions are rethrown unchecked through sneakyThrow.
 */
package game5;

public abstract class AutoBot {
    /**
     * walkToTarget calls GameState.changeMap whenever the current map differs from this value.
     */
    public int mapId;
    /**
     * A value of -1 makes walkToTarget use selectZone instead of jumpToZone; both helpers
     * overwrite it with the zone they actually jumped to.
     */
    protected int zoneId;
    /**
     * When true, runAutoLogic ranks monsters by type, then y, then x instead of by distance. It
     * also ignores rangedRadius and skips the switch from a type-0 target to a type-1 or type-2
     * one.
     */
    protected boolean sortByLevel;
    /**
     * targetX/targetY give the spot walkToTarget moves to after arriving; -1 means there is no
     * spot and no move.
     */
    public int targetX;
    public int targetY;
    /**
     * Default skill for runAutoLogic. A buff picked for a single cast replaces it only in a local
     * copy, so this field keeps the default.
     */
    public static MoveHelper currentSkill;
    /**
     * When any of the three boss flags is set, runAutoLogic may change zone instead of fighting.
     */
    public static boolean bossWarning;
    public static boolean bossDanger;
    public static boolean bossPresent;
    /**
     * Candidate monsters filled by refreshTargets and addTarget; runAutoLogic scans this list for
     * a type-1 or type-2 replacement target.
     */
    public static Loader targets;
    /**
     * cooldownActive and cooldownStart hold selectTarget's 5000 ms wait while another party member
     * could revive the player.
     */
    private static boolean cooldownActive;
    private static long cooldownStart;
    /**
     * Limits collectNearestDrop to one pickup every 500 ms.
     */
    private static long lastPickupTime;
    /**
     * selectedMonsters and selectedPlayers are the group sent with attackGroup and read by
     * buildAttackGroup; runAutoLogic empties and rebuilds them on each cast.
     */
    public static Loader selectedMonsters;
    public static Loader selectedPlayers;
    
    static {
        // Registration with Static, then with NHQuyet inside cinitclone, happens before any static
        // field is set.
        Static.regClass(15);
        cinitclone();
    }
    
    private static void initStatics() {
        bossWarning = false;
        bossDanger = false;
        bossPresent = false;
        targets = new Loader();
        cooldownActive = false;
        // -1 until selectTarget starts its first wait.
        cooldownStart = -1L;
        lastPickupTime = 0L;
        selectedMonsters = new Loader();
        selectedPlayers = new Loader();
    }
    
    public static void _cinitclone() {
        initStatics();
    }
    
    /**
     * Can be called again after clears() to rebuild the nulled lists; each call registers again as
     * well.
     */
    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }
    
    /**
     * The contains check keeps each monster in the list at most once.
     */
    public static void addTarget(final Monster monster) {
        if (!AutoBot.targets.contains(monster)) {
            AutoBot.targets.addElement(monster);
        }
    }
    
    public static void removeTarget(final Monster monster) {
        AutoBot.targets.removeElement(monster);
    }
    
    /**
     * Sets map and zone to -1, meaning none chosen, and restarts the waypoint route at index 0.
     * Copies the player's default skill into the shared currentSkill.
     */
    public void resetState() {
        this.mapId = -1;
        this.zoneId = -1;
        BotConfig.waypointIndex = 0;
        AutoBot.currentSkill = Player.me().defaultSkill;
        this.resetTargetState();
    }
    
    /**
     * Resets only the per-target state. Unlike selectTarget, it leaves the targets list as it is.
     */
    protected void resetTargetState() {
        this.targetX = -1;
        this.targetY = -1;
        BotConfig.moveLocked = false;
        AutoBot.bossWarning = false;
        AutoBot.bossDanger = false;
        AutoBot.bossPresent = false;
    }
    
    /**
     * Rebuilds the list from GameData.monsters and keeps only monsters with type > 0, hp > 0 and
     * state != 0, so a type-0 monster never enters it. A dead type-2 monster, for example, is
     * dropped.
     */
    public static void refreshTargets() {
        AutoBot.targets.removeAllElements();
        for (int i = 0; i < GameData.monsters.size(); ++i) {
            Monster monster;
            if ((monster = (Monster)GameData.monsters.elementAt(i)).type > 0 && monster.hp > 0 && monster.state != 0) {
                AutoBot.targets.addElement(monster);
            }
        }
    }
    
    /**
     * The map comes first, with a 1000 ms pause, then the zone. A fixed zoneId jumps straight to
     * that zone unless this is a SkillBot or AutoQuest. Otherwise selectZone picks the
     * least-loaded other zone. With reached false, the spot is cleared so nothing moves after
     * arriving.
     */
    protected void walkToTarget(final boolean reached) {
        try {
            if (GameState.currentMapId != this.mapId) {
                GameState.changeMap(this.mapId);
                Thread.sleep(1000L);
            }
            if (this.zoneId != -1 && !(this instanceof SkillBot) && !(this instanceof AutoQuest)) {
                this.jumpToZone(this.zoneId);
            }
            else {
                this.selectZone(this.zoneId);
            }
            if (!reached) {
                this.targetY = -1;
                this.targetX = -1;
                return;
            }
            if (reached && this.targetX != -1) {
                Player.me().moveTo(this.targetX, this.targetY);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * After stepping clear of player 13, it requests the zone list and blocks until the player
     * dies or other code clears BotConfig.resting. There is no timeout.
     */
    protected static void moveAndRest() {
        try {
            GameData.getInstance();
            Player keeper;
            // Within 150 of player 13 on both axes, the player steps away.
            if ((keeper = GameData.findPlayer(13)) != null && (Math.abs(keeper.x - Player.me().x) <= 150 && Math.abs(keeper.y - Player.me().y) <= 150)) {
                // It steps 150 along x, away from the map's left edge when possible: with the
                // keeper at x 100 the player moves to 250, and with the keeper at x 400 it moves
                // to 250.
                Player.me().moveTo((keeper.x > 150) ? (keeper.x - 150) : (keeper.x + 150), keeper.y);
            }
            ActionSender.getInstance().requestZoneList();
            BotConfig.resting = true;
            do {
                // Polls every 50 ms.
                Thread.sleep(50L);
            } while (Player.me().hp > 0 && BotConfig.resting);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Clears the bot's target state and asks the server to revive the character. While a revive
     * wait is running, it does nothing for 5000 ms.
     */
    protected final void selectTarget() {
        final Player self = Player.me();
        // A running wait returns early until 5000 ms have passed. For example, a wait started at
        // time t returns at t+3000, and at t+5000 the flag clears and the rest of the method runs
        // without checking the party again.
        if (AutoBot.cooldownActive) {
            if (System.currentTimeMillis() - AutoBot.cooldownStart < 5000L) {
                return;
            }
            AutoBot.cooldownActive = false;
        }
        else if (Player.partyMode && GameData.party.size() > 0) {
            for (int i = 0; i < GameData.party.size(); ++i) {
                final Contact contact;
                if ((contact = (Contact)GameData.party.elementAt(i)).id != self.id && contact.player != null && contact.player.hp > 0 && contact.player.school.id == 6) {
                    GameData.showMessage("Ch\u1edd h\u1ed3i sinh!");
                    AutoBot.cooldownStart = System.currentTimeMillis();
                    AutoBot.cooldownActive = true;
                    return;
                }
            }
        }
        // The spot to return to is the current target's tile x and computed y, unless there is no
        // target or this is a StationaryBot, in which case it is the player's own position.
        if (self.target != null && !(this instanceof StationaryBot)) {
            this.targetX = self.target.tileX;
            this.targetY = GameState.computeTargetY(self.target.x, self.target.y);
        }
        else {
            this.targetX = self.x;
            this.targetY = self.y;
        }
        // Unlike resetTargetState, this also empties the shared targets list.
        AutoBot.targets.removeAllElements();
        BotConfig.moveLocked = false;
        AutoBot.bossWarning = false;
        AutoBot.bossDanger = false;
        AutoBot.bossPresent = false;
        // The refreshing flag is set only around requestRevive and syncState.
        BotConfig.refreshing = true;
        ActionSender.getInstance().requestRevive();
        ImageLoader.syncState();
        BotConfig.refreshing = false;
    }
    
    protected static void collectNearestDrop(final int itemId) {
        if (BotConfig.dropsDisabled || System.currentTimeMillis() - AutoBot.lastPickupTime < 500L) {
            return;
        }
        final Player self;
        (self = Player.me()).pickupTarget = null;
        Drop nearest = null;
        // The range is kept squared to match the squared distances below; a negative dropRange
        // means no limit. With dropRange 10 the limit is 100, so a drop at dx 6, dy 8 (distance
        // 100) is skipped, because the test is strictly less.
        int bestDistance = (BotConfig.dropRange < 0) ? -1 : (BotConfig.dropRange * BotConfig.dropRange);
        for (int i = 0; i < GameData.drops.size(); ++i) {
            final Drop drop;
            // A drop qualifies when it is not yet picked and y >= limit, and either the school-1
            // rule for item 218 holds, or the item is wanted or equals itemId and there is room:
            // more than two free slots, item type 19, or a stackable item already held.
            if (!(drop = (Drop)GameData.drops.elementAt(i)).picked && drop.y >= drop.limit && ((self.school.id == 1 && drop.item.id == 218) || ((BotConfig.wantsItem(drop.item) || drop.item.id == itemId) && (self.freeSlots() > 2 || drop.item.type == 19 || (drop.item.stackable && self.hasItem(drop.item.id)))))) {
                final int dx = Math.abs(drop.x - self.x);
                final int dy = Math.abs(drop.y - self.y);
                final int distance = dx * dx + dy * dy;
                if (bestDistance < 0 || distance < bestDistance) {
                    bestDistance = distance;
                    nearest = drop;
                }
            }
        }
        if (nearest != null) {
            final int x = self.x;
            final int y = self.y;
            // Walks to the drop, sends the pickup, marks it picked locally so later scans skip it,
            // then walks back to the saved spot.
            self.moveTo(nearest.x, nearest.y);
            ActionSender.getInstance().pickUp(nearest.dropId);
            BotConfig.resetRoute();
            nearest.picked = true;
            nearest.pickedTime = System.currentTimeMillis();
            self.moveTo(x, y);
            AutoBot.lastPickupTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Does nothing when already in the zone or when player 13 isn't found. Otherwise it walks to
     * within 22 of that player on both axes, requests the zone list and wraps out-of-range zones:
     * with 5 zones, -1 becomes 4 and 5 becomes 0. zoneId is updated only after a jump.
     */
    protected final void jumpToZone(int zone) {
        try {
            if (GameState.currentZoneId == zone) {
                return;
            }
            GameData.getInstance();
            Player keeper;
            if ((keeper = GameData.findPlayer(13)) != null) {
                if (Math.abs(keeper.x - Player.me().x) > 22 || Math.abs(keeper.y - Player.me().y) > 22) {
                    Player.me().moveTo(keeper.x, keeper.y);
                }
                ActionSender.getInstance().requestZoneList();
                BotConfig.resetWalk();
                if (zone < 0) {
                    zone = GameData.getInstance().zoneLoads.length - 1;
                }
                if (zone >= GameData.getInstance().zoneLoads.length) {
                    zone = 0;
                }
                ActionSender.getInstance().jumpZone(zone, -1);
                ImageLoader.syncState();
                this.zoneId = zone;
                Thread.sleep(1000L);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    protected void selectZone(int zone) {
        try {
            // When an owner name is set, only that character changes zone.
            if (BotConfig.ownerName != null && !Player.me().name.equals(BotConfig.ownerName)) {
                return;
            }
            final GameData instance = GameData.getInstance();
            Player keeper;
            if ((keeper = GameData.findPlayer(13)) != null) {
                if (Math.abs(keeper.x - Player.me().x) > 22 || Math.abs(keeper.y - Player.me().y) > 22) {
                    Player.me().moveTo(keeper.x, keeper.y);
                }
                ActionSender.getInstance().requestZoneList();
                BotConfig.resetWalk();
                int chosenZone = -1;
                if (zone < 0) {
                    zone = instance.zoneLoads.length - 1;
                }
                else if (zone >= instance.zoneLoads.length) {
                    zone = 0;
                }
                if (!(this instanceof AutoTaThu)) {
                    // pick the least loaded zone other than the current one
                    int lowestLoad = -1;
                    // Scans every zone after the current one, wrapping around, and stops before
                    // reaching it again. Only a strictly lower load replaces the pick, so ties
                    // keep the first zone in scan order. For loads {5,2,9,2} and zone 1, the scan
                    // sees 2 (9), then 3 (2), then 0 (5) and picks 3.
                    for (int candidate = (zone + 1) % instance.zoneLoads.length; candidate != zone; candidate = (candidate + 1) % instance.zoneLoads.length) {
                        if (lowestLoad == -1 || instance.zoneLoads[candidate] < lowestLoad) {
                            chosenZone = candidate;
                            lowestLoad = instance.zoneLoads[candidate];
                        }
                    }
                }
                else {
                    // An AutoTaThu steps five zones ahead, wrapping around. With 8 zones, zone 6 goes
                    // to 3.
                    chosenZone = (zone + 5) % instance.zoneLoads.length;
                }
                ActionSender.getInstance().jumpZone(chosenZone, -1);
                this.zoneId = chosenZone;
                ImageLoader.syncState();
                // The party leader announces the new zone in chat.
                if (isLeaderSelf()) {
                    ActionSender.getInstance().chat(new StringBuffer("khu ").append(chosenZone).toString());
                }
                Thread.sleep(1000L);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Each of types 0–3 has its own bit: 0x1, 0x2, 0x4, 0x8. For flags 6, types 1 and 2 match;
     * type 4 or higher never matches.
     */
    private static boolean matchesFlags(final int type, final int flags) {
        if ((type == 0 && (flags & 0x1) > 0) || (type == 1 && (flags & 0x2) > 0) || (type == 2 && (flags & 0x4) > 0) || (type == 3 && (flags & 0x8) > 0)) {
            return true;
        }
        return false;
    }
    
    /**
     * A null target does nothing. Otherwise it walks to the target's x and computed y, sets it as
     * the player's target, sends an attack and pauses 50 ms.
     */
    private static void approachTarget(final Monster target) throws InterruptedException {
        if (target != null) {
            final Player self;
            (self = Player.me()).moveTo(target.x, GameState.computeTargetY(target.x, target.y));
            self.target = target;
            ActionSender.getInstance().attackServer(target.serverId);
            Thread.sleep(50L);
        }
    }
    
    /**
     * Stores a plan listing selected monsters first, then selected players. Every entry gets the
     * zone of the current skill's map, so that map's id must be at least 1.
     */
    public static void buildAttackGroup() {
        if (AutoBot.currentSkill == null || (AutoBot.selectedMonsters.size() <= 0 && AutoBot.selectedPlayers.size() <= 0)) {
            return;
        }
        // The zone info is looked up by the current skill's id, and its id - 1 indexes frameSets.
        final ZoneInfo zoneInfo = GameData.skillEffects[AutoBot.currentSkill.info.id];
        final AttackTarget[] plan = new AttackTarget[AutoBot.selectedMonsters.size() + AutoBot.selectedPlayers.size()];
        for (int i = 0; i < AutoBot.selectedMonsters.size(); ++i) {
            plan[i] = new AttackTarget();
            plan[i].zone = GameData.frameSets[zoneInfo.id - 1];
            plan[i].monster = (Monster)AutoBot.selectedMonsters.elementAt(i);
        }
        for (int i = 0; i < AutoBot.selectedPlayers.size(); ++i) {
            plan[i + AutoBot.selectedMonsters.size()] = new AttackTarget();
            plan[i + AutoBot.selectedMonsters.size()].zone = GameData.frameSets[zoneInfo.id - 1];
            plan[i + AutoBot.selectedMonsters.size()].player = (Player)AutoBot.selectedPlayers.elementAt(i);
        }
        // A path is computed only for two or more entries. The first entry is the anchor, and the
        // points come from entries 1 through 6 at most, because the break comes after i 6 is
        // added. Monsters use tile coordinates, players use pixel x/y.
        if (plan.length > 1) {
            Point point = new Point();
            if (plan[0].monster != null) {
                point = new Point(plan[0].monster.tileX, plan[0].monster.tileY);
            }
            else if (plan[0].player != null) {
                point = new Point(plan[0].player.x, plan[0].player.y);
            }
            final Loader points = new Loader();
            for (int i = 1; i < plan.length; ++i) {
                if (plan[i].monster != null) {
                    points.addElement(new Point(plan[i].monster.tileX, plan[i].monster.tileY));
                }
                else if (plan[i].player != null) {
                    points.addElement(new Point(plan[i].player.x, plan[i].player.y));
                }
                if (i > 5) {
                    break;
                }
            }
            PathFinder.findPath(points, point, Player.me().spawnPoint());
        }
        Player.me().plan = plan;
    }
    
    /**
     * The first party entry is treated as the leader; outside party mode both leader checks return
     * false.
     */
    private static boolean isLeaderSelf() {
        if (Player.partyMode && GameData.party.size() > 0 && ((Contact)GameData.party.firstElement()).id == Player.me().id) {
            return true;
        }
        return false;
    }
    
    protected static boolean isLeaderOther() {
        if (Player.partyMode && GameData.party.size() > 0 && ((Contact)GameData.party.firstElement()).id != Player.me().id) {
            return true;
        }
        return false;
    }
    
    /**
     * Runs one fight step. In order, it avoids bosses, reselects the target, revives a party
     * member, may switch a type-0 target to a type-1 or type-2 one, picks a skill, closes range,
     * casts and records the cooldown. selectedType is the bit mask read by matchesFlags; a zoneId
     * of -1 accepts any zone.
     */
    protected final void runAutoLogic(final int zoneId, final int selectedType) {
        try {
            // The leader's Player object; null outside a party.
            final Player leader = (GameData.party.size() > 0) ? ((Contact)GameData.party.firstElement()).player : null;
            final boolean bossMap = GameState.hasBoss(GameState.currentMapId);
            final boolean isOwner = BotConfig.ownerName == null || Player.me().name.equals(BotConfig.ownerName);
            final boolean leaderSelf = isLeaderSelf();
            final boolean leaderOther = isLeaderOther();
            // Boss avoidance applies only when none of the type-1/2/3 bits is selected and this
            // character is the owner.
            if ((selectedType & 0x2) == 0x0 && (selectedType & 0x4) == 0x0 && (selectedType & 0x8) == 0x0 && isOwner && (AutoBot.bossPresent || AutoBot.bossWarning || AutoBot.bossDanger)) {
                GameData.showMessage("N\u00e9 boss");
                this.selectZone(this.zoneId);
                return;
            }
            final Player self;
            Monster target;
            // Any zoneId other than -1 forces reselection on a zone mismatch, matching the later
            // checks, which treat only -1 as any zone.
            if ((target = (self = Player.me()).target) == null || (zoneId != -1 && target.zone != zoneId) || !matchesFlags(target.type, selectedType)) {
                // In waypoint mode it advances to the next point instead of choosing a monster.
                // With 3 points, index 2 steps to 3, wraps to 0 and, with autoUse, also changes
                // zone at the end of each lap.
                if (BotConfig.usePoints && BotConfig.pathXs.size() > 0) {
                    if (++BotConfig.waypointIndex == BotConfig.pathXs.size()) {
                        BotConfig.waypointIndex = 0;
                        if (Player.autoUse && isOwner) {
                            this.selectZone(GameState.currentZoneId);
                        }
                    }
                    Player.me().moveTo(((Integer)BotConfig.pathXs.elementAt(BotConfig.waypointIndex)).intValue(), ((Integer)BotConfig.pathYs.elementAt(BotConfig.waypointIndex)).intValue());
                }
                else {
                    // A follower more than 200 from the leader on either axis catches up, but only
                    // when the leader's position has zone flag 0x2.
                    if (leaderOther && leader != null && (Math.abs(self.x - leader.x) > 200 || Math.abs(self.y - leader.y) > 200) && (GameState.zoneFlags(leader.x, leader.y) & 0x2) > 0) {
                        self.moveTo(leader.x, leader.y);
                    }
                    if (!(this instanceof StationaryBot)) {
                        final int x = self.x;
                        final int y = self.y;
                        // For a RangedBot in distance mode, the squared rangedRadius both limits
                        // candidates and seeds bestScore, so the first monster inside the radius
                        // is taken.
                        int bestScore = (!this.sortByLevel && this instanceof RangedBot && BotConfig.rangedRadius > 0) ? BotConfig.rangedRadius * BotConfig.rangedRadius : -1;
                        final int radiusLimit = bestScore;
                        int bestX = -1;
                        short bestType = -1;
                        Monster best = null;
                        final Loader monsters = GameData.monsters;
                        for (int i = 0; i < monsters.size(); ++i) {
                            final Monster monster;
                            // Monsters must be alive, in a state other than 0, in the zone, of a
                            // selected type and, when someone else leads, within 500 of the leader
                            // on x.
                            if ((monster = (Monster)monsters.elementAt(i)) != null && monster.hp > 0 && monster.state != 0 && (zoneId == -1 || zoneId == monster.zone) && matchesFlags(monster.type, selectedType) && (leader == null || leader.id == Player.me().id || Math.abs(monster.x - leader.x) <= 500)) {
                                if (this.sortByLevel) {
                                    // Here bestScore holds y. A lower type, a smaller y, or the
                                    // same y with a smaller x replaces the pick.
                                    if (bestScore == -1 || monster.type < bestType || monster.y < bestScore || (monster.y == bestScore && monster.x < bestX)) {
                                        bestType = monster.type;
                                        bestScore = monster.y;
                                        bestX = monster.x;
                                        best = monster;
                                    }
                                }
                                else {
                                    final int dx = Math.abs(monster.x - x);
                                    final int dy = Math.abs(monster.y - y);
                                    final int distance = dx * dx + dy * dy;
                                    // A higher type or a shorter distance replaces the pick, so
                                    // the result depends on list order. For example, a type-1 best
                                    // at distance 400 is replaced by a later type-0 monster at
                                    // 100.
                                    if ((radiusLimit < 0 || distance < radiusLimit) && (bestScore == -1 || monster.type > bestType || distance < bestScore)) {
                                        bestType = monster.type;
                                        bestScore = distance;
                                        best = monster;
                                    }
                                }
                            }
                        }
                        target = best;
                        // With no target and autoUse, a boss map moves mapId on to the next boss
                        // map (and the leader announces it), with the spot cleared. Any other map
                        // changes zone and walks back. In every case the step ends after 100 ms.
                        if (best == null) {
                            if (Player.autoUse && isOwner) {
                                if (bossMap) {
                                    final int nextBossMap;
                                    if ((nextBossMap = GameState.nextBossMap(GameState.currentMapId)) >= 0) {
                                        this.mapId = nextBossMap;
                                        if (leaderSelf) {
                                            ActionSender.getInstance().chat(new StringBuffer("map ").append(nextBossMap).toString());
                                        }
                                    }
                                    this.targetY = -1;
                                    this.targetX = -1;
                                    Thread.sleep(500L);
                                }
                                else {
                                    this.targetX = self.x;
                                    this.targetY = self.y;
                                    this.selectZone(GameState.currentZoneId);
                                    self.moveTo(this.targetX, this.targetY);
                                }
                            }
                            Thread.sleep(100L);
                            return;
                        }
                        approachTarget(target);
                    }
                }
            }
            // While in action code 6 in a party, only the first kind-4 skill is considered. It
            // targets the first dead member, then pauses 1000 ms and ends the step.
            if (Player.partyMode && GameData.party.size() > 0 && self.school.id == 6) {
                for (int j = 0; j < self.skills.size(); ++j) {
                    final MoveHelper reviveSkill;
                    if ((reviveSkill = (MoveHelper)self.skills.elementAt(j)) != null && reviveSkill.info.kind == 4) {
                        if (!reviveSkill.isCoolingDown()) {
                            for (int k = 0; k < GameData.party.size(); ++k) {
                                final Contact contact;
                                if ((contact = (Contact)GameData.party.elementAt(k)).id != self.id && contact.player != null && contact.player.hp <= 0) {
                                    final Player member = contact.player;
                                    if (Math.abs(self.x - member.x) > 50 || Math.abs(self.y - member.y) > 50) {
                                        self.moveTo(member.x, member.y);
                                    }
                                    ActionSender.getInstance().interact(contact.id);
                                    reviveSkill.lastCast = System.currentTimeMillis();
                                    reviveSkill.castPending = true;
                                    self.onSkillUsed(GameData.skillEffects[reviveSkill.info.id], 0);
                                    Thread.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        // Only the first kind-4 skill is checked; if it is cooling down or no
                        // member is dead, the step goes on to attack.
                        break;
                    }
                }
            }
            // With selectedType 3, for example, 3 & 6 is 2, so the first live type-1 monster in
            // targets replaces a type-0 target.
            if (!this.sortByLevel && target != null && target.type == 0 && (selectedType & 0x6) != 0x0) {
                final boolean wantsType1 = (selectedType & 0x2) != 0x0;
                final boolean wantsType2 = (selectedType & 0x4) != 0x0;
                for (int l = 0; l < AutoBot.targets.size(); ++l) {
                    final Monster candidate;
                    if ((candidate = (Monster)AutoBot.targets.elementAt(l)).hp > 0 && candidate.state != 0 && (zoneId == -1 || candidate.zone == zoneId) && ((wantsType1 && candidate.type == 1) || (wantsType2 && candidate.type == 2))) {
                        target = candidate;
                        approachTarget(candidate);
                        break;
                    }
                }
            }
            // Nothing is cast unless a skill and a target exist and the target still fits the zone
            // and the type mask.
            if (AutoBot.currentSkill == null || target == null || (zoneId != -1 && target.zone != zoneId) || !matchesFlags(target.type, selectedType)) {
                return;
            }
            MoveHelper currentSkill = AutoBot.currentSkill;
            // Prefers the first kind-2 buff whose effect isn't already on the player (ids 67–72
            // only with allSkills, never 31), or the first kind-3 skill. Otherwise it keeps
            // currentSkill.
            if (Player.skillsOn) {
                for (int i = 0; i < self.skills.size(); ++i) {
                    MoveHelper skill;
                    if ((skill = (MoveHelper)self.skills.elementAt(i)) != null && !skill.isCoolingDown()) {
                        if (skill.info.kind == 2) {
                            if (!Player.allSkills && skill.info.id >= 67 && skill.info.id <= 72) {
                                continue;
                            }
                            if (skill.info.id == 31) {
                                continue;
                            }
                            boolean effectOn = false;
                            for (int e = 0; e < self.effects.size(); ++e) {
                                final ActiveEffect activeEffect;
                                if ((activeEffect = (ActiveEffect)self.effects.elementAt(e)) != null && activeEffect.info.id == skill.info.effectId) {
                                    effectOn = true;
                                    break;
                                }
                            }
                            if (!effectOn) {
                                currentSkill = skill;
                                break;
                            }
                            continue;
                        }
                        else {
                            if (skill.info.kind == 3) {
                                currentSkill = skill;
                                break;
                            }
                            continue;
                        }
                    }
                }
            }
            // Closes in again only for kind-1 or kind-3 skills whose x or y range the target is
            // outside.
            if (!(this instanceof StationaryBot) && (currentSkill.info.kind == 1 || currentSkill.info.kind == 3) && (GameUtil.abs(self.x - target.x) > currentSkill.rangeX() || GameUtil.abs(self.y - target.y) > currentSkill.rangeY())) {
                approachTarget(target);
            }
            // Kind-2 and kind-3 casts wait 500 ms first.
            if (currentSkill.info.kind == 2 || currentSkill.info.kind == 3) {
                Thread.sleep(500L);
            }
            ActionSender.getInstance().useSkill(currentSkill.info.id);
            AutoBot.selectedMonsters.removeAllElements();
            AutoBot.selectedPlayers.removeAllElements();
            // A kind-2 skill is cast with castSkill and leaves both lists empty; any other kind
            // attacks the group built below.
            if (currentSkill.info.kind == 2) {
                ActionSender.getInstance().castSkill();
            }
            else {
                AutoBot.selectedMonsters.addElement(target);
                // Fills the group up to the skill's targetCount with monsters within 100 on x and
                // 50 on y of the target, skipping states 0 and 1, locked monsters and the target
                // itself. With targetCount 3, the target plus two neighbours are sent.
                for (int i = 0; i < GameData.monsters.size() && AutoBot.selectedMonsters.size() + AutoBot.selectedPlayers.size() < currentSkill.targetCount(); ++i) {
                    final Monster other;
                    if ((other = (Monster)GameData.monsters.elementAt(i)).state != 1 && other.state != 0 && !other.equals(target) && target.x - 100 <= other.x && other.x <= target.x + 100 && target.y - 50 <= other.y && other.y <= target.y + 50 && matchesFlags(other.type, selectedType) && (zoneId == -1 || other.zone == zoneId) && !other.locked) {
                        AutoBot.selectedMonsters.addElement(other);
                    }
                }
                ActionSender.getInstance().attackGroup(AutoBot.selectedMonsters, AutoBot.selectedPlayers, 1);
            }
            // The cast time and cooldown are recorded only once the previous cooldown has elapsed.
            // onSkillUsed is skipped when noAutoUse is set.
            if (System.currentTimeMillis() - currentSkill.lastCast >= (long)currentSkill.cooldown) {
                currentSkill.lastCast = System.currentTimeMillis();
                currentSkill.castPending = true;
                if (!BotConfig.noAutoUse) {
                    self.onSkillUsed(GameData.skillEffects[currentSkill.info.id], 0);
                }
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    protected abstract void update();
    
    /**
     * Subclasses return their display label; BuffBot does.
     */
    @Override
    public String toString() {
        return "";
    }
    
    /**
     * Leaves the list fields null, so cinitclone must run again before any code that uses them.
     */
    public static void _clears() {
        AutoBot.currentSkill = null;
        AutoBot.bossWarning = false;
        AutoBot.bossDanger = false;
        AutoBot.bossPresent = false;
        AutoBot.targets = null;
        AutoBot.cooldownActive = false;
        AutoBot.cooldownStart = 0L;
        AutoBot.lastPickupTime = 0L;
        AutoBot.selectedMonsters = null;
        AutoBot.selectedPlayers = null;
    }
    
    /**
     * Same resets as _clears, including the null list fields.
     */
    public static void clears() {
        AutoBot.currentSkill = null;
        AutoBot.bossWarning = false;
        AutoBot.bossDanger = false;
        AutoBot.bossPresent = false;
        AutoBot.targets = null;
        AutoBot.cooldownActive = false;
        AutoBot.cooldownStart = 0L;
        AutoBot.lastPickupTime = 0L;
        AutoBot.selectedMonsters = null;
        AutoBot.selectedPlayers = null;
    }
    
    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
