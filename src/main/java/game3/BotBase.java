package game3;

/**
 * Base for bots driven by act(). Most state is static, so every bot instance shares it.
 * initFields, run from the static initializer, creates the lists, and clears()/_clears() set them
 * back to null.
 */
public abstract class BotBase
{
	public int   mapId;
	protected int   zone;
	protected boolean isSpecialMap;
	public int   targetX;
	public int   targetY;

	public static Camera        selectedSkill;
	public static boolean        isBusy;
	public static boolean        isWaiting;
	public static boolean        isPaused;
	public static TargetList        targets;

	private static boolean          reviveWait;
	private static long        reviveTime;
	private static long        lastPickTime;

	public static TargetList        targetMonsters;
	public static TargetList        targetPlayers;

	/**
	 * Keeps targets free of duplicates; adding an object already present does nothing.
	 */
	public static void addTarget(MapObject obj) {
		if(!targets.contains(obj)) targets.addElement(obj);
	}

	public static void removeTarget(MapObject obj) {
		targets.removeElement(obj);
	}

	/**
	 * Sets mapId and zone to -1, so subclasses assign their own values after calling this. The
	 * skill in use comes from the current player.
	 */
	public void start(){
		mapId = -1; zone = -1; BotConfig.waypointIndex = 0;
		selectedSkill = Player.current().skill;
		clearTarget();
	}

	protected void clearTarget() {
		targetX  = -1;
		targetY  = -1;
		BotConfig.hasPending = false;
		isBusy   = false;
		isWaiting = false;
		isPaused  = false;
	}

	/**
	 * Rebuilds targets from scratch, keeping only objects with kind > 0, hp > 0 and a state other
	 * than 0. An empty map leaves the list empty.
	 */
	public static void refreshTargets(){
		targets.removeAllElements();
		for(int i2=0;i2<GameUi.mapObjects.size();i2++){
			MapObject o2 = (MapObject)GameUi.mapObjects.elementAt(i2);
			if(o2.kind > 0 && o2.hp > 0){
				if(o2.state == 0){ continue; }
				targets.addElement(o2);
			}
		}
	}
	/** Di chuyển đến targetX/targetY trên bản đồ/zone hiện tại. */
	protected void moveToTarget(boolean keepTarget) {
		// Chuyển bản đồ nếu cần
		if (GameState.currentMap != mapId) {
			// The 1000 ms pause gives the map change time to take effect before the zone step
			// runs.
			GameState.changeMap(mapId);
			try { Thread.sleep(1000L); } catch (InterruptedException e) { throw rethrow(e); }
		}

		// Chuyển zone nếu cần
		if (zone != -1
				&& !(this instanceof AttackBot) && !(this instanceof AutoTask)) {
			// An explicit zone switch happens only when zone is set and this is neither AttackBot
			// nor AutoTask. Otherwise switchNextZone chooses a zone, and -1 wraps to the last
			// index.
			switchZone(zone);
		} else {
			switchNextZone(zone);
		}

		// With keepTarget, the bot walks back to the saved point. That point may hold a zoneAt
		// value in targetY, as stored by prepareAttack.
		if (!keepTarget) {
			targetY = -1;
			targetX = -1;
		} else if (keepTarget && targetX != -1) {
			Player me = Player.current();
			me.moveTo(targetX, targetY);
		}
	}

	// ─── Chờ cạnh NPC ────────────────────────────────────────
	/** Đứng cạnh NPC 13 rồi chờ đến khi chết hoặc bot dừng. */
	protected static void followLeader() {
		try {
			GameUi.get();
			Player npc;
			// The check passes when either axis is within 150. The bot then stands 150 to the
			// side, e.g. NPC x 400 gives 250 and NPC x 100 gives 250.
			if ((npc = GameUi.findNpc(13)) != null &&
					(Math.abs(npc.x - Player.current().x) <= 150 || Math.abs(npc.y - Player.current().y) <= 150)) {
				Player.current().moveTo((npc.x > 150 ? npc.x - 150 : npc.x + 150), npc.y);
			}

			GameClient.get().stopMove();
			// Sets running, then blocks in 50 ms steps until hp drops to 0 or something else
			// clears running.
			BotConfig.running = true;
			// Chờ trong khi còn sống và bot vẫn chạy
			do { Thread.sleep(50L); }
			while (Player.current().hp > 0 && BotConfig.running);
		} catch (InterruptedException e) {
			throw rethrow(e);
		}
	}

	// ─── Sự kiện chết ...────────────────────────────────────────
	/** Gọi khi phát hiện bot bị chết: reset về nút mặc định. */
	protected final void prepareAttack() {
		// Called when the bot has died. For 5000 ms after a living party member with state.type 6
		// is seen, each call returns early. Once the wait expires, the reset runs without
		// rescanning.
		Player me = Player.current();
		if (reviveWait) {
			// Đang chờ revive
			if (System.currentTimeMillis() - reviveTime < 5000L) return;
			reviveWait = false;
		} else if (Player.pickupEnabled && GameUi.items.size() > 0) {
			// Kiểm tra xem có partner hồi sinh không
			for (int i = 0; i < GameUi.items.size(); i++) {
				ItemInfo2 it = (ItemInfo2)GameUi.items.elementAt(i);
				if (it.id == me.id || it.owner == null || it.owner.hp <= 0)continue;
				if (it.owner.state.type == 6) {
					GameUi.showMessage("Chờ hồi sinh!");
					reviveTime = System.currentTimeMillis();
					reviveWait = true;
					return;
				}
			}
		}

		// Ghi nhớ điểm cần quay lại
		if (me.lockedTarget != null && !(this instanceof StationaryBot)) {
			targetX = me.lockedTarget.screenX;
			targetY = GameState.zoneAt(me.lockedTarget.x, me.lockedTarget.y);
		} else {
			targetX = me.x;
			targetY = me.y;
		}

		targets.removeAllElements();
		BotConfig.hasPending = false;
		isBusy   = false;
		isWaiting = false;
		isPaused  = false;
		// moving stays true only around cancelAction and sync.
		BotConfig.moving = true;
		GameClient.get().cancelAction();
		ActionUtil.sync();
		BotConfig.moving = false;
	}

	// ─── Đi bốc item ──────────────────────────────────────────────────────────
	/** Đi bốc item gần nhất khớp điều kiện lọc. */
	protected static void attackNearest(int type) {
		// Despite its name, this picks up drops. It does nothing while locked and runs at most
		// once per 500 ms.
		if (BotConfig.locked) return;
		if (System.currentTimeMillis() - lastPickTime < 500L) return;

		Player me = Player.current();
		me.pickup = null;

		// A negative maxRange means no limit. Otherwise distances are compared squared, e.g.
		// maxRange 100 gives 10000.
		int bestDist = BotConfig.maxRange < 0 ? -1
		                   : BotConfig.maxRange * BotConfig.maxRange;
		Item2 bestItem = null;

		for (int i = 0; i < GameUi.itemDrops.size(); i++) {
			Item2 drop = (Item2)GameUi.itemDrops.elementAt(i);
			if (drop.taken || drop.y < drop.limit) continue;

			// Item 218 is taken whenever state.type is 1. Any other item must pass the filter or
			// match type, and also needs party size > 2, iconId 19, or be new with a matching
			// skill.
			boolean canPick = (me.state.type == 1) && drop.itemInfo.id == 218;
			if (!canPick) {
				canPick = BotConfig.wantsItem(drop.itemInfo) || drop.itemInfo.id == type;
				if (!canPick) continue;
				canPick = me.partySize() > 2
				          || drop.itemInfo.iconId == 19
				          || (drop.itemInfo.isNew && me.hasSkill(drop.itemInfo.id));
				if (!canPick) continue;
			}

			int dx = Math.abs(drop.x - me.x), dy = Math.abs(drop.y - me.y);
			int d  = dx*dx + dy*dy;
			// Strict < keeps the first drop found when distances tie.
			if (bestDist < 0 || d < bestDist) { bestDist = d; bestItem = drop; }
		}

		if (bestItem != null) {
			// Walks to the drop, picks it, marks it taken with a timestamp so later scans skip it,
			// then walks back.
			int sx = me.x, sy = me.y;
			me.moveTo(bestItem.x, bestItem.y);
			GameClient.get().pickItem(bestItem.dropId);
			BotConfig.clearPending();
			bestItem.taken = true; bestItem.takenTime = System.currentTimeMillis();
			me.moveTo(sx, sy);
			lastPickTime = System.currentTimeMillis();
		}
	}

	// ─── Chuyển zone ──────────────────────────────────────────────────────────
	/**
	 * Chuyển sang zone chỉ định.
	 * Bay đến NPC dịch chuyển, bấm nút, chờ load.
	 */
	protected final void switchZone(int index) {
		try {
			// Does nothing when already in the zone or when NPC 13 is absent. In both cases the
			// zone field is unchanged.
			if (GameState.currentZone == index) return;
			GameUi.get();
			Player npc;
			if ((npc = GameUi.findNpc(13)) != null) {
				if (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
					Player.current().moveTo(npc.x, npc.y);
				}
				GameClient.get().stopMove();
				BotConfig.resetTarget();
				// Wraps once: a negative index becomes the last zone, and one past the end becomes
				// 0.
				if(index < 0) index = GameUi.get().zoneCounts.length-1;
				if (index >= GameUi.get().zoneCounts.length) index =  0;
				GameClient.get().changeZone(index, -1);
				ActionUtil.sync();
				zone = index;
				Thread.sleep(1000L);
			}
		} catch (InterruptedException e) {
			throw rethrow(e);
		}
	}

	/** Chuyển sang zone tiếp theo (hoặc zone chỉ định) trên map hiện tại. */
	protected void switchNextZone(int nextIndex) {
		try {
			// With a leader name set, only the leader switches zones.
			if (BotConfig.leaderName != null &&
					!Player.current().name.equals(BotConfig.leaderName)) return;

			GameUi ui = GameUi.get();
			Player npc;
			if ((npc = GameUi.findNpc(13)) != null) {
				if (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
					Player.current().moveTo(npc.x, npc.y);
				}
				GameClient.get().stopMove();
				BotConfig.resetTarget();

				// This local shadows the field; the field is updated after changeZone.
				int zone = -1;
				// Giới hạn chỉ số zone trong khoảng hợp lệ
				if (nextIndex < 0) nextIndex = ui.zoneCounts.length - 1;
				else if (nextIndex >= ui.zoneCounts.length) nextIndex = 0;

				// Scans every zone except nextIndex, starting after it and wrapping, and keeps the
				// lowest count; ties keep the first. Counts [5,2,7,2] with nextIndex 1 scan 2,3,0
				// and pick 3.
				if(!(this instanceof ZoneSwitchBot)){
					// Tìm zone ít người nhất (round-robin)
					int lo = -1, j = (nextIndex + 1) % ui.zoneCounts.length;
					for (; j != nextIndex; j = (j + 1) % ui.zoneCounts.length) {
						if (lo == -1 || ui.zoneCounts[j] < lo) { zone = j; lo = ui.zoneCounts[j]; }
					}
				}else{
					// Jumps five zones ahead, e.g. with 10 zones nextIndex 7 gives 2.
					zone = (nextIndex+5) % ui.zoneCounts.length;
				}

				GameClient.get().changeZone(zone, -1);
				this.zone = zone;
				ActionUtil.sync();
				// The zone is announced in chat only when the first party entry is this player.
				if(firstTargetIsSelf()){
					GameClient.get().sendChat("khu "+zone);
				}
				Thread.sleep(1000L);
			}
		} catch (InterruptedException e) {
			throw rethrow(e);
		}
	}
	/**
	 * Bit 1 matches kind 0, 2 kind 1, 4 kind 2 and 8 kind 3; flags 6 accepts kinds 1 and 2. Any
	 * other kind never matches.
	 */
	private static boolean matchesFlags(int kind,int flags){
		if((kind == 0 && (flags&1)>0) || (kind == 1 && (flags&2)>0)
			|| (kind == 2 && (flags&4)>0) || (kind == 3 && (flags&8)>0))
			return true;
		return false;
	}
	    /**
     * Di chuyển đến vị trí monster và sẵn sàng attack.
     * Cũng gán monster là lockedTarget.
     */
    private static void moveToMonster(MapObject mon) throws InterruptedException {
        // A null monster is a no-op. The y passed to moveTo is zoneAt of the monster's position,
        // and lockedTarget is set before the attack is sent.
        if (mon == null) return;
        Player me = Player.current();
        me.moveTo(mon.x, GameState.zoneAt(mon.x, mon.y));
        me.lockedTarget = mon;
        GameClient.get().attackMonster(mon.monsterId);
        Thread.sleep(50L);
    }

	public static void publishTargets(){
		if(selectedSkill == null){ return;}
		if(!(targetMonsters.size() >0 || targetPlayers.size()>0)) return;
		// Every entry gets zones[mapNo-1], so mapNo must be at least 1.
		MapInfo map = GameUi.maps[selectedSkill.info.id];
		AttackTarget []atks = new AttackTarget[targetMonsters.size() + targetPlayers.size()];
		// Monsters come first in atks, then players.
		for(int j=0;j<targetMonsters.size();j++)
		{
			atks[j] = new AttackTarget();
			atks[j].zone = GameUi.zones[map.mapNo-1];
			atks[j].monster = (MapObject)targetMonsters.elementAt(j);
		}
		for(int j=0;j<targetPlayers.size();j++)
		{
			atks[j+targetMonsters.size()] = new AttackTarget();
			atks[j+targetMonsters.size()].zone = GameUi.zones[map.mapNo-1];
			atks[j+targetMonsters.size()].player = (Player)targetPlayers.elementAt(j);
		}
		// A path is built only for two or more targets, starting at the first one. The break after
		// adding j > 5 caps the list at targets 1 through 6.
		if(atks.length > 1){
			Point startPos = new Point();
			if(atks[0].monster != null){
				startPos = new Point(atks[0].monster.screenX,atks[0].monster.screenY);
			}else if(atks[0].player!= null){
				startPos = new Point(atks[0].player.x,atks[0].player.y);
			}
			TargetList pointList = new TargetList();
			for(int j=1;j<atks.length;j++)
			{
				if(atks[j].monster != null) {
					pointList.addElement(new Point(atks[j].monster.screenX,atks[j].monster.screenY));
				}else if(atks[j].player != null){
					pointList.addElement(new Point(atks[j].player.x,atks[j].player.y));
				}
				if(j>5) break;
			}
			Pathfinder.findPath(pointList,startPos,Player.current().pathBounds());
		}
		// Replaces the player's actions whenever anything was published.
		Player.current().actions = atks;
	}


	/**
	 * Both helpers return false when pickup is off or the list is empty, so they are not each
	 * other's negation.
	 */
	private static boolean firstTargetIsSelf(){
		if(!Player.pickupEnabled ||  GameUi.items.size() <=0) return false;
		ItemInfo2 itf = (ItemInfo2)GameUi.items.firstElement();
		if(itf.id == Player.current().id) return true;
		return false;
	}
	protected static boolean firstTargetIsOther(){
		if(!Player.pickupEnabled ||  GameUi.items.size() <=0) return false;
		ItemInfo2 itf = (ItemInfo2)GameUi.items.firstElement();
		if(itf.id != Player.current().id) return true;
		return false;
	}
	/**
     * Logic nhắm mục tiêu chính.
     * Các tham số:
     *   typeFilter  = loại quái cần đánh hoặc -1 (tất cả)
     *   flags       = bit lọc theo kind (1, 2, 4, 8)
     */
    protected final void tick(int typeFilter, int flags) {
      try {
        // The owner of the first party entry is taken as leader.
        Player leader  = GameUi.items.size() > 0 ? ((ItemInfo2)GameUi.items.firstElement()).owner : null;
        boolean isBoss = GameState.isBossMap(GameState.currentMap);
        boolean isSecond = (BotConfig.leaderName == null || Player.current().name.equals(BotConfig.leaderName));
		boolean teammateTarget = firstTargetIsSelf();
		boolean teammateTarget1 = firstTargetIsOther();
        // Né boss: đổi khu
        if ((flags & 0x02) == 0 && (flags & 0x04) == 0 && (flags & 0x08) == 0) {
			if(isSecond && (isPaused || isBusy || isWaiting)){
				GameUi.showMessage("Né boss");
				switchNextZone(zone);return;
			}
        }

        Player me = Player.current();
        MapObject nearest = me.lockedTarget;
        // A new target is sought when nothing is locked, the kind fails flags, or typeFilter > 0
        // mismatches.
        if (nearest == null
                || (typeFilter > 0 && nearest.typeId != typeFilter)
                || !matchesFlags(nearest.kind,flags)  ) {

            // Đi theo waypoint
            if (BotConfig.useWaypoints && BotConfig.waypointXs.size() > 0) {
                // The index is advanced before use, so after start() the first move goes to
                // waypoint 1. Wrapping to 0 also switches zone.
                if (++BotConfig.waypointIndex == BotConfig.waypointXs.size()) {
                    BotConfig.waypointIndex = 0;
                    if (Player.autoMove && isSecond) switchNextZone(GameState.currentZone);
                }
                me.moveTo(
                        ((Integer)BotConfig.waypointXs.elementAt(BotConfig.waypointIndex)).intValue(),
                        ((Integer)BotConfig.waypointYs.elementAt(BotConfig.waypointIndex)).intValue());
            }

            // Theo leader
			else {
                // Follows only when the leader is over 200 away on either axis and flagsAt has bit
                // 2 at the leader's spot.
                if (teammateTarget1
                        && leader != null
                        && (Math.abs(me.x - leader.x) > 200 || Math.abs(me.y - leader.y) > 200)
                        && (GameState.flagsAt(leader.x, leader.y) & 0x02) > 0) {
                    me.moveTo(leader.x, leader.y);
                }
				if(!(this instanceof StationaryBot)){
					int  refX = me.x, refY = me.y;
					Player ref = leader;

					BotBase bot = this;
					// Bot đánh xa giới hạn khoảng cách tìm mục tiêu
					int  bestDist = !isSpecialMap && (bot instanceof RangedBot) && BotConfig.rangedRange > 0
									? BotConfig.rangedRange * BotConfig.rangedRange
									: -1;
					int  bestPri  = -1;
					int bestX = -1;
					MapObject found = null;
					TargetList pool = GameUi.mapObjects;

					for (int i = 0; i < pool.size(); i++) {
						MapObject o = (MapObject)pool.elementAt(i);
						if (o == null || o.hp <= 0) continue;
						if (o.state == 0) continue;
						if (typeFilter != -1 && typeFilter != o.typeId) continue;
						if (!matchesFlags(o.kind, flags)) continue;
						// With another player as leader, objects more than 500 away horizontally
						// from the leader are skipped.
						if (ref != null && ref.id != Player.current().id && Math.abs(o.x - ref.x) > 500) continue;

						// On special maps bestDist holds a y value, not a distance.
						if(bot.isSpecialMap){
							if (bestDist == -1 || o.kind < bestPri ||
									o.y < bestDist || (o.y == bestDist && o.x < bestX)) {
								bestPri = o.kind; bestDist = o.y; bestX = o.x; found = o;
							}
						}else{
							// Chọn theo khoảng cách tới vị trí hiện tại
							int dx2 = Math.abs(o.x - refX), dy2 = Math.abs(o.y - refY);
							int d   = dx2*(dx2) + dy2*(dy2);
							if (bestDist == -1 || o.kind > bestPri || d < bestDist) {
								bestPri = o.kind; bestDist = d; found = o;
							}
						}
					}
					nearest = found;
					// With no target, the leader either moves to the next boss map, clearing the
					// return point, or changes zone and walks back to the same spot. The tick ends
					// after 100 ms.
					if(nearest == null){
						if(Player.autoMove){
							if(isSecond){
								if(isBoss){
									int nm = GameState.nextMap(GameState.currentMap);
									if(nm >=0){
										this.mapId = nm;
										if(teammateTarget) GameClient.get().sendChat("map "+nm);
									}
									targetY = -1; targetX = -1;
									Thread.sleep(500L);
								}
								else{
									this.targetX = me.x; this.targetY = me.y;
									switchNextZone(GameState.currentZone);
									me.moveTo(this.targetX, this.targetY);
								}
							}
						}
						Thread.sleep(100L);return;
					}
					moveToMonster(nearest);
				}
            }
        }
        // Hồi sinh đồng đội đã chết
        if (Player.pickupEnabled && GameUi.items.size() > 0 && me.state.type == 6) {
            for(int i=0;i<me.buffs.size();i++)
            {
                Camera buff = (Camera)me.buffs.elementAt(i);
                if(buff == null) continue;
                if(buff.info.kind == 4){
                    if(!buff.isCoolingDown()){
                        for (int k = 0; k < GameUi.items.size(); k++) {
                            ItemInfo2 it = (ItemInfo2)GameUi.items.elementAt(k);
                            if (it.id == me.id || it.owner == null || it.owner.hp > 0) {}
                            else{
                                Player owner = it.owner;
                                if (Math.abs(me.x - owner.x) > 50 || Math.abs(me.y - owner.y) > 50) {
                                    me.moveTo(owner.x,owner.y);
                                }

                                GameClient.get().useItem(it.id);

                                buff.lastUsed = System.currentTimeMillis();
                                buff.active   = true;
                                me.onSkillUsed(GameUi.maps[buff.info.id],0);

								Thread.sleep(1000L);
                                return;
                            }
                        }
                    }
                    break;
                }
            }
        }

		// Mục tiêu hiện tại là loại 0: ưu tiên mục tiêu loại 1/2 trong danh sách
		//--------------------------------------------------------------------------
		if (!isSpecialMap && nearest.kind == 0 && (flags & 0x06) != 0) {
			boolean wantsMB = (flags & 0x02) != 0;
			boolean wantsMonster = (flags & 0x04) != 0;
			for(int i=0;i<targets.size();i++){
				MapObject obj = (MapObject)targets.elementAt(i);
				if(obj.hp > 0 && obj.state != 0)
					if (typeFilter == -1 || obj.typeId == typeFilter){
						if((wantsMB && obj.kind == 1) || (wantsMonster && obj.kind == 2)) {
							nearest = obj;moveToMonster(obj);break;
						}
					}
			}
		}
		//--------------------------------------------------------------------------
        // Tấn công nếu có đích trong phạm vi
        if (selectedSkill != null
                && nearest != null
                && (typeFilter == -1 || nearest.typeId == typeFilter)
				&& matchesFlags(nearest.kind,flags)) {

            Camera atk = selectedSkill;

            // Ưu tiên dùng buff
            if (Player.autoSkill) {
                // Takes the first usable buff. Kind 3 is always taken. Kind 2 is taken only when
                // no active effect shares its effectId, never id 31, and ids 67–72 only with
                // allowAllSkills.
                for(int j=0;j<me.buffs.size();j++){
                    Camera buff = (Camera)me.buffs.elementAt(j);
                    if(buff == null) continue;
                    if(buff.isCoolingDown()) continue;
					if(buff.info.kind == 2){
						if(!Player.allowAllSkills && buff.info.id >= 67 && buff.info.id <= 72)continue;
						if(buff.info.id == 31) continue;

						boolean shouldBuff = false;
						for(int k=0;k<me.effects.size();k++){
							Buff eff = (Buff)me.effects.elementAt(k);
							if(eff == null ) continue;
							if(eff.info.effectId == buff.info.effectId){
								shouldBuff = true; break;
							}
						}
						if(!shouldBuff){
							atk = buff; break;
						}
					}else if(buff.info.kind == 3){
						atk = buff; break;
					}
                }
            }

			// Chases only for kinds 1 and 3 when the target is outside rangeX or rangeY.
			if(!(this instanceof StationaryBot)
				&& (atk.info.kind == 1 || atk.info.kind == 3)
				&& (Player.axisDistance(me.x - nearest.x) > atk.rangeX()
				|| Player.axisDistance(me.y - nearest.y) > atk.rangeY())
			){
					// Nếu skill atk 1 mục tiêu hoặc khu vực, cần bay đuổi theo nó một chút.
					moveToMonster(nearest);
			}

           if (atk.info.kind == 2 || atk.info.kind == 3) Thread.sleep(500L);


			GameClient.get().useSkill(atk.info.id);
			targetMonsters.removeAllElements();
			targetPlayers.removeAllElements();
            // Kind 2 is cast as an area. Others add up to maxTargets visible objects within ±100 x
            // and ±50 y of nearest, which counts toward the limit.
            if (atk.info.kind == 2) {
				GameClient.get().castArea();
            }else{
				targetMonsters.addElement(nearest);
				for (int i = 0; i < GameUi.mapObjects.size(); i++) {
					if(targetMonsters.size() + targetPlayers.size() >= atk.maxTargets()) break;
					MapObject mon = (MapObject)GameUi.mapObjects.elementAt(i);
					if (mon.state == 1) continue;
					if (mon.state == 0) continue;
					if (mon.equals(nearest)
							|| nearest.x - 100 > mon.x || mon.x > nearest.x + 100
							|| nearest.y - 50  > mon.y || mon.y > nearest.y + 50)
						continue;
					if (!matchesFlags(mon.kind,flags)) continue;
					if (typeFilter == -1 || mon.typeId == typeFilter) {
						if(!mon.hidden) targetMonsters.addElement(mon);
					}
				}
				GameClient.get().attackGroup(targetMonsters,targetPlayers,1);
			}

            // Đánh dấu cooldown nếu skill buff vừa dùng xong
            if(System.currentTimeMillis() - atk.lastUsed >= atk.cooldown){
                atk.lastUsed = System.currentTimeMillis();
                atk.active   = true;
                if(!BotConfig.skipAutoBuff) me.onSkillUsed(GameUi.maps[atk.info.id],0);
            }
        }
      } catch (InterruptedException e) {
        throw rethrow(e);
      }
    }
	// ─── Vòng lặp chính (override) ────────────────────────────────────────────
	/** Logic for one tick. Override this. */
	protected abstract void act();

	public String toString() { return ""; }

	/**
	 * Identical to clears(). After either, the static lists are null until initFields runs again.
	 */
	public static void _clears() {
		selectedSkill = null;
		isBusy        = false;
		isWaiting     = false;
		isPaused      = false;
		targets       = null;
		reviveWait    = false;
		reviveTime    = 0L;
		lastPickTime  = 0L;
		targetMonsters = null;
		targetPlayers  = null;
	}

	public static void clears() {
		selectedSkill = null;
		isBusy        = false;
		isWaiting     = false;
		isPaused      = false;
		targets       = null;
		reviveWait    = false;
		reviveTime    = 0L;
		lastPickTime  = 0L;
		targetMonsters = null;
		targetPlayers  = null;
	}

	/** Ném lại ngoại lệ checked mà không cần khai báo throws. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		// initFields runs here, so the lists exist before any bot starts.
		Static.regClass(15);
		cinitclone();
	}
	private static void initFields() {
		isBusy = false;
		isWaiting = false;
		isPaused = false;
		targets = new TargetList();
		reviveWait = false;
		reviveTime = -1L;
		lastPickTime = 0L;
		targetMonsters = new TargetList();
		targetPlayers = new TargetList();
	}
	public static void _cinitclone() {
		initFields();
	}
	public static void cinitclone() {
		NHQuyet.regClass(14);

		_cinitclone();
	}
}
