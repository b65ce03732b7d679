/*
 * Runs one step of quest automation for the current player each time act() is called. act() stops
 * the bot when no class is chosen or level 22 is reached. Otherwise it spends free skill points
 * and experience bonus, then branches on player state and quest step: go to a map and hunt,
 * upgrade gear with stones, pick up drops, or fight another player. The BotBase fields mapId and
 * zone name the target, and tick only runs once GameState.current and GameState.zoneId match them;
 * otherwise moveToTarget is called. The static lastSwitchTime links switchNextZone and act, since
 * a death also restarts its ten-second hold.
 */
package game3;

import game3.nhquyet.main.MainCanvas;

public final class AutoTask extends BotBase {
   /**
    * Time in milliseconds of the last real zone switch or death; the initial 0 lets the first
    * switchNextZone call pass its ten-second check.
    */
   private static long lastSwitchTime = 0L;
   static {
   	// Registers the class, then resets lastSwitchTime through cinitclone.
   	Static.regClass(13);
   	cinitclone();
   }

   // Within 10 seconds of the last switch the bot stays in the current zone.
   protected final void switchNextZone(int nMapId) {
      // Example: last switch at t=1000 ms, call at t=8000 ms gives 7000 < 10000, so zone is pinned
      // to the current zone and the super call is skipped.
      if(System.currentTimeMillis() - lastSwitchTime < 10000L) {
         this.zone = GameState.zoneId;
      } else {
         super.switchNextZone(nMapId);
         // The timestamp moves only after a real switch, so calls made inside the window do not
         // extend it.
         lastSwitchTime = System.currentTimeMillis();
      }
   }

   /**
    * Blocks the calling thread, so act() stalls here; an interrupt ends the wait early and is
    * ignored, and the caller carries on as if the delay had passed.
    */
   private static void sleep(long v) {
      try {
         Thread.sleep(v);
      } catch (InterruptedException e) {
         ;
      }
   }

   /**
    * Sends at most one group of actions per call and often returns early after starting a move, so
    * progress is spread across many calls.
    */
   public final void act() {
      Player localPlayer = Player.getCurrent();
      // Job id 0 means no class has been chosen; nothing else can run, so the bot is stopped.
      if(localPlayer.job.id == 0) {
         GameUi.showMessage("Hãy vào một lớp!");
         BotConfig.stop();
      } else if(localPlayer.level >= 22) {
         GameUi.showMessage("Xong!");
         BotConfig.stop();
      } else {
         // Both targets come from the UI; -3 is treated as an error only when there is no quest,
         // and other negative values make the no-quest branch do nothing.
         byte mapId = GameUi.getTargetMap();
         byte nZoneRequest = GameUi.getTargetZone();
         // A dead player runs prepareAttack, and the timestamp is refreshed so switchNextZone
         // keeps the current zone for ten seconds.
         if(Player.getCurrent().hp <= 0) {
            this.prepareAttack();
            lastSwitchTime = System.currentTimeMillis();
         } else if(localPlayer.quest == null) {
            if(mapId == -3 || nZoneRequest == -3) {
               GameUi.showMessage("Lỗi nhận NV!");
               BotConfig.stop();
               return;
            }

            // Only when both values are non-negative does the bot travel to mapId and, once there,
            // send the zone request and pause.
            if(nZoneRequest >= 0 && mapId >= 0) {
               this.mapId = mapId;
               if(GameState.current != mapId) {
                  this.moveToTarget(false);
                  return;
               }

               GameUi.clearMode();
               GameUi.setMode(nZoneRequest, 0, 0);
               ActionSender.getInstance().sendZone(nZoneRequest, 0);
               BotConfig.pause();
               // Setting zone to -1 makes the check against GameState.zoneId in the state branches
               // fail unless the game zone is -1.
               this.zone = -1;
            }
         } else {
            // The last step counts as done: with 3 steps, step 2 satisfies 2 >= 3 - 1, and the bot
            // takes the same travel, request and pause path as with no quest.
            if(localPlayer.quest.step >= localPlayer.quest.steps.length - 1) {
               this.mapId = mapId;
               if(GameState.current != mapId) {
                  this.moveToTarget(false);
                  return;
               }

               GameUi.clearMode();
               GameUi.setMode(nZoneRequest, 0, 0);
               ActionSender.getInstance().sendZone(nZoneRequest, 0);
               BotConfig.pause();
               this.zone = -1;
            } else {
               // Skill points are spent only on the selected skill, and only while it is below its
               // max level.
               if(localPlayer.pointsToSpend > 0 && BotBase.selectedSkill != null && BotBase.selectedSkill.level < BotBase.selectedSkill.skill.maxLevel) {
                  SkillTemplate skill1 = BotBase.selectedSkill.skill;
                  int points = 0;

                  // Count the next skill levels that the player's level and free points allow.
                  for(int attributes = BotBase.selectedSkill.level + 1; attributes < skill1.levels.length && skill1.levels[attributes].minLevel <= localPlayer.level && points < localPlayer.pointsToSpend; ++points) {
                     ++attributes;
                  }

                  if(points > 0) {
                     GameUi.showMessage(new StringBuffer().append("Cộng skill ").append(skill1.name).append(" ").append(points).append(" điểm").toString());
                     ActionSender.getInstance().sendSkillPoints(skill1.id, points);
                     // The local count is reduced at once, so the next call does not spend the
                     // same points again.
                     localPlayer.pointsToSpend -= points;
                     sleep(2000L);
                     // The view is rebuilt after spending, through the map manager when it is
                     // enabled and otherwise through the canvas.
                     if(Player.mapManagerEnabled) {
                        MapManager.getInstance().reload();
                     } else {
                        MainCanvas.reloadScreen();
                     }
                  }
               }

               // At 100 or more, two sendHeal calls go out (40 to slot 2 and 60 to the chosen
               // slot) and 100 is removed. A bonus of 250 leaves 150 for the next call. Values
               // from 10 to 90 are sent whole; 1–9 and 91–99 are left untouched.
               if(localPlayer.expBonus > 0) {
                  // Special players use slot 3, all others slot 0.
                  int slot = localPlayer.isSpecial()?3:0;
                  if(localPlayer.expBonus >= 100) {
                     ActionSender.getInstance().sendHeal(2, 40);
                     ActionSender.getInstance().sendHeal(slot, 60);
                     localPlayer.expBonus -= 100;
                  } else if(localPlayer.expBonus >= 10 && localPlayer.expBonus <= 90) {
                     sleep(1000L);
                     ActionSender.getInstance().sendHeal(slot, localPlayer.expBonus);
                     localPlayer.expBonus = 0;
                  }
               }

               // Each state names the map and tick arguments for each quest step; states not
               // listed do nothing.
               switch(localPlayer.state) {
               case 9:
                  // State 9 always hunts on map 28 with no target item.
                  this.mapId = 28;
                  if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                     BotBase.setTargetItem(-1);
                     this.tick(-1, 1);
                  } else {
                     this.moveToTarget(true);
                  }
                  break;
               case 10:
                  if(localPlayer.quest.step == 0) {
                     this.mapId = 28;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(5, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else if(localPlayer.quest.step == 1) {
                     this.mapId = 4;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(6, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else if(localPlayer.quest.step == 2) {
                     this.mapId = 46;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(7, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  }
                  break;
               case 11:
                  if(localPlayer.quest.step == 0) {
                     this.mapId = 28;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(-1, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else if(localPlayer.quest.step == 1) {
                     // Step 1 sends a select for every player in the list, then moves to the next
                     // zone id.
                     for(int i = 0; i < GameUi.players.size(); ++i) {
                        Player other = (Player)GameUi.players.elementAt(i);
                        ActionSender.getInstance().sendSelect(other.slotId);
                     }

                     this.switchZone(GameState.zoneId + 1);
                  }
                  break;
               case 12:
                  if(localPlayer.quest.step == 0) {
                     this.mapId = 3;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(-1, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else {
                     // equipped is 1 when the item is in its equipment slot and 0 when it was
                     // found in the bag. Step 1 uses slot 1 and the class weapon, step 2 slot 9,
                     // and step 3 slot 8 with an item picked by gender.
                     int equipped = 0;
                     int itemId = -1;
                     Item target = null;
                     if(localPlayer.quest.step == 1) {
                        equipped = 1;
                        // Indexed by job.id, so it covers ids 0 to 6.
                        int[] weaponIds = new int[]{194, 94, 114, 99, 109, 105, 119};
                        itemId = weaponIds[localPlayer.job.id];
                        target = localPlayer.equips[1];
                        if(target == null) {
                           equipped = 0;
                           target = localPlayer.findItem(itemId);
                        }
                     } else if(localPlayer.quest.step == 2) {
                        equipped = 1;
                        itemId = 174;
                        target = localPlayer.equips[9];
                        if(target == null) {
                           equipped = 0;
                           target = localPlayer.findItem(itemId);
                        }
                     } else if(localPlayer.quest.step == 3) {
                        equipped = 1;
                        itemId = localPlayer.gender == 1?124:125;
                        target = localPlayer.equips[8];
                        if(target == null) {
                           equipped = 0;
                           target = localPlayer.findItem(itemId);
                        }
                     }

                     // If the item is neither worn nor in the bag, the bot hunts on map 46 with
                     // that item id as the target.
                     if(target == null) {
                        this.mapId = 46;
                        if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                           BotBase.setTargetItem(itemId);
                           this.tick(-1, 1);
                        } else {
                           this.moveToTarget(true);
                        }
                     } else {
                        // needed is half the tier's range and cost comes from the matching table.
                        // An item that is none of the three kinds keeps both at 0 and passes the
                        // check below.
                        int needed = 0;
                        int cost = 0;
                        if(target.isWeapon()) {
                           needed = GameUi.weaponRange[target.tier] / 2;
                           cost = GameUi.weaponCost[target.tier];
                        } else if(target.isArmor()) {
                           needed = GameUi.armorRange[target.tier] / 2;
                           cost = GameUi.armorCost[target.tier];
                        } else if(target.isAccessory()) {
                           needed = GameUi.accessoryRange[target.tier] / 2;
                           cost = GameUi.accessoryCost[target.tier];
                        }

                        // Twice each value is required. With range 10 and cost 500, needed is 5,
                        // so capacity must be at least 10 and gold at least 1000; otherwise the
                        // bot farms on map 46.
                        if(needed * 2 > localPlayer.getCapacity() || cost * 2 > localPlayer.gold) {
                           this.mapId = 46;
                           if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                              BotBase.setTargetItem(1);
                              this.tick(-1, 1);
                           } else {
                              this.moveToTarget(true);
                           }
                           break;
                        }

                        // Upgrades run only on map 22, so the bot moves there first and this call
                        // ends.
                        if(GameState.current != 22) {
                           this.mapId = 22;
                           this.moveToTarget(false);
                           break;
                        }

                        // A worn item is sent to sendEquip. A later call that finds the slot empty
                        // falls back to the bag and takes the upgrade branch.
                        if(equipped != 0) {
                           ActionSender.getInstance().sendEquip((short)target.info.label);
                           sleep(1000L);
                        } else {
                           // oldTier is saved so the bot can tell whether the upgrade raised the
                           // tier.
                           int oldTier = target.tier;
                           GameUi.clearMode();
                           GameUi.setMode(6, 0, 0);
                           GameUi.selectedItem = target;

                           // Feed upgrade stones from the bag until the tier rises, at most twice.
                           for(int attempt = 0; attempt < 2 && target.tier == oldTier; ++attempt) {
                              GameUi.pendingItems = new Item[18];
                              int count = 0;
                              int k = 0;

                              // Takes label-26 items of kind 0–3 from the bag, removing each
                              // locally. Their slotCost values are added until the total reaches
                              // needed. Example: needed 5 and slotCost 2 gives three stones and a
                              // total of 6.
                              for(int bagIndex = 0; bagIndex < localPlayer.bag.length && k < needed; ++bagIndex) {
                                 Item item = localPlayer.bag[bagIndex];
                                 if(item != null && item.info.label == 26 && item.info.kind <= 3) {
                                    localPlayer.bag[bagIndex] = null;
                                    GameUi.pendingItems[count++] = item;
                                    k += GameUi.slotCost[item.info.kind];
                                 }
                              }

                              // Resends the combine and confirms every 2 seconds. The loop ends
                              // only when pendingItems[0] becomes null, which this method never
                              // sets itself.
                              do {
                                 sleep(2000L);
                                 ActionSender.getInstance().sendCombine(target, GameUi.pendingItems, false);
                                 BotConfig.confirm();
                              } while(GameUi.pendingItems[0] != null);
                           }

                           // The selection is cleared before the item is used; the bot pauses only
                           // if the tier rose above oldTier.
                           GameUi.selectedItem = null;
                           ActionSender.getInstance().sendUseItem(target.id);
                           if(target.tier > oldTier) {
                              BotConfig.pause();
                           }
                        }
                     }
                  }
                  break;
               case 13:
                  Item equip = localPlayer.equips[1];
                  // While the slot-1 item is below tier 2, it is equipped and the class weapon
                  // from the bag is upgraded. The weapon tables supply needed and cost.
                  if(equip != null && equip.tier < 2) {
                     // Uses the same weapon-table formula as state 12; for example, tier 0 with
                     // range 8 gives needed 4.
                     int needed = GameUi.weaponRange[equip.tier] / 2;
                     int cost = GameUi.weaponCost[equip.tier];
                     if(needed * 2 > localPlayer.getCapacity() || cost * 2 > localPlayer.gold) {
                        this.mapId = 46;
                        if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                           BotBase.setTargetItem(1);
                           this.tick(-1, 1);
                           break;
                        }

                        this.moveToTarget(true);
                        break;
                     }

                     if(GameState.current != 22) {
                        this.mapId = 22;
                        this.moveToTarget(false);
                        break;
                     }

                     // The worn item is sent to sendEquip. The class weapon in the bag is then
                     // upgraded; it may be a different object from equip.
                     ActionSender.getInstance().sendEquip((short)equip.info.label);
                     sleep(1000L);
                     int[] weaponIds = new int[]{194, 94, 114, 99, 109, 105, 119};
                     Item weapon = localPlayer.findItem(weaponIds[localPlayer.job.id]);
                     // Without the class weapon in the bag, nothing more happens this call.
                     if(weapon == null) {
                        break;
                     }

                     int oldTier = weapon.tier;
                     GameUi.clearMode();
                     GameUi.setMode(6, 0, 0);
                     GameUi.selectedItem = weapon;

                     for(int attempt = 0; attempt < 2 && weapon.tier == oldTier; ++attempt) {
                        GameUi.pendingItems = new Item[18];
                        int count = 0;
                        int filled = 0;

                        for(int bagIndex = 0; bagIndex < localPlayer.bag.length && filled < needed; ++bagIndex) {
                           Item item = localPlayer.bag[bagIndex];
                           if(item != null && item.info.label == 26 && item.info.kind <= 3) {
                              localPlayer.bag[bagIndex] = null;
                              GameUi.pendingItems[count++] = item;
                              filled += GameUi.slotCost[item.info.kind];
                           }
                        }

                        do {
                           sleep(2000L);
                           ActionSender.getInstance().sendCombine(weapon, GameUi.pendingItems, false);
                           BotConfig.confirm();
                        } while(GameUi.pendingItems[0] != null);
                     }

                     GameUi.selectedItem = null;
                     ActionSender.getInstance().sendUseItem(weapon.id);
                     break;
                  }

                  // Reached once slot 1 is empty or its item is at tier 2 or higher.
                  if(localPlayer.quest.step == 0) {
                     this.mapId = 46;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(-1, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else {
                     // Step 2 maps to map 0, step 1 to map 56, and any other step to map 73.
                     int questMap = localPlayer.quest.step == 2?0:(localPlayer.quest.step == 1?56:73);
                     if(GameState.current != questMap) {
                        if(GameState.current != mapId) {
                           this.mapId = mapId;
                           super.moveToTarget(false);
                        } else if(GameUi.enhanceLevel < 10 && localPlayer.gold >= 300 * (10 - GameUi.enhanceLevel)) {
                           GameUi.clearMode();
                           GameUi.setMode(3, 0, 0);
                           ActionSender.getInstance().sendEnhance(7, 1, 10 - GameUi.enhanceLevel);
                        } else {
                           GameUi.clearMode();
                           GameUi.setMode(nZoneRequest, 0, 0);
                           ActionSender.getInstance().sendZone(nZoneRequest, 0);
                           ActionUtil.reset();
                        }
                     } else {
                        // Items 16 and 17 are used below half HP or MP, only while the player is
                        // alive.
                        if(localPlayer.hp < localPlayer.maxHp / 2 && localPlayer.hp > 0) {
                           localPlayer.useItem(16);
                        }

                        if(localPlayer.mp < localPlayer.maxMp / 2 && localPlayer.hp > 0) {
                           localPlayer.useItem(17);
                        }

                        if(GameUi.players.size() > 0) {
                           // The first player in the list is taken as the opponent.
                           Player opponent = (Player)GameUi.players.elementAt(0);
                           if(opponent != null && BotBase.selectedSkill != null) {
                              SkillInfo skill = BotBase.selectedSkill;
                              // Moves closer when outside the skill's box. When the opponent's x
                              // is at or past limitX, the move goes to limitX - 50 instead.
                              if(Player.abs(localPlayer.x - opponent.x) > skill.width() || Player.abs(localPlayer.y - opponent.y) > skill.height()) {
                                 localPlayer.moveTo(opponent.x < GameState.limitX?opponent.x:(GameState.limitX - 50), opponent.y);
                              }

                              // The target lists are rebuilt to hold only the opponent before each
                              // send.
                              BotBase.targetMobs.removeAllElements();
                              BotBase.targetPlayers.removeAllElements();
                              BotBase.targetPlayers.addElement(opponent);
                              ActionSender.getInstance().sendTargets(BotBase.targetMobs, BotBase.targetPlayers, 1);
                              // The cooldown uses the skill's own lastTime and interval; when it
                              // has elapsed, both the time and flag are set before the move to the
                              // skill's slotX.
                              if(System.currentTimeMillis() - skill.lastTime >= skill.interval) {
                                 skill.lastTime = System.currentTimeMillis();
                                 skill.flag = true;
                                 localPlayer.moveTo(GameUi.slotX[skill.skill.id], 0);
                              }
                           }
                        }
                     }
                  }
                  break;
               case 14:
                  if(localPlayer.level >= 15) {
                     // Indexed by job.id; job 0 maps to -1.
                     int bookId = (new int[]{-1, 41, 50, 59, 68, 77, 86})[localPlayer.job.id];
                     Item book = localPlayer.findItem(bookId);
                     if(book != null) {
                        GameUi.showMessage("Học sách kĩ năng");
                        ActionSender.getInstance().sendUseItem(book.id);
                        sleep(1000L);
                     }
                  }

                  if(localPlayer.quest.step == 0) {
                     this.mapId = 29;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(-1, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else if(localPlayer.quest.step == 1) {
                     this.mapId = 29;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        // Pick the nearest unpicked drop 212 within range.
                        int range = BotConfig.range < 0?-1:BotConfig.range * BotConfig.range;
                        Item2 nearest = null;

                        for(int i = 0; i < GameUi.drops.size(); ++i) {
                           Item2 drop;
                           int dx = Math.abs((drop = (Item2)GameUi.drops.elementAt(i)).x - localPlayer.x);
                           int dy = Math.abs(drop.y - localPlayer.y);
                           int dist = dx * dx + dy * dy;
                           // A drop qualifies only if the player has more than 2 potions or knows
                           // skill 212. Each match lowers range, so later drops must be strictly
                           // closer: with a limit of 100, drops at squared distances 3600 and then
                           // 2500 leave 2500.
                           if(!drop.picked && drop.template.id == 212 && (localPlayer.potionCount() > 2 || localPlayer.hasSkill(212)) && (range < 0 || dist < range)) {
                              range = dist;
                              nearest = drop;
                           }
                        }

                        if(nearest == null) {
                           // With no drop found, zone no longer equals GameState.zoneId, so the
                           // next call takes the moveToTarget branch.
                           ++this.zone;
                        } else {
                           // y is taken from GameState.findY for the drop's position. Marking the
                           // drop picked locally keeps it from being chosen again.
                           localPlayer.moveTo(nearest.x, GameState.findY(nearest.x, nearest.y));
                           ActionSender.getInstance().sendPickupDrop(nearest.dropId);
                           BotConfig.refresh();
                           nearest.picked = true;
                        }
                     } else {
                        this.moveToTarget(false);
                     }
                  } else if(localPlayer.quest.step == 2) {
                     this.mapId = 40;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        // Hunts with tick(15, 1), then sets target item 213.
                        this.tick(15, 1);
                        BotBase.setTargetItem(213);
                     } else {
                        this.moveToTarget(true);
                     }
                  }
                  break;
               case 15:
                  if(localPlayer.quest.step == 0) {
                     this.mapId = 8;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(-1, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  } else {
                     // Steps after 0 go to the UI target map, send the zone request, pause and
                     // reset BotBase.
                     this.mapId = mapId;
                     if(GameState.current != mapId) {
                        this.moveToTarget(false);
                     } else {
                        GameUi.clearMode();
                        GameUi.setMode(nZoneRequest, 0, 0);
                        ActionSender.getInstance().sendZone(nZoneRequest, 0);
                        BotConfig.pause();
                        BotBase.reset();
                     }
                  }
                  break;
               case 16:
                  // Only step 0 has an action; other steps of state 16 do nothing.
                  if(localPlayer.quest.step == 0) {
                     this.mapId = 8;
                     if(this.mapId == GameState.current && this.zone == GameState.zoneId) {
                        BotBase.setTargetItem(-1);
                        this.tick(-1, 1);
                     } else {
                        this.moveToTarget(true);
                     }
                  }
                  break;
               default:
                  break;
               }
            }
         }
      }
   }

   /**
    * Returns a fixed label for this bot.
    */
   public final String toString() {
      return "Auto Nhi\u1ec7m V\u1ee5 20";
   }

   public static void _cinitclone() {
      lastSwitchTime = 0L;
   }

   /**
    * Registers the class, then resets the timestamp.
    */
   public static void cinitclone() {
      NHQuyet.regClass(15);
      _cinitclone();
   }

   /**
    * Both clear methods reset lastSwitchTime to 0, matching _cinitclone.
    */
   public static void _clears() {
      lastSwitchTime = 0L;
   }

   public static void clears() {
      lastSwitchTime = 0L;
   }
}
