/*
 * Runs one step of quest automation for the local player on each update() call. It first stops the
 * bot when the player has no faction or has reached level 22. If the player is dead it calls
 * prepareTask. Otherwise it either walks to the quest NPC and opens its menu, or spends skill and
 * potential points and then acts on the current task id and step. Most branches store a target
 * mapId, fight when both map and zone match, and otherwise call runStep and return, so the next
 * call re-reads game state. The static lastTime links update() and moveToBestZone so a full zone
 * search happens at most once every 10 seconds. Tasks 12 and 13 also upgrade gear with gems at map
 * 22 through NPC 6.
 */
package game2;

public final class AutoQuestTask extends BotTask {
    /**
     * Time in milliseconds of the last full zone search. It is static, so all instances share it.
     * The static helpers reset it to 0, so the first search after a reset runs at once.
     */
    private static long lastTime = 0;

    static {
        Static.regClass(13);
        cinitclone();
    }
    
    /**
     * Keeps the current zone (zone = GameState.zoneId) while fewer than 10000 ms have passed since
     * lastTime, and otherwise runs the superclass search and restamps lastTime. Example: lastTime
     * 50000 and now 58000 give 8000 < 10000, so the zone is kept. The stamp is taken after super
     * returns, so the interval counts from the end of the search.
     */
    @Override
    protected final void moveToBestZone(int offset) {
        long time = System.currentTimeMillis();
        if ((time - lastTime)< 10000) {
            this.zone = GameState.zoneId;
        } else {
            super.moveToBestZone(offset);
            lastTime = System.currentTimeMillis();
        }
    }
	
    /**
     * Blocks the calling thread. An interrupt cuts the sleep short and is swallowed, so the caller
     * cannot tell that the pause was shorter.
     */
    private static void pause(long duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
		}
	}
    
    /**
     * Order matters: the stop checks come before any lookups, and the death check comes before any
     * movement. Skill and potential spending run on every tick that has an active task and is not
     * at its last step, and only then does the task-specific action in the switch run.
     */
    public final void update() {
		Player player = Player.getMyPlayer();

    	// Faction id 0 is treated as having no class, and the bot stops.
    	if (player.faction.id == 0) {
    		Game.showInfo("Hãy vào một lớp!");
    		BotState.stop();
    		return;
    	}
    	
    	if (player.level >= 22) {
    		Game.showInfo("Xong!");
    		BotState.stop();
    		return;
    	}
    	
    	// Both values come from Game. When there is no task, -3 in either one means the quest
    	// could not be taken. Other negative values skip the NPC visit, and the call then does
    	// nothing.
    	byte targetMap = Game.getQuestMapId();
    	byte targetIndex = Game.getQuestNpcId();
            
    	// After death, prepareTask runs and the shared static lastTime is stamped, so
    	// moveToBestZone keeps the current zone for the next 10 seconds.
    	if (Player.getMyPlayer().hp <= 0) {
            this.prepareTask();
            this.lastTime = System.currentTimeMillis();
            return;
        }
            
    	// With no task, only the walk to the quest giver is possible, because the switch lives in
    	// the else branch.
    	if (player.task == null) {
            if (targetMap == (byte) -3 || targetIndex == (byte) -3) {
                Game.showInfo("Lỗi nhận NV!");
                BotState.stop();
                return;
            }
            
            if (targetIndex >= 0 && targetMap >= 0) {
                this.mapId = targetMap;
                // The NPC is approached only once the map matches. Until then, runStep(false) is
                // called and the method returns.
                if (GameState.mapId != this.mapId) {
                    super.runStep(false);
                    return;
                }
                Game.closeMenus();
                Game.selectNpc(targetIndex, 0, 0);
                ActionSender.getInstance().openNpcMenu(targetIndex, 0);
                BotState.waitMenu();
                // (byte) 0xFF stores -1 in zone.
                this.zone = (byte) 0xFF;
                return;
            }
    	} else {
            // At the last step the quest is handed in at the quest NPC. Example: 3 steps and step
            // 2 gives 2 >= 2. An empty steps array gives -1, so any step counts as the last one.
            if (player.task.step >= player.task.steps.length - 1) {
                this.mapId = targetMap;
                if (GameState.mapId != this.mapId) {
                    super.runStep(false);
                    return;
                }
                Game.closeMenus();
                Game.selectNpc(targetIndex, 0, 0);
                ActionSender.getInstance().openNpcMenu(targetIndex, 0);
                BotState.waitMenu();
                this.zone = (byte) 0xFF;
                return;
            }
            
            // Counts the affordable levels starting from level+1. The loop stops at the end of the
            // levels array, at the first level whose requiredLevel exceeds the player's level, or
            // when add reaches the available points. Example: skill level 2, 5 points, player
            // level 12, levels[3].requiredLevel 10 and levels[4].requiredLevel 14 give add = 1.
            if (player.skillPoints > 0 && BotTask.activeSkill != null) {
                if (BotTask.activeSkill.level < BotTask.activeSkill.template.maxLevel) {
                    Item skill = BotTask.activeSkill.template;
                    int add = 0;
                    for (int i = BotTask.activeSkill.level + 1; i < skill.levels.length && skill.levels[i].requiredLevel <= player.level && add < player.skillPoints; i++) {
                        add++;
                    }
                    if (add > 0) {
                        Game.showInfo(new StringBuffer().append("Cộng skill ").append(skill.name).append(" ").append(add).append(" điểm").toString());
                        ActionSender.getInstance().addSkillPoints(skill.id, add);
                        // The local decrement matches the points just sent, so the next tick does
                        // not spend them again.
                        player.skillPoints -= add;
                        pause(2000L);
                        if (Player.hasSkillDialog) {
                            Dialog.getInstance().update();
                        } else {
                                game2.nhquyet.main.GameCanvas.refresh();
                        }
                    }	
                }
            }
            
            // The target stat n is 3 for magic users and 0 otherwise. With 100 or more points, 40
            // go to stat 2 and 60 go to n, and the rest waits for later ticks. Example: 130 points
            // send 40 and 60 and leave 30, which the next tick sends to n. Amounts of 1–9 and
            // 91–99 are not spent.
            if (player.potentialPoints > 0) {
                int n = player.usesMagic() ? 3 : 0;
                if (player.potentialPoints >= 100) {
                    ActionSender.getInstance().addPotential(2, 40);
                    ActionSender.getInstance().addPotential(n, 60);
                    player.potentialPoints -= 100;
                }
                else if (player.potentialPoints >= 10 && player.potentialPoints <= 90) {
                    pause(1000L);
                    ActionSender.getInstance().addPotential(n, player.potentialPoints);
                    player.potentialPoints = 0;
                }
            }
            
            // Dispatches on task id. Each fighting branch uses the same pattern: attack when both
            // mapId and zone match the current ones, and otherwise runStep(true). Ids outside 9–16
            // only get the point spending.
            switch(player.taskId) {
                case 9:
                    this.mapId = 28;
                    if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                        BotTask.attackNearest(-1);
                        executeTurn(-1, 1);
                        return;
                    }
                    this.runStep(true);
                    return;
                case 10:
                    if (player.task.step == 0) {
                            this.mapId = 28;
                            if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                                BotTask.attackNearest(-1);
                                executeTurn(5, 1);
                                return;
                            }
                            this.runStep(true);
                            return;
                    }
                    else if (player.task.step == 1) {
                            this.mapId = 4;
                            if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                                BotTask.attackNearest(-1);
                                executeTurn(6, 1);
                                return;
                            }
                            this.runStep(true);
                            return;
                    }
                    else if (player.task.step == 2) {
                            this.mapId = 46;
                            if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                                BotTask.attackNearest(-1);
                                executeTurn(7, 1);
                                return;
                            }
                            this.runStep(true);
                            return;
                    }
                    return;
                case 11:
                    if (player.task.step == 0) {
                        this.mapId = 28;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(-1);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    } else if (player.task.step == 1) {
                        // Sends an invite to every player in Game.players, then calls moveToMap
                        // with the next zone id.
                        for (int i = 0; i < Game.players.size(); i++) {
                            Player other = (Player) Game.players.elementAt(i);
                            ActionSender.getInstance().invitePlayer(other.charId);
                        }				
                        this.moveToMap(GameState.zoneId + 1);
                        return;
                    }					
                    return;
                // Step 0 hunts on map 3. Steps 1–3 each need one item upgraded: the slot 1 item,
                // or the faction's item id; the slot 9 item, or id 174; and the slot 8 item, or an
                // id chosen by gender.
                case 12: {
                    if (player.task.step == 0) {
                        this.mapId = 3;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(-1);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    
                    // 1 when the item is taken from the equipment slots and has to be unequipped first
                    int equipped = 0;
                    int wantedId = -1;
                    Item2 reqItem = null;
                    if (player.task.step == 1) {
                        equipped = 1;
                        // The faction id indexes a 7-entry table, so it must lie in 0..6. Faction
                        // 0 was already rejected above.
                        wantedId = new int[]{194, 94, 114, 99, 109, 105, 119}[player.faction.id];
                        // The item in the equipment slot is preferred. If the slot is empty, the
                        // bag is searched for wantedId and equipped drops to 0.
                        reqItem = player.equipment[1];
                        if (reqItem == null) {
                                equipped = 0;
                                reqItem = player.findItem(wantedId);
                        }
                    } else if (player.task.step == 2) {
                        equipped = 1;
                        wantedId = 174;
                        reqItem = player.equipment[9];
                        if (reqItem == null) {
                            equipped = 0;
                            reqItem = player.findItem(wantedId);
                        }
                    } else if (player.task.step == 3) {
                        equipped = 1;
                        wantedId = player.gender == 1 ? 124 : 125;
                        reqItem = player.equipment[8];
                        if (reqItem == null) {
                            equipped = 0;
                            reqItem = player.findItem(wantedId);
                        }
                    }

                    // If the item is held nowhere, the bot farms map 46 and attackNearest gets
                    // wantedId.
                    if (reqItem == null) {
                        this.mapId = 46;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(wantedId);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    
                    // weight is half the gem cost and threshold is the gold cost for the item's
                    // current upgrade level. Any other item kind leaves both at 0, so the check
                    // below passes. Example: gem cost 40 gives weight 20, which doubles back to 40
                    // against the gem value; gold cost 500 requires 1000 gold. An odd cost such as
                    // 41 also gives weight 20, so 40 is compared.
                    int weight = 0;
                    int threshold = 0;
                    if (reqItem.isWeapon()) {
                        weight = Game.weaponGemCost[reqItem.upgradeLevel] / 2;
                        threshold = Game.weaponGoldCost[reqItem.upgradeLevel];
                    } else if (reqItem.isArmor()) {
                        weight = Game.armorGemCost[reqItem.upgradeLevel] / 2;
                        threshold = Game.armorGoldCost[reqItem.upgradeLevel];
                    } else if (reqItem.isJewelry()) {
                        weight = Game.jewelGemCost[reqItem.upgradeLevel] / 2;
                        threshold = Game.jewelGoldCost[reqItem.upgradeLevel];
                    }
                    
                    if ((weight << 1) <= player.getGemValue() && (threshold<< 1)<= player.gold) {
                        // The upgrade is done only on map 22. Until then, runStep(false) is
                        // called.
                        if (GameState.mapId != 22) {
                            this.mapId = 22;
                            this.runStep(false);
                            return;
                        }

                        // An equipped item is unequipped first and the call returns. A later call
                        // re-reads the slot and finds the item in the bag.
                        if (equipped != 0) {
                            ActionSender.getInstance().unequipItem((short)reqItem.template.type);
                            pause(1000L);
                            return;
                        }
                        
                        // pgLevel records the level before upgrading. The loop makes at most 2
                        // attempts and stops as soon as upgradeLevel changes.
                        int pgLevel = reqItem.upgradeLevel;
                        Game.closeMenus();
                        Game.selectNpc(6, 0, 0);
                        Game.upgradingItem = reqItem;
                        for (int errors = 0; errors < 2 && reqItem.upgradeLevel == pgLevel; errors++) {
                            // Each attempt gets a fresh 18-slot array. Bag gems of type 26 with
                            // grade 3 or lower are moved into it and removed from the bag locally,
                            // and their gemValues are summed until the total reaches weight.
                            Game.upgradeGems = new Item2[18];
                            int k = 0;
                            int total = 0;
                            for (int i = 0; i < player.bag.length && total < weight; i++) {
                                Item2 gem = player.bag[i];
                                if (gem != null && gem.template.type == 26 && gem.template.grade <= 3) {
                                    player.bag[i] = null;
                                    Game.upgradeGems[k++] = gem;
                                    total += Game.gemValues[gem.template.grade];
                                }
                            }
                            // Resends the upgrade every 2 seconds until Game.upgradeGems[0] is
                            // null. If no gem was collected, [0] is already null and the request
                            // goes out once.
                            do {
                                pause(2000L);
                                ActionSender.getInstance().upgradeItem(reqItem, Game.upgradeGems, false);
                                BotState.waitUpgrade();
                            } while (Game.upgradeGems[0] != null);
                        }
                        // Clears the upgrading marker and uses the item by its index. It waits for
                        // a menu only when the level actually rose.
                        Game.upgradingItem = null;
                        ActionSender.getInstance().useItem(reqItem.index);
                        if (reqItem.upgradeLevel > pgLevel)
                            BotState.waitMenu();
                        return;
                    }
                    // If gems or gold are short, the bot farms on map 46 with attackNearest(1).
                    this.mapId = 46;
                    if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                        BotTask.attackNearest(1);
                        executeTurn(-1, 1);
                        return;
                    }
                    this.runStep(true);
                    return;
                }
                // The quest steps run only while the slot 1 item is missing or already at +2 or
                // more. A lower slot 1 item is upgraded first, below.
                case 13: {
                    Item2 reqItem2 = null;
                    if ((reqItem2 = player.equipment[1]) == null || reqItem2.upgradeLevel >= 2) {
                        if (player.task.step == 0) {
                            this.mapId = 46;
                            if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                                BotTask.attackNearest(-1);
                                executeTurn(-1, 1);
                                return;
                            }
                            this.runStep(true);
                            return;
                        }
                        // Maps the step to its fight map: step 2 gives map 0, step 1 gives map 56,
                        // and any other step gives map 73.
                        int mapId2 = player.task.step == 2 ? 0 : (player.task.step == 1 ? 56 : 73);
                        if (GameState.mapId != mapId2) {
                            if (GameState.mapId != targetMap) {
                                this.mapId = targetMap;
                                super.runStep(false);
                                return;
                            }
                            // Tops item 7 up to 10 from NPC 3 before talking to the quest NPC, at
                            // 300 gold each. Example: itemCount 4 means buying 6, which needs 1800
                            // gold.
                            if (Game.itemCount < 10) {
                                if (player.gold >= 300 * (10 - Game.itemCount)) {
                                    Game.closeMenus();
                                    Game.selectNpc(3, 0, 0);
                                    ActionSender.getInstance().buyItem(7, 1, 10 - Game.itemCount);
                                    return;
                                }
                            }
                            Game.closeMenus();
                            Game.selectNpc(targetIndex, 0, 0);
                            ActionSender.getInstance().openNpcMenu(targetIndex, 0);
                            Helper.waitMapChange();
                            return;
                        }
                        
                        // Potion 16 is used below half hp and potion 17 below half mp, each only
                        // while the player is alive.
                        if (player.hp < player.maxHp / 2 && player.hp > 0) {
                            player.usePotion(16);
                        }
                        
                        if (player.mp < player.maxMp / 2 && player.hp > 0) {
                            player.usePotion(17);
                        }
                        
                        // break leaves the switch and ends the call. The opponent is always the
                        // first entry of Game.players.
                        if (Game.players.size() <= 0) break;
                        
                        Player p2 = (Player) Game.players.elementAt(0);
                        if (p2 == null) break;
                        
                        Range range = BotTask.activeSkill;
                        if (range == null) break;
                        int dx = player.x;
                        int dy = player.y;
                        dx -= p2.x;
                        dy -= p2.y;
                        // Moves only when the opponent is outside the skill's x or y range. An x
                        // beyond the map width is replaced by mapWidth - 50.
                        if (Player.abs(dx) > range.getRangeX() || Player.abs(dy) > range.getRangeY())
                            player.moveTo(p2.x < GameState.mapWidth ? p2.x : GameState.mapWidth - 50, p2.y);
                        // The attack lists are rebuilt so that only p2 is targeted.
                        BotTask.pickups.removeAllElements();
                        BotTask.pickupPlayers.removeAllElements();
                        BotTask.pickupPlayers.addElement(p2);
                        ActionSender.getInstance().attack(BotTask.pickups, BotTask.pickupPlayers, 1);
                        long time = System.currentTimeMillis();
                        // When the cooldown has elapsed, the skill is marked used and active, and
                        // moveTo is called with the skill's action value.
                        if (time - range.lastUseTime >= range.cooldown) {
                            range.lastUseTime = time;
                            range.active = true;
                            player.moveTo(Game.skillActions[range.template.id], 0);
                        }
                        break;
                    }
                    
                    // Same check as the upgrade above, using the weapon cost tables for slot 1 and
                    // the doubled comparison.
                    int weight = Game.weaponGemCost[reqItem2.upgradeLevel] / 2;
                    int threshold = Game.weaponGoldCost[reqItem2.upgradeLevel];
                    // Same doubled comparison. If either resource is short, the bot farms on map
                    // 46.
                    if ((weight << 1) > player.getGemValue() || (threshold << 1) > player.gold) {
                        this.mapId = 46;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(1);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    if (GameState.mapId != 22) {
                        this.mapId = 22;
                        this.runStep(false);
                        return;
                    }
                    
                    // After unequipping and a 1 second pause, the item is looked up in the bag by
                    // the faction's id. If it is not found yet, the call returns and a later call
                    // tries again.
                    ActionSender.getInstance().unequipItem((short)reqItem2.template.type);
                    pause(1000L);
                    reqItem2 = player.findItem(new int[]{194, 94, 114, 99, 109, 105, 119}[player.faction.id]);
                    if (reqItem2 == null) return;
                    int pgLevel  = reqItem2.upgradeLevel;
                    Game.closeMenus();
                    Game.selectNpc(6, 0, 0);
                    Game.upgradingItem = reqItem2;
                    // Same gem-gathering and retry loop as in task 12.
                    for (int lch = 0; lch < 2 && reqItem2.upgradeLevel == pgLevel; lch++) {
                        Game.upgradeGems = new Item2[18];
                        int k = 0;
                        int total = 0;
                        for (int i = 0; i < player.bag.length && total < weight; i++) {
                            Item2 gem = player.bag[i];
                            if (gem == null) 
                                continue;
                            if (gem.template.type == 26) {
                                if (gem.template.grade <= 3) {
                                    player.bag[i] = null;
                                    Game.upgradeGems[k++] = gem;
                                    total += Game.gemValues[gem.template.grade];
                                }
                            }
                        }
                        do {
                            pause(2000L);
                            ActionSender.getInstance().upgradeItem(reqItem2, Game.upgradeGems, false);
                            BotState.waitUpgrade();
                        } while (Game.upgradeGems[0] != null);
                    }
                    
                    Game.upgradingItem = null;
                    // Unlike task 12, no menu wait follows the use.
                    ActionSender.getInstance().useItem(reqItem2.index);
                    return;
                }
                case 14:
                    Item2 reqItem3;
                    // From level 15, the faction's book item is used if it is in the bag. Index 0
                    // holds -1 for the no-faction case.
                    if (player.level >= 15 && (reqItem3 = player.findItem(new int[]{-1, 41, 50, 59, 68, 77, 86}[player.faction.id])) != null) {
                        Game.showInfo("Học sách kĩ năng");
                        ActionSender.getInstance().useItem(reqItem3.index);
                        pause(1000L);
                    }
                    
                    if (player.task.step == 0) {
                        this.mapId = 29;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(-1);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    
                    if (player.task.step == 1) {
                        this.mapId = 29;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            // The best distance starts at pickupRange squared, or at -1 for no
                            // limit. Example: range 100 gives 10000, and an item at dx 60, dy 80
                            // has a squared distance of exactly 10000, which is not below it, so
                            // it is skipped.
                            int bestDist = BotState.pickupRange < 0 ? -1 : BotState.pickupRange * BotState.pickupRange;
                            Creature nearest = null;
                            for (int i = 0; i < Game.groundItems.size(); i++) {
                                Creature creature = (Creature) Game.groundItems.elementAt(i);
                                int dx = Math.abs(creature.x - player.x);
                                int dy = Math.abs(creature.y - player.y);
                                int dc = dx * dx + dy * dy;
                                if (!creature.picked && creature.template.id == 212) {
                                    // An item qualifies only if there are more than 2 free slots
                                    // or the player already holds id 212.
                                    if (player.getFreeSlots() > 2 || player.hasItem(212)) {
                                        if (bestDist < 0 || dc < bestDist) {
                                            bestDist = dc;
                                            nearest = creature;
                                        }
                                    }
                                }
                            }
                            
                            // If nothing qualifies, zone is incremented. The zone no longer
                            // matches, so later calls take the runStep path.
                            if (nearest == null) {
                                this.zone++;
                                return;
                            }
                            
                            // The drop is marked picked locally after the wait so the search does
                            // not choose it again.
                            player.moveTo(nearest.x, GameState.findGroundY(nearest.x, nearest.y));
                            ActionSender.getInstance().pickUpItem(nearest.dropId);
                            BotState.waitPickup();
                            nearest.picked = true;
                            return;
                        }
                        this.runStep(false);
                        return;
                    } else if (player.task.step == 2) {
                        this.mapId = 40;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            // Here executeTurn runs before attackNearest(213), the reverse of the
                            // other branches.
                            this.executeTurn(15, 1);
                            BotTask.attackNearest(213);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    
                    return;
                    
                case 15:
                    if (player.task.step == 0) {
                        this.mapId = 8;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(-1);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    
                    // Later steps go to the quest NPC, open its menu, and then call resetStatics.
                    this.mapId = targetMap;
                    if (GameState.mapId != this.mapId) {
                        super.runStep(false);
                        return;
                    }

                    Game.closeMenus();
                    Game.selectNpc(targetIndex, 0, 0);
                    ActionSender.getInstance().openNpcMenu(targetIndex, 0);
                    BotState.waitMenu();
                    BotTask.resetStatics();
                    return;
                // Only step 0 of task 16 has an action; other steps return without one.
                case 16:
                    if (player.task.step == 0) {
                        this.mapId = 8;
                        if (this.mapId == GameState.mapId && this.zone == GameState.zoneId) {
                            BotTask.attackNearest(-1);
                            executeTurn(-1, 1);
                            return;
                        }
                        this.runStep(true);
                        return;
                    }
                    return;
            }
    	}
    }
    
    public final String toString() {
        return "Auto Nhiệm Vụ 20";
    }

    /**
     * Resets lastTime. cinitclone registers with NHQuyet under id 15 before calling it, and the
     * static initializer also registers with Static under id 13.
     */
    public static void _cinitclone() {
        lastTime = 0L;
    }

    public static void cinitclone() {
        NHQuyet.regClass(15);
        _cinitclone();
    }

    /**
     * Both clear helpers only reset the shared zone-search timestamp.
     */
    public static void _clears() {
        lastTime = 0L;
    }

    public static void clears() {
        lastTime = 0L;
    }
}
