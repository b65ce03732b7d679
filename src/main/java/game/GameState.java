package game;

public abstract class GameState {
    public int mapId;
    // — fields —
    protected int zoneIndex;
    protected boolean sameZoneOnly;


    public int targetX;
    public int targetY;
    // — buff / zone tracking —
    public static BuffSkill buffSkill;
    public static boolean bossSeenA;
    public static boolean bossSeenB;
    public static boolean bossSeenC;
    public static ObjectList lootQueue;
    private static boolean cooldownActive;
    private static long cooldownStart;
    private static long lastSkillTime;
    public static ObjectList targetMonsters;
    public static ObjectList targetPlayers;

    static {
        Static.regClass(15);
        cinitclone();
    }

    private static void resetStatics() {
        bossSeenA = false;
        bossSeenB = false;
        bossSeenC = false;
        lootQueue = new ObjectList();
        cooldownActive = false;
        cooldownStart = -1L;
        lastSkillTime = 0L;
        targetMonsters = new ObjectList();
        targetPlayers = new ObjectList();
    }

    public static void _cinitclone() {
        resetStatics();
    }

    public static void cinitclone() {
        NHQuyet.regClass(14);
        _cinitclone();
    }

    // — helpers —
    public static void addLoot(MapObject obj) {
        if (!lootQueue.contains(obj)) {
            lootQueue.addElement(obj);
        }
    }

    public static void removeLoot(MapObject obj) {
        lootQueue.removeElement(obj);
    }

    // — reset trạng thái —
    public void resetTarget() {
        mapId = -1;
        zoneIndex = -1;
        Bot.buffIndex = 0;
        buffSkill = Player.current().activeBuff;
        clearTargetState();
    }

    protected void clearTargetState() {
        targetX = -1;
        targetY = -1;
        Bot.forceMove = false;
        bossSeenA = false;
        bossSeenB = false;
        bossSeenC = false;
    }

    // — rebuild danh sách loot —
    public static void rebuildLootList() {
        lootQueue.removeAllElements();
        for (int i = 0; i < Game.mapObjects.size(); i++) {
            MapObject obj;
            if ((obj = (MapObject) Game.mapObjects.elementAt(i)).kind > 0 &&
                    obj.hp > 0 &&
                    obj.state != 0) {
                lootQueue.addElement(obj);
            }
        }
    }

    // — travel case —
    protected void travelToTarget(boolean keepTarget) {
        try {
            if (GameMap.currentMap != mapId) {
                GameMap.loadMap(mapId);
                Thread.sleep(1000L);
            }

            if (zoneIndex != -1 && !(this instanceof SkillTask) && !(this instanceof AutoTask)) {
                switchZone(zoneIndex);
            } else {
                cycleZone(zoneIndex);
            }

            if (!keepTarget) {
                targetY = -1;
                targetX = -1;
                return;
            }

            if (keepTarget && targetX != -1) {
                Player.current().moveTo(targetX, targetY);
            }

        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }


    protected static void fightInPlace() {
        try {
            Game.instance();
            Player nearby;
            if ((nearby = Game.findPlayer(13)) != null && (Math.abs(nearby.posX - Player.current().posX) <= 150 && Math.abs(nearby.posY - Player.current().posY) <= 150)) {
                Player.current().moveTo(nearby.posX > 150 ? nearby.posX - 150 : nearby.posX + 150, nearby.posY);
            }

            GameUi.instance().cancelAction();
            Bot.running = true;

            do {
                Thread.sleep(50L);
            } while (Player.current().hp > 0 && Bot.running);

        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }


    protected final void chooseTarget() {
        Player player = Player.current();
        if (cooldownActive) {
            if (System.currentTimeMillis() - cooldownStart < 5000L) {
                return;
            }

            cooldownActive = false;
        } else if (Player.partyActive && Game.partyMembers.size() > 0) {
            for (int i = 0; i < Game.partyMembers.size(); i++) {
                BuddyEntry member;
                if ((member = (BuddyEntry) Game.partyMembers.elementAt(i)).userId != player.id && member.avatar != null && member.avatar.hp > 0 && member.avatar.job.id == 6) {
                    Game.showMessage("Chờ hồi sinh!");
                    cooldownStart = System.currentTimeMillis();
                    cooldownActive = true;
                    return;
                }
            }
        }

        if (player.target == null || this instanceof NoMoveTask) {
            targetX = player.posX;
            targetY = player.posY;
        } else {
            targetX = player.target.x;
            targetY = GameMap.zoneAt(player.target.tileX, player.target.tileY);
        }

        lootQueue.removeAllElements();
        Bot.forceMove = false;
        bossSeenA = false;
        bossSeenB = false;
        bossSeenC = false;
        Bot.busy = true;
        GameUi.instance().sendUpdate();
        ActionHelper.refresh();
        Bot.busy = false;
    }

    protected static void pickNearestMob(int mobId) {
        if (Bot.paused) {
            return;
        }
        if (System.currentTimeMillis() - lastSkillTime >= 500L) {
            Player player;
            (player = Player.current()).pendingMob = null;
            Mob nearest = null;
            int bestDist = Bot.range < 0 ? -1 : Bot.range * Bot.range;

            for (int i = 0; i < Game.mobs.size(); i++) {
                Mob mob;
                if (!(mob = (Mob) Game.mobs.elementAt(i)).dead && mob.posY >= mob.minY && (player.job.id == 1 && mob.info.id == 218 || (Bot.wantsItem(mob.info) || mob.info.id == mobId) && (player.partySize() > 2 || mob.info.kind == 19 || mob.info.needsItem && player.canUse(mob.info.id)))) {
                    int dx = Math.abs(mob.posX - player.posX);
                    int dy = Math.abs(mob.posY - player.posY);
                    int dist = dx * dx + dy * dy;
                    if (bestDist < 0 || dist < bestDist) {
                        bestDist = dist;
                        nearest = mob;
                    }
                }
            }

            if (nearest != null) {
                int startX = player.posX;
                int startY = player.posY;
                player.moveTo(nearest.posX, nearest.posY);
                GameUi.instance().pickUp(nearest.id);
                Bot.clearLock();
                nearest.dead = true;
                nearest.deadSince = System.currentTimeMillis();
                player.moveTo(startX, startY);
                lastSkillTime = System.currentTimeMillis();
            }
        }
    }

    protected final void switchZone(int zone) {
        try {
            if (GameMap.currentZone == zone) {
                return;
            }

            Game.instance();
            Player player;
            if ((player = Game.findPlayer(13)) != null) {
                if (Math.abs(player.posX - Player.current().posX) > 22 || Math.abs(player.posY - Player.current().posY) > 22) {
                    Player.current().moveTo(player.posX, player.posY);
                }

                GameUi.instance().cancelAction();
                Bot.clearSelection();
                if (zone < 0) {
                    zone = Game.instance().zoneLoad.length - 1;
                }

                if (zone >= Game.instance().zoneLoad.length) {
                    zone = 0;
                }

                GameUi.instance().changeZone(zone, -1);
                ActionHelper.refresh();
                this.zoneIndex = zone;
                Thread.sleep(1000L);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    protected void cycleZone(int zone) {
        try {
            if (Bot.leaderName != null && !Player.current().name.equals(Bot.leaderName)) {
                return;
            }

            Game instance = Game.instance();
            Player player;
            if ((player = Game.findPlayer(13)) != null) {
                if (Math.abs(player.posX - Player.current().posX) > 22 || Math.abs(player.posY - Player.current().posY) > 22) {
                    Player.current().moveTo(player.posX, player.posY);
                }

                GameUi.instance().cancelAction();
                Bot.clearSelection();

                int target = -1;
                if (zone < 0) {
                    zone = instance.zoneLoad.length - 1;
                } else if (zone >= instance.zoneLoad.length) {
                    zone = 0;
                }

                if (!(this instanceof TeleportBot)) {
                    // chọn khu ít người nhất, trừ khu hiện tại
                    int minLoad = -1;

                    for (int zoneIdx = (zone + 1) % instance.zoneLoad.length; zoneIdx != zone; zoneIdx = (zoneIdx + 1) % instance.zoneLoad.length) {
                        if (minLoad == -1 || instance.zoneLoad[zoneIdx] < minLoad) {
                            target = zoneIdx;
                            minLoad = instance.zoneLoad[zoneIdx];
                        }
                    }
                } else {
                    target = (zone + 5) % instance.zoneLoad.length;
                }

                GameUi.instance().changeZone(target, -1);
                this.zoneIndex = target;
                ActionHelper.refresh();

                if (isLeaderSelf()) {
                    GameUi.instance().sendChat(new StringBuffer().append("khu ").append(target).toString());
                }
                Thread.sleep(1000L);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    private static boolean matchesFilter(int kind, int flags) {
        if (kind == 0 && (flags & 1) > 0 || kind == 1 && (flags & 2) > 0 || kind == 2 && (flags & 4) > 0 || kind == 3 && (flags & 8) > 0) {
            return true;
        }
        return false;
    }


    private static void attackTarget(MapObject target) throws InterruptedException {
        if (target != null) {
            Player player;
            (player = Player.current()).moveTo(target.tileX, GameMap.zoneAt(target.tileX, target.tileY));
            player.target = target;
            GameUi.instance().attack(target.serverId);
            Thread.sleep(50L);
        }
    }

    public static void buildAttackGroup() {
        if (buffSkill != null && (targetMonsters.size() > 0 || targetPlayers.size() > 0)) {
            ClassInfo info = Game.skillTable[buffSkill.skill.id];
            AttackTarget[] targets = new AttackTarget[targetMonsters.size() + targetPlayers.size()];

            for (int i = 0; i < targetMonsters.size(); i++) {
                targets[i] = new AttackTarget();
                targets[i].zoneInfo = Game.zoneTable[info.zoneId - 1];
                targets[i].mapObject = (MapObject) targetMonsters.elementAt(i);
            }

            for (int i = 0; i < targetPlayers.size(); i++) {
                targets[i + targetMonsters.size()] = new AttackTarget();
                targets[i + targetMonsters.size()].zoneInfo = Game.zoneTable[info.zoneId - 1];
                targets[i + targetMonsters.size()].player = (Player) targetPlayers.elementAt(i);
            }

            if (targets.length > 1) {
                Point start = new Point();
                if (targets[0].mapObject != null) {
                    start = new Point(targets[0].mapObject.x, targets[0].mapObject.y);
                } else if (targets[0].player != null) {
                    start = new Point(targets[0].player.posX, targets[0].player.posY);
                }

                ObjectList path = new ObjectList();

                for (int i = 1; i < targets.length; i++) {
                    if (targets[i].mapObject != null) {
                        path.addElement(new Point(targets[i].mapObject.x, targets[i].mapObject.y));
                    } else if (targets[i].player != null) {
                        path.addElement(new Point(targets[i].player.posX, targets[i].player.posY));
                    }

                    if (i > 5) {
                        break;
                    }
                }

                PathUtil.findPath(path, start, Player.current().getMapArea());
            }

            Player.current().attackGroup = targets;

        }
    }

    private static boolean isLeaderSelf() {
        if (Player.partyActive && Game.partyMembers.size() > 0 && ((BuddyEntry) Game.partyMembers.firstElement()).userId == Player.current().id) {
            return true;
        }
        return false;
    }

    protected static boolean isLeaderOther() {
        if (Player.partyActive && Game.partyMembers.size() > 0 && ((BuddyEntry) Game.partyMembers.firstElement()).userId != Player.current().id) {
            return true;
        }
        return false;
    }


    protected final void attackNearby(int typeId, int flags) {
        try {
            Player leader = Game.partyMembers.size() > 0 ? ((BuddyEntry) Game.partyMembers.firstElement()).avatar : null;
            boolean specialMap = GameMap.isSpecialMap(GameMap.currentMap);
            int leaderOk = Bot.leaderName != null && !Player.current().name.equals(Bot.leaderName) ? 0 : 1;
            boolean leaderSelf = isLeaderSelf();
            boolean leaderOther = isLeaderOther();

            // —— NEE BOSS ——
            if (((flags & 2) == 0 && (flags & 4) == 0 && (flags & 8) == 0 ? 1 : 0) != 0
                    && leaderOk != 0
                    && (GameState.bossSeenC || GameState.bossSeenA || GameState.bossSeenB)) {
                Game.showMessage("Né boss");
                cycleZone(this.zoneIndex);
                return;
            }

            // — TÌM MỤC TIÊU —
            Player self;
            MapObject target;
            if ((target = (self = Player.current()).target) == null
                    || typeId > 0 && target.typeId != typeId
                    || !matchesFilter(target.kind, flags)) {

                // -- nếu dùng buff list riêng --
                if (Bot.useBuffList && Bot.buffIds.size() > 0) {
                    if (++Bot.buffIndex == Bot.buffIds.size()) {
                        Bot.buffIndex = 0;
                        if (Player.autoZone && leaderOk != 0) {
                            cycleZone(GameMap.currentZone);
                        }
                    }
                    Player.current().moveTo(
                            ((Integer) Bot.buffIds.elementAt(Bot.buffIndex)).intValue(),
                            ((Integer) Bot.buffLevels.elementAt(Bot.buffIndex)).intValue()
                    );

                } else {
                    // -- đi theo chủ nhóm 200px nếu xa --
                    if (leaderOther
                            && leader != null
                            && (Math.abs(self.posX - leader.posX) > 200
                            || Math.abs(self.posY - leader.posY) > 200)
                            && (GameMap.tileFlags(leader.posX, leader.posY) & 2) > 0) {
                        self.moveTo(leader.posX, leader.posY);
                    }



                    if (!(this instanceof NoMoveTask)) {

                        int selfX = self.posX;
                        int selfY = self.posY;
                        Player anchor = leader;
                        GameState task = this;
                        int bestScore = !this.sameZoneOnly
                                && task instanceof RangedTask
                                && Bot.skillRange > 0 ? Bot.skillRange * Bot.skillRange : -1;
                        int bestX = -1;
                        short bestKind = -1;
                        MapObject best = null;
                        ObjectList mapObjects = Game.mapObjects;
                        for (int i = 0; i < mapObjects.size(); ++i) {
                            MapObject candidate;
                            if ((candidate = (MapObject) mapObjects.elementAt(i)) != null
                                    && candidate.hp > 0
                                    && candidate.state != 0
                                    && (typeId == -1 || typeId == candidate.typeId)
                                    && matchesFilter(candidate.kind, flags)
                                    // — bỏ qua mục tiêu cách chủ nhóm quá 500px
                                    && (anchor == null
                                    || anchor.id == Player.current().id
                                    || Math.abs(candidate.tileX - anchor.posX) <= 500)) {
                                if (task.sameZoneOnly) {
                                    if (bestScore == -1
                                            || candidate.kind < bestKind
                                            || candidate.tileY < bestScore
                                            || candidate.tileY == bestScore && candidate.tileX < bestX) {
                                        bestKind = candidate.kind;
                                        bestScore = candidate.tileY;
                                        bestX = candidate.tileX;
                                        best = candidate;
                                    }
                                } else {
                                    int dx = Math.abs(candidate.tileX - selfX);
                                    int dy = Math.abs(candidate.tileY - selfY);
                                    int de2 = dx * dx + dy * dy;
                                    if (bestScore == -1
                                            || candidate.kind > bestKind
                                            || de2 < bestScore) {
                                        bestKind = candidate.kind;
                                        bestScore = de2;
                                        best = candidate;
                                    }
                                }
                            }
                        }
                        target = best;
                        if (best == null) {
                            if (Player.autoZone && leaderOk != 0) {
                                if (specialMap) {
                                    int idx;
                                    if ((idx = GameMap.findMapIndex(GameMap.currentMap)) >= 0) {
                                        mapId = idx;
                                        if (leaderSelf) {
                                            GameUi.instance().sendChat(new StringBuffer().append("map ").append(idx).toString());
                                        }
                                    }
                                    targetY = -1;
                                    targetX = -1;
                                    Thread.sleep(500L);
                                } else {
                                    targetX = self.posX;
                                    targetY = self.posY;
                                    cycleZone(GameMap.currentZone);
                                    self.moveTo(targetX, targetY);
                                }
                            }
                            Thread.sleep(100L);
                            return;
                        }

                        attackTarget(target);
                    }
                }
            }

            // — hồi sinh thành viên nhóm đã chết —
            if (Player.partyActive
                    && Game.partyMembers.size() > 0
                    && self.job.id == 6) {

                for (int i = 0; i < self.buffs.size(); i++) {
                    BuffSkill b;
                    if ((b = (BuffSkill) self.buffs.elementAt(i)) != null
                            && b.skill.kind == 4) {

                        if (!b.isActive()) {
                            for (int j = 0; j < Game.partyMembers.size(); j++) {
                                BuddyEntry m;
                                if ((m = (BuddyEntry) Game.partyMembers.elementAt(j)).userId != self.id
                                        && m.avatar != null
                                        && m.avatar.hp <= 0) {

                                    Player t = m.avatar;
                                    if (Math.abs(self.posX - t.posX) > 50 || Math.abs(self.posY - t.posY) > 50) {
                                        self.moveTo(t.posX, t.posY);
                                    }
                                    GameUi.instance().healTarget(m.userId);
                                    b.lastUsed = System.currentTimeMillis();
                                    b.pending  = true;
                                    self.applySkillCost(Game.skillTable[b.skill.id], 0);
                                    Thread.sleep(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // — CHUẨN BỊ & DÙNG BUFF —
            if (!this.sameZoneOnly
                    && target != null
                    && target.kind         == 0
                    && (flags & 6)         != 0)
            {
                boolean wantKind1 = (flags & 2) != 0;
                boolean wantKind2 = (flags & 4) != 0;

                for (int i = 0; i < lootQueue.size(); i++) {
                    MapObject m;
                    if ((m = (MapObject) lootQueue.elementAt(i)).hp > 0
                            && m.state != 0
                            && (typeId == -1 || m.typeId == typeId)
                            && ((wantKind1 && m.kind == 1)
                            ||  (wantKind2 && m.kind == 2)))
                    {
                        target = m;
                        attackTarget(m);
                        break;
                    }
                }
            }

            if (buffSkill != null
                    && target != null
                    && (typeId == -1 || target.typeId == typeId)
                    && matchesFilter(target.kind, flags)) {

                BuffSkill toUse = buffSkill;
                if (Player.buffEnabled) {
                    for (int i = 0; i < self.buffs.size(); i++) {
                        BuffSkill b;
                        if ((b = (BuffSkill) self.buffs.elementAt(i)) != null
                                && !b.isActive()) {
                            if (b.skill.kind == 2) {
                                if ((Player.allowAllBuffs
                                        || b.skill.id < 67
                                        || b.skill.id > 72)
                                        && b.skill.id != 31) {
                                    boolean hasEffect = false;
                                    for (int j = 0; j < self.effects.size(); j++) {
                                        SkillEffect eff;
                                        if ((eff = (SkillEffect) self.effects.elementAt(j)) != null
                                                && eff.source.effectId == b.skill.effectId) {
                                            hasEffect = true;
                                            break;
                                        }
                                    }
                                    if (!hasEffect) {
                                        toUse = b;
                                        break;
                                    }
                                }
                            } else if (b.skill.kind == 3) {
                                toUse = b;
                                break;
                            }
                        }
                    }
                }

                // MoveTo vào tầm nếu cần
                if (!(this instanceof NoMoveTask)
                        && (toUse.skill.kind == 1 || toUse.skill.kind == 3)
                        && (Player.abs(self.posX - target.tileX) > toUse.rangeX()
                        || Player.abs(self.posY - target.tileY) > toUse.rangeY())) {
                    attackTarget(target);
                }

                // pause để chuẩn bị
                if (toUse.skill.kind == 2 || toUse.skill.kind == 3) {
                    Thread.sleep(500L);
                }

                // cast skill
                GameUi.instance().useSkill(toUse.skill.id);
                targetMonsters.removeAllElements();
                targetPlayers.removeAllElements();

                if (toUse.skill.kind == 2) {
                    GameUi.instance().castSkill();
                } else {
                    targetMonsters.addElement(target);
                    for (int i = 0;
                         i < Game.mapObjects.size() && targetMonsters.size() + targetPlayers.size() < toUse.maxTargets();
                         i++) {
                        MapObject m;
                        if ((m = (MapObject) Game.mapObjects.elementAt(i)).state != 1
                                && m.state != 0
                                && !m.equals(target)
                                && target.tileX - 100 <= m.tileX && m.tileX <= target.tileX + 100
                                && target.tileY - 50  <= m.tileY && m.tileY <= target.tileY + 50
                                && matchesFilter(m.kind, flags)
                                && (typeId == -1 || m.typeId == typeId)
                                && !m.looted) {
                            targetMonsters.addElement(m);
                        }
                    }
                    GameUi.instance().selectGroup(targetMonsters, targetPlayers, 1);
                }
                if (System.currentTimeMillis() - toUse.lastUsed >= toUse.cooldown) {
                    toUse.lastUsed = System.currentTimeMillis();
                    toUse.pending  = true;
                    if (!Bot.skipBuffCheck) {
                        self.applySkillCost(Game.skillTable[toUse.skill.id], 0);
                    }
                }
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    protected abstract void runOnce();

    public String toString() {
        return "";
    }

    public static void _clears() {
        buffSkill = null;
        bossSeenA = false;
        bossSeenB = false;
        bossSeenC = false;
        lootQueue = null;
        cooldownActive = false;
        cooldownStart = 0L;
        lastSkillTime = 0L;
        targetMonsters = null;
        targetPlayers = null;
    }

    public static void clears() {
        buffSkill = null;
        bossSeenA = false;
        bossSeenB = false;
        bossSeenC = false;
        lootQueue = null;
        cooldownActive = false;
        cooldownStart = 0L;
        lastSkillTime = 0L;
        targetMonsters = null;
        targetPlayers = null;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
