/*
 * Shared base for automated play: each instance keeps a target map, zone and anchor position,
 * while candidate lists, boss flags, the active buff and the selected targets are static and
 * shared by every bot. Subclasses put their per-step logic in tick() and build it from the helpers
 * here: refreshTarget while dead, travel with changeMap or switchZone to reach the farming map and
 * zone, attackNearestMonster for item pickup, and performAttack to pick a target and cast.
 * performAttack fills selectedObjects, which updateSelectedTargets then turns into the player's
 * action steps. The static block fills the statics through cinitclone, and clears or _clears set
 * the lists back to null.
 */
package game4;

/**
 * Base class for auto-attack bots.
 */
public abstract class AutoBot {
    /**
     * Together with reviveStart, this drives the 5-second wait in refreshTarget; reviveStart is -1
     * after resetState and 0 after clears.
     */
    private static boolean reviveCooldownActive;
    private static long reviveStart;
    /**
     * Time of the last finished pickup in attackNearestMonster, which refuses to run again within
     * 500 ms of it.
     */
    private static long lastTargetTime;


    /**
     * While any of these three is set, performAttack skips an attack whose flags ask only for type
     * 0 and switches zone instead; resetPosition and refreshTarget clear all three.
     */
    public static boolean bossAttackPending;
    public static boolean bossSkillPending;
    public static boolean bossBlocked;

    /**
     * targetMap and targetZone are -1 after resetTarget; travel goes to targetMap, and in
     * performAttack a zone parameter of -1 accepts targets in any zone.
     */
    public int targetMap;
    protected int targetZone;
    /**
     * When true, performAttack ranks objects by type and position instead of distance, ignores the
     * ranged attack cap, and skips the candidate swap.
     */
    protected boolean mapCheck;
    /**
     * Anchor position, -1 when unset; travel walks back to it only when called with useAnchor true
     * and targetX is not -1.
     */
    public int targetX;
    public int targetY;

    /**
     * Default buff for performAttack and the skill source for updateSelectedTargets; resetTarget
     * copies it from the player's own activeBuff.
     */
    public static Buff activeBuff;


    /**
     * Monster pool rebuilt by refreshCandidates and emptied by refreshTarget; performAttack
     * searches it for a type-1 or type-2 replacement target.
     */
    public static ObjectList candidates;

    /**
     * Cleared and refilled on every non-kind-2 cast in performAttack, then sent with
     * attackSelected; updateSelectedTargets reads both lists.
     */
    public static ObjectList selectedObjects;
    public static ObjectList selectedPlayers;

    static {
        // Runs cinitclone when the class loads, so the lists exist before any static method uses
        // them.
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Sets every static except activeBuff back to its starting value; the lists are replaced with
     * new empty ones, not cleared in place.
     */
    private static void resetState() {
        bossAttackPending = false;
        bossSkillPending = false;
        bossBlocked = false;
        candidates = new ObjectList();
        reviveCooldownActive = false;
        reviveStart = -1L;
        lastTargetTime = 0L;
        selectedObjects = new ObjectList();
        selectedPlayers = new ObjectList();
    }

    public static void _cinitclone() {
        resetState();
    }

    /**
     * Registers, then resets through _cinitclone; _cinitclone alone only resets.
     */
    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    /**
     * Register monster as a farming candidate.
     */
    public static void addCandidate(MapObject target) {
        // The contains check keeps a monster from being listed twice by this method.
        if (!candidates.contains(target)) {
            candidates.addElement(target);
        }
    }

    /**
     * Remove monster from candidate list.
     */
    public static void removeCandidate(MapObject target) {
        candidates.removeElement(target);
    }

    /**
     * Reset bot target and clear movement state.
     */
    public void resetTarget() {
        // Restarts the waypoint cycle at 0 and reloads activeBuff from the player before
        // resetPosition also clears the anchor and the boss flags.
        targetMap = -1;
        targetZone = -1;
        BotConfig.cycleIndex = 0;
        activeBuff = Player.getSelf().activeBuff;
        resetPosition();
    }

    /**
     * Reset movement target.
     */
    protected void resetPosition() {
        // Chained assignment: both anchor coordinates become -1.
        targetX = targetY = -1;
        BotConfig.moving = false;
        bossAttackPending = false;
        bossSkillPending = false;
        bossBlocked = false;
    }

    /**
     * Refresh all active monsters into candidates.
     */
    public static void refreshCandidates() {
        // Rebuilds the pool from scratch; only objects with type > 0, hp > 0 and a nonzero status
        // are kept, so type-0 objects never become candidates.
        candidates.removeAllElements();
        for (int i = 0; i < GameState.objects.size(); i++) {
            MapObject obj = (MapObject) GameState.objects.elementAt(i);
            if (obj.type > 0 && obj.hp > 0 && obj.status != 0) {
                candidates.addElement(obj);
            }
        }
    }

    /**
     * Called while dead: pauses while a living party member of class 6 is around,
     * otherwise remembers the return position and resyncs.
     */
    protected final void refreshTarget() {
        // While the wait is active, a call less than 5000 ms after reviveStart returns at once;
        // the first call after that clears the flag and goes straight to the resync without
        // checking the party again. Example: a wait that starts at t=0 makes calls at 3000 ms
        // return, and a call at 5000 ms resyncs.
        Player self = Player.getSelf();

        if (reviveCooldownActive) {
            if (System.currentTimeMillis() - reviveStart < 5000L) {
                return;
            }
            reviveCooldownActive = false;
        } else if (Player.partyEnabled && GameState.party.size() > 0) {
            for (int i = 0; i < GameState.party.size(); i++) {
                PartyMember member = (PartyMember) GameState.party.elementAt(i);
                if (member.id != self.id && member.player != null && member.player.hp > 0 && member.player.playerClass.id == 6) {
                    GameState.showMessage("Chờ hồi sinh!");
                    reviveStart = System.currentTimeMillis();
                    reviveCooldownActive = true;
                    return;
                }
            }
        }

        // Non-support bots anchor on their target, using posX and the zoneAt value; a SupportBot,
        // or a bot without a target, anchors on its own position.
        if (self.target != null && !(this instanceof SupportBot)) {
            targetX = self.target.posX;
            targetY = GameFlow.zoneAt(self.target.x, self.target.y);
        } else {
            targetX = self.x;
            targetY = self.y;
        }

        // Drops all candidates and pending movement and boss state, then resends attackAll and
        // resyncs; BotConfig.refreshing is true only while those two calls run.
        candidates.removeAllElements();
        BotConfig.moving = false;
        bossAttackPending = false;
        bossSkillPending = false;
        bossBlocked = false;
        BotConfig.refreshing = true;
        ActionSender.get().attackAll();
        ClientSync.refresh();
        BotConfig.refreshing = false;
    }

    /**
     * Pick up the nearest item-drop matching the target item id.
     */
    protected static void attackNearestMonster(int itemId) {
        // Returns when blocked or within 500 ms of the last pickup; pendingItem is cleared even
        // when no drop turns out to qualify.
        if (BotConfig.blocked || System.currentTimeMillis() - lastTargetTime < 500L) {
            return;
        }

        Player self = Player.getSelf();
        self.pendingItem = null;

        ItemDrop nearest = null;
        // Squared pick radius, with a negative range meaning no limit (-1). Example: range 10
        // gives 100, so a drop at dx 6, dy 8 (distance 100) fails the strict < test.
        int bestDistance = BotConfig.range < 0 ? -1 : BotConfig.range * BotConfig.range;

        for (int i = 0; i < GameState.drops.size(); i++) {
            ItemDrop drop = (ItemDrop) GameState.drops.elementAt(i);
            // Skips drops already marked picked and drops whose y is still above groundY.
            if (drop.picked || drop.y < drop.groundY) {
                continue;
            }

            // Class 1 always takes template 218; any other drop must be wanted or match itemId,
            // and also pass a pick level above 2, or item type 19, or be restricted and allowed by
            // canPick (&& binds tighter than || there).
            boolean allowed = (self.playerClass.id == 1 && drop.template.id == 218)
                    || ((BotConfig.isWanted(drop.template) || drop.template.id == itemId)
                    && (self.getPickLevel() > 2 || drop.template.type == 19
                    || drop.template.restricted && self.canPick(drop.template.id)));
            if (!allowed) {
                continue;
            }



            int dx = Math.abs(drop.x - self.x);
            int dy = Math.abs(drop.y - self.y);
            int distance = dx * dx + dy * dy;
            if (bestDistance < 0 || distance < bestDistance) {
                bestDistance = distance;
                nearest = drop;
            }
        }

        if (nearest == null) {
            return;
        }

        // Walks to the drop, sends the pickup, marks it picked with a timestamp so later scans
        // skip it, and walks back; lastTargetTime is set last, so the 500 ms throttle counts from
        // the end of the round trip.
        int startX = self.x;
        int startY = self.y;
        self.moveTo(nearest.x, nearest.y);
        ActionSender.get().pickUp(nearest.id);
        BotConfig.resetMove();
        nearest.picked = true;
        nearest.pickedTime = System.currentTimeMillis();
        self.moveTo(startX, startY);
        lastTargetTime = System.currentTimeMillis();
    }

    /**
     * Step away from a nearby player, stop, and wait until the player dies or the wait is cancelled.
     */
    protected static void waitForCombatEnd() {
        try {
            GameState.getInstance();
            Player friend;
            // The test uses ||, so being within 150 px on either axis of the player from
            // findPlayer(13) is enough to step aside. Example: that player at x=100 gives newX
            // 250; at x=400 it gives 250.
            if ((friend = GameState.findPlayer(13)) != null
                    && (Math.abs(friend.x - Player.getSelf().x) <= 150 || Math.abs(friend.y - Player.getSelf().y) <= 150)) {
                // Too close to the nearby player: step 150 px aside
                int newX = (friend.x > 150) ? friend.x - 150 : friend.x + 150;
                Player.getSelf().moveTo(newX, friend.y);
            }

            // Sets running to true, then polls every 50 ms, blocking the calling thread until the
            // player's hp drops to 0 or other code sets running to false.
            ActionSender.get().stop();
            BotConfig.running = true;
            do {
                Thread.sleep(50L);
            } while (Player.getSelf().hp > 0 && BotConfig.running);
        } catch (Throwable throwable) {
            // Rethrows InterruptedException and any other throwable unchanged, without declaring
            // or wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Move to the configured farming map.
     */
    protected void travel(boolean useAnchor) {
        // A map change is followed by a 1-second pause. Bots other than MeleeBot and ArcherBot
        // with a set zone use changeMap to reach that exact zone; in every other case switchZone
        // picks a different zone.
        try {
            if (GameFlow.currentMap != targetMap) {
                GameFlow.goToMap(targetMap);
                Thread.sleep(1000L);
            }

            if (targetZone != -1 && !(this instanceof MeleeBot) && !(this instanceof ArcherBot)) {
                changeMap(targetZone);
            } else {
                switchZone(targetZone);
            }

            // Without the anchor the position is cleared, so the next travel with useAnchor does
            // not walk anywhere.
            if (!useAnchor) {
                targetX = targetY = -1;
                return;
            }

            if (useAnchor && targetX != -1) {
                Player.getSelf().moveTo(targetX, targetY);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Switch to the given zone, wrapping indices that are out of range.
     */
    protected final void changeMap(int targetZone) {
        try {
            // Returns if already in the zone; the zone change, and the update of this.targetZone,
            // only happen when findPlayer(13) finds someone.
            if (GameFlow.currentZone == targetZone) return;

            GameState state = GameState.getInstance();
            Player nearby = GameState.findPlayer(13);

            if (nearby != null) {
                // Move next to the nearby player first.
                if (Math.abs(nearby.x - Player.getSelf().x) > 22 || Math.abs(nearby.y - Player.getSelf().y) > 22) {
                    Player.getSelf().moveTo(nearby.x, nearby.y);
                }

                ActionSender.get().stop();
                BotConfig.clearPending();

                // Any negative index wraps to the last zone and any index past the end wraps to 0.
                // Example: with 10 zones, -1 becomes 9 and 10 becomes 0.
                int destinationZone = targetZone;
                if (destinationZone < 0) {
                    destinationZone = state.zoneLoads.length - 1;
                }
                if (destinationZone >= state.zoneLoads.length) {
                    destinationZone = 0;
                }

                // Sends the change, resyncs, records the reached zone and waits one second before
                // the caller goes on.
                ActionSender.get().goZone(destinationZone, -1);
                ClientSync.refresh();
                this.targetZone = destinationZone;
                Thread.sleep(1000L);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Switch to the least loaded zone other than the given one, or five zones further for teleport bots.
     */
    protected void switchZone(int targetZone) {
        try {
            // With a target name set, only the player carrying that name switches zones.
            if (BotConfig.targetName != null && !Player.getSelf().name.equals(BotConfig.targetName)) {
                return;
            }

            GameState state = GameState.getInstance();
            Player nearby = GameState.findPlayer(13);
            if (nearby != null) {
                if (Math.abs(nearby.x - Player.getSelf().x) > 22 || Math.abs(nearby.y - Player.getSelf().y) > 22) {
                    Player.getSelf().moveTo(nearby.x, nearby.y);
                }

                ActionSender.get().stop();
                BotConfig.clearPending();

                int bestZone = -1;
                int destinationZone = targetZone;
                if (destinationZone < 0) {
                    destinationZone = state.zoneLoads.length - 1;
                } else if (destinationZone >= state.zoneLoads.length) {
                    destinationZone = 0;
                }

                if (!(this instanceof TeleportBot)) {
                    int min = -1;
                    // Visits every zone except destinationZone, starting with the one after it,
                    // and keeps the lowest load; on a tie the first one visited wins. Example: 4
                    // zones, destination 1, loads [5,3,3,9]: zones 2, 3 and 0 are checked and zone
                    // 2 wins. With a single zone the loop body never runs and bestZone stays -1.
                    for (int z = (destinationZone + 1) % state.zoneLoads.length; z != destinationZone; z = (z + 1) % state.zoneLoads.length) {
                        if (min == -1 || state.zoneLoads[z] < min) {
                            bestZone = z;
                            min = state.zoneLoads[z];
                        }
                    }
                } else {
                    // Example: with 10 zones, destination 8 gives (8 + 5) % 10 = 3.
                    bestZone = (destinationZone + 5) % state.zoneLoads.length;
                }

                ActionSender.get().goZone(bestZone, -1);
                this.targetZone = bestZone;
                ClientSync.refresh();
                // Only the first party member announces the chosen zone in chat as "khu N".
                if (isFirstPartyIsSelf()) {
                    ActionSender.get().chat(new StringBuffer("khu ").append(bestZone).toString());
                }
                Thread.sleep(1000L);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Checks whether the bit of the object type (0..3 -> 1, 2, 4, 8) is set in the flags.
     */
    private static boolean matchesFlags(int objectType, int flags) {
        // Flag bits 1, 2, 4 and 8 stand for types 0 to 3; any other type never matches.
        if (objectType == 0 && (flags & 1) > 0) return true;
        if (objectType == 1 && (flags & 2) > 0) return true;
        if (objectType == 2 && (flags & 4) > 0) return true;
        return objectType == 3 && (flags & 8) > 0;
    }

    /**
     * Does nothing for null; otherwise walks there, passing the zoneAt value as the y coordinate,
     * sets the target, sends the selection and waits 50 ms.
     */
    private static void moveNearTarget(MapObject obj) throws InterruptedException {
        if (obj != null) {
            Player self = Player.getSelf();
            self.moveTo(obj.x, GameFlow.zoneAt(obj.x, obj.y));
            self.target = obj;
            ActionSender.get().selectTarget(obj.objectId);
            Thread.sleep(50L);
        }
    }

    /**
     * Aggregate current area targets for active skill.
     */
    public static void updateSelectedTargets() {
        // Returns when there is no active buff or both selection lists are empty.
        if (activeBuff == null || (selectedObjects.size() <= 0 && selectedPlayers.size() <= 0)) {
            return;
        }

        // Every step gets the mapData entry at mapInfo.index - 1; objects fill the array first,
        // then players follow after them.
        MapInfo mapInfo = GameState.maps[activeBuff.skill.id];
        ActionStep[] actions = new ActionStep[selectedObjects.size() + selectedPlayers.size()];

        for (int i = 0; i < selectedObjects.size(); i++) {
            actions[i] = new ActionStep();
            actions[i].mapInfo = GameState.mapData[mapInfo.index - 1];
            actions[i].target = (MapObject) selectedObjects.elementAt(i);
        }
        for (int i = 0; i < selectedPlayers.size(); i++) {
            actions[i + selectedObjects.size()] = new ActionStep();
            actions[i + selectedObjects.size()].mapInfo = GameState.mapData[mapInfo.index - 1];
            actions[i + selectedObjects.size()].player = (Player) selectedPlayers.elementAt(i);
        }

        // A path is built only for two or more steps: the first step is the anchor, and the loop
        // stops after i = 6, so at most six further points are passed to findPath.
        if (actions.length > 1) {
            Point anchor = new Point();
            if (actions[0].target != null) {
                anchor = new Point(actions[0].target.posX, actions[0].target.posY);
            } else if (actions[0].player != null) {
                anchor = new Point(actions[0].player.x, actions[0].player.y);
            }

            ObjectList path = new ObjectList();
            for (int i = 1; i < actions.length; i++) {
                if (actions[i].target != null) {
                    path.addElement(new Point(actions[i].target.posX, actions[i].target.posY));
                } else if (actions[i].player != null) {
                    path.addElement(new Point(actions[i].player.x, actions[i].player.y));
                }
                if (i > 5) break;
            }

            PathFinder.findPath(path, anchor, Player.getSelf().getRegion());
        }

        // The player's action list is replaced even when there is only a single step.
        Player.getSelf().actions = actions;
    }

    /**
     * Both party checks return false when the party is disabled or empty; otherwise they compare
     * the first member's id with self's id.
     */
    private static boolean isFirstPartyIsSelf() {
        if (Player.partyEnabled && GameState.party.size() > 0) {
            if ((((PartyMember) GameState.party.firstElement()).id == Player.getSelf().id)) {
                return true;
            }
        }
        return false;
    }

    protected static boolean isFirstPartyIsOther() {
        if (Player.partyEnabled && GameState.party.size() > 0) {
            if ((((PartyMember) GameState.party.firstElement()).id != Player.getSelf().id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps run in order: boss guard, target choice, party revive, candidate swap, then buff
     * choice and cast. Any step may return early, and the zone parameter -1 means any zone.
     */
    protected final void performAttack(int targetZone, int flags) {
        try {
            Player partyLeader = GameState.party.size() > 0 ? ((PartyMember) GameState.party.firstElement()).player : null;
            boolean specialMap = GameFlow.isSpecialMap(GameFlow.currentMap);
            boolean nameFiltered = BotConfig.targetName == null || Player.getSelf().name.equals(BotConfig.targetName);
            boolean isLeader = isFirstPartyIsSelf();
            boolean followFirst = isFirstPartyIsOther();

            // Boss guard
            boolean isNormalOnly = (flags & 2) == 0 && (flags & 4) == 0 && (flags & 8) == 0;
            if (isNormalOnly && nameFiltered && (bossBlocked || bossAttackPending || bossSkillPending)) {
                GameState.showMessage("Né boss");
                switchZone(this.targetZone);
                return;
            }

            // Find target
            Player self = Player.getSelf();
            MapObject target = self.target;
            // The zone mismatch counts only when targetZone != -1. Zone -1 accepts any target
            // here.
            if (target == null || (targetZone != -1 && target.zone != targetZone) || !matchesFlags(target.type, flags)) {
                // The index is incremented before use, so after resetTarget the first move goes to
                // waypoint 1. Example: with 3 waypoints, index 2 becomes 3, which wraps to 0 and,
                // with autoMove on and the name filter passed, triggers a zone switch. This branch
                // leaves target unchanged.
                if (BotConfig.useWaypoints && BotConfig.waypointX.size() > 0) {
                    if (++BotConfig.cycleIndex == BotConfig.waypointX.size()) {
                        BotConfig.cycleIndex = 0;
                        if (Player.autoMove && nameFiltered) {
                            switchZone(GameFlow.currentZone);
                        }
                    }
                    Player.getSelf().moveTo(
                            ((Integer) BotConfig.waypointX.elementAt(BotConfig.cycleIndex)).intValue(),
                            ((Integer) BotConfig.waypointY.elementAt(BotConfig.cycleIndex)).intValue());
                } else {
                    // A follower more than 200 px from the party leader on either axis walks to
                    // it, but only when bit 0x02 is set in flagsAt at the leader's position.
                    if (followFirst && partyLeader != null
                            && (Math.abs(self.x - partyLeader.x) > 200 || Math.abs(self.y - partyLeader.y) > 200)
                            && (GameFlow.flagsAt(partyLeader.x, partyLeader.y) & 0x02) > 0) {
                        self.moveTo(partyLeader.x, partyLeader.y);
                    }

                    // Find nearest matching object
                    if (!(this instanceof SupportBot)) {
                        int selfX = self.x;
                        int selfY = self.y;

                        // For a RangedBot without mapCheck and with a positive attackRange,
                        // squared distances must stay below attackRange squared; rangeLimit keeps
                        // that cap while bestScore changes.
                        int bestScore = !this.mapCheck && (this instanceof RangedBot) && BotConfig.attackRange > 0
                                ? BotConfig.attackRange * BotConfig.attackRange : -1;
                        final int rangeLimit = bestScore;
                        int bestX = -1;
                        short bestType = -1;
                        MapObject best = null;
                        ObjectList objList = GameState.objects;
                        for (int i = 0; i < objList.size(); i++) {
                            MapObject obj = (MapObject) objList.elementAt(i);
                            if (obj == null || obj.hp <= 0 || obj.status == 0) continue;
                            if ((targetZone != -1 && targetZone != obj.zone) || !matchesFlags(obj.type, flags)) continue;
                            // Stay within 500 px of a party leader other than ourselves
                            if (partyLeader != null && partyLeader.id != Player.getSelf().id && Math.abs(obj.x - partyLeader.x) > 500) continue;

                            // An object replaces the best when its type is lower, or its y is
                            // lower, or y is equal and x is lower; these are separate tests, so a
                            // lower y wins even with a higher type.
                            if (this.mapCheck) {
                                if (bestScore == -1 || obj.type < bestType || obj.y < bestScore
                                        || (obj.y == bestScore && obj.x < bestX)) {
                                    bestType = obj.type;
                                    bestScore = obj.y;
                                    bestX = obj.x;
                                    best = obj;
                                }
                            } else {
                                // Within the cap, an object replaces the best when its type is
                                // higher or it is closer, so the result depends on list order.
                                // Example: best is type 1 at distance 400; a type-2 object at 900
                                // replaces it, and a type-1 object at 100 replaces that.
                                int dx = Math.abs(obj.x - selfX);
                                int dy = Math.abs(obj.y - selfY);
                                int dist = dx * dx + dy * dy;
                                if ((rangeLimit == -1 || dist < rangeLimit)
                                        && (bestScore == -1 || obj.type > bestType || dist < bestScore)) {
                                    bestType = obj.type;
                                    bestScore = dist;
                                    best = obj;
                                }
                            }
                        }
                        target = best;

                        // With no target, autoMove on and the name filter passed: on a special
                        // map, the map index is stored (the leader also announces "map N") and the
                        // anchor is cleared; elsewhere the bot switches zone and walks back to its
                        // old coordinates. Either way it waits 100 ms and returns.
                        if (best == null) {
                            if (Player.autoMove && nameFiltered) {
                                if (specialMap) {
                                    int mapIdx = GameFlow.mapIndexFor(GameFlow.currentMap);
                                    if (mapIdx >= 0) {
                                        this.targetMap = mapIdx;
                                        if (isLeader) {
                                            ActionSender.get().chat(new StringBuffer("map ").append(mapIdx).toString());
                                        }
                                    }
                                    this.targetY = -1;
                                    this.targetX = -1;
                                    Thread.sleep(500L);
                                } else {
                                    this.targetX = self.x;
                                    this.targetY = self.y;
                                    switchZone(GameFlow.currentZone);
                                    self.moveTo(this.targetX, this.targetY);
                                }
                            }
                            Thread.sleep(100L);
                            return;
                        }

                        moveNearTarget(target);
                    }
                }
            }

            // Party revive
            if (Player.partyEnabled && GameState.party.size() > 0 && self.playerClass.id == 6) {
                for (int i = 0; i < self.buffs.size(); i++) {
                    Buff b = (Buff) self.buffs.elementAt(i);
                    if (b != null && b.skill.kind == 4) {
                        if (!b.isActive()) {
                            for (int j = 0; j < GameState.party.size(); j++) {
                                PartyMember pm = (PartyMember) GameState.party.elementAt(j);
                                if (pm.id != self.id && pm.player != null && pm.player.hp <= 0) {
                                    Player dead = pm.player;
                                    if (Math.abs(self.x - dead.x) > 50 || Math.abs(self.y - dead.y) > 50) {
                                        self.moveTo(dead.x, dead.y);
                                    }
                                    ActionSender.get().attackPlayer(pm.id);
                                    b.lastUse = System.currentTimeMillis();
                                    b.triggered = true;
                                    self.useSkill(GameState.maps[b.skill.id], 0);
                                    Thread.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Without mapCheck, a type-0 target is swapped for the first live candidate in the
            // zone whose type the flags request (bit 2 for type 1, bit 4 for type 2).
            if (!this.mapCheck && target != null && target.type == 0 && (flags & 6) != 0) {
                boolean players = (flags & 2) != 0;
                boolean monsters = (flags & 4) != 0;
                for (int i = 0; i < candidates.size(); i++) {
                    MapObject obj = (MapObject) candidates.elementAt(i);
                    if (obj.hp > 0 && obj.status != 0 &&
                            (targetZone == -1 || obj.zone == targetZone) &&
                            ((players && obj.type == 1) || (monsters && obj.type == 2))) {
                        target = obj;
                        moveNearTarget(obj);
                        break;
                    }
                }
            }

            // Skill buff logic
            if (activeBuff != null && target != null) {
                // A target kept by the waypoint branch or by a SupportBot may still fail these
                // checks, and then nothing is cast.
                if (targetZone != -1 && target.zone != targetZone) return;
                if (!matchesFlags(target.type, flags)) return;

                // With skills enabled, the first inactive buff that qualifies replaces activeBuff:
                // either kind 3, or kind 2 with id outside 67 to 72 (unless allSkills), id not 31,
                // and no active effect whose category equals its effectId.
                Buff nextBuff = activeBuff;
                if (Player.skillsEnabled) {
                    for (int i = 0; i < self.buffs.size(); i++) {
                        Buff b = (Buff) self.buffs.elementAt(i);
                        if (b == null || b.isActive()) continue;
                        if (b.skill.kind == 2) {
                            if (Player.allSkills || b.skill.id < 67 || b.skill.id > 72) {
                                if (b.skill.id != 31) {
                                    boolean found = false;
                                    for (int j = 0; j < self.effects.size(); j++) {
                                        ActiveEffect ae = (ActiveEffect) self.effects.elementAt(j);
                                        if (ae != null && ae.skill.category == b.skill.effectId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        nextBuff = b;
                                        break;
                                    }
                                }
                            }
                        } else if (b.skill.kind == 3) {
                            nextBuff = b;
                            break;
                        }
                    }
                }

                // Non-support bots close in when a kind-1 or kind-3 skill is out of range on
                // either axis.
                if (!(this instanceof SupportBot) && (nextBuff.skill.kind == 1 || nextBuff.skill.kind == 3) &&
                        (Player.absDiff(self.x - target.x) > nextBuff.rangeX() || Player.absDiff(self.y - target.y) > nextBuff.rangeY())) {
                    moveNearTarget(target);
                }
                if (nextBuff.skill.kind == 2 || nextBuff.skill.kind == 3) {
                    Thread.sleep(500L);
                }

                ActionSender.get().useSkill(nextBuff.skill.id);
                selectedObjects.removeAllElements();
                selectedPlayers.removeAllElements();

                // Kind 2 is cast without targets. Other kinds send the target plus nearby objects
                // within ±100 x and ±50 y, skipping status 0 or 1, locked objects and mismatched
                // types or zones, up to targetLimit in total. Example: a limit of 3 adds at most
                // two more objects.
                if (nextBuff.skill.kind == 2) {
                    ActionSender.get().castSkill();
                } else {
                    selectedObjects.addElement(target);
                    for (int i = 0; i < GameState.objects.size() && selectedObjects.size() + selectedPlayers.size() < nextBuff.targetLimit(); i++) {
                        MapObject obj = (MapObject) GameState.objects.elementAt(i);
                        if (obj.status == 1 || obj.status == 0 || obj.equals(target)) continue;
                        if (target.x - 100 <= obj.x && obj.x <= target.x + 100 &&
                                target.y - 50 <= obj.y && obj.y <= target.y + 50 &&
                                matchesFlags(obj.type, flags) &&
                                (targetZone == -1 || obj.zone == targetZone) &&
                                !obj.locked)
                            selectedObjects.addElement(obj);
                    }
                    ActionSender.get().attackSelected(selectedObjects, selectedPlayers, 1);
                }

                // The local cast runs only once the buff's cooldown has passed; lastUse and
                // triggered are updated even when skipBuffCast stops the cast.
                if (System.currentTimeMillis() - nextBuff.lastUse >= nextBuff.cooldown) {
                    nextBuff.lastUse = System.currentTimeMillis();
                    nextBuff.triggered = true;
                    if (!BotConfig.skipBuffCast) {
                        self.useSkill(GameState.maps[nextBuff.skill.id], 0);
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Per-step logic implemented by each subclass and called repeatedly by the bot driver.
     */
    protected abstract void tick();

    public String toString() {
        return "";
    }

    /**
     * Both clear methods do the same thing: they null the lists and activeBuff, so any use of the
     * lists fails with a NullPointerException until _cinitclone runs again.
     */
    public static void _clears() {
        activeBuff = null;
        bossAttackPending = bossSkillPending = bossBlocked = false;
        candidates = null;
        reviveCooldownActive = false;
        reviveStart = lastTargetTime = 0L;
        selectedObjects = selectedPlayers = null;
    }

    public static void clears() {
        activeBuff = null;
        bossAttackPending = bossSkillPending = bossBlocked = false;
        candidates = null;
        reviveCooldownActive = false;
        reviveStart = lastTargetTime = 0L;
        selectedObjects = selectedPlayers = null;
    }

    /**
     * The generic cast is erased at runtime, so the throwable is rethrown as is; the return type
     * only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
