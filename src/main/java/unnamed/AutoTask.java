/*
 * Abstract base for automated play routines. Each instance holds the map, zone and return position
 * it works toward, while static fields hold state shared by all subclasses: candidate targets,
 * buff recipients, busy flags and two timers. A subclass implements performAction and builds it
 * from these helpers: navigate to reach mapId and a zone, runCombat to choose and engage a
 * MapObject and then fire a buff at it and its neighbours, updateTarget after death, and
 * attackNearest for drops. The shared lists are built by the static initializer through
 * cinitclone. clears and _clears set them to null, so resetStatics must run again before any
 * helper touches them.
 */
package unnamed;

public abstract class AutoTask {

    static {
        Static.regClass(15);
        // Builds the shared lists at class load. Without this, addTarget, refreshTargets and
        // runCombat would dereference null lists.
        cinitclone();
    }

    /**
     * The generic cast lets checked exceptions, such as InterruptedException from Thread.sleep,
     * escape methods that declare none. The RuntimeException return type is never produced. It
     * only lets callers write "throw rethrow(e)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Map the task must stay on. It is -1 after resetState, until a subclass sets it.
     */
    public int mapId;
    /**
     * Zone to work in. A value of -1 makes navigate always use selectZone's load-based choice.
     */
    protected int zoneIndex;
    /**
     * When true, runCombat ranks candidates by kind and screen position instead of by distance. It
     * also disables the second pass over targets.
     */
    protected boolean pickByLevel;
    /**
     * Saved position that navigate(true) walks back to. A targetX of -1 means no position is
     * saved.
     */
    public int targetX;
    public int targetY;
    /**
     * Default buff source for runCombat, captured from the local player's scroll in resetState.
     */
    public static ScrollTracker activeBuff;
    public static boolean isFighting;
    public static boolean isPaused;
    public static boolean isBusy;
    /**
     * Candidates filled by refreshTargets and addTarget. runCombat reads them only in its second
     * pass, which looks for kind 1 and kind 2 objects.
     */
    public static ObjectList targets;
    /**
     * With cooldownStart, makes updateTarget wait 5000 ms after it sees a living job-6 party
     * member.
     */
    private static boolean cooldownActive;
    private static long cooldownStart;
    /**
     * Time of the last pickup. It throttles attackNearest to one pickup per 500 ms.
     */
    private static long lastCastTime;
    /**
     * Objects and allies chosen by runCombat's buff phase, later turned into ActionSteps by
     * applyBuffs.
     */
    public static ObjectList buffTargets;
    public static ObjectList buffAllies;

    /**
     * Resets every shared field except activeBuff.
     */
    private static void resetStatics() {
        isFighting = false;
        isPaused = false;
        isBusy = false;
        targets = new ObjectList();
        cooldownActive = false;
        cooldownStart = -1;
        lastCastTime = 0;
        buffTargets = new ObjectList();
        buffAllies = new ObjectList();
    }

    /**
     * Rebuilds the shared state without the registration call that cinitclone makes first.
     */
    public static void _cinitclone() {
        resetStatics();
    }

    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    /**
     * The contains check keeps the list free of duplicates, at the cost of a linear scan per add.
     */
    public static void addTarget(MapObject mo) {
        if (!targets.contains(mo)) {
            targets.addElement(mo);
        }
    }

    public static void removeTarget(MapObject mo) {
        targets.removeElement(mo);
    }

    /**
     * Sets mapId and zoneIndex to -1, so callers must assign them afterwards, as startBuff does.
     * It also restarts waypoint walking at the first point.
     */
    public void resetState() {
        mapId = -1;
        zoneIndex = -1;
        UiHelper.waypointIndex = 0;
        activeBuff = PlayerChar.local().scroll;
        resetPosition();
    }

    protected void resetPosition() {
        targetX = -1;
        targetY = -1;
        UiHelper.autoWalk = false;
        isFighting = false;
        isPaused = false;
        isBusy = false;
    }

    /**
     * Rebuilds the list from scratch. It keeps only objects with kind above 0, positive hp and
     * nonzero state, so kind-0 objects never enter it.
     */
    public static void refreshTargets() {
        targets.removeAllElements();
        for (int i = 0; i < GameWorld.objects.size(); i++) {
            MapObject mo = (MapObject) GameWorld.objects.elementAt(i);
            if (mo.kind > 0 && mo.hp > 0 && mo.state != 0) {
                targets.addElement(mo);
            }
        }
    }

    /**
     * Travels first and sleeps 1 s so the new map can load before a zone is chosen. Melee and
     * archer bots, and a zoneIndex of -1, get selectZone's least-loaded pick. Every other task
     * goes to the exact zone through switchZone.
     */
    protected void navigate(boolean waitForTarget) {
        try {
            if (ScreenState.currentMap != mapId) {
                ScreenState.travelTo(mapId);
                Thread.sleep(1000L);
            }
            if (zoneIndex == -1 || this instanceof MeleeBot || this instanceof ArcherBot) {
                selectZone(zoneIndex);
            } else {
                switchZone(zoneIndex);
            }
            // Without waiting for a target, the saved position is discarded so a later
            // navigate(true) does not walk back to it.
            if (!waitForTarget) {
                targetX = -1;
                targetY = -1;
                return;
            }
            if (waitForTarget && targetX != -1) {
                PlayerChar.local().moveTo(targetX, targetY);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Blocks until something else clears UiHelper.waiting or the player's hp drops to 0, polling
     * every 50 ms.
     */
    protected static void recallToSafeSpot() {
        try {
            GameWorld.current();
            PlayerChar safeSpot = GameWorld.findPlayer(13);
            if (safeSpot != null) {
                // If the player returned by findPlayer(13) is within 150 on either axis, the
                // player steps 150 to its side. For example, an x of 400 gives a move to 250, and
                // an x of 100 gives 250 as well.
                if (Math.abs(safeSpot.x - PlayerChar.local().x) <= 150 || Math.abs(safeSpot.y - PlayerChar.local().y) <= 150) {
                    PlayerChar.local().moveTo(safeSpot.x > 150 ? safeSpot.x - 150 : safeSpot.x + 150, safeSpot.y);
                }
            }
            // Pending actions are cancelled before waiting so none of them run during the wait.
            ActionSender.get().cancelPending();
            UiHelper.waiting = true;
            do {
                Thread.sleep(50L);
            } while (PlayerChar.local().hp > 0 && UiHelper.waiting);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Used after the local player dies. While a living job-6 party member exists, it shows a wait
     * message and returns without resetting. The next 5000 ms of calls then return at once. For
     * example, with a cooldown started at t, a call at t+3000 returns. A call at t+5000 clears the
     * cooldown and resets immediately, skipping the party check that round.
     */
    protected final void updateTarget() {
        PlayerChar player = PlayerChar.local();
        if (cooldownActive) {
            if (System.currentTimeMillis() - cooldownStart < 5000L) {
                return;
            } else {
                cooldownActive = false;
            }
        } else if (PlayerChar.inParty && GameWorld.party.size() > 0) {
            for (int i = 0; i < GameWorld.party.size(); i++) {
                PartyMember pm = (PartyMember) GameWorld.party.elementAt(i);
                if (pm.memberId != player.id && pm.player != null && pm.player.hp > 0 && pm.player.job.id == 6) {
                    GameWorld.showMessage("Chờ hồi sinh!");
                    cooldownActive = true;
                    cooldownStart = System.currentTimeMillis();
                    return;
                }
            }
        }
        // Remembers where to come back to. That is the current target's tile and zone, or the
        // player's own position when there is no target or the task is a SupportBot.
        if (player.target != null && !(this instanceof SupportBot)) {
            targetX = player.target.tileX;
            targetY = ScreenState.zoneAt(player.target.x, player.target.y);
        } else {
            targetX = player.x;
            targetY = player.y;
        }
        targets.removeAllElements();
        UiHelper.autoWalk = false;
        isFighting = false;
        isPaused = false;
        isBusy = false;
        // skipSync is raised only while the sync and the idle wait run, then lowered again.
        UiHelper.skipSync = true;
        ActionSender.get().syncState();
        ActionUtil.waitIdle();
        UiHelper.skipSync = false;
    }

    // picks up the nearest wanted drop, then walks back
    protected static void attackNearest(int typeFilter) {
        // Nothing happens while UiHelper.paused is set. lastCastTime only moves when a pickup
        // happens, so failed searches are not throttled.
        if (!UiHelper.paused && System.currentTimeMillis() - lastCastTime >= 500L) {
            PlayerChar player = PlayerChar.local();
            player.pendingTarget = null;
            // Distances are compared squared. A searchRange of 10 gives 100, so a drop at dx 6, dy
            // 8 (d2 = 100) is skipped because it must be strictly closer. A negative range starts
            // at -1, meaning unlimited.
            int bestDist = UiHelper.searchRange < 0 ? -1 : UiHelper.searchRange * UiHelper.searchRange;
            ItemDrop best = null;
            for (int i = 0; i < GameWorld.drops.size(); i++) {
                ItemDrop drop = (ItemDrop) GameWorld.drops.elementAt(i);
                if (drop.taken || drop.y < drop.threshold) {
                    continue;
                }
                // For job 1, item 218 is always eligible, bypassing the wanted and crowd filters
                // below.
                if (player.job.id == 1 && drop.info.id == 218) {
                    int dx = Math.abs(drop.x - player.x);
                    int dy = Math.abs(drop.y - player.y);
                    int d2 = dx * dx + dy * dy;
                    if (bestDist < 0 || d2 < bestDist) {
                        best = drop;
                        bestDist = d2;
                    }
                    continue;
                }
                if (!UiHelper.isWanted(drop.info) && drop.info.id != typeFilter) {
                    continue;
                }
                // When two or fewer are nearby, a drop is kept only if its category is 19, or if
                // it is stackable and player.hasSkill accepts its id.
                if (player.nearbyCount() <= 2
                        && drop.info.category != 19
                        && (!drop.info.stackable || !player.hasSkill(drop.info.id))) {
                    continue;
                }
                int dx = Math.abs(drop.x - player.x);
                int dy = Math.abs(drop.y - player.y);
                int d2 = dx * dx + dy * dy;
                if (bestDist < 0 || d2 < bestDist) {
                    best = drop;
                    bestDist = d2;
                }
            }
            // The start position is saved before walking so the player returns there after the
            // pickup. The drop is marked taken with a timestamp so later passes skip it.
            if (best != null) {
                int anchorX = player.x;
                int anchorY = player.y;
                player.moveTo(best.x, best.y);
                ActionSender.get().pickup(best.dropId);
                UiHelper.clearTarget();
                best.taken = true;
                best.takenTime = System.currentTimeMillis();
                player.moveTo(anchorX, anchorY);
                lastCastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Does nothing if the requested zone is already ScreenState.targetZone, or if findPlayer(13)
     * finds no one. The walk to that player happens only when it is more than 22 away on either
     * axis.
     */
    protected final void switchZone(int zone) {
        try {
            if (ScreenState.targetZone == zone) {
                return;
            }
            GameWorld.current();
            PlayerChar anchor = GameWorld.findPlayer(13);
            if (anchor != null) {
                if (Math.abs(anchor.x - PlayerChar.local().x) > 22 || Math.abs(anchor.y - PlayerChar.local().y) > 22) {
                    PlayerChar.local().moveTo(anchor.x, anchor.y);
                }
                ActionSender.get().cancelPending();
                UiHelper.clearPath();
                // Out-of-range zones wrap around. With 10 zones, -1 becomes 9 and 10 becomes 0.
                if (zone < 0) {
                    zone = GameWorld.current().zoneLoad.length - 1;
                }
                if (zone >= GameWorld.current().zoneLoad.length) {
                    zone = 0;
                }
                ActionSender.get().selectZone(zone, -1);
                ActionUtil.waitIdle();
                // zoneIndex is recorded only after the server action has gone idle.
                zoneIndex = zone;
                Thread.sleep(1000L);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Skips everything when a required map is set and the player is elsewhere. Unlike switchZone,
     * it never asks for the given zone itself, only a zone derived from it.
     */
    protected void selectZone(int zone) {
        try {
            if (UiHelper.requiredMap != null && !PlayerChar.local().mapName.equals(UiHelper.requiredMap)) {
                return;
            }
            GameWorld world = GameWorld.current();
            PlayerChar anchor = GameWorld.findPlayer(13);
            if (anchor != null) {
                if (Math.abs(anchor.x - PlayerChar.local().x) > 22 || Math.abs(anchor.y - PlayerChar.local().y) > 22) {
                    PlayerChar.local().moveTo(anchor.x, anchor.y);
                }
                ActionSender.get().cancelPending();
                UiHelper.clearPath();
                int target = -1;
                if (zone < 0) {
                    zone = world.zoneLoad.length - 1;
                } else if (zone >= world.zoneLoad.length) {
                    zone = 0;
                }
                if (!(this instanceof TeleportBot)) {
                    // least loaded zone other than the current one
                    int bestLoad = -1;
                    // Visits every zone except the given one, circularly from zone+1, and takes
                    // the lowest load. Ties keep the first found. With loads [5,9,2,2] and zone 1,
                    // it visits 2, 3 and 0 and picks 2. With a single zone the loop visits nothing
                    // and target stays -1.
                    for (int i = (zone + 1) % world.zoneLoad.length; i != zone; i = (i + 1) % world.zoneLoad.length) {
                        if (bestLoad == -1 || world.zoneLoad[i] < bestLoad) {
                            bestLoad = world.zoneLoad[i];
                            target = i;
                        }
                    }
                } else {
                    // Teleport bots jump five zones ahead. With 8 zones, zone 5 gives 2.
                    target = (zone + 5) % world.zoneLoad.length;
                }
                ActionSender.get().selectZone(target, -1);
                zoneIndex = target;
                ActionUtil.waitIdle();
                // When the local player is the first party member, the chosen zone number is
                // announced in chat.
                if (hasOwnTarget()) {
                    ActionSender.get().chat(new StringBuffer("khu ").append(target).toString());
                }
                Thread.sleep(1000L);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Each kind 0 to 3 maps to one bit (1, 2, 4, 8). Any other kind never matches. For example,
     * flags 5 selects kinds 0 and 2.
     */
    private static boolean matchesFlags(int kind, int flags) {
        return (kind == 0 && (flags & 1) > 0)
                || (kind == 1 && (flags & 2) > 0)
                || (kind == 2 && (flags & 4) > 0)
                || (kind == 3 && (flags & 8) > 0);
    }

    /**
     * Moves using ScreenState.zoneAt as the second coordinate, sets the object as the player's
     * target and uses a skill on it. A null object is ignored.
     */
    private static void engageTarget(MapObject mo) throws InterruptedException {
        if (mo != null) {
            PlayerChar player = PlayerChar.local();
            player.moveTo(mo.x, ScreenState.zoneAt(mo.x, mo.y));
            player.target = mo;
            ActionSender.get().useSkill(mo.objectId);
            Thread.sleep(50L);
        }
    }

    public static void applyBuffs() {
        // Does nothing without a buff or without at least one recipient.
        if (activeBuff != null && (buffTargets.size() > 0 || buffAllies.size() > 0)) {
            MapInfo buffMap = GameWorld.maps[activeBuff.info.id];
            // Objects come first in the step array, then allies. Every step shares the map type at
            // index buffMap.index - 1.
            ActionStep[] steps = new ActionStep[buffTargets.size() + buffAllies.size()];
            for (int i = 0; i < buffTargets.size(); i++) {
                steps[i] = new ActionStep();
                steps[i].mapType = GameWorld.mapTypes[buffMap.index - 1];
                steps[i].mapObject = (MapObject) buffTargets.elementAt(i);
            }
            for (int i = 0; i < buffAllies.size(); i++) {
                steps[i + buffTargets.size()] = new ActionStep();
                steps[i + buffTargets.size()].mapType = GameWorld.mapTypes[buffMap.index - 1];
                steps[i + buffTargets.size()].playerTarget = (PlayerChar) buffAllies.elementAt(i);
            }
            // Starts from the first step's position and collects the positions of steps 1 through
            // 6. The break after i exceeds 5 keeps at most six points. Step order in the array is
            // left unchanged.
            if (steps.length > 1) {
                Point origin = new Point();
                if (steps[0].mapObject != null) {
                    origin = new Point(steps[0].mapObject.tileX, steps[0].mapObject.tileY);
                } else if (steps[0].playerTarget != null) {
                    origin = new Point(steps[0].playerTarget.x, steps[0].playerTarget.y);
                }
                ObjectList path = new ObjectList();
                for (int i = 1; i < steps.length; i++) {
                    if (steps[i].mapObject != null) {
                        path.addElement(new Point(steps[i].mapObject.tileX, steps[i].mapObject.tileY));
                    } else if (steps[i].playerTarget != null) {
                        path.addElement(new Point(steps[i].playerTarget.x, steps[i].playerTarget.y));
                    }
                    if (i > 5) {
                        break;
                    }
                }
                PathFinder.findPath(path, origin, PlayerChar.local().getBounds());
            }
            PlayerChar.local().actionSteps = steps;
        }
    }

    /**
     * True only in a party whose first member is the local player.
     */
    private static boolean hasOwnTarget() {
        return PlayerChar.inParty && GameWorld.party.size() > 0
                && ((PartyMember) GameWorld.party.firstElement()).memberId == PlayerChar.local().id;
    }

    /**
     * True only in a party whose first member is someone else.
     */
    protected static boolean hasEnemyTarget() {
        return PlayerChar.inParty && GameWorld.party.size() > 0
                && ((PartyMember) GameWorld.party.firstElement()).memberId != PlayerChar.local().id;
    }

    /**
     * One combat round. It dodges to another zone when busy, keeps or replaces the target, may
     * revive a party member, prefers kind 1 or 2 objects from targets, and finally fires a buff at
     * the target and its neighbours. Most branches return early.
     */
    protected final void runCombat(int level, int flags) {
        try {
            boolean canSearch;
            PlayerChar me = PlayerChar.local();
            // The first party member's player. It may be the local player or null.
            PlayerChar caster = GameWorld.party.size() > 0 ? ((PartyMember) GameWorld.party.firstElement()).player : null;
            boolean targetValid = ScreenState.isMapOpen(ScreenState.currentMap);
            boolean mapMatch = UiHelper.requiredMap == null || me.mapName.equals(UiHelper.requiredMap);
            boolean hasOwn = hasOwnTarget();
            boolean hasEnemy = hasEnemyTarget();
            // True when flags select none of kinds 1 to 3. Flags 1 gives true and flags 3 gives
            // false.
            boolean notBoss = (flags & 0x2) == 0 && (flags & 0x4) == 0 && (flags & 0x8) == 0;
            if (notBoss && mapMatch && (isBusy || isFighting || isPaused)) {
                GameWorld.showMessage("Né boss");
                selectZone(zoneIndex);
                return;
            }
            MapObject mo = me.target;
            // A level of 0 or less accepts any level here, while the scan below only treats -1
            // that way.
            if (mo == null || (level > 0 && mo.level != level) || !matchesFlags(mo.kind, flags)) {
                if (UiHelper.useWaypoints && UiHelper.waypointsX.size() > 0) {
                    // Advances to the next waypoint. Reaching the end wraps to 0, so with 3
                    // points, index 2 becomes 3 and then 0. The wrap may also change zone. This
                    // branch does not search for a target.
                    if (++UiHelper.waypointIndex == UiHelper.waypointsX.size()) {
                        UiHelper.waypointIndex = 0;
                        if (PlayerChar.autoAttack && mapMatch) {
                            selectZone(ScreenState.targetZone);
                        }
                    }
                    PlayerChar.local().moveTo(
                            (Integer) UiHelper.waypointsX.elementAt(UiHelper.waypointIndex),
                            (Integer) UiHelper.waypointsY.elementAt(UiHelper.waypointIndex));
                } else {
                    // A follower more than 200 away from the first member on either axis moves to
                    // it, but only where flagsAt reports bit 2 there.
                    if (hasEnemy && caster != null
                            && (Math.abs(me.x - caster.x) > 200 || Math.abs(me.y - caster.y) > 200)
                            && (ScreenState.flagsAt(caster.x, caster.y) & 0x2) > 0) {
                        me.moveTo(caster.x, caster.y);
                    }
                    if (!(this instanceof SupportBot)) {
                        MapObject best = null;
                        int refX = me.x;
                        int refY = me.y;
                        int bestLevel = -1;
                        int bestKind;
                        int bestDist;
                        // A ranged bot with a rangeLevel keeps only candidates strictly inside
                        // that radius, checked by the squared comparison in the loop.
                        if (!this.pickByLevel && this instanceof RangedBot && UiHelper.rangeLevel > 0) {
                            bestDist = UiHelper.rangeLevel * UiHelper.rangeLevel;
                        } else {
                            bestDist = -1;
                        }
                        ObjectList scan = GameWorld.objects;
                        bestKind = -1;
                        for (int i = 0; i < scan.size(); i++) {
                            MapObject candidate = (MapObject) scan.elementAt(i);
                            if (candidate == null) {
                                continue;
                            }
                            if (candidate.hp <= 0 || candidate.state == 0) {
                                continue;
                            }
                            if (level != -1 && level != candidate.level) {
                                continue;
                            }
                            if (!matchesFlags(candidate.kind, flags)) {
                                continue;
                            }
                            // When the first member is someone else, candidates more than 500 away
                            // from it on x are ignored.
                            if (caster != null && caster.id != PlayerChar.local().id && Math.abs(candidate.x - caster.x) > 500) {
                                continue;
                            }
                            if (!this.pickByLevel) {
                                int dx = Math.abs(candidate.x - refX);
                                int dy = Math.abs(candidate.y - refY);
                                int d2 = dx * dx + dy * dy;
                                if (this instanceof RangedBot && UiHelper.rangeLevel > 0
                                        && d2 >= UiHelper.rangeLevel * UiHelper.rangeLevel) {
                                    continue;
                                }
                                // A candidate replaces the best when its kind is higher or it is
                                // closer than the best so far.
                                if (bestDist == -1 || candidate.kind > bestKind || d2 < bestDist) {
                                    bestDist = d2;
                                    bestKind = candidate.kind;
                                    best = candidate;
                                }
                            } else if (bestDist == -1 || candidate.kind < bestKind
                                    || candidate.y < bestDist
                                    || (candidate.y == bestDist && candidate.x < bestLevel)) {
                                bestKind = candidate.kind;
                                bestDist = candidate.y;
                                bestLevel = candidate.x;
                                best = candidate;
                            }
                        }
                        mo = best;
                        // With no candidate and auto-attack on the required map, an open map moves
                        // on to nextMap, announcing it when the local player is first in the
                        // party. Otherwise the task changes zone and walks back to the current
                        // spot.
                        if (best == null) {
                            if (PlayerChar.autoAttack && mapMatch) {
                                if (targetValid) {
                                    int nextMap = ScreenState.nextMap(ScreenState.currentMap);
                                    if (nextMap >= 0) {
                                        mapId = nextMap;
                                        if (hasOwn) {
                                            ActionSender.get().chat(new StringBuffer("map ").append(nextMap).toString());
                                        }
                                    }
                                    targetY = -1;
                                    targetX = -1;
                                    Thread.sleep(500L);
                                } else {
                                    targetX = me.x;
                                    targetY = me.y;
                                    selectZone(ScreenState.targetZone);
                                    me.moveTo(targetX, targetY);
                                }
                            }
                            Thread.sleep(100L);
                            return;
                        }
                        engageTarget(best);
                    }
                }
            }
            // revive a dead party member when the revive skill is ready
            if (PlayerChar.inParty && GameWorld.party.size() > 0 && me.job.id == 6) {
                // Only the first kind-4 tracker is examined. The break after it stops the search
                // either way.
                for (int i = 0; i < me.buffs.size(); i++) {
                    ScrollTracker tracker = (ScrollTracker) me.buffs.elementAt(i);
                    if (tracker != null && tracker.info.kind == 4) {
                        if (!tracker.isReady()) {
                            for (int i2 = 0; i2 < GameWorld.party.size(); i2++) {
                                PartyMember member = (PartyMember) GameWorld.party.elementAt(i2);
                                if (member.memberId != me.id && member.player != null && member.player.hp <= 0) {
                                    PlayerChar dead = member.player;
                                    if (Math.abs(me.x - dead.x) > 50 || Math.abs(me.y - dead.y) > 50) {
                                        me.moveTo(dead.x, dead.y);
                                    }
                                    ActionSender.get().followMember(member.memberId);
                                    tracker.lastUse = System.currentTimeMillis();
                                    tracker.used = true;
                                    me.useMap(GameWorld.maps[tracker.info.id], 0);
                                    Thread.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // If the current target is kind 0 but kind 1 or kind 2 is selected, the first live,
            // level-matching entry of that kind in targets is engaged instead.
            if (!this.pickByLevel && mo != null && mo.kind == 0 && (flags & 0x6) != 0) {
                canSearch = (flags & 0x2) != 0;
                boolean hasBoss = (flags & 0x4) != 0;
                for (int i = 0; i < targets.size(); i++) {
                    MapObject candidate2 = (MapObject) targets.elementAt(i);
                    if (candidate2.hp <= 0 || candidate2.state == 0) {
                        continue;
                    }
                    if (level != -1 && candidate2.level != level) {
                        continue;
                    }
                    if ((!canSearch || candidate2.kind != 1) && !(hasBoss && candidate2.kind == 2)) {
                        continue;
                    }
                    mo = candidate2;
                    engageTarget(candidate2);
                    break;
                }
            }
            // The buff phase needs a buff and a target that matches both level and flags.
            if (activeBuff != null && mo != null && (level == -1 || mo.level == level) && matchesFlags(mo.kind, flags)) {
                ScrollTracker tracker = activeBuff;
                if (PlayerChar.autoBuff) {
                    // Auto-buff takes the first non-ready kind-2 or kind-3 tracker. Kind 2 is
                    // skipped for ids 67 to 72 unless scrolls are allowed, for id 31, and when an
                    // effect with the tracker's skillId is already active. Otherwise activeBuff is
                    // used.
                    for (int i = 0; i < me.buffs.size(); i++) {
                        ScrollTracker tracker2 = (ScrollTracker) me.buffs.elementAt(i);
                        if (tracker2 != null && !tracker2.isReady()) {
                            if (tracker2.info.kind == 2) {
                                if (!PlayerChar.allowScroll && tracker2.info.id >= 67 && tracker2.info.id <= 72) {
                                    continue;
                                }
                                if (tracker2.info.id == 31) {
                                    continue;
                                }
                                boolean found2 = false;
                                for (int i2 = 0; i2 < me.effects.size(); i2++) {
                                    ActiveEffect effect = (ActiveEffect) me.effects.elementAt(i2);
                                    if (effect != null && effect.info.category == tracker2.info.skillId) {
                                        found2 = true;
                                        break;
                                    }
                                }
                                if (!found2) {
                                    tracker = tracker2;
                                    break;
                                }
                            } else if (tracker2.info.kind == 3) {
                                tracker = tracker2;
                                break;
                            }
                        }
                    }
                }
                // Kind 1 and 3 buffs re-engage the target when it lies outside the tracker's range
                // on either axis.
                if (!(this instanceof SupportBot) && (tracker.info.kind == 1 || tracker.info.kind == 3)
                        && (PlayerChar.absOf(me.x - mo.x) > tracker.rangeX()
                        || PlayerChar.absOf(me.y - mo.y) > tracker.rangeY())) {
                    engageTarget(mo);
                }
                if (tracker.info.kind == 2 || tracker.info.kind == 3) {
                    Thread.sleep(500L);
                }
                ActionSender.get().useBuff(tracker.info.id);
                buffTargets.removeAllElements();
                buffAllies.removeAllElements();
                // Kind-2 buffs go to everyone through castAll. Other kinds send the target plus
                // neighbours.
                if (tracker.info.kind == 2) {
                    ActionSender.get().castAll();
                } else {
                    buffTargets.addElement(mo);
                    // Adds neighbours until maxTargets recipients are reached. A maxTargets of 1
                    // or less sends only the target. buffAllies stays empty in this method.
                    for (int i = 0; i < GameWorld.objects.size()
                            && buffTargets.size() + buffAllies.size() < tracker.maxTargets(); i++) {
                        MapObject candidate2 = (MapObject) GameWorld.objects.elementAt(i);
                        if (candidate2.state == 1 || candidate2.state == 0) {
                            continue;
                        }
                        if (candidate2.equals(mo)) {
                            continue;
                        }
                        // Neighbours must lie in a box ±100 on x and ±50 on y around the target.
                        // For a target at (300,200), that is x 200 to 400 and y 150 to 250.
                        if (mo.x - 100 > candidate2.x || candidate2.x > mo.x + 100
                                || mo.y - 50 > candidate2.y || candidate2.y > mo.y + 50) {
                            continue;
                        }
                        if (!matchesFlags(candidate2.kind, flags)) {
                            continue;
                        }
                        if (level != -1 && candidate2.level != level) {
                            continue;
                        }
                        if (candidate2.locked) {
                            continue;
                        }
                        buffTargets.addElement(candidate2);
                    }
                    ActionSender.get().sendTargets(buffTargets, buffAllies, 1);
                }
                // The item is consumed only after the tracker's cooldown has elapsed. lastUse and
                // used are stamped even when noAutoBuff suppresses the use.
                if (System.currentTimeMillis() - tracker.lastUse >= tracker.cooldown) {
                    tracker.lastUse = System.currentTimeMillis();
                    tracker.used = true;
                    if (!UiHelper.noAutoBuff) {
                        me.useMap(GameWorld.maps[tracker.info.id], 0);
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * One round of the task's behaviour, built from the helpers above.
     */
    protected abstract void performAction();

    /**
     * Subclasses supply a display label.
     */
    public String toString() {
        return "";
    }

    /**
     * Same effect as clears. After either one, resetStatics must run before the shared lists are
     * used again.
     */
    public static void _clears() {
        activeBuff = null;
        isFighting = false;
        isPaused = false;
        isBusy = false;
        targets = null;
        cooldownActive = false;
        cooldownStart = 0L;
        lastCastTime = 0L;
        buffTargets = null;
        buffAllies = null;
    }

    public static void clears() {
        activeBuff = null;
        isFighting = false;
        isPaused = false;
        isBusy = false;
        targets = null;
        cooldownActive = false;
        cooldownStart = 0L;
        lastCastTime = 0L;
        buffTargets = null;
        buffAllies = null;
    }
}
