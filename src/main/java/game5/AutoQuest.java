/*
 * Drives a player through a fixed chain of quest tasks until level 22 or an error stops the bot,
 * taking roughly one step per call of update. Each call reads the player's task, step, map and
 * zone. It then either walks toward a map by setting mapId and calling walkToTarget, talks to the
 * task NPC, or fights and collects drops through AutoLogic.run and collectNearestDrop. Free skill
 * and potential points are spent before any task-specific work. Tasks 12 and 13 upgrade gear on
 * map 22 with a merge loop that shares upgradingItem and upgradeCrystals with GameData. The static
 * lastActionTime is set on death and on accepted zone changes, and holds selectZone back for 10
 * seconds.
 */
package game5;

import game5.nhquyet.main.GameCanvas;

public final class AutoQuest extends AutoBot {

	static {		
		// Registers this class under index 13, then runs cinitclone, which registers index 15 and
		// zeroes lastActionTime.
		Static.regClass(13);	
		cinitclone();
	}	
	/**
	 * Time in milliseconds of the last death handling or accepted zone change; the zero it starts
	 * with lets the first selectZone call through at once.
	 */
	private static long lastActionTime;
	/**
	 * Within 10 s of lastActionTime, a zone request is ignored by pinning zoneId to the current
	 * zone; otherwise it is passed up and the 10 s window restarts. Example: a request 4000 ms
	 * after a death keeps the current zone.
	 */
	protected final void selectZone(int zone) {
		long now;
		if((now = System.currentTimeMillis()) - lastActionTime < 10000L) {
			this.zoneId = GameState.currentZoneId;
		} else {
			super.selectZone(zone);
			lastActionTime = System.currentTimeMillis();
		}
	}
	
	public final String toString() {
		return "Auto Nhiệm Vụ 20";
	}
	
 	/**
 	 * An interrupt ends the sleep early and is swallowed, so callers carry on as if the full time
 	 * had passed, with the interrupt status left cleared.
 	 */
 	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
			;
		}
	}	

	 /**
	  * Many branches return right after one server action, so a task advances over many calls
	  * rather than within one.
	  */
	 public final void update() {
    Player localPlayer;
    // A class index of 0 stops the bot here. Later lookups by school.id therefore never see
    // 0.
    if ((localPlayer = Player.me()).school.id == 0)
    {
      GameData.showMessage("Hãy vào một lớp!");
      BotConfig.stop();
      return;
    }
    // Level 22 or above counts as finished; the bot reports it and stops.
    if (localPlayer.level >= 22)
    {
      GameData.showMessage("Xong!");
      BotConfig.stop();
      return;
    }
    // Both values come from the current task data, and targetZone is used as the NPC id for
    // openMenu and talkToNpc. A value of -3 in either is treated as a failed accept; any other
    // negative value makes the no-task branch simply wait.
    byte targetMap = GameData.getTaskMapId();
    byte targetZone = GameData.getTaskNpcId();
    // A dead player goes to selectTarget, and setting lastActionTime makes selectZone refuse zone
    // changes for the next 10 s.
    if (Player.me().hp <= 0)
    {
      selectTarget();
      lastActionTime = System.currentTimeMillis();
      return;
    }
    // With no active task, the bot walks to targetMap and talks to the NPC to take one.
    if (localPlayer.task == null)
    {
      if ((targetMap == -3) || (targetZone == -3))
      {
        GameData.showMessage("Lỗi nhận NV!");
        BotConfig.stop();
        return;
      }
      if ((targetZone < 0) || (targetMap < 0)) {
        return;
      }
      this.mapId = targetMap;
      if (GameState.currentMapId != targetMap)
      {
        walkToTarget(false);
        return;
      }
      GameData.getInstance();
      // Opens the NPC menu locally, sends the talk request and waits for the reply; zoneId is then
      // set to -1 so no stale zone choice is kept.
      GameData.openMenu(targetZone, 0, 0);
      ActionSender.getInstance().talkToNpc(targetZone, 0);
      BotConfig.waitResponse();
      this.zoneId = -1;
    }
    else
    {
      // On the last step (step >= steps.length - 1) the task is ready to hand in, so the same
      // walk-and-talk sequence as accepting runs instead of task work. Example: with 3 steps, step
      // 2 hands in.
      if (localPlayer.task.step >= localPlayer.task.steps.length - 1)
      {
        this.mapId = targetMap;
        if (GameState.currentMapId != targetMap)
        {
          walkToTarget(false);
          return;
        }
        GameData.getInstance();
        GameData.openMenu(targetZone, 0, 0);
        ActionSender.getInstance().talkToNpc(targetZone, 0);
        BotConfig.waitResponse();
        this.zoneId = -1;
        return;
      }
      // Skill points go only to currentSkill, and only while it is below its max level.
      if ((localPlayer.skillPoints > 0) && (currentSkill != null) && (currentSkill.level < currentSkill.info.maxLevel))
      {
        SkillInfo skillInfo;
        int levelCount = (skillInfo = currentSkill.info).levels.length;
        int points = 0;
        // Counts buyable levels: each next level index must exist, must require no more than the
        // player's level, and must be covered by the remaining points. Example: skill level 2, 5
        // points, levels 3 and 4 allowed by player level but level 5 not, so points ends at 2.
        for (int level = currentSkill.level + 1; (level < levelCount) && (skillInfo.levels[level].requiredLevel <= localPlayer.level) && (points < localPlayer.skillPoints); level++) {
          points++;
        }
        if (points > 0)
        {
          GameData.showMessage(new StringBuffer().append("Cộng skill ").append(skillInfo.name).append(" ").append(points).append(" điểm").toString());
          ActionSender.getInstance().addSkillPoints(skillInfo.id, points);
          // The local deduction keeps the next tick from counting the same points again.
          localPlayer.skillPoints -= points;

          pause(2000L);
          if (AutoLogic.running() != null) {
        	  MessageBox.getInstance().hide();  
          } else {
        	  GameCanvas.openChat();
          }
        }
      }
      if (localPlayer.potentialPoints > 0)
      {
    	// Stat 3 for magic players and stat 0 otherwise receives the main share of potential.
    	int statIndex = localPlayer.isMagic() ? 3 : 0;
        // With 100 or more points exactly 100 are spent, 40 on stat 2 and 60 on the main stat.
        // Example: 250 points takes two ticks of this branch and leaves 50, which the next branch
        // spends whole.
        if (localPlayer.potentialPoints >= 100)
        {
          ActionSender.getInstance().addPotential(2, 40);
          ActionSender.getInstance().addPotential(statIndex, 60);
          localPlayer.potentialPoints -= 100;
        }
        else if ((localPlayer.potentialPoints >= 10) && (localPlayer.potentialPoints <= 90))
        {
          // Reached only with 10 to 90 points, all of which go to the main stat; totals of 1 to 9
          // and 91 to 99 are never spent here.
          pause(1000L);
          ActionSender.getInstance().addPotential(statIndex, localPlayer.potentialPoints);
          localPlayer.potentialPoints = 0;
        }
      }
      
      // Task ids not listed do nothing beyond the point spending above.
      switch (localPlayer.taskId)
      {
      case 9:
        // Farming pattern used throughout: set the target map, and once both mapId and zoneId
        // match the current ones, collect a drop and run the fight logic; otherwise call
        // walkToTarget(true).
        this.mapId = 28;
        if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
        {
          AutoBot.collectNearestDrop(-1);
          AutoLogic.run(-1, 1);
        }
        else
        {
          walkToTarget(true);
        }
        break;
      case 10:
        // Each step farms a different map with a different first argument to AutoLogic.run.
        if (localPlayer.task.step == 0)
        {
          this.mapId = 28;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(5, 1);
          }
          else
          {
            walkToTarget(true);
          }
        }
        else if (localPlayer.task.step == 1)
        {
          this.mapId = 4;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(6, 1);
          }
          else
          {
            walkToTarget(true);
          }
        }
        else if (localPlayer.task.step == 2)
        {
          this.mapId = 46;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(7, 1);
          }
          else
          {
            walkToTarget(true);
          }
        }
        break;
      case 11:
        if (localPlayer.task.step == 0)
        {
          this.mapId = 28;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(-1, 1);
          } else {
            walkToTarget(true);
          }
        }
        else if (localPlayer.task.step == 1)
        {
          // Sends addFriend for every listed player, then moves on to the next zone.
          for (int i = 0; i < GameData.players.size(); i++)
          {
            Player member = (Player)GameData.players.elementAt(i);
            ActionSender.getInstance().addFriend(member.id);
          }
          jumpToZone(GameState.currentZoneId + 1);
        }
        break;
      case 12:
        if (localPlayer.task.step == 0) {
          this.mapId = 3;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(-1, 1);
          } else {
            walkToTarget(true);
          }
        } else {
          // useEquipped is 1 while the item comes from an equipment slot; itemId is the id
          // searched for in the bag and passed to collectNearestDrop.
          int useEquipped = 0;
          int itemId = -1;
          Item item = null;
          if (localPlayer.task.step == 1) {
            useEquipped = 1;
            // Indexed by school.id, which is never 0 here because update stops earlier on 0.
            itemId = new int[] { 194, 94, 114, 99, 109, 105, 119 }[localPlayer.school.id];
            if ((item = localPlayer.equips[1]) == null) {
              useEquipped = 0;
              item = localPlayer.findItem(itemId);
            }
          }
          else if (localPlayer.task.step == 2) {
            useEquipped = 1;
            itemId = 174;
            if ((item = localPlayer.equips[9]) == null) {
              useEquipped = 0;
              item = localPlayer.findItem(174);
            }
          }
          else if (localPlayer.task.step == 3) {
            useEquipped = 1;
            // gender 1 selects 124, any other value 125.
            itemId = localPlayer.gender == 1 ? 124 : 125;
            if ((item = localPlayer.equips[8]) == null) {
              useEquipped = 0;
              item = localPlayer.findItem(itemId);
            }
          }
          // Without the item, the bot farms map 46 and asks collectNearestDrop for itemId.
          if (item == null)
          {
            this.mapId = 46;
            if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
            {
              AutoBot.collectNearestDrop(itemId);
              AutoLogic.run(-1, 1);
            } else {
              walkToTarget(true);
            }
          } else {
            // The tables are indexed by the item's current upgrade, and amount is half the listed
            // stone value. An item of none of the three kinds keeps amount and cost at 0, so the
            // check below compares against 0.
            int amount = 0;
            int cost = 0;
            if (item.isWeapon()) {
              amount = GameData.weaponCrystals[item.upgrade] / 2;
              cost = GameData.weaponCosts[item.upgrade];
            } else if (item.isArmor()) {
              amount = GameData.armorCrystals[item.upgrade] / 2;
              cost = GameData.armorCosts[item.upgrade];
            } else if (item.isJewel()) {
              amount = GameData.jewelCrystals[item.upgrade] / 2;
              cost = GameData.jewelCosts[item.upgrade];
            }
            // Needs twice the halved amount in stones, which is the table value or one less when
            // it is odd, and twice the cost in coins. Example: table value 7 gives amount 3, so 6
            // stones are required.
            if ((amount << 1 <= localPlayer.crystalTotal()) && (cost << 1 <= localPlayer.coins)) {
              if (GameState.currentMapId != 22)
              {
                this.mapId = 22;
                walkToTarget(false);
              }
              else
              {
                int startUpgrade;
                if (useEquipped != 0) {
                  // An equipped item only gets unequip and then returns, with no merge on
                  // this tick.
                  ActionSender.getInstance().unequip((short)item.template.type);

                  pause(1000L);
                  return;
                }
                else
                {
                  // startUpgrade is the level before merging; both the loop and the final check
                  // compare against it.
                  startUpgrade = item.upgrade;
                  GameData.getInstance();
                  GameData.openMenu(6, 0, 0);
                  // upgradingItem stays set across both merge rounds and is cleared once they end.
                  GameData.upgradingItem = item;

                  // At most two merge rounds. A changed upgrade means the item already moved on, so
                  // no more stones are spent.
                  for (int attempt = 0; attempt < 2; attempt++)
                  {
                    if (item.upgrade != startUpgrade)
                    {
                      break;
                    }
                    // Each round gets a fresh 18-slot array; unused slots stay null.
                    GameData.upgradeCrystals = new Item[18];
                    int count = 0;
                    int total = 0;
                    // Takes id 26 stones of kind 3 or lower, at most 18, until their summed sizes
                    // reach amount. They are removed from the bag locally so they are not picked twice.
                    for (int j = 0; (j < localPlayer.items.length) && (total < amount) && (count < GameData.upgradeCrystals.length); j++) {
                      Item stone;
                      if (((stone = localPlayer.items[j]) != null) && (stone.template.type == 26) && (stone.template.level <= 3))
                      {
                        localPlayer.items[j] = null;
                        GameData.upgradeCrystals[(count++)] = stone;
                        total += GameData.crystalValues[stone.template.level];
                      }
                    }
                    // upgradeItem is resent every 2 s until upgradeCrystals[0] is null or the bot is
                    // stopped. This loop never clears that entry itself.
                    do
                    {
                      pause(2000L);

                      ActionSender.getInstance().upgradeItem(item, GameData.upgradeCrystals, false);

                      BotConfig.waitUpgrade();
                    }
                    while (GameData.upgradeCrystals[0] != null && AutoLogic.running() == this);
                  }

                  GameData.upgradingItem = null;
                }
                // Reached only after the merge rounds, since an equipped item returned earlier;
                // the item is used by its bag index whatever the result.
                ActionSender.getInstance().useItem(item.index);

                // A higher upgrade than at the start counts as a finished upgrade step.
                if (item.upgrade > startUpgrade)
                {
                  BotConfig.waitResponse();
                }
              } } else {
              // Short on stones or coins: farms map 46, asking collectNearestDrop for 1.
              this.mapId = 46;
              if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
              {
                AutoBot.collectNearestDrop(1);
                AutoLogic.run(-1, 1);
              } else {
                walkToTarget(true);
              }
            }
          }
        }
        break;
      case 13:
        Item equippedItem;
        // Only applies while the equipped weapon's upgrade is below 2.
        if (((equippedItem = localPlayer.equips[1]) != null) && (equippedItem.upgrade < 2)) {
          // Same stone and coin rule as in task 12.
          int amount = GameData.weaponCrystals[equippedItem.upgrade] / 2;
          int cost = GameData.weaponCosts[equippedItem.upgrade];
          if ((amount << 1 <= localPlayer.crystalTotal()) && (cost << 1 <= localPlayer.coins)) {
            if (GameState.currentMapId != 22)
            {
              this.mapId = 22;
              walkToTarget(false);
            }
            else
            {
              // Unequips, waits 1 s, then looks for the class weapon in the bag; if it is not
              // found, the tick ends with no merge.
              ActionSender.getInstance().unequip((short)equippedItem.template.type);


              pause(1000L);
              Item weapon = localPlayer.findItem(new int[] { 194, 94, 114, 99, 109, 105, 119 }[localPlayer.school.id]);
              if (weapon == null) {
                return;
              }

              int startUpgrade = weapon.upgrade;
              GameData.getInstance();
              GameData.openMenu(6, 0, 0);
              GameData.upgradingItem = weapon;
              int attempt = 0;
              while (attempt < 2)
              {
                if (weapon.upgrade != startUpgrade)
                {
                  break;
                }
                GameData.upgradeCrystals = new Item[18];
                int count = 0;
                int total = 0;
                for (int j = 0; (j < localPlayer.items.length) && (total < amount); j++) {
                  Item stone;
                  if (((stone = localPlayer.items[j]) != null) && (stone.template.type == 26) && (stone.template.level <= 3))
                  {
                    localPlayer.items[j] = null;
                    GameData.upgradeCrystals[(count++)] = stone;
                    total += GameData.crystalValues[stone.template.level];
                  }
                }
                do
                {
                  pause(2000L);

                  ActionSender.getInstance().upgradeItem(weapon, GameData.upgradeCrystals, false);

                  BotConfig.waitUpgrade();
                }
                while (GameData.upgradeCrystals[0] != null && AutoLogic.running() == this);
                attempt++;
              }

              GameData.upgradingItem = null;
              ActionSender.getInstance().useItem(weapon.index);
            }
          } else {
            this.mapId = 46;
            if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
            {
              AutoBot.collectNearestDrop(1);
              AutoLogic.run(-1, 1);
            } else {
              walkToTarget(true);
            }
          }
        } else if (localPlayer.task.step == 0) {
          // With no equipped weapon below upgrade 2, step 0 farms map 46.
          this.mapId = 46;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(-1, 1);
          } else {
            walkToTarget(true);
          }
        } else {
          // Step 2 gives map 0, step 1 gives 56, and any other step gives 73.
          int questMap = localPlayer.task.step == 2 ? 0 : localPlayer.task.step == 1 ? 56 : 73;
          // Away from questMap the bot goes to targetMap, tops up potions and talks to the NPC; on
          // questMap it heals and attacks.
          if (GameState.currentMapId != questMap)
          {
            if (GameState.currentMapId != targetMap)
            {
              this.mapId = targetMap;
              walkToTarget(false);
            }
            else
            {
              // Buys up to 10 - potionCount, but only when coins cover 300 per unit. For example, with
              // potionCount 4 it needs coins 1800 and buys 6.
              if ((GameData.potionCount < 10) && (localPlayer.coins >= 300 * (10 - GameData.potionCount)))
              {
                GameData.getInstance();
                GameData.openMenu(3, 0, 0);
                ActionSender.getInstance().sendMenu(7, 1, 10 - GameData.potionCount);
              }
              else
              {
                GameData.getInstance();
                GameData.openMenu(targetZone, 0, 0);
                ActionSender.getInstance().talkToNpc(targetZone, 0);
                ImageLoader.syncState();
              }
            }
          }
          else
          {
            // Potions 16 and 17 are used below half hp or mp, and only while alive. Integer
            // halving means maxHp 101 triggers at hp 49 and below.
            if ((localPlayer.hp < localPlayer.maxHp / 2) && (localPlayer.hp > 0)) {
              localPlayer.usePotion((byte) 16);
            }
            if ((localPlayer.mp < localPlayer.maxMp / 2) && (localPlayer.hp > 0)) {
              localPlayer.usePotion((byte) 17);
            }
            Player leader;
            // The first listed player is the target; nothing is attacked while the list is empty.
            if ((GameData.players.size() > 0) && ((leader = (Player)GameData.players.elementAt(0)) != null))
            {
              MoveHelper skill = currentSkill;
              // The bot moves only when it is outside the skill's range on either axis. An x past
              // the screen is clamped to 50 px inside the edge.
              if ((skill != null) && ((GameUtil.abs(localPlayer.x - leader.x) > skill.rangeX()) || (GameUtil.abs(localPlayer.y - leader.y) > skill.rangeY())))
              {
                localPlayer.moveTo(leader.x < GameState.mapWidth ? leader.x : GameState.mapWidth - 50, leader.y);
              }

              // Builds an attack list holding only the leader and no monsters, then sends it with
              // 1.
              selectedMonsters.removeAllElements();
              selectedPlayers.removeAllElements();
              selectedPlayers.addElement(leader);
              ActionSender.getInstance().attackGroup(selectedMonsters, selectedPlayers, 1);

              // The skill's own interval limits this move. castPending marks the skill for sending.
              if ((skill != null) && (System.currentTimeMillis() - skill.lastCast >= skill.cooldown))
              {
                skill.lastCast = System.currentTimeMillis();
                skill.castPending = true;
                localPlayer.onSkillUsed(GameData.skillEffects[skill.info.id], 0);
              }
            }
          }
        }
        break;
      case 14:
        Item book;
        // Book ids are indexed by school.id; entry 0 is -1, and school.id 0 never gets this far.
        // Level 15 is also required.
        if ((localPlayer.level >= 15) && ((book = localPlayer.findItem(new int[] { -1, 41, 50, 59, 68, 77, 86 }[localPlayer.school.id])) != null))
        {
          GameData.showMessage("Học sách kĩ năng");
          ActionSender.getInstance().useItem(book.index);

          pause(1000L);
        }
        if (localPlayer.task.step == 0) {
          this.mapId = 29;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(-1, 1);
          } else {
            walkToTarget(true);
          }
        } else if (localPlayer.task.step == 1) {
          this.mapId = 29;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            // best holds a squared distance, so no square root is needed; a negative dropRange
            // means no limit, marked by best -1. Example: dropRange 5 gives best 25, so only drops
            // nearer than 5 qualify.
            int best = BotConfig.dropRange < 0 ? -1 : BotConfig.dropRange * BotConfig.dropRange;
            Drop nearest = null;
            for (int j = 0; j < GameData.drops.size(); j++) {
              Drop drop;
		      int dx = Math.abs((drop = (Drop)GameData.drops.elementAt(j)).x - localPlayer.x);
              int dy = Math.abs(drop.y - localPlayer.y);
              int distance = dx * dx + dy * dy;
              // Skips taken drops and ids other than 212. It also skips when the player has 2 or
              // fewer free slots and lacks item 212.
              if ((drop.picked) || (drop.item.id != 212) || ((localPlayer.freeSlots() <= 2) && (!localPlayer.hasItem(212))) || ((best >= 0) && (distance >= best))) continue;
              best = distance;
              nearest = drop;
            }

            // With no usable drop here, zoneId moves on by one, so the next call no longer matches
            // the current zone and calls walkToTarget.
            if (nearest == null)
            {
              this.zoneId += 1;
              break;
            }
            // Moves to the drop's x at a y computed by GameState, sends the pick-up and marks the
            // drop picked so later scans skip it.
            localPlayer.moveTo(nearest.x, GameState.computeTargetY(nearest.x, nearest.y));
            ActionSender.getInstance().pickUp(nearest.dropId);
            BotConfig.resetRoute();
            nearest.picked = true;
          }
          else {
            walkToTarget(false);
          }
        } else if (localPlayer.task.step == 2) {
          this.mapId = 40;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            // Here the fight runs before the drop collection, with 213 as the wanted id.
            AutoLogic.run(15, 1);
            AutoBot.collectNearestDrop(213);
          }
          else {
            walkToTarget(true);
          }
        }
        break;
      case 15:
        if (localPlayer.task.step == 0) {
          this.mapId = 8;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(-1, 1);
          } else {
            walkToTarget(true);
          }
        }
        else {
          this.mapId = targetMap;
          if (GameState.currentMapId != targetMap)
          {
            walkToTarget(false);
          } else {
            // After the answer, this turn-in rests.
            GameData.getInstance();
            GameData.openMenu(targetZone, 0, 0);
            ActionSender.getInstance().talkToNpc(targetZone, 0);
            BotConfig.waitResponse();
            AutoBot.moveAndRest();
          }
        }

        break;
      case 16:
        // Only step 0 of task 16 has work; later steps do nothing here.
        if (localPlayer.task.step == 0) {
          this.mapId = 8;
          if ((this.mapId == GameState.currentMapId) && (this.zoneId == GameState.currentZoneId))
          {
            AutoBot.collectNearestDrop(-1);
            AutoLogic.run(-1, 1);
          } else {
            walkToTarget(true);
          }
        }

        break;
      }
    }
  }

	/**
	 * Zeroing lastActionTime lets the next selectZone call through at once.
	 */
	public static void _cinitclone() {
		lastActionTime = 0L;
	}

	/**
	 * Called from the static initializer: registers index 15, then resets state.
	 */
	public static void cinitclone() {
		NHQuyet.regClass(15);
		_cinitclone();
	}

	/**
	 * Same reset as _cinitclone.
	 */
	public static void _clears() {
		lastActionTime = 0L;
	}

	/**
	 * Same reset as _cinitclone.
	 */
	public static void clears() {
		lastActionTime = 0L;
	}
}
