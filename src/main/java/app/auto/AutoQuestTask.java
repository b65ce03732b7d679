/*
 * Drives a character through a fixed chain of quests, one decision per call to performAction. It
 * picks an action from the player's job, level, health, quest object and role: walking toward an
 * area, fighting, spending points, upgrading gear, or handing in the quest. It stops the bot when
 * the character has no job, reaches level 22, or the quest lookup reports -3. Movement and
 * fighting go through inherited state: mapIndex names the wanted area, and an action runs only
 * when GameFlow.currentArea equals mapIndex and targetIndex equals GameFlow.stepCounter; otherwise
 * moveToTarget is called and a later call tries again. lastActionTime, shared by all instances,
 * throttles cycleArea to one real switch per ten seconds.
 */
package app.auto;

import app.auto.nhquyet.main.GameMain;

public final class AutoQuestTask extends AutoTask {

   /**
    * Time in milliseconds of the last real area switch or revive. It is 0 until then, so the
    * difference in cycleArea is huge and the first call is never held back.
    */
   private static long lastActionTime;

   static {
      Static.regClass(13);
      cinitclone();
   }

   /**
    * Within 10000 ms of the last switch this only pins targetIndex to the current step counter, so
    * the targetIndex == stepCounter checks in performAction pass and the bot keeps fighting where
    * it is. After that window it delegates to the parent and restarts the window. Example: a call
    * 4000 ms after a switch is absorbed; one at 10000 ms or later goes through.
    */
   protected final void cycleArea(int area) {
      if (System.currentTimeMillis() - lastActionTime < 10000L) {
         targetIndex = GameFlow.stepCounter;
      } else {
         super.cycleArea(area);
         lastActionTime = System.currentTimeMillis();
      }
   }

   /**
    * An interrupt ends the wait early and is not reported, so callers cannot tell a short pause
    * from a full one.
    */
   private static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   /**
    * Meant to be called repeatedly: most branches do one thing and return, and the next call
    * re-evaluates from the top. The order of checks matters. Job and level guards come first, then
    * the revive when hp is 0 or below, then quest pick-up or hand-in, then skill and stat
    * spending, and only then the per-role quest logic.
    */
   public final void performAction() {
      Player player = Player.current();
      // Job id 0 stops the bot with a notice. Level 22 or higher also stops it, as the end of this
      // chain.
      if (player.job.id == 0) {
         GameData.notify("Hãy vào một lớp!");
         BotConfig.stopBot();
      } else if (player.level >= 22) {
         GameData.notify("Xong!");
         BotConfig.stopBot();
      } else {
         // A value of -3 in either marks a failed lookup and stops the bot below. Non-negative
         // values name the area to walk to and the map to change into.
         byte targetArea = GameData.getTargetArea();
         byte targetMap = GameData.getTargetMap();
         // A dead character is revived through prepareAttack. lastActionTime is reset so that
         // cycleArea holds position for the next ten seconds instead of switching areas right
         // after the revive.
         if (Player.current().hp <= 0) {
            prepareAttack();
            lastActionTime = System.currentTimeMillis();
         } else {
            // With no quest, the bot walks to targetArea, then requests the map change and marks
            // the task finished. If either value is negative but not -3, this call does nothing at
            // all.
            if (player.quest == null) {
               if (targetArea == -3 || targetMap == -3) {
                  GameData.notify("Lỗi nhận NV!");
                  BotConfig.stopBot();
                  return;
               }

               if (targetMap >= 0 && targetArea >= 0) {
                  mapIndex = targetArea;
                  if (GameFlow.currentArea != targetArea) {
                     moveToTarget(false);
                     return;
                  }

                  GameData.clearPending();
                  GameData.setAction(targetMap, 0, 0);
                  ActionSender.getInstance().sendChangeMap(targetMap, 0);
                  BotConfig.finishTask();
                  // targetIndex -1 makes the position checks against GameFlow.stepCounter fail
                  // unless the counter itself is -1.
                  targetIndex = -1;
                  return;
               }
            } else {
               // On the last step (step at least steps.length - 1), the quest is handed in the
               // same way a new one is picked up: walk to targetArea, then change to targetMap.
               // Example: with 3 steps, step 2 triggers this.
               if (player.quest.step >= player.quest.steps.length - 1) {
                  mapIndex = targetArea;
                  if (GameFlow.currentArea != targetArea) {
                     moveToTarget(false);
                     return;
                  }

                  GameData.clearPending();
                  GameData.setAction(targetMap, 0, 0);
                  ActionSender.getInstance().sendChangeMap(targetMap, 0);
                  BotConfig.finishTask();
                  targetIndex = -1;
                  return;
               }

               // Skill points go only to AutoTask.pendingSkill, and only while it is below its
               // definition's maxLevel.
               if (player.skillPoints > 0 && AutoTask.pendingSkill != null && AutoTask.pendingSkill.level < AutoTask.pendingSkill.def.maxLevel) {
                  ItemDef skillDef = AutoTask.pendingSkill.def;
                  // Example for the loop below: the skill is at level 3, levels[4].reqLevel is 20,
                  // levels[5].reqLevel is 25, the player is level 22 and has 5 free points.
                  // nextLevel 4 passes, nextLevel 5 fails on reqLevel, so points ends at 1.
                  int points = 0;
                  // counts the next skill levels the character qualifies for, limited by the free points
                  for (int nextLevel = AutoTask.pendingSkill.level + 1; nextLevel < skillDef.levels.length
                        && skillDef.levels[nextLevel].reqLevel <= player.level
                        && points < player.skillPoints; ++points, ++nextLevel) {
                  }

                  // All points go in one request and the local count drops at once, so the next
                  // call does not resend them. After two seconds the quest data is reloaded in
                  // town, or the UI is refreshed elsewhere.
                  if (points > 0) {
                     StringBuffer message = new StringBuffer("Cộng skill ");
                     String skillName = skillDef.type;
                     message.append(skillName).append(" ").append(points).append(" điểm");
                     GameData.notify(message.toString());
                     ActionSender.getInstance().sendSkillUp(skillDef.id, points);
                     player.skillPoints -= points;
                     pause(2000L);
                     if (Player.inTown) {
                        QuestManager.getInstance().reload();
                     } else {
                        GameMain.refreshUi();
                     }
                  }
               }

               // Stat points are spent in batches of 100, split as 40 to stat 2 and 60 to the
               // second stat, which is 3 when hasBonus holds and 0 otherwise. A total from 10 to
               // 90 goes entirely to the second stat after a one-second pause. Example: 130 points
               // send 40 and 60 and leave 30, which the next call sends to the second stat. Counts
               // from 1 to 9 and from 91 to 99 stay unspent.
               if (player.statPoints > 0) {
                  int secondStat = player.hasBonus() ? 3 : 0;
                  if (player.statPoints >= 100) {
                     ActionSender.getInstance().sendStatPoint(2, 40);
                     ActionSender.getInstance().sendStatPoint(secondStat, 60);
                     player.statPoints -= 100;
                  } else if (player.statPoints >= 10 && player.statPoints <= 90) {
                     pause(1000L);

                     ActionSender.getInstance().sendStatPoint(secondStat, player.statPoints);
                     player.statPoints = 0;
                  }
               }

               // Roles outside 9 to 16 do nothing further here. Each fight branch follows the same
               // pattern: set mapIndex, and if already there with a matching step counter, pick
               // the nearest monster and run an attack cycle; otherwise move there.
               switch(player.role) {
               case 9:
                  mapIndex = 28;
                  if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                     AutoTask.attackNearestMonster(-1);
                     runAttackCycle(-1, 1);
                  } else {
                     moveToTarget(true);
                  }
                  break;
               case 10:
                  // Each quest step of role 10 uses its own area and first runAttackCycle
                  // argument: 28/5, 4/6 and 46/7. Steps beyond 2 do nothing.
                  if (player.quest.step == 0) {
                     mapIndex = 28;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                        AutoTask.attackNearestMonster(-1);
                        runAttackCycle(5, 1);
                     } else {
                        moveToTarget(true);
                     }
                  } else if (player.quest.step == 1) {
                     mapIndex = 4;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                        AutoTask.attackNearestMonster(-1);
                        runAttackCycle(6, 1);
                     } else {
                        moveToTarget(true);
                     }
                  } else if (player.quest.step == 2) {
                     mapIndex = 46;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                        AutoTask.attackNearestMonster(-1);
                        runAttackCycle(7, 1);
                     } else {
                        moveToTarget(true);
                     }
                  }
                  break;
               case 11:
                  if (player.quest.step == 0) {
                     mapIndex = 28;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                        AutoTask.attackNearestMonster(-1);
                        runAttackCycle(-1, 1);
                     } else {
                        moveToTarget(true);
                     }
                  } else if (player.quest.step == 1) {
                     // On step 1, every player listed in GameData.players gets a kick request.
                     // changeArea then moves to the next step counter value.
                     for(int i = 0; i < GameData.players.size(); ++i) {
                        Player other = (Player)GameData.players.elementAt(i);
                        ActionSender.getInstance().kick(other.id);
                     }

                     changeArea(GameFlow.stepCounter + 1);
                  }
                  break;
               case 12:
                  if (player.quest.step == 0) {
                     mapIndex = 3;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                        AutoTask.attackNearestMonster(-1);
                        runAttackCycle(-1, 1);
                     } else {
                        moveToTarget(true);
                     }
                  } else {
                     // Steps 1 to 3 each name one equipment slot (1, 9, 8) and an item id. wearing
                     // is 1 when the slot is filled and the equipped item is used; otherwise the
                     // bag is searched by id. Any later step leaves item null and itemId -1.
                     int wearing = 0;
                     int itemId = -1;
                     Item item = null;
                     if (player.quest.step == 1) {
                        wearing = 1;
                        // The table is indexed by job.id, so ids outside 0 to 6 throw
                        // ArrayIndexOutOfBoundsException.
                        itemId = new int[]{194, 94, 114, 99, 109, 105, 119}[player.job.id];
                        if ((item = player.equipped[1]) == null) {
                           wearing = 0;
                           item = player.findItem(itemId);
                        }
                     } else if (player.quest.step == 2) {
                        wearing = 1;
                        itemId = 174;
                        if ((item = player.equipped[9]) == null) {
                           wearing = 0;
                           item = player.findItem(itemId);
                        }
                     } else if (player.quest.step == 3) {
                        wearing = 1;
                        itemId = player.gender == 1 ? 124 : 125;
                        if ((item = player.equipped[8]) == null) {
                           wearing = 0;
                           item = player.findItem(itemId);
                        }
                     }

                     // With no item in the slot or the bag, the bot grinds in area 46 and passes
                     // the wanted id to attackNearestMonster, then retries on a later call.
                     if (item == null) {
                        mapIndex = 46;
                        if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(itemId);
                              runAttackCycle(-1, 1);
                        } else {
                              moveToTarget(true);
                        }

                        return;
                     }
                     // need is half the tier's material count, and maxDur is the tier's durability
                     // value. For an item that is not a weapon, armor or accessory, both stay 0
                     // and the check below passes.
                     int need = 0;
                     int maxDur = 0;
                     if (item.isWeapon()) {
                           need = GameData.weaponCount[item.tier]/2;
                           maxDur = GameData.weaponDur[item.tier];
                     }
                     else if (item.isArmor()) {
                           need = GameData.armorCount[item.tier]/2;
                           maxDur = GameData.armorDur[item.tier];
                     } else if (item.isAccessory()) {
                           need = GameData.accessoryCount[item.tier]/2;
                           maxDur = GameData.accessoryDur[item.tier];
                     }

                     // need << 1 doubles need back, rounded down to even, before comparing it with
                     // maxHpLimit; twice maxDur is compared with energy. If either is larger, the
                     // bot grinds in area 46 first. Example: a weaponCount of 9 gives need 4,
                     // compared as 8.
                     if (need<< 1 > player.maxHpLimit() || maxDur << 1 > player.energy) {
                        mapIndex = 46;
                        if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(1);
                              runAttackCycle(-1, 1);
                        } else {
                              moveToTarget(true);
                        }

                        return;
                     }

                     // Upgrading happens only in area 22. When wearing is set, the item is only
                     // passed to sendUseItem and the merge waits for a later call.
                     if (GameFlow.currentArea != 22) {
                        mapIndex = 22;
                        moveToTarget(false);
                     } else if (wearing != 0) {
                        ActionSender.getInstance().sendUseItem((short)item.def.type);
                        pause(1000L);
                     } else {
                        // Up to two merge rounds run while the tier is unchanged. mergeTarget is
                        // set in GameData during the merge and cleared afterwards. sendFuse then
                        // follows, and the task finishes only if the tier rose.
                        int startTier = item.tier;
                        GameData.clearPending();
                        GameData.setAction(6, 0, 0);
                        GameData.mergeTarget = item;
                        int round = 0;

                        while(round < 2
                              && item.tier == startTier
                              ) {
                           GameData.mergeItems = new Item[18];
                           int count = 0;
                           int weight = 0;

                           // Bag entries with def.type 26 and def.id from 0 to 3 are removed from
                           // the bag and added to mergeItems until their summed itemWeight reaches
                           // need. Example: with need 4 and weights 1, 2 and 3 for the first three
                           // matches, collection stops after the third with weight 6.
                           for(int slot = 0; weight < need
                                 && slot < player.bag.length;
                                 ++slot) {
                              Item material;
                              if ((material = player.bag[slot]) != null
                                    && material.def.type == 26
                                    && material.def.id <= 3) {
                                 player.bag[slot] = null;
                                 GameData.mergeItems[count++] = material;
                                 weight += GameData.itemWeight[material.def.id];
                              }
                           }

                           // The merge is resent every two seconds until BotConfig.waitMerge
                           // leaves mergeItems[0] null. If no material was found, the first slot
                           // is already null and only one request goes out.
                           do {
                              pause(2000L);
                              ActionSender.getInstance().sendMerge(item, GameData.mergeItems, false);
                              BotConfig.waitMerge();
                           } while(GameData.mergeItems[0] != null);

                           ++round;
                        }

                        GameData.mergeTarget = null;
                        ActionSender.getInstance().sendFuse(item.serial);
                        if (item.tier > startTier) {
                           BotConfig.finishTask();
                        }
                     }
                  }
                  break;
               // A weapon of tier 0 or 1 is upgraded first, with the same grind, travel and merge
               // steps as role 12. Here, though, the upgraded item is looked up by the job's
               // weapon id after sendUseItem, and the tier is not checked afterwards.
               case 13:
                  Item weapon;
                  if ((weapon = player.equipped[1]) != null && weapon.tier < 2) {
                     int weaponNeed = GameData.weaponCount[weapon.tier] / 2;
                     int weaponDur = GameData.weaponDur[weapon.tier];
                     if (weaponNeed << 1 > player.maxHpLimit() || weaponDur << 1 > player.energy) {
                        mapIndex = 46;
                        if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(1);
                              runAttackCycle(-1, 1);
                        } else {
                              moveToTarget(true);
                        }

                        return;
                     }

                     if (GameFlow.currentArea != 22) {
                        mapIndex = 22;
                        moveToTarget(false);
                        return;
                     }

                     ActionSender.getInstance().sendUseItem((short)weapon.def.type);
                     pause(1000L);
                     // If the weapon is not in the bag after the one-second pause, the call ends
                     // and the whole check repeats next time.
                     Item upgraded = player.findItem(
                           new int[]{194, 94, 114, 99, 109, 105, 119}[player.job.id]);
                     if (upgraded == null) {
                        return;
                     }
                     int upgradedTier = upgraded.tier;

                        GameData.clearPending();
                     GameData.setAction(6, 0, 0);
                     GameData.mergeTarget = upgraded;
                     byte upgradeRound = 0;

                     while(upgradeRound < 2 && upgraded.tier == upgradedTier) {
                        GameData.mergeItems = new Item[18];
                        int upgradeCount = 0;
                        int upgradeWeight = 0;

                        for(int upgradeSlot = 0; upgradeWeight < weaponNeed && upgradeSlot < player.bag.length; ++upgradeSlot) {
                           Item upgradeMaterial;
                           if ((upgradeMaterial = player.bag[upgradeSlot]) != null && upgradeMaterial.def.type == 26 && upgradeMaterial.def.id <= 3) {
                              player.bag[upgradeSlot] = null;
                              GameData.mergeItems[upgradeCount++] = upgradeMaterial;
                              upgradeWeight += GameData.itemWeight[upgradeMaterial.def.id];
                           }
                        }

                        do {
                           pause(2000L);
                           ActionSender.getInstance().sendMerge(upgraded, GameData.mergeItems, false);
                           BotConfig.waitMerge();
                        } while(GameData.mergeItems[0] != null);

                        ++upgradeRound;
                     }

                        GameData.mergeTarget = null;
                        ActionSender.getInstance().sendFuse(upgraded.serial);
                     return;
                  }

                  if (player.quest.step == 0) {
                     mapIndex = 46;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(-1);
                        runAttackCycle(-1, 1);
                     } else {
                           moveToTarget(true);
                     }

                     return;
                  }

                  // Steps map to a hunt area: step 1 to 56, step 2 to 0, any other step to 73.
                  short huntArea;
                  if (player.quest.step == 2) {
                     huntArea = 0;
                  } else {
                     huntArea = (short)(player.quest.step == 1 ? 56 : 73);
                  }

                  if (GameFlow.currentArea != huntArea) {
                     if (GameFlow.currentArea != targetArea) {
                        mapIndex = targetArea;
                           moveToTarget(false);
                        return;
                     }

                     // Outside the hunt area, once at targetArea, the bot requests 10 - tasksDone
                     // through sendNpcAction when energy covers 300 for each of them. Otherwise it
                     // changes to targetMap. Example: tasksDone 7 needs energy 900 for 3.
                     if (GameData.tasksDone< 10 && player.energy >= 300 * (10 - GameData.tasksDone)) {
                           GameData.clearPending();
                        GameData.setAction(3, 0, 0);
                        ActionSender.getInstance().sendNpcAction(7, 1, 10 - GameData.tasksDone);
                        return;
                     }

                        GameData.clearPending();
                     GameData.setAction(targetMap, 0, 0);
                     ActionSender.getInstance().sendChangeMap(targetMap, 0);
                     ImageLoader.refresh();
                     return;
                  }

                  // Skills 16 and 17 are used below half hp or half mp, and only while alive. With
                  // maxHp 100, hp 49 triggers skill 16 and hp 50 does not.
                  if (player.hp < player.maxHp / 2 && player.hp > 0) {
                     player.useSkill(16);
                  }

                  if (player.mp < player.maxMp / 2 && player.hp > 0) {
                     player.useSkill(17);
                  }

                  Player target;
                  // The first listed player is the target. The bot steps into pendingSkill range,
                  // with x clamped to mapWidth - 50 when the target lies at or beyond the map
                  // width. It then sends an attack aimed at that single player and marks a cast
                  // once the cooldown since lastCast has passed.
                  if (GameData.players.size() > 0 && (target = (Player)GameData.players.elementAt(0)) != null && AutoTask.pendingSkill != null) {
                     Skill skill;
                     if (Player.absOf(player.x - target.x) > (skill = AutoTask.pendingSkill).rangeX() || Player.absOf(player.y - target.y) > skill.rangeY()) {
                           player.moveTo(target.x < GameFlow.mapWidth ? target.x : GameFlow.mapWidth - 50, target.y);
                     }

                     AutoTask.skillTargets.removeAllElements();
                     AutoTask.skillPlayers.removeAllElements();
                     AutoTask.skillPlayers.addElement(target);
                     ActionSender.getInstance().sendAttack(
                           AutoTask.skillTargets, AutoTask.skillPlayers, 1);
                     if (System.currentTimeMillis() - skill.lastCast >= skill.cooldown) {
                           skill.lastCast = System.currentTimeMillis();
                        skill.castPending = true;
                        player.moveTo(GameData.skillCodes[skill.def.id], 0);
                     }
                     return;
                  }
                  break;
               case 14:
                  Item book;
                     // At level 15 or more, the job's skill book is looked up by job id (job 0
                     // maps to -1) and sent to sendFuse on every call while it stays in the bag.
                     if (player.level >= 15
                        && (book = player.findItem(
                                 (new int[]{-1, 41, 50, 59, 68, 77, 86})[player.job.id])) != null) {
                                 GameData.notify("Học sách kĩ năng");
                     ActionSender.getInstance().sendFuse(book.serial);
                     pause(1000L);
                  }

                  if (player.quest.step == 0) {
                     mapIndex = 29;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(-1);
                        runAttackCycle(-1, 1);
                     } else {
                           moveToTarget(true);
                     }
                     return;
                  }

                  if (player.quest.step == 1) {
                     mapIndex = 29;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                        // bestDistance is the squared attack range, or -1 for no limit. Mobs are
                        // compared by squared distance, so no square root is needed. Example: a
                        // range of 30 admits squared distances below 900.
                        int bestDistance = BotConfig.attackRange < 0 ? -1 : BotConfig.attackRange * BotConfig.attackRange;
                        Mob nearest = null;

                        for(int index = 0; index < GameData.mobs.size(); ++index) {
                           Mob mob;
                           int dx = Math.abs((mob = (Mob)GameData.mobs.elementAt(index)).x - player.x);
                           int dy = Math.abs(mob.y - player.y);
                           int distance = dx * dx + dy * dy;
                           // Only living mobs with def id 212 count, and only when nearbyCount
                           // exceeds 2 or the player has skill 212.
                           if (!mob.dead
                                 && mob.def.id == 212
                                 && (player.nearbyCount() > 2 || player.hasSkill(212))
                                 && (bestDistance < 0 || distance < bestDistance)) {
                              bestDistance = distance;
                              nearest = mob;
                           }
                        }

                        // With no candidate, targetIndex moves past the step counter, so the next
                        // call goes to the movement branch.
                        if (nearest == null) {
                           ++targetIndex;
                           return;
                        }

                        // The mob is marked dead locally after the attack, so the next scan skips
                        // it even before the list is updated.
                        player.moveTo(nearest.x, GameFlow.groundY(nearest.x, nearest.y));
                        ActionSender.getInstance().sendAttackMob(nearest.serverId);
                        BotConfig.confirmKill();
                        nearest.dead = true;
                     } else {
                           moveToTarget(false);
                     }
                  } else {
                     if (player.quest.step == 2) {
                        mapIndex = 40;
                        if(mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                              runAttackCycle(15, 1);
                           AutoTask.attackNearestMonster(213);
                        } else {
                              moveToTarget(true);
                        }
                     }
                  }
                  break;
               // Step 0 grinds in area 8. Later steps walk to targetArea and hand in through
               // finishTask and returnToTown, without sending a map change.
               case 15:
                  if (player.quest.step == 0) {
                     mapIndex = 8;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(-1);
                        runAttackCycle(-1, 1);
                     } else {
                           moveToTarget(true);
                     }
                  } else {
                     mapIndex = targetArea;
                     if (GameFlow.currentArea != targetArea) {
                           moveToTarget(false);
                        return;
                     }

                     GameData.clearPending();
                     GameData.setAction(targetMap, 0, 0);
                     BotConfig.finishTask();
                        AutoTask.returnToTown();
                  }
                  break;
               // Role 16 handles only step 0; later steps leave the call idle.
               case 16:
                  if (player.quest.step == 0) {
                     mapIndex = 8;
                     if (mapIndex == GameFlow.currentArea && targetIndex == GameFlow.stepCounter) {
                           AutoTask.attackNearestMonster(-1);
                        runAttackCycle(-1, 1);
                     } else {
                           moveToTarget(true);
                     }
                  }
               }
            }
         }
      }
   }

   public final String toString() {
      return "Auto Nhiệm Vụ 20";
   }

   /**
    * _cinitclone, _clears and clears all reset lastActionTime to 0, which lifts the cycleArea
    * throttle for the next call.
    */
   public static void _cinitclone() {
      lastActionTime = 0L;
   }

   public static void cinitclone() {
      NHQuyet.regClass(15);
      _cinitclone();
   }

   public static void _clears() {
      lastActionTime = 0L;
   }

   public static void clears() {
      lastActionTime = 0L;
   }
}
