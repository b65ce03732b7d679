/*
 * Shared machinery for automated tasks. A subclass's runTask calls these protected helpers to
 * travel between maps and zones, pick and attack monsters, cast skills, loot drops and handle
 * death. All global state is in static fields, so every task instance shares the same target
 * lists, pause flags and revive timer. The lists are created when the class loads and are set to
 * null by clears or _clears. BuffTask, for example, calls updateTargets when its character is dead
 * and performCycle when it is away from its map. Most helpers block the calling thread with
 * Thread.sleep and by waiting for maps to load.
 */
package game6;

/**
 * Base class for all automated farming tasks (Skill, Range, Quest, Fly, Buff, etc.).
 * Provides shared functionality for target management, zone switching, item looting,
 * and combat state tracking. Static fields track global automation state.
 */
public abstract class AutoTask {

	// --- Map / Zone tracking ---
	public int mapIndex;
    /**
     * -1 means no fixed zone, so performCycle lets autoSwitchZone choose one; changeZone and
     * autoSwitchZone overwrite it with the zone they moved to.
     */
    protected int zoneIndex;

    /**
     * Chooses how huntTarget ranks candidates: by rank and screen position when true, by rank and
     * squared distance from the player when false. When true it also disables the rank-upgrade
     * step.
     */
    protected boolean sortByLevel;

	// --- Position tracking ---
	public int savedX, savedY;

    /**
     * Default skill huntTarget casts when no ready buff skill replaces it; resetState copies the
     * player's selected skill here, and sendAttackPacket does nothing while it is null.
     */
    public static BuffSkill activeBuff;

	// --- Global task state (shared across all task instances) ---
	public static boolean pendingAttack, pendingSkill, stopped;
	/**
	 * Higher-rank monsters that huntTarget may switch to from a rank-0 target; refreshTargets
	 * rebuilds it and addTarget skips duplicates.
	 */
	public static ObjectList targets;
	/**
	 * Entries of the last cast, filled by huntTarget and read by sendAttackPacket; monsters come
	 * first in the packet, players after them.
	 */
	public static ObjectList buffTargets, buffPlayers;

	static {
		// Runs once when the class loads; cinitclone ends in initStatics, so the lists exist
		// before any task instance is used.
		Static.regClass(15);
		cinitclone();
	}

	/**
	 * Set when a class-6 party member is alive at death; updateTargets then waits 5000 ms from
	 * reviveTime before requesting its own revive.
	 */
	private static boolean waitingRevive;
    private static long reviveTime;
    /**
     * Time of the last pickup trip; pickNearestItem ignores calls made within 500 ms of it.
     */
    private static long lastMoveTime;

	/**
	 * Restores every static field to its starting value with fresh empty lists; reviveTime starts
	 * at -1 here but is 0 after clears.
	 */
	private static void initStatics() {
    	pendingAttack = false;
    	pendingSkill = false;
    	stopped = false;
    	targets = new ObjectList();
    	waitingRevive = false;
        reviveTime = -1L;
    	lastMoveTime = 0;
    	buffTargets = new ObjectList();
    	buffPlayers = new ObjectList();
    }

    public static void _cinitclone() {
    	initStatics();
    }

    public static void cinitclone() {
    	NHQuyet.regClass(14);
    	_cinitclone();
    }
    
	public static void addTarget(final Monster2 monster2) {
		if (!AutoTask.targets.contains(monster2)) {
			AutoTask.targets.addElement(monster2);
		}
	}
	
	public static void removeTarget(final Monster2 monster2) {
		AutoTask.targets.removeElement(monster2);
	}

    /**
     * Drops all static state and sets the three lists to null; _cinitclone or cinitclone must run
     * again before any method touches targets, buffTargets or buffPlayers.
     */
    public static void _clears() {
		AutoTask.activeBuff = null;
		AutoTask.pendingAttack = false;
		AutoTask.pendingSkill = false;
		AutoTask.stopped = false;
		AutoTask.targets = null;
		AutoTask.waitingRevive = false;
		AutoTask.reviveTime = 0L;
		AutoTask.lastMoveTime = 0;
		AutoTask.buffTargets = null;
		AutoTask.buffPlayers = null;
	}

    /**
     * Same effect as _clears.
     */
    public static void clears() {
		AutoTask.activeBuff = null;
		AutoTask.pendingAttack = false;
		AutoTask.pendingSkill = false;
		AutoTask.stopped = false;
		AutoTask.targets = null;
		AutoTask.waitingRevive = false;
		AutoTask.reviveTime = 0L;
		AutoTask.lastMoveTime = 0;
		AutoTask.buffTargets = null;
		AutoTask.buffPlayers = null;
	}

    /**
     * Marks map and zone as unset (-1), restarts waypoint walking at the first point and takes the
     * player's currently selected skill as activeBuff. Callers set mapIndex and zoneIndex
     * afterwards, as BuffTask.startBuff does.
     */
    public void resetState() {
    	this.mapIndex = -1;
        this.zoneIndex = -1;
    	GameScreen.waypointIndex = 0;
    	AutoTask.activeBuff = Player.getInstance().selectedSkill;
    	this.resetCoords();
    }
    
    protected void resetCoords() {
    	// -1 in both coordinates means no saved position; performCycle checks savedX for it before
    	// walking back.
    	this.savedY = (this.savedX = -1);
        GameScreen.bossAlert = false;
        AutoTask.pendingAttack = false;
        AutoTask.pendingSkill = false;
        AutoTask.stopped = false;
    }

	/**
	 * Rebuilds targets from scratch with every living, active monster above rank 0, so rank-0
	 * monsters never enter it. For example, a rank-2 monster with hp 10 and status 1 is kept, but
	 * the same monster with status 0 is not.
	 */
	public static void refreshTargets() {
		AutoTask.targets.removeAllElements();
		for (int i = 0; i < GameState.monsters.size(); ++i) {
			final Monster2 monster2;
			if ((monster2 = (Monster2) GameState.monsters.elementAt(i)).rank > 0
					&& monster2.hp > 0 && monster2.status != 0) {
				AutoTask.targets.addElement(monster2);
			}
		}
	}
	
	/**
	 * Moves the character to the task's map, then into a zone, then optionally back to
	 * savedX/savedY. A map change is followed by a one-second pause before the zone step. A fixed
	 * zone goes through changeZone, while zone -1, FlyingTask and AutoQuest go through
	 * autoSwitchZone, which picks a zone itself. With moveBack false the saved position is
	 * discarded; with it true the character walks back only when savedX is not -1.
	 */
	protected void performCycle(final boolean moveBack) {
		try {
	        if (GameConstants.currentMapId != this.mapIndex) {
	            GameConstants.changeMap(this.mapIndex);
	            Thread.sleep(1000L);
	        }
	        if (this.zoneIndex != -1 && !(this instanceof FlyingTask) && !(this instanceof AutoQuest)) {
	            this.changeZone(this.zoneIndex);
	        }
	        else {
	            this.autoSwitchZone(this.zoneIndex);
	        }
	        if (!moveBack) {
	        	this.savedY = (this.savedX = -1);
	        }
	        else if (moveBack && this.savedX != -1) {
	            Player.getInstance().moveTo(this.savedX, this.savedY);
	        }
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
    }
	
	/**
	 * Steps 150 units away from the character returned by findCharacter(13) when it is within 150
	 * on either axis. It then requests the zone list and polls every 50 ms until
	 * GameScreen.waitingResponse is cleared or the player's hp drops to 0. The new x is that
	 * character's x minus 150, unless that x is 150 or less, in which case it is x plus 150: at x
	 * 400 the player moves to 250, and at x 100 also to 250.
	 */
	protected static void prepareSession() {
		try {
			GameState.getInstance();
			final Player npc;
			if ((npc = GameState.findCharacter(13)) != null && (Math.abs(npc.x - Player.getInstance().x) <= 150 || Math.abs(npc.y - Player.getInstance().y) <= 150)) {
				Player.getInstance().moveTo((npc.x > 150) ? (npc.x - 150) : (npc.x + 150), npc.y);
			}
			PacketSender.getInstance().requestZoneList();
			GameScreen.waitingResponse = true;
			do {
				Thread.sleep(50L);
			} while (Player.getInstance().hp > 0 && GameScreen.waitingResponse);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Handles a dead character: it may wait for a party reviver, then records where to come back
	 * to, clears the hunting state and requests a revive, blocking until the new map loads. The
	 * first call with a living class-6 party member only starts a 5000 ms wait and returns. Later
	 * calls return early until the wait has passed, then fall through to the revive request
	 * without checking the party again.
	 */
	protected final void updateTargets() {
		final Player me = Player.getInstance();
		if (AutoTask.waitingRevive) {
            // With reviveTime 10000, a call at 14000 sees 4000 < 5000 and keeps waiting; a call at
            // 15000 proceeds.
            if (System.currentTimeMillis() - reviveTime < 5000L) return;
            AutoTask.waitingRevive = false;
		}
		else if (Player.partyMode && GameState.partyMembers.size() > 0) {
			// a living class-6 party member can revive us, so wait a while
			for (int i = 0; i < GameState.partyMembers.size(); ++i) {
				Monster member;
				if (((member = (Monster) GameState.partyMembers.elementAt(i)).id != me.id) && member.player != null && member.player.hp > 0 && member.player.characterClass.id == 6) {
					GameState.showMessage("Chờ hồi sinh!");
		            reviveTime = System.currentTimeMillis();
		            AutoTask.waitingRevive = true;
		            return;
				}
			}
		}
		// Keeps the target's base x and ground-level y so performCycle(true) can walk back to the
		// fight; a NoMoveTask, or a character with no target, keeps its own position instead.
		if (me.target != null && !(this instanceof NoMoveTask)) {
			this.savedX = me.target.baseX;
			this.savedY = GameConstants.groundY(me.target.x, me.target.y);
		}
		else{
			this.savedX = me.x;
			this.savedY = me.y;
		}
		// Clearing targets and the pause flags here lets huntTarget start fresh after the revive.
		AutoTask.targets.removeAllElements();
		GameScreen.bossAlert = false;
		AutoTask.pendingAttack = false;
		AutoTask.pendingSkill = false;
		AutoTask.stopped = false;
		// Marks the revive as in progress until waitForMap returns.
		GameScreen.reviving = true;
		PacketSender.getInstance().requestRevive();		
		ClientHelper.waitForMap();
		GameScreen.reviving = false;
	}
	
	/**
	 * Picks up at most one drop per call: the eligible drop with the smallest squared distance. It
	 * walks there, sends the pickup and walks back. Calls made while pickup is disabled, or within
	 * 500 ms of the last trip, do nothing. A drop qualifies once it has landed (y at least landY)
	 * and is not marked picked, and when either a class-1 character finds item 218, or the item is
	 * wanted and there is room. Wanted means shouldPickUp or itemId. Room means more than two free
	 * slots, item type 19, or a stackable item already held.
	 */
	protected static void pickNearestItem(int itemId) {
		if (!GameScreen.pickupDisabled && System.currentTimeMillis() - AutoTask.lastMoveTime >= 500L) {
			final Player me;
			(me = Player.getInstance()).pickupTarget = null;
			Drop drop = null;
			// With pickupRange 10 the limit is 100, and a drop at dx 6, dy 8 (squared distance
			// 100) is excluded because only strictly smaller distances pass. A negative range
			// starts best at -1, which means no limit.
			int best = (GameScreen.pickupRange < 0) ? -1 : (GameScreen.pickupRange * GameScreen.pickupRange);
			for (int i = 0; i < GameState.drops.size(); ++i) {
				Drop candidate;
				if (!(candidate = (Drop) GameState.drops.elementAt(i)).picked && candidate.y >= candidate.landY && ((me.characterClass.id == 1 && candidate.item.id == 218) || ((GameScreen.shouldPickUp(candidate.item) || candidate.item.id == itemId) && (me.getFreeSlots() > 2 || candidate.item.type == 19 || (candidate.item.stackable && me.hasItem(candidate.item.id)))))) {
					final int dx = Math.abs(candidate.x - me.x);
					final int dy = Math.abs(candidate.y - me.y);
					final int dist = dx * dx + dy * dy;
					if (best < 0 || dist < best) {
						best = dist;
						drop = candidate;
					}
				}
			}
			if (drop != null) {
				final int oldX = me.x;
				final int oldY = me.y;
				me.moveTo(drop.x, drop.y);
				PacketSender.getInstance().pickItem(drop.id);
				GameScreen.onItemPicked();
				// The drop is marked picked, with its time, right away, so later calls skip it
				// even before it leaves GameState.drops.
				drop.picked = true;
				drop.pickTime = System.currentTimeMillis();
				// Returns to the spot held before the trip; lastMoveTime then starts the 500 ms
				// throttle.
				me.moveTo(oldX, oldY);
				AutoTask.lastMoveTime = System.currentTimeMillis();
			}
		}
	}

    /**
     * Switches to the given zone through the character returned by findCharacter(13). It walks to
     * that character when it is more than 22 units away on either axis, requests the zone list,
     * wraps an out-of-range zone, sends the change and waits for the new map. Nothing happens if
     * the player is already in that zone or if that character is absent. With 5 zones, -1 becomes
     * 4 and 5 becomes 0.
     */
    protected final void changeZone(int zone) {
    	try {
	        if (GameConstants.currentZone == zone) return;
		    GameState.getInstance();
		    final Player npc;
		    if ((npc = GameState.findCharacter(13)) != null) {
		    	if (Math.abs(npc.x - Player.getInstance().x) > 22 || Math.abs(npc.y - Player.getInstance().y) > 22) {
		    		Player.getInstance().moveTo(npc.x, npc.y);
		    	}
		    	PacketSender.getInstance().requestZoneList();
		    	GameScreen.closeMenus();
		        if (zone < 0) {
		            zone = GameState.getInstance().zonePlayerCounts.length - 1;
		        }
		        else if (zone >= GameState.getInstance().zonePlayerCounts.length) {
		            zone = 0;
		        }
		        PacketSender.getInstance().changeZone(zone, -1);
		        ClientHelper.waitForMap();
		        // zoneIndex is updated only after the new map has loaded.
		        this.zoneIndex = zone;
		        Thread.sleep(1000L);
		    }
    	} catch (Throwable undeclared$) {
    		throw rethrow$(undeclared$);
    	}
    }

    /**
     * Moves to another zone chosen from the player counts, but only when no controller is set or
     * this character is the controller. The argument is normalised as in changeZone and names the
     * zone to leave. Tasks other than AutoSkill take the zone with the fewest players, scanning
     * every other zone once from current + 1 with wrap-around; AutoSkill jumps five zones ahead.
     * The party leader announces the new zone in chat.
     */
    protected void autoSwitchZone(final int zone) {
    	try {
	        if (GameScreen.controllerName != null && !Player.getInstance().name.equals(GameScreen.controllerName)) return;
	        final GameState state = GameState.getInstance();
	        final Player npc;
	        if ((npc = GameState.findCharacter(13)) != null) {
		    	if (Math.abs(npc.x - Player.getInstance().x) > 22 || Math.abs(npc.y - Player.getInstance().y) > 22) {
		    		Player.getInstance().moveTo(npc.x, npc.y);
		    	}
		    	PacketSender.getInstance().requestZoneList();
		    	GameScreen.closeMenus();
		        int target = -1;
		        int current;
		        if (zone < 0) {
		            current = state.zonePlayerCounts.length - 1;
		        }
		        else {
		            current = zone;
		            if (zone >= state.zonePlayerCounts.length) {
		                current = 0;
		            }
		        }
		        if (!(this instanceof AutoSkill)) {
		            // pick the other zone with the lowest count
		            int lowest = -1;
		            // With counts [5, 2, 7, 2] and current 0: zone 1 sets lowest to 2, zone 2 has
		            // 7, and zone 3 ties at 2 but loses because only strictly smaller counts win,
		            // so the target is 1. With a single zone the loop never runs and target stays
		            // -1.
		            for (int i = (current + 1) % state.zonePlayerCounts.length; i != current; i = (i + 1) % state.zonePlayerCounts.length) {
		                if (lowest == -1 || state.zonePlayerCounts[i] < lowest) {
		                    lowest = state.zonePlayerCounts[i];
		                    target = i;
		                }
		            }
		        }
		        else {
		            // With 8 zones and current 6: (6 + 5) % 8 = 3.
		            target = (current + 5) % state.zonePlayerCounts.length;
		        }
		        PacketSender.getInstance().changeZone(target, -1);
		        this.zoneIndex = target;
		        ClientHelper.waitForMap();
		        if (isLeaderTarget()) {
		            PacketSender.getInstance().sendChat("khu " + target);
		        }
		        Thread.sleep(1000L);
		    }
    	} catch (Throwable undeclared$) {
    		throw rethrow$(undeclared$);
    	}
    }
    
	// rank 0..3 matches when its bit (1, 2, 4, 8) is set in the mask
	private static boolean matchesFilter(final int rank, final int mask) {
		// Ranks outside 0..3 never match; mask 6, for example, admits only ranks 1 and 2.
		if ((rank == 0 && (mask & 0x1) > 0) || (rank == 1 && (mask & 0x2) > 0) || (rank == 2 && (mask & 0x4) > 0) || (rank == 3 && (mask & 0x8) > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Walks to the monster's x at ground level, makes it the player's target, tells the server and
	 * pauses 50 ms; a null monster is ignored.
	 */
	private static void moveToTarget(final Monster2 target) throws InterruptedException {
		if (target != null) {
			final Player me;
			(me = Player.getInstance()).moveTo(target.x, GameConstants.groundY(target.x, target.y));
			me.target = target;
			PacketSender.getInstance().selectMonster(target.id);
			Thread.sleep(50L);
		}
	}

	/**
	 * Builds one AttackInfo per entry of buffTargets and then buffPlayers, all with the effect of
	 * activeBuff's skill template, and stores the array on the player. AttackPacket is sent only
	 * when there are two or more entries: the first entry's position is the anchor and the
	 * positions of the later entries form the list. Nothing happens when activeBuff is null or
	 * both lists are empty.
	 */
	public static void sendAttackPacket() {
		if (AutoTask.activeBuff == null || (AutoTask.buffTargets.size() <= 0 && AutoTask.buffPlayers.size() <= 0)) {
			return;
		}
		final MapInfo mapInfo = GameState.skillTemplates[AutoTask.activeBuff.template.id];
		final AttackInfo[] array = new AttackInfo[AutoTask.buffTargets.size() + AutoTask.buffPlayers.size()];
		for (int i = 0; i < AutoTask.buffTargets.size(); ++i) {
			(array[i] = new AttackInfo()).effect = GameState.attackEffects[mapInfo.effectIndex - 1];
			array[i].monster = (Monster2) AutoTask.buffTargets.elementAt(i);
		}
		for (int j = 0; j < AutoTask.buffPlayers.size(); ++j) {
			(array[j + AutoTask.buffTargets.size()] = new AttackInfo()).effect = GameState.attackEffects[mapInfo.effectIndex - 1];
			array[j + AutoTask.buffTargets.size()].player = (Player) AutoTask.buffPlayers.elementAt(j);
		}
		if (array.length > 1) {
			Point point = new Point();
			if (array[0].monster != null) {
				point = new Point(array[0].monster.baseX, array[0].monster.baseY);
			}
			else if (array[0].player != null) {
				point = new Point(array[0].player.x, array[0].player.y);
			}
			ObjectList list = new ObjectList();
			for (int k = 1; k < array.length; ++k) {
				if (array[k].monster != null) {
					list.addElement(new Point(array[k].monster.baseX, array[k].monster.baseY));
				}
				else if (array[k].player != null) {
					list.addElement(new Point(array[k].player.x, array[k].player.y));
				}
				// The check comes after the add, so entries 1 to 6 are listed and the rest are
				// dropped: with 10 entries the list holds 6 points.
				if (k > 5) {
					break;
				}
			}
			AttackPacket.send(list, point, Player.getInstance().getDirection());
		}
		// Stored even when there is only one entry and no packet was sent.
		Player.getInstance().attackInfos = array;
	}
	
	// true when this character is the first member of its party
	private static boolean isLeaderTarget() {
		if (Player.partyMode && GameState.partyMembers.size() > 0 && ((Monster) GameState.partyMembers.firstElement()).id == Player.getInstance().id)
			return true;
		return false;
	}

	// true when another character leads the party
	protected static boolean isTargetOfOther() {
		if (Player.partyMode && GameState.partyMembers.size() > 0 && ((Monster) GameState.partyMembers.firstElement()).id != Player.getInstance().id) 
			return true;
		return false;
	}

	/**
	 * One hunting step for monsters of template monsterType (-1 for any) whose rank passes
	 * rankMask. It leaves the zone when paused, or walks waypoints, or searches for the best
	 * monster. Then a class-6 character may revive a party member, and a rank-0 target may be
	 * swapped for a rank-1 or rank-2 one from targets. Finally it casts activeBuff, or a ready
	 * buff skill, on the target and its neighbours. A failed search or a revive returns early.
	 */
	protected final void huntTarget(final int monsterType, final int rankMask) {
		try {
			// The first party member's character, which may be this player; null when there are no
			// party members.
			final Player leader = GameState.partyMembers.size() > 0 ? ((Monster) GameState.partyMembers.firstElement()).player : null;
			final boolean linkedMap = GameConstants.isLinkedMap(GameConstants.currentMapId);
	    	final boolean canSwitch = GameScreen.controllerName == null || Player.getInstance().name.equals(GameScreen.controllerName);
	    	final boolean leaderSelf = isLeaderTarget();
	    	final boolean followLeader = AutoTask.isTargetOfOther();
	        // Pause avoidance applies only when the mask allows rank 0 alone (for example mask 1);
	        // masks that include higher ranks go on hunting while paused.
	        if ((rankMask & 0x2) == 0 && (rankMask & 0x4) == 0 && (rankMask & 0x8) == 0 && canSwitch && (AutoTask.stopped || AutoTask.pendingAttack || AutoTask.pendingSkill)) {
	        	GameState.showMessage("Né boss");
	        	this.autoSwitchZone(this.zoneIndex);
	        }
	        else {
		        Player me;
		        Monster2 monster2;
		        // A new target is sought only when there is none, when it has the wrong template
		        // (for monsterType > 0), or when its rank no longer passes the mask.
		        if ((monster2 = (me = Player.getInstance()).target) == null || (monsterType > 0 && monster2.templateId != monsterType) || !matchesFilter(monster2.rank, rankMask)) {
		            if (GameScreen.useWaypoints && GameScreen.waypointXs.size() > 0) {
		                // With 3 waypoints and index 2, the increment reaches 3 and wraps to 0,
		                // and a zone switch, if allowed, runs before walking to the first point.
		                if (++GameScreen.waypointIndex == GameScreen.waypointXs.size()) {
		                    GameScreen.waypointIndex = 0;
		                    if (Player.autoChangeZone && canSwitch) {
		                        this.autoSwitchZone(GameConstants.currentZone);
		                    }
		                }
		                Player.getInstance().moveTo((int)GameScreen.waypointXs.elementAt(GameScreen.waypointIndex), (int)GameScreen.waypointYs.elementAt(GameScreen.waypointIndex));
		            }
		            else{
			            if (followLeader && leader != null) {
			            	// A follower catches up only when it is more than 200 units from the
			            	// leader on either axis and the leader's tile has the 0x2 flag.
			            	if ((Math.abs(me.x - leader.x) > 200 || Math.abs(me.y - leader.y) > 200) && (GameConstants.getTileType(leader.x, leader.y) & 0x2) > 0) {
				            	me.moveTo(leader.x, leader.y);
				            }
			            }
		            	if (!(this instanceof NoMoveTask)) {
		            		// best starts at -1 (no limit), except for a RangeTask with a positive
		            		// attackRange, where it starts at the squared range: range 100 gives
		            		// 10000.
		            		int best = this.sortByLevel ? -1 : ((this instanceof RangeTask && GameScreen.attackRange > 0) ? (GameScreen.attackRange * GameScreen.attackRange) : -1);
				            int bestX = -1;
				            short bestRank = -1;
				            final ObjectList monsters = GameState.monsters;
				            final int myX = me.x;
				            final int myY = me.y;
				            monster2 = null;
				            for (int i = 0; i < monsters.size(); ++i) {
				                Monster2 candidate;
				                // Candidates must be alive, have a status other than 0, and match
				                // the template and rank; when someone else leads, they must also
				                // lie within 500 units of the leader along x.
				                if ((candidate = (Monster2) monsters.elementAt(i)) != null && candidate.hp > 0 && candidate.status != 0 && (monsterType == -1 || monsterType == candidate.templateId) && matchesFilter(candidate.rank, rankMask) && (leader == null || leader.id == Player.getInstance().id || Math.abs(candidate.x - leader.x) <= 500)) {
				                    if (this.sortByLevel) {
				                        // A candidate replaces the current choice when its rank is
				                        // lower than the last chosen one, its y is smaller, or its
				                        // y is equal and its x is smaller.
				                        if (best == -1 || candidate.rank < bestRank || candidate.y < best || (candidate.y == best && candidate.x < bestX)) {
				                            monster2 = candidate;
				                            bestRank = candidate.rank;
				                            best = candidate.y;
				                            bestX = candidate.x;
				                        }
				                    }
				                    else {
				                        final int dx = Math.abs(candidate.x - myX);
				                        final int dy = Math.abs(candidate.y - myY);
				                        final int dist = dx * dx + dy * dy;
				                        // A candidate wins with a higher rank or a shorter squared
				                        // distance, and a RangeTask with a positive attackRange
				                        // never takes a monster beyond that range. With range 100,
				                        // a monster at dx 30, dy 40 (2500) passes and one at dx
				                        // 80, dy 80 (12800) does not.
				                        if ((best == -1 || candidate.rank > bestRank || dist < best) && (!(this instanceof RangeTask) || GameScreen.attackRange <= 0 || dist <= GameScreen.attackRange * GameScreen.attackRange)) {
				                            monster2 = candidate;
				                            bestRank = candidate.rank;
				                            best = dist;
				                        }
				                    }
				                }
							}
			                // When nothing is found, a linked map makes the task aim at the next
			                // linked map and forget its saved spot; otherwise it switches zone and
			                // walks back to where it stood. Either way it returns after 100 ms.
			                if (monster2 == null) {
			                    if (Player.autoChangeZone && canSwitch) {
			                        if (linkedMap) {
						                final int nextMap = GameConstants.nextLinkedMap(GameConstants.currentMapId);
			                            if (nextMap >= 0) {
			                                // Only mapIndex changes here; performCycle, which
			                                // compares mapIndex with the current map, makes the
			                                // move later.
			                                this.mapIndex = nextMap;
			                                if (leaderSelf) {
			                                    PacketSender.getInstance().sendChat("map " + nextMap);
			                                }
			                            }
			                            this.savedX = (this.savedY = -1);
			                            Thread.sleep(500L);
			                        }
			                        else {
			                            this.savedX = me.x;
			                            this.savedY = me.y;
			                            this.autoSwitchZone(GameConstants.currentZone);
			                            me.moveTo(this.savedX, this.savedY);
			                        }
			                    }
			                    Thread.sleep(100L);
			                    return;
			                }
			                moveToTarget(monster2);
		            	}
		            }
		        }
		        // a class-6 character revives dead party members first
		        if (Player.partyMode && GameState.partyMembers.size() > 0 && me.characterClass.id == 6) {
					// Only the first type-4 skill is considered. If it is ready, the first dead
					// party member other than this player is revived, walking there when more than
					// 50 units away, and the step ends.
					for (int n7 = 0; n7 < me.skills.size(); ++n7) {
						final BuffSkill buffSkill;
						if ((buffSkill = (BuffSkill) me.skills.elementAt(n7)) != null && buffSkill.template.type == 4) {
							if (!buffSkill.isOnCooldown()) {
			                    for (int l = 0; l < GameState.partyMembers.size(); ++l) {
			                        Monster member;
			                        if ((member = (Monster) GameState.partyMembers.elementAt(l)).id != me.id && member.player != null && member.player.hp <= 0) {
			                            if (Math.abs(me.x - member.player.x) > 50 || Math.abs(me.y - member.player.y) > 50) {
			                            	me.moveTo(member.player.x, member.player.y);
			                            }
			                            PacketSender.getInstance().revivePlayer(member.id);
			                            buffSkill.lastUseTime = System.currentTimeMillis();
			                            buffSkill.used = true;
					                    me.markSkillUsed(GameState.skillTemplates[buffSkill.template.id], 0);
			                            Thread.sleep(1000L);
			                            return;
			                        }
			                    }
			                }
			                // Ends the skill scan after the first type-4 skill, whether or not it
			                // was used.
			                break;
						}
					}
		        }
		    	// A rank-0 target is swapped for the first living monster in targets whose rank (1
		    	// or 2) the mask asks for; mask & 0x6 covers both. This needs targets already
		    	// filled by refreshTargets or addTarget.
		    	if (!this.sortByLevel && monster2 != null && (monster2.rank == 0) && (rankMask & 0x6) != 0) {
					final boolean wantRank1 = (rankMask & 0x2) != 0;
					final boolean wantRank2 = (rankMask & 0x4) != 0;
					for (int j = 0; j < AutoTask.targets.size(); ++j) {
						final Monster2 candidate;
						if ((candidate = (Monster2) AutoTask.targets.elementAt(j)).hp > 0 && candidate.status != 0 && (monsterType == -1 || candidate.templateId == monsterType)) {
							if ((wantRank1 && candidate.rank == 1) || (wantRank2 && candidate.rank == 2)) {
			                    monster2 = candidate;
			                    moveToTarget(monster2);
			                    break;
				            }
						}
					}
		        }
		        // Casting needs a target that passes both filters; activeBuff is the fallback
		        // skill.
		        if (AutoTask.activeBuff != null && monster2 != null && (monsterType == -1 || monster2.templateId == monsterType) && matchesFilter(monster2.rank, rankMask)) {
		            BuffSkill activeBuff = AutoTask.activeBuff;
					// With useBuffSkills, the first ready type-2 skill whose effect is not already
					// on the player wins, and so does the first ready type-3 skill. Ids 67 to 72
					// are skipped unless allowSpecialBuffs is set, and id 31 is always skipped.
					if (Player.useBuffSkills) {
						for (int n8 = 0; n8 < me.skills.size(); ++n8) {
							final BuffSkill buffSkill2;
							if ((buffSkill2 = (BuffSkill) me.skills.elementAt(n8)) != null && !buffSkill2.isOnCooldown()) {
								if (buffSkill2.template.type == 2) {
									if ((Player.allowSpecialBuffs || buffSkill2.template.id < 67 || buffSkill2.template.id > 72) && buffSkill2.template.id != 31) {
										// skip buffs whose effect is still active
										boolean hasEffect = false;
										for (int n9 = 0; n9 < me.activeEffects.size(); ++n9) {
											final SkillInfo skillInfo;
											if ((skillInfo = (SkillInfo) me.activeEffects.elementAt(n9)) != null && skillInfo.template.id == buffSkill2.template.effectId) {
											    hasEffect = true;
									            break;
											}
										}
				                        if (!hasEffect) {
				                            activeBuff = buffSkill2;
				                            break;
				                        }
				                    }
			                    }
			                    else if (buffSkill2.template.type == 3) {
			                        activeBuff = buffSkill2;
			                        break;
			                    }
			                }
			            }
		            }
					// Type 1 and 3 skills need the target within the skill's x and y ranges;
					// otherwise the character walks to it first.
					if (!(this instanceof NoMoveTask) && (activeBuff.template.type == 1 || activeBuff.template.type == 3) && (Player.abs(me.x - monster2.x) > activeBuff.getRangeX() || Player.abs(me.y - monster2.y) > activeBuff.getRangeY())) {
					    moveToTarget(monster2);
					}
					if (activeBuff.template.type == 2 || activeBuff.template.type == 3) {
					    Thread.sleep(500L);
					}
			        PacketSender.getInstance().selectSkill(activeBuff.template.id);
			        buffTargets.removeAllElements();
			        buffPlayers.removeAllElements();
			        // Type 2 goes out through castBuff with no target list; other types gather the
			        // main target plus nearby monsters.
			        if (activeBuff.template.type == 2) {
			            PacketSender.getInstance().castBuff();
			        }
			        else {
			            buffTargets.addElement(monster2);
			            // Neighbours lie within 100 units on x and 50 on y of the main target,
			            // have a status other than 0 and 1, pass both filters and are not
			            // excluded. Collection stops at getMaxTargets, which counts the main
			            // target; buffPlayers stays empty here.
			            for (int j = 0; j < GameState.monsters.size() && buffTargets.size() + buffPlayers.size() < activeBuff.getMaxTargets(); ++j) {
			                Monster2 other;
			                if ((other = (Monster2) GameState.monsters.elementAt(j)).status != 1 && other.status != 0 && !other.equals(monster2) && monster2.x - 100 <= other.x && other.x <= monster2.x + 100 && monster2.y - 50 <= other.y && other.y <= monster2.y + 50 && matchesFilter(other.rank, rankMask) && (monsterType == -1 || other.templateId == monsterType)) {
			                	if (!other.excluded)
			                		buffTargets.addElement(other);
			                }
			            }
			            PacketSender.getInstance().attack(buffTargets, buffPlayers, 1);
			        }
			        // The use is recorded only when a full cooldown has passed since the last
			        // recorded use, so repeated casts within the cooldown do not restart it.
			        if (System.currentTimeMillis() - activeBuff.lastUseTime >= activeBuff.cooldown) {
			            activeBuff.lastUseTime = System.currentTimeMillis();
			            activeBuff.used = true;
			            if (!GameScreen.skipSkillMark) {
			                me.markSkillUsed(GameState.skillTemplates[activeBuff.template.id], 0);
			            }
			        }
			    }
		    }
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Implemented by each task; BuffTask's version handles death, travel and buffing within one
	 * call.
	 */
	protected abstract void runTask();

	public String toString() {
		return "";
	}

	/**
	 * Throws the given throwable unchanged, checked or not, without wrapping, so methods with no
	 * throws clause can pass on InterruptedException from Thread.sleep. It never returns; its
	 * return type only lets callers write throw rethrow$(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
