/*
 * Drives the player's character through a chain of quests, one step per call to tick. A tick first
 * checks for stop conditions, then turns in or takes quests at the quest NPC, spends skill and
 * potential points, and finally dispatches on taskId and task step. Most branches set mapIndex and
 * call finishRoute to travel when the player is on the wrong map or zone, or attack and call
 * executeCycle once there. The static lastRunTime is shared by switchChannel and the death branch
 * to throttle channel switches. Tasks 12 and 13 fill GameData.upgradeItem and upgradeMaterials,
 * then send upgrade requests and wait for each result.
 */
package game.core;

import game.core.nhquyet.main.GameCanvas;

public final class AutoQuestTask extends AutoPlayer {
	
	/**
	 * Time in milliseconds of the last channel switch or of the last tick spent dead;
	 * switchChannel refuses any switch within 10 seconds of it.
	 */
	private static long lastRunTime = 0;

	static {
		// Class loading registers with Static, then cinitclone registers with NHQuyet and resets
		// lastRunTime.
		Static.regClass(13);
		cinitclone();
	}
	
	/**
	 * When called too soon, zoneIndex is pinned to the current zone so the map-and-zone checks in
	 * tick treat the player as already in place. Example: the last switch was 4000 ms ago, so the
	 * method returns without switching.
	 */
	protected final void switchChannel(int newZone){
        // At most one channel switch every 10 seconds
        if (System.currentTimeMillis()-AutoQuestTask.lastRunTime<10000){
            zoneIndex = GameFlow.currentZone;
            return;
        }
        super.switchChannel(newZone);
        AutoQuestTask.lastRunTime = System.currentTimeMillis();
    }
	
	/**
	 * Blocks the calling thread; an interrupt ends the wait early and is swallowed, so callers
	 * carry on as if the full delay had passed.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException InterruptedException) {
		}
	}
	
	public final void tick() {
		Player t = Player.getMyPlayer();
		if (t.playerClass.id==0){
			GameData.showInfo("Hãy vào một lớp!");
			ActionSender.stopAuto();
			return;
		}
		// Level 22 is treated as the end of the quest chain and stops the auto mode.
		if (t.level>=22){
			GameData.showInfo("Xong!");
			ActionSender.stopAuto();
			return;
		}
		// A value of -3 in either field is treated as a failure to take the quest; other negative
		// values make the no-task branch do nothing.
		byte currentGameMap = GameData.getQuestMap();
		byte currentZone = GameData.getQuestZone();
		// While dead, the target is updated and lastRunTime is refreshed, so no channel switch can
		// happen until 10 seconds after the player is alive again.
		if(Player.getMyPlayer().hp<=0) {
			updateTarget();
			AutoQuestTask.lastRunTime = System.currentTimeMillis();
			return;
		}
		if (t.task==null){
			if (currentGameMap==-3 || currentZone==-3){
				GameData.showInfo("Lỗi nhận NV!");
				ActionSender.stopAuto();
				return;
			}
			// Without a task, the player travels to the quest map, then passes the quest zone
			// value as both the menu and the NPC id. Setting zoneIndex to -1 afterwards makes
			// later zone comparisons fail until it is set again.
			if (currentZone>=0 && currentGameMap >= 0){
				mapIndex = currentGameMap;
				if (GameFlow.currentMapId != currentGameMap)
					finishRoute(false);
				else {
					GameData.clearMenu();
					GameData.openMenu(currentZone, 0, 0);
					NetworkSender.getInstance().openNpc(currentZone, 0);
					ActionSender.confirmDialog();
					zoneIndex = -1;
				}
			}
		}
		else if (t.task.step >= t.task.steps.length-1) {
			int targetMap = currentGameMap;
			mapIndex = targetMap;
			if (GameFlow.currentMapId != currentGameMap)
				finishRoute(false);
			else {
				GameData.clearMenu();
				GameData.openMenu(currentZone, 0, 0);
				NetworkSender.getInstance().openNpc(currentZone, 0);
				ActionSender.confirmDialog();
				zoneIndex = -1;
			}
		}
		else {
    	// Counts how many buff levels can be bought: each level above the current one must exist,
    	// its required level must not exceed the player's, and the count stays below the skill
    	// points. Example: buff at level 2, required levels 10, 12 and 20 for levels 3 to 5,
    	// player level 15, 5 points gives worth 2.
    	if (t.skillPoints>0 && AutoPlayer.activeBuff != null
    			&& AutoPlayer.activeBuff.level < AutoPlayer.activeBuff.template.maxLevel) {
    		Option o = AutoPlayer.activeBuff.template;
    		int worth = 0;
    		for (int i = AutoPlayer.activeBuff.level + 1; i < o.levels.length
    				&& o.levels[i].requiredLevel <= t.level
    				&& worth < t.skillPoints; i++, worth++)
    			;
    		if (worth > 0) {
    			GameData.showInfo(new StringBuffer().append("Cộng skill ").append(o.name)
    					.append(" ").append(worth).append(" điểm").toString());
    			NetworkSender.getInstance().addSkillPoint(o.id, worth);
    			t.skillPoints -= worth;
    			AutoQuestTask.sleep(2000L);
                // Refreshes whichever UI is active, so the new skill level is shown.
                if (Player.chatUiMode)
                    ChatUi.getInstance().refresh();
                else
                    GameCanvas.refreshScreen();
    		}
    	}
    	// Stat 3 is used for magic users and stat 0 for others. With 100 or more points, 40 go to
    	// stat 2 and 60 to that stat. With 10 to 90 points, all go to that stat. Any other count,
    	// such as 95 or 5, waits.
    	if (t.potentialPoints > 0) {
			int status = t.isMagicUser() ? 3 : 0;
			if (t.potentialPoints >= 100) {
				NetworkSender.getInstance().addPotential(2, 40);
				NetworkSender.getInstance().addPotential(status, 60);
				t.potentialPoints -= 100;
			} else if (t.potentialPoints >= 10 && t.potentialPoints <= 90) {
				AutoQuestTask.sleep(1000L);
				NetworkSender.getInstance().addPotential(status, t.potentialPoints);
				t.potentialPoints = 0;
			}
		}
		switch (t.taskId) {
			case 9:
				mapIndex = 28;
				// finishRoute(true) runs whenever either the map or the zone differs; fighting
				// only starts once both match.
				if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
					finishRoute(true);
				else {
					AutoPlayer.attackNearest(-1);
					executeCycle(-1,1);
				}					
				break;
			case 10:
				if (t.task.step==0){
					mapIndex = 28;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(5,1);
					}	
				}
				else if (t.task.step==1){
					mapIndex = 4;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(6,1);
					}	
				}
				else if (t.task.step==2){
					mapIndex = 46;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(7,1);
					}	
				}
				break;
			case 11:
				if (t.task.step==0){
					mapIndex = 28;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(-1,1);
					}	
				}
				else if (t.task.step==1){
					// Invites every player in the visible list to the party, then moves on to the
					// next zone.
					int i=0;
					while (i<GameData.playerList.size()){
						Player p = (Player)GameData.playerList.elementAt(i);
						NetworkSender.getInstance().inviteToParty(p.id);
						i++;
					}
						
					moveToMap(GameFlow.currentZone+1);
				}
				break;
			case 12:
				if (t.task.step==0){
					mapIndex = 3;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(-1,1);
					}	
				}
				else {
					// plm2 is 1 while the item to upgrade is still equipped, and 0 once it was
					// found in the bag. bait is the item id sought; the class-indexed table has 7
					// entries, for class ids 0 to 6.
					int plm2=0;
					Item equip=null;
					int[] baits = new int[]{194, 94, 114, 99, 109, 105, 119};
					int bait = -1;
					if (t.task.step==1){
						plm2 = 1;
						bait = baits[t.playerClass.id];
						if (t.equipment[1] != null)
							equip = t.equipment[1];
						else {
							equip = t.findItem(bait);
							plm2 = 0;
						}
					}
					else if (t.task.step==2){
						plm2 = 1;
						bait = 174;
						if (t.equipment[9] != null)
							equip = t.equipment[9];
						else {
							equip = t.findItem(174);
							plm2 = 0;
						}
					}
					else if (t.task.step==3){
						plm2 = 1;
						bait = t.gender==1?124:125;
						if (t.equipment[8] != null)
							equip = t.equipment[8];
						else {
							equip = t.findItem(bait);
							plm2 = 0;
						}
					}
					// Without the item, the player farms on map 46, passing bait as the attack
					// filter.
					if (equip==null){
						mapIndex = 46;
						if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
							finishRoute(true);
						else {
							AutoPlayer.attackNearest(bait);
							executeCycle(-1,1);	
						}	
						break;
					}
					// Only half the table's stone count is stored, but the check below doubles it
					// again. Odd counts lose one: a table value of 7 gives needDP 3 and a check
					// against 6.
					int needDP = 0;
					int needLB = 0;
					if (equip.isClothing()) {
                        needDP = GameData.clothingUpgradeStones[equip.upgradeLevel] / 2;
                        needLB = GameData.clothingUpgradeFees[equip.upgradeLevel];
                    } else if (equip.isJewelry()) {
                        needDP = GameData.jewelryUpgradeStones[equip.upgradeLevel] / 2;
                        needLB = GameData.jewelryUpgradeFees[equip.upgradeLevel];
                    } else if (equip.isWeapon()) {
                        needDP = GameData.weaponUpgradeStones[equip.upgradeLevel] / 2;
                        needLB = GameData.weaponUpgradeFees[equip.upgradeLevel];
                    }
                    // Requires twice the fee in coins. If stones or coins are short, the player
                    // farms on map 46 instead.
                    if (needDP <<1 > t.getUpgradeStoneTotal() || needLB <<1 > t.coins){
                    	mapIndex = 46;
						if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
							finishRoute(true);
						else {
							AutoPlayer.attackNearest(1);
							executeCycle(-1,1);	
						}
						break;
                    }
                    // Upgrading happens only on map 22.
                    if (GameFlow.currentMapId != 22){
                    	mapIndex = 22;
						finishRoute(false);
						break;
                    }
					else {
						// An equipped item is only taken off this tick; the next tick finds it in
						// the bag and upgrades it.
						if (plm2!=0){
							NetworkSender.getInstance().unequip((short)equip.template.type);
							AutoQuestTask.sleep(1000L);
						}
						else {
							// Makes at most two attempts while the level stays unchanged. Each
							// attempt moves stones (type 26, template id 3 or lower) out of the
							// bag into the material array until their stoneValues reach needDP.
							int count = 0;
							int originalLevel = equip.upgradeLevel;
							GameData.clearMenu();
							GameData.openMenu(6, 0, 0);
							GameData.upgradeItem = equip;
							while (count<2 && equip.upgradeLevel == originalLevel){
								int needDPT = 0;
								GameData.upgradeMaterials = new Item[18];
								int pos = 0;
								for (int i=0;i<t.bag.length && needDPT<needDP;i++){
									Item item = t.bag[i];
									if (item!=null && item.template.type==26 && item.template.id<=3){
										t.bag[i] = null;
										GameData.upgradeMaterials[pos++] = item;
										needDPT += GameData.stoneValues[item.template.id];
									}
								}
								testbed:
								do {
									AutoQuestTask.sleep(2000L);
									NetworkSender.getInstance().upgradeItem(equip, GameData.upgradeMaterials, false);
									ActionSender.waitForUpgrade();
									if (GameData.upgradeMaterials[0]==null)
										break testbed;
								} while (true);
								count++;
							}
							GameData.upgradeItem = null;
							NetworkSender.getInstance().useItem(equip.index);
							// The dialog is confirmed only when the level actually rose.
							if (equip.upgradeLevel>originalLevel)
								ActionSender.confirmDialog();
							break;
						}
					}
				}
				break;
			case 13:
				Item equip;
				// A weapon in slot 1 below upgrade level 2 is upgraded first, with the same stone
				// and coin checks as task 12 but using the weapon tables.
				if ((equip = t.equipment[1])!=null && equip.upgradeLevel<2){
					int needDP = GameData.weaponUpgradeStones[equip.upgradeLevel]/2;
					int needLB = GameData.weaponUpgradeFees[equip.upgradeLevel];
					if (needDP <<1 > t.getUpgradeStoneTotal() || needLB <<1 > t.coins){
                    	mapIndex = 46;
						if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
							finishRoute(true);
						else {
							AutoPlayer.attackNearest(1);
							executeCycle(-1,1);	
						}
						break;
                    }
                    if (GameFlow.currentMapId != 22){
                    	mapIndex = 22;
						finishRoute(false);
						break;
                    }
					else {
						NetworkSender.getInstance().unequip((short)equip.template.type);
						AutoQuestTask.sleep(1000L);
						// Looks for the class weapon in the bag after unequipping; if it is not
						// there yet, the tick ends and the next one retries.
						equip = t.findItem((new int[]{194, 94, 114, 99, 109, 105, 119})[t.playerClass.id]);
						if (equip == null)
							break;
						int originalLevel = equip.upgradeLevel;
						GameData.clearMenu();
						GameData.openMenu(6, 0, 0);
						GameData.upgradeItem = equip;
						int count = 0;
						while (count<2 && equip.upgradeLevel == originalLevel){
							int needDPT = 0;
							GameData.upgradeMaterials = new Item[18];
							int pos = 0;
							for (int i=0;i<t.bag.length && needDPT<needDP;i++){
								Item item = t.bag[i];
								if (item!=null && item.template.type==26 && item.template.id<=3){
									t.bag[i] = null;
									GameData.upgradeMaterials[pos++] = item;
									needDPT += GameData.stoneValues[item.template.id];
								}
							}
							testbed:
							do {
								AutoQuestTask.sleep(2000L);
								NetworkSender.getInstance().upgradeItem(equip, GameData.upgradeMaterials, false);
								ActionSender.waitForUpgrade();
								if (GameData.upgradeMaterials[0]==null)
									break testbed;
							} while (true);
							count++;
						}
						GameData.upgradeItem = null;
						NetworkSender.getInstance().useItem(equip.index);
						break;
					}
				}
				if (t.task.step==0){
					mapIndex = 46;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(-1,1);	
					}
					break;
				}
				// Step 2 targets map 0, step 1 targets map 56, and any later step targets map 73.
				int targetMap = t.task.step==2?0:(t.task.step==1?56:73);
				if (GameFlow.currentMapId != targetMap){
					if (GameFlow.currentMapId != currentGameMap) {
						mapIndex = currentGameMap;
						finishRoute(false);
					}
					else if (GameData.supplyCount<10 && t.coins>=(300*(10-GameData.supplyCount))) {
						GameData.clearMenu();
						GameData.openMenu(3, 0, 0);
						NetworkSender.getInstance().buyItem(7, 1, 10-GameData.supplyCount);
					}
					else {
						GameData.clearMenu();
						GameData.openMenu(currentZone, 0, 0);
						NetworkSender.getInstance().openNpc(currentZone, 0);
						BattleHelper.start();
					}
				}
				else {
    				// Uses an item of type 16 for hp and type 17 for mp below half of the maximum,
    				// but only while alive.
    				if (t.hp<t.maxHp/2
    					&& t.hp>0)
    					t.useItemOfType(16);
    				if (t.mp<t.maxMp/2
    					&& t.hp>0)
    					t.useItemOfType(17);
    				if (GameData.playerList.size()>0) {
    					Player p = (Player)GameData.playerList.elementAt(0);
    					if (p!=null) {
    						Camera cam = AutoPlayer.activeBuff;
    						if (cam == null)
    							break;
    						// Moves toward the first listed player when outside the active buff's
    						// range, keeping x at most mapWidth-50.
    						if (Player.abs(t.x-p.x)>cam.getRangeX()
    								|| Player.abs(t.y-p.y)>cam.getRangeY())
    							t.moveTo(p.x<GameFlow.mapWidth?p.x:(GameFlow.mapWidth-50), p.y);
        					AutoPlayer.attackTargets.removeAllElements();
                			AutoPlayer.nearbyPlayers.removeAllElements();
                			AutoPlayer.nearbyPlayers.addElement(p);
                			NetworkSender.getInstance().attack(AutoPlayer.attackTargets, AutoPlayer.nearbyPlayers, 1);
                			// When the cooldown has elapsed, stamps the use time, sets fired, and
                			// passes the skill's action id to moveTo.
                			if (System.currentTimeMillis()-cam.lastUseTime>=cam.cooldown){
    	            			cam.lastUseTime = System.currentTimeMillis();
    	            			cam.fired = true;
    	            			t.moveTo(GameData.skillActionIds[cam.template.id],0);
                			}
    					}
    				}
    			}
				break;
			case 14:
				if (t.level>=15){
					// The book id is indexed by class id; class 0 maps to -1.
					int[] books = new int[]{-1, 41, 50, 59, 68, 77, 86};
					int bookID = books[t.playerClass.id];
					if ((equip = t.findItem(bookID))!=null){
						GameData.showInfo("Học sách kĩ năng");
						NetworkSender.getInstance().useItem(equip.index);
						AutoQuestTask.sleep(1000L);
					}
				}
				if (t.task.step==0){
					mapIndex = 29;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(-1,1);	
					}
				}
				else if (t.task.step==1){
					mapIndex = 29;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(false);
					else {
						// Picks the nearest unpicked monster with template 212, comparing squared
						// distances. A negative searchRadius means no limit. A pick needs more
						// than 2 free slots unless item 212 is already held.
						int lowestDistance = ActionSender.searchRadius<0?-1:(ActionSender.searchRadius*ActionSender.searchRadius);
						Monster lowestMonster = null;
						for (int i=0;i<GameData.monsterList.size();i++){
							Monster m = (Monster)GameData.monsterList.elementAt(i);
			    			int deltaX = Math.abs(m.x-t.x);
			    			int deltaY = Math.abs(m.y-t.y);
			    			int md = deltaX*deltaX+deltaY*deltaY;
			    			
			    			if (!m.picked
			    					&& m.template.id==212
			    					&& (t.getFreeSlots()>2 || t.hasItem(212))
			    					&& (lowestDistance<0 || md<lowestDistance)){
			    				lowestDistance = md;
			    				lowestMonster = m;
			    			}
						}
						if (lowestMonster==null){
							// If nothing is found, zoneIndex moves to the next zone, so
							// finishRoute switches zones on a later tick.
							this.zoneIndex++;
						}
						else {
							t.moveTo(lowestMonster.x, GameFlow.findGroundY(lowestMonster.x, lowestMonster.y));
							NetworkSender.getInstance().pickUp(lowestMonster.id);
							ActionSender.waitForAction();
							// Marked as picked, so the next search skips it even if the pickup
							// failed.
							lowestMonster.picked = true;
						}
					}
				}
				else if (t.task.step==2){
					mapIndex = 40;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						executeCycle(15, 1);
						AutoPlayer.attackNearest(213);
					}
				}
				break;
			case 15:
				if (t.task.step==0){
					mapIndex = 8;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(-1,1);	
					}
				}
				else {
					// Later steps go to the quest map, confirm the NPC dialog and prepare an
					// attack.
					mapIndex = currentGameMap;
					if (GameFlow.currentMapId != currentGameMap)
						finishRoute(false);
					else {
						GameData.clearMenu();
						GameData.openMenu(currentZone, 0, 0);
						ActionSender.confirmDialog();
						AutoPlayer.prepareAttack();
					}
				}
				break;
			case 16:
				// Only step 0 is handled; later steps of this task do nothing in this branch.
				if (t.task.step==0){
					mapIndex = 8;
					if (mapIndex!=GameFlow.currentMapId || zoneIndex!=GameFlow.currentZone)
						finishRoute(true);
					else {
						AutoPlayer.attackNearest(-1);
						executeCycle(-1,1);	
					}
				}
				break;
		}
	}
		
	}
	
	 public final String toString() {
	        return "Auto Nhiệm Vụ 20";
	    }

	/**
	 * Both reset helpers only zero lastRunTime, which lifts the channel-switch throttle.
	 */
	public static void _cinitclone() {
		lastRunTime = 0L;
	}

	public static void cinitclone() {
		NHQuyet.regClass(15);
		_cinitclone();
	}

	public static void _clears() {
		lastRunTime = 0L;
	}

	public static void clears() {
		lastRunTime = 0L;
	}
	 
}
