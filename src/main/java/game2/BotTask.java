package game2;

public abstract class BotTask {
    public int mapId;
    protected int zone;
    protected boolean sameMap;
    public int targetX;
    public int targetY;

    public static Range activeSkill;
    public static boolean attacking;
    public static boolean pendingSkill;
    public static boolean pendingMove;
    public static ObjectList targets;

    private static boolean deathWait;
    private static long deathTime;
    private static long lastTeleport;
    public static ObjectList pickups;
    public static ObjectList pickupPlayers;

    static {
        Static.regClass(15);
        cinitclone();
    }

    private static void resetStatics() {
        attacking = false;
        pendingSkill = false;
        pendingMove = false;
        targets = new ObjectList();
        deathWait = false;
        deathTime = -1L;
        lastTeleport = 0L;
        pickups = new ObjectList();
        pickupPlayers = new ObjectList();
    }

    public static void _cinitclone() {
        resetStatics();
    }

    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    public static void addTarget(GameObject obj) {
        if (!targets.contains(obj)) {
            targets.addElement(obj);
        }
    }

    public static void removeTarget(GameObject obj) {
        targets.removeElement(obj);
    }

    public void resetState() {
        mapId = -1;
        zone = -1;
        BotState.routeIndex = 0;
        activeSkill = Player.getSelf().activeRange;
        clearTarget();
    }

    protected void clearTarget() {
        targetX = -1;
        targetY = -1;
        BotState.pathing = false;
        attacking = false;
        pendingSkill = false;
        pendingMove = false;
    }

    public static void rebuildTargets() {
        targets.removeAllElements();
        for (int i = 0; i < Game.objects.size(); i++) {
            GameObject obj;
            if ((obj = (GameObject) Game.objects.elementAt(i)).type > 0
                    && obj.hp > 0
                    && obj.state != 0) {
                targets.addElement(obj);
            }
        }
    }

    protected void runStep(boolean moveToTarget) {
        try {
            if (GameState.currentMap != mapId) {
                GameState.changeMap(mapId);
                Thread.sleep(1000L);
            }
            if (zone == -1 || this instanceof FollowTask
                    || this instanceof AutoQuestTask) {
                moveToBestZone(zone);
            } else {
                moveToMap(zone);
            }
            if (!moveToTarget) {
                targetY = -1;
                targetX = -1;
                return;
            } else {
                if (moveToTarget && targetX != -1) {
                    Player.getSelf().moveTo(targetX, targetY);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected static void returnToSafeSpot() {
        try {
            Game.getInstance();
            Player tree;
            if ((tree = Game.findByType(13)) != null
                    && (Math.abs(tree.x - Player.getSelf().x) <= 150 || Math
                            .abs(tree.y - Player.getSelf().y) <= 150)) {
                Player.getSelf().moveTo(
                        tree.x > 150 ? tree.x - 150 : tree.x + 150,
                        tree.y);
            }
            ActionSender.get().stop();
            BotState.waiting = true;
            do {
                Thread.sleep(50L);
            } while (Player.getSelf().hp > 0 && BotState.waiting);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected final void prepareTask() {
        Player self = Player.getSelf();
        if (deathWait) {
            if (System.currentTimeMillis() - deathTime < 5000L) {
                return;
            }
            deathWait = false;
        } else {
            if (Player.partyEnabled && Game.buddies.size() > 0) {
                for (int i = 0; i < Game.buddies.size(); i++) {
                    BuddyEntry bd;
                    if ((bd = (BuddyEntry) Game.buddies.elementAt(i)).playerId != self.id
                            && bd.player != null && bd.player.hp > 0
                            && bd.player.classInfo.id == 6) {
                        Game.say("Chờ hồi sinh!");
                        deathTime = System.currentTimeMillis();
                        deathWait = true;
                        return;
                    }
                }
            }
        }
        if (self.target != null && !(this instanceof SafeTask)) {
            targetX = self.target.posX;
            targetY = GameState.zoneAt(self.target.x, self.target.y);
        } else {
            targetX = self.x;
            targetY = self.y;
        }
        targets.removeAllElements();
        BotState.pathing = false;
        attacking = false;
        pendingSkill = false;
        pendingMove = false;
        BotState.refreshing = true;
        ActionSender.get().refresh();
        Helper.syncView();
        BotState.refreshing = false;
    }

    protected static void attackNearest(int questMobId) {
        if (BotState.busy
                || System.currentTimeMillis() - lastTeleport < 500L) {
            return;
        }
        Player self;
        (self = Player.getSelf()).focus = null;
        Creature obj = null;
        int bestDist = BotState.attackRadius < 0 ? -1
                : BotState.attackRadius * BotState.attackRadius;
        for (int i = 0; i < Game.creatures.size(); i++) {
            Creature creat;
            if (!(creat = (Creature) Game.creatures.elementAt(i)).busy
                    && creat.y >= creat.minY
                    && (self.classInfo.id == 1
                            && creat.info.id == 218 || (BotState
                            .isWanted(creat.info) || creat.info.id == questMobId)
                            && (self.countSkills() > 2
                                    || creat.info.kind == 19
                                    || creat.info.attackable && self
                                            .hasSkill(creat.info.id)))) {
                int deltaX;
                int deltaY = Math.abs(
                        creat.y - self.y);
                int distSq = (deltaX = Math
                        .abs(creat.x - self.x)) * deltaX + deltaY * deltaY;
                if (bestDist < 0 || distSq < bestDist) {
                    bestDist = distSq;
                    obj = creat;
                }
            }
        }
        if (obj != null) {
            int oldX = self.x;
            int oldY = self.y;
            self.moveTo(obj.x, obj.y);
            ActionSender.get().attack(obj.id);
            BotState.clearAim();
            obj.busy = true;
            obj.busySince = System.currentTimeMillis();
            self.moveTo(oldX, oldY);
            lastTeleport = System.currentTimeMillis();
            return;
        } else {
            return;
        }
    }

    protected final void moveToMap(int targetZone) {
        try {
            if (GameState.currentZone == targetZone) {
                return;
            }
            Game.getInstance();
            Player tree;
            if ((tree = Game.findByType(13)) != null) {
                if (Math.abs(tree.x - Player.getSelf().x) > 22
                        || Math.abs(tree.y - Player.getSelf().y) > 22) {
                    Player.getSelf().moveTo(tree.x, tree.y);
                }
                ActionSender.get().stop();
                BotState.resetRoute();
                if (targetZone < 0) {
                    targetZone = Game.getInstance().zoneCounts.length - 1;
                }
                if (targetZone >= Game.getInstance().zoneCounts.length) {
                    targetZone = 0;
                }
                ActionSender.get().changeZone(targetZone, -1);
                Helper.syncView();
                this.zone = targetZone;
                Thread.sleep(1000L);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected void moveToBestZone(int targetZone) {
        try {
            if (BotState.lockedName != null
                    && !Player.getSelf().name.equals(BotState.lockedName)) {
                return;
            }
            Game game = Game.getInstance();
            Player tree;
            if ((tree = Game.findByType(13)) != null) {
                if (Math.abs(tree.x - Player.getSelf().x) > 22
                        || Math.abs(tree.y - Player.getSelf().y) > 22) {
                    Player.getSelf().moveTo(tree.x, tree.y);
                }
                ActionSender.get().stop();
                BotState.resetRoute();
                int bestZone = -1;
                if (targetZone < 0) {
                    targetZone = game.zoneCounts.length - 1;
                } else {
                    if (targetZone >= game.zoneCounts.length) {
                        targetZone = 0;
                    }
                }
                if (!(this instanceof AutoTaThu)) {
                    // pick the least crowded zone other than the current one
                    int bestCount = -1;
                    int idx = (targetZone + 1) % game.zoneCounts.length;
                    while (idx != targetZone) {
                        if (bestCount == -1
                                || game.zoneCounts[idx] < bestCount) {
                            bestZone = idx;
                            bestCount = game.zoneCounts[idx];
                        }
                        idx = (idx + 1) % game.zoneCounts.length;
                    }
                } else {
                    bestZone = (targetZone + 5) % game.zoneCounts.length;
                }
                ActionSender.get().changeZone(bestZone, -1);
                zone = bestZone;
                Helper.syncView();
                if (isLeader()) {
                    ActionSender.get().chat("khu " + bestZone);
                }
                Thread.sleep(1000L);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static boolean matchesFlags(int objType, int flags) {
        if (objType == 0
                && (flags & 1) > 0
                || objType == 1
                && (flags & 2) > 0
                || objType == 2
                && (flags & 4) > 0
                || objType == 3
                && (flags & 8) > 0) {
            return true;
        }
        return false;
    }

    private static void goToTarget(GameObject obj) throws InterruptedException {
        if (obj != null) {
            Player self;
            (self = Player.getSelf()).moveTo(obj.x, GameState.zoneAt(
                    obj.x, obj.y));
            self.target = obj;
            ActionSender.get().selectTarget(obj.id);
            Thread.sleep(50L);
            return;
        } else {
            return;
        }
    }

    public static void assignTargets() {
        if (activeSkill == null
                || pickups.size() <= 0 && pickupPlayers.size() <= 0) {
            return;
        }
        MapTemplate map = Game.mapInfos[activeSkill.skill.id];
        TargetEntry[] entries = new TargetEntry[pickups.size()
                + pickupPlayers.size()];
        int i = 0;
        while (i < pickups.size()) {
            entries[i] = new TargetEntry();
            entries[i].map = Game.maps[map.index - 1];
            entries[i].object = (GameObject) pickups.elementAt(i);
            i++;
        }
        i = 0;
        while (i < pickupPlayers.size()) {
            entries[i + pickups.size()] = new TargetEntry();
            entries[i + pickups.size()].map = Game.maps[map.index - 1];
            entries[i + pickups.size()].player = (Player) pickupPlayers
                    .elementAt(i);
            i++;
        }
        if (entries.length > 1) {
            Point ftDat = new Point();
            if (entries[0].object != null) {
                ftDat = new Point(
                        entries[0].object.posX, entries[0].object.posY);
            } else if (entries[0].player != null) {
                ftDat = new Point(entries[0].player.x,
                        entries[0].player.y);
            }
            ObjectList points = new ObjectList();
            int i2 = 1;
            while (i2 < entries.length) {
                if (entries[i2].object != null) {
                    points.addElement(new Point(
                            entries[i2].object.posX,
                            entries[i2].object.posY));
                } else if (entries[i2].player != null) {
                    points.addElement(new Point(entries[i2].player.x,
                            entries[i2].player.y));
                }
                if (i2 > 5) {
                    break;
                }
                i2++;
            }
            PathFinder.findPath(points, ftDat, Player.getSelf()
                    .getNavMask());
        }
        Player.getSelf().path = entries;
    }

    private static boolean isLeader() {
        return Player.partyEnabled
                && Game.buddies.size() > 0
                && ((BuddyEntry) Game.buddies.firstElement()).playerId == Player
                        .getSelf().id;
    }

    protected static boolean isNotLeader() {
        return Player.partyEnabled
                && Game.buddies.size() > 0
                && ((BuddyEntry) Game.buddies.firstElement()).playerId != Player
                        .getSelf().id;
    }

    protected final void executeTurn(int monsterType, int objFlags) {
        try {
            Player self = Player.getSelf();
            Player leaderPlayer = Game.buddies.size() > 0 ? ((BuddyEntry) Game.buddies
                    .firstElement()).player : null;
            boolean safeMap = GameState.isSafeMap(GameState.currentMap);
            boolean locked = BotState.lockedName == null
                    || Player.getSelf().name.equals(BotState.lockedName);
            boolean leader = isLeader();
            boolean nonLeader = isNotLeader();
            if ((objFlags & 2) == 0
                    && (objFlags & 4) == 0
                    && (objFlags & 8) == 0
                    && locked && (pendingMove || attacking || pendingSkill)) {
                Game.say("Né boss");
                moveToBestZone(zone);
                return;
            }
            GameObject target;
            if ((target = self.target) == null
                    || monsterType > 0 && target.templateId != monsterType
                    || !matchesFlags(target.type, objFlags)) {
                if (BotState.routeEnabled && BotState.routeXs.size() > 0) {
                    if (++BotState.routeIndex == BotState.routeXs.size()) {
                        BotState.routeIndex = 0;
                        if (Player.autoMove && locked) {
                            moveToBestZone(GameState.currentZone);
                        }
                    }
                    Player.getSelf().moveTo(
                            ((Integer) BotState.routeXs
                                    .elementAt(BotState.routeIndex)).intValue(),
                            ((Integer) BotState.routeYs
                                    .elementAt(BotState.routeIndex)).intValue());
                } else {
                    if (nonLeader
                            && leaderPlayer != null
                            && (Math.abs(self.x - leaderPlayer.x) > 200 || Math
                                    .abs(self.y - leaderPlayer.y) > 200)
                            && (GameState.flagsAt(leaderPlayer.x, leaderPlayer.y) & 2) > 0) {
                        self.moveTo(leaderPlayer.x, leaderPlayer.y);
                    }
                    if (!(this instanceof SafeTask)) {
                        int x = self.x;
                        int y = self.y;
                        Player followLeader = leaderPlayer;
                        int px = y;
                        int py = x;
                        int bestDist = !sameMap && this instanceof AreaTask
                                && BotState.searchRadius > 0
                                        ? BotState.searchRadius * BotState.searchRadius
                                        : -1;
                        int bestHp = -1;
                        short dist = -1;
                        GameObject best = null;
                        ObjectList scan = Game.objects;
                        int i = 0;
                        while (i < scan.size()) {
                            if ((target = (GameObject) scan
                                    .elementAt(i)) != null
                                    && target.hp > 0
                                    && target.state != 0
                                    && (monsterType == -1 || monsterType == target.templateId)
                                    && matchesFlags(target.type, objFlags)
                                    && (followLeader == null
                                            || followLeader.id == Player.getSelf().id || Math
                                            .abs(target.x - followLeader.x) <= 500)) {
                                if (sameMap) {
                                    if (bestDist == -1
                                            || target.type < dist
                                            || target.y < bestDist
                                            || target.y == bestDist
                                            && target.x < bestHp) {
                                        dist = target.type;
                                        bestDist = target.y;
                                        bestHp = target.x;
                                        best = target;
                                    }
                                } else {
                                    int dx = Math.abs(target.x - py);
                                    int dy = Math.abs(target.y - px);
                                    int distSq = dx * dx + dy * dy;
                                    if ((!(this instanceof AreaTask) || BotState.searchRadius <= 0
                                            || distSq < BotState.searchRadius * BotState.searchRadius)
                                            && (bestDist == -1
                                            || target.type > dist
                                            || distSq < bestDist)) {
                                        dist = target.type;
                                        bestDist = distSq;
                                        best = target;
                                    }
                                }
                            }
                            i++;
                        }
                        target = best;
                        if (best == null) {
                            if (Player.autoMove && locked) {
                                if (safeMap) {
                                    int nextMap;
                                    if ((nextMap = GameState
                                            .nextMap(GameState.currentMap)) >= 0) {
                                        mapId = nextMap;
                                        if (leader) {
                                            ActionSender.get().chat(
                                                    "map " + nextMap);
                                        }
                                    }
                                    targetY = -1;
                                    targetX = -1;
                                    Thread.sleep(500L);
                                } else {
                                    targetX = self.x;
                                    targetY = self.y;
                                    moveToBestZone(GameState.currentZone);
                                    self.moveTo(targetX, targetY);
                                }
                            }
                            Thread.sleep(100L);
                            return;
                        }
                        goToTarget(target);
                    }
                }
            }
            // revive a dead party member when this character carries the revive skill
            if (Player.partyEnabled
                    && Game.buddies.size() > 0
                    && self.classInfo.id == 6) {
                for (int i = 0; i < self.ranges.size(); i++) {
                    Range range;
                    if ((range = (Range) self.ranges.elementAt(i)) != null
                            && range.skill.kind == 4) {
                        if (!range.isActive()) {
                            for (int i2 = 0; i2 < Game.buddies.size(); i2++) {
                                BuddyEntry bd;
                                if ((bd = (BuddyEntry) Game.buddies.elementAt(i2)).playerId != self.id
                                        && bd.player != null && bd.player.hp <= 0) {
                                    Player buddy;
                                    if (Math.abs(self.x
                                            - (buddy = bd.player).x) > 50
                                            || Math.abs(self.y - buddy.y) > 50) {
                                        self.moveTo(buddy.x, buddy.y);
                                    }
                                    ActionSender.get().reviveMember(
                                            bd.playerId);
                                    range.lastUse = System.currentTimeMillis();
                                    range.cast = true;
                                    self.onSkillUsed(Game.mapInfos[range.skill.id], 0);
                                    Thread.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            if (!sameMap && target != null && target.type == 0
                    && (objFlags & 6) != 0) {
                boolean allowPets = (objFlags & 2) != 0;
                boolean allowCreatures = (objFlags & 4) != 0;
                for (int i = 0; i < targets.size(); i++) {
                    GameObject creat;
                    if ((creat = (GameObject) targets.elementAt(i)).hp > 0
                            && creat.state != 0
                            && (monsterType == -1 || creat.templateId == monsterType)
                            && (allowPets && creat.type == 1 || allowCreatures
                                    && creat.type == 2)) {
                        target = creat;
                        goToTarget(creat);
                        break;
                    }
                }
            }
            if (BotTask.activeSkill != null
                    && target != null
                    && (monsterType == -1 || target.templateId == monsterType)
                    && matchesFlags(target.type, objFlags)) {
                Range skillRange = activeSkill;
                if (Player.useBuffs) {
                    for (int i = 0; i < self.ranges.size(); i++) {
                        Range b1;
                        if ((b1 = (Range) self.ranges
                                .elementAt(i)) != null
                                && !b1.isActive()) {
                            if (b1.skill.kind == 2) {
                                if (!Player.allowAllBuffs
                                        && b1.skill.id >= 67
                                        && b1.skill.id <= 72 || b1.skill.id == 31) {
                                    continue;
                                }
                                boolean activeEff = false;
                                ActiveEffect ed;
                                for (int i2 = 0; i2 < self.effects
                                        .size(); i2++) {
                                    if ((ed = (ActiveEffect) self.effects
                                            .elementAt(i2)) != null
                                            && ed.info.effectId == b1.skill.effectId) {
                                        activeEff = true;
                                        break;
                                    }
                                }
                                if (activeEff) {
                                    continue;
                                }
                                skillRange = b1;
                            } else {
                                if (b1.skill.kind == 3) {
                                    skillRange = b1;
                                    break;
                                }
                                continue;
                            }
                            break;
                        }
                    }
                }
                boolean far;
                if (!(this instanceof SafeTask)
                        && (skillRange.skill.kind == 1 || skillRange.skill.kind == 3)) {
                    far = Player.abs(self.x - target.x) > skillRange
                            .rangeX()
                            || Player.abs(self.y - target.y) > skillRange
                                    .rangeY();
                    if (far) {
                        goToTarget(target);
                    }
                }
                if (skillRange.skill.kind == 2 || skillRange.skill.kind == 3) {
                    Thread.sleep(500L);
                }
                ActionSender.get().useSkill(skillRange.skill.id);
                pickups.removeAllElements();
                pickupPlayers.removeAllElements();
                if (skillRange.skill.kind == 2) {
                    ActionSender.get().confirm();
                } else {
                    pickups.addElement(target);
                    for (int i = 0; i < Game.objects.size()
                            && pickups.size() + pickupPlayers.size() < skillRange
                                    .maxTargets(); i++) {
                        GameObject obj;
                        if ((obj = (GameObject) Game.objects
                                .elementAt(i)).state != 1
                                && obj.state != 0
                                && !obj.equals(target)
                                && target.x - 100 <= obj.x
                                && obj.x <= target.x + 100
                                && target.y - 50 <= obj.y
                                && obj.y <= target.y + 50
                                && matchesFlags(obj.type,
                                        objFlags)
                                && (monsterType == -1 || obj.templateId == monsterType)
                                && !obj.hidden) {
                            pickups.addElement(obj);
                        }
                    }
                    ActionSender.get().sendTargets(pickups,
                            pickupPlayers, 1);
                }
                if (System.currentTimeMillis() - skillRange.lastUse >= skillRange.cooldown) {
                    skillRange.lastUse = System.currentTimeMillis();
                    skillRange.cast = true;
                    if (!BotState.noAutoBuff) {
                        self.onSkillUsed(Game.mapInfos[skillRange.skill.id], 0);
                    }
                }
                return;
            } else {
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected abstract void update();

    public String toString() {
        return "";
    }

    public static void _clears() {
        activeSkill = null;
        attacking = false;
        pendingSkill = false;
        pendingMove = false;
        targets = null;
        deathWait = false;
        deathTime = 0L;
        lastTeleport = 0L;
        pickups = null;
        pickupPlayers = null;
    }

    public static void clears() {
        activeSkill = null;
        attacking = false;
        pendingSkill = false;
        pendingMove = false;
        targets = null;
        deathWait = false;
        deathTime = 0L;
        lastTeleport = 0L;
        pickups = null;
        pickupPlayers = null;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
