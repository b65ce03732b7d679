/*
 * Drives a character through a fixed chain of quest tasks up to level 20, making one decision per
 * call of act() from the player's task number and quest step. Most branches either call
 * moveToTarget to reach the map held in super.mapId, or attack and call tick once the current map
 * and the remembered zone both match. moveToTarget loads the wanted map and may call
 * switchNextZone, which the static lastRunTime limits to one real zone switch per 10 seconds.
 * start sets mode, auto-sell and delay by level before the base class runs. The static helpers at
 * the end reset lastRunTime to zero.
 */
package game3;

/**
 * Quest bot whose per-call work is done in act(), with travel handled by the overridden
 * moveToTarget and switchNextZone.
 */
public final class AutoPlay1To20 extends BotBase {
   /**
    * Time in milliseconds of the last zone switch that was let through, also stamped after a death
    * in the early-task branch of act. It is static, so every instance shares one throttle; 0 lets
    * the first switch pass at once.
    */
   private static long lastRunTime;

   static {
      // Registers the class with Static under 44, then runs cinitclone, which registers with
      // NHQuyet under 36 and zeroes lastRunTime.
      Static.regClass(44);
      cinitclone();
   }

   /**
    * Within 10000 ms of lastRunTime it switches nothing and copies the game's current zone into
    * zone, so the map-and-zone checks in act match and hunting goes on where it is. Example: last
    * switch at 50000, call at 57000 gives 7000 < 10000, so no switch; a call at 61000 switches and
    * stamps 61000.
    */
   protected final void switchNextZone(int zoneIndex) {
      if(System.currentTimeMillis() - lastRunTime < 10000L) {
         this.zone = GameState.currentZone;
      } else {
         super.switchNextZone(zoneIndex);
         lastRunTime = System.currentTimeMillis();
      }
   }

   /**
    * Travels toward super.mapId and sets up the walk target. A wrong map is loaded first, with
    * zone and targetX reset. An unchosen zone on an unready, unlocked map triggers a 4 s wait and
    * a zone switch. Finally the walk target is cleared or walked to according to keepTarget.
    */
   protected final void moveToTarget(boolean keepTarget) {
      if(GameState.currentMap != super.mapId) {
         GameState.loadMap(super.mapId);
         this.zone = GameState.currentZone;
         super.targetX = -1;
      }

      // A zone of -1 is what act writes after an NPC hand-in or before travel, meaning no zone has
      // been picked. The retry only happens while the map reports neither ready nor locked.
      if(this.zone == -1 && !GameState.isMapReady(super.mapId) && !GameState.isMapLocked(super.mapId)) {
         sleepFor(4000L);
         this.switchNextZone(this.zone);
      }

      // With keepTarget false both coordinates go back to -1, so no stale walk target carries over
      // to the next map.
      if(!keepTarget) {
         super.targetY = -1;
         super.targetX = -1;
      } else if(keepTarget && super.targetX != -1) {
         Player.current().moveTo(super.targetX, super.targetY);
      }

   }

   /**
    * Levels up to 9 get mode 1 and levels from 10 get mode 10. Together the two ranges cover every
    * int level, so super.start() runs exactly once. Both set auto-sell off and the delay to 250
    * first, so the base class starts with these settings.
    */
   public final void start() {
      if(Player.current().level <= 9) {
         Player.mode = 1;
         Player.autoSell = false;
         BotConfig.delay = 250;
         super.start();
      } else if(Player.current().level >= 10) {
         Player.mode = 10;
         Player.autoSell = false;
         BotConfig.delay = 250;
         super.start();
      }

   }

   /**
    * An interrupt ends the wait early and is swallowed, so callers just carry on after a shorter
    * pause.
    */
   private static void sleepFor(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         ;
      }

   }

   /**
    * Walks every bag slot and sends a use request for each slot whose template code equals
    * itemCode, so several stacks of the same code are all used. A null bag returns at once.
    */
   private static void useItemsById(int itemCode) {
      Player player = Player.current();
      if(player.bag != null) {
         int slot = 0;

         while(true) {
            if(slot >= player.bag.length) {
               return;
            }

            if(player.bag[slot] != null) {
               short code = player.bag[slot].template.code;
               if(code == itemCode) {
                  GameClient.instance().sendSlot(slot);
               }
            }

            ++slot;
         }
      }
   }

   /**
    * One decision per call. The first block covers tasks below 9 and the case of task 9 or later
    * with job index 0. A branch that does not return falls through to the second block, which
    * handles a character with a job: level 20 finishes, and from level 10 it spends points and
    * runs tasks 9 to 14.
    */
   public final void act() {
      Player player = Player.current();
      // With task 9 or later and job index 0, the bot travels to map 72 first. There it sends use
      // 1, targets 10 and sends action (10, 1, 0), then waits 2 s. It then falls through to the
      // level checks below.
      if(player.task >= 9 && Player.current().job.index == 0) {
         super.mapId = 72;
         if(GameState.currentMap != 72) {
            this.moveToTarget(false);
            sleepFor(500L);
            return;
         }

         GameClient.instance().sendUse(1);
         sleepFor(500L);
         GameUi.clearPending();
         GameUi.setTarget(10);
         GameClient.instance().sendAction(10, 1, 0);
         sleepFor(2000L);
      } else if(player.task < 9) {
         byte targetMap = GameUi.targetMap();
         byte targetZone = GameUi.targetZone();
         // Dead: prepareAttack and a 1 s wait. Stamping lastRunTime makes switchNextZone hold the
         // zone for the next 10 s.
         if(Player.current().hp <= 0) {
            this.prepareAttack();
            sleepFor(1000L);
            lastRunTime = System.currentTimeMillis();
         } else if(player.action == null) {
            super.mapId = targetMap;
            if(GameState.currentMap != targetMap) {
               this.moveToTarget(false);
            } else {
               GameUi.clearPending();
               GameUi.setAction(targetZone, 0, 0);
               GameClient.instance().sendNpcMenu(targetZone, 0);
               BotConfig.advance();
               this.zone = -1;
            }
         } else if(player.action.step >= player.action.steps.length - 1) {
            super.mapId = targetMap;
            if(GameState.currentMap != targetMap) {
               this.moveToTarget(false);
            } else {
               GameUi.clearPending();
               GameUi.setAction(targetZone, 0, 0);
               GameClient.instance().sendNpcMenu(targetZone, 0);
               BotConfig.advance();
               this.zone = -1;
            }
         } else {
            // Each case tests action.step, sends one command and returns, so one step runs per
            // call and BotConfig.advance moves the bot on. A step with no match breaks out and
            // falls through to the level section.
            switch(player.task) {
            case 0:
               // Takes the info entry indexed by targetZone and picks the first option whose label
               // equals the talk text. If none matches, nothing is sent and the method returns.
               Quest quest = Creature.infos[targetZone];

               for(int option = 0; option < quest.options.length; ++option) {
                  if(quest.options[option][0].equals("Nói chuyện")) {
                     GameUi.clearPending();
                     GameUi.setAction(targetZone, option, 0);
                     BotConfig.advance();
                     return;
                  }
               }

               return;
            case 1:
               // Steps 0 to 4 answer successive NPC menu prompts with the option index shown. Only
               // step 0 also sets the pending UI action first.
               if(player.action.step == 0) {
                  GameUi.clearPending();
                  GameUi.setAction(targetZone, 0, 0);
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 1) {
                  GameClient.instance().sendNpcMenu(targetZone, 0);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 2) {
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 3) {
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 4) {
                  GameClient.instance().sendNpcMenu(targetZone, 0);
                  BotConfig.advance();
                  return;
               }
               break;
            case 2:
               if(player.action.step == 0) {
                  // Bag slot 0 is used only if occupied, but advance runs either way, so an empty
                  // slot still moves the step on.
                  if(player.bag[0] != null) {
                     GameClient.instance().sendSlot(0);
                  }

                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 1) {
                  super.mapId = 22;
                  // Hunt pattern used throughout: attack only when both map and remembered zone
                  // match the game's, otherwise travel. This branch calls the base-class
                  // moveToTarget directly, so the map loading and zone retry of the override are
                  // not applied here.
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(0, 1);
                     return;
                  }

                  super.moveToTarget(true);
                  return;
               }
               break;
            case 3:
               if(player.action.step == 0) {
                  // The 2 s wait comes before the pending action is set and the command is sent.
                  sleepFor(2000L);
                  GameUi.clearPending();
                  GameUi.setAction(4, 0, 0);
                  GameClient.instance().sendCommand(9, 0, 3);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 1) {
                  if(player.bag[0] != null) {
                     GameClient.instance().sendSlot(0);
                  }

                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 2) {
                  super.mapId = 23;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(1, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(player.action.step == 3) {
                  super.mapId = 23;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(2, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }
               break;
            case 4:
               if(player.action.step == 0) {
                  super.mapId = 21;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(-1, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(player.action.step == 1) {
                  super.mapId = 21;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(209);
                     this.tick(3, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(player.action.step == 2) {
                  super.mapId = 23;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(210);
                     this.tick(4, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }
               break;
            case 5:
               if(player.action.step == 0) {
                  super.mapId = 20;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(3, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(player.action.step == 1) {
                  super.mapId = 20;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(211);
                     this.tick(54, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }
               break;
            case 6:
               if(player.action.step == 0) {
                  super.mapId = 26;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(-1, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(player.action.step == 1) {
                  // Steps 1 to 3 visit maps 2, 71 and 26 in turn. zone -1 marks the zone as
                  // unchosen, and keepTarget false drops any saved walk position. The step
                  // advances elsewhere, since nothing here calls advance.
                  super.mapId = 2;
                  this.zone = -1;
                  this.moveToTarget(false);
                  sleepFor(500L);
                  return;
               }

               if(player.action.step == 2) {
                  super.mapId = 71;
                  this.zone = -1;
                  this.moveToTarget(false);
                  sleepFor(500L);
                  return;
               }

               if(player.action.step == 3) {
                  super.mapId = 26;
                  this.zone = -1;
                  this.moveToTarget(false);
                  sleepFor(500L);
                  return;
               }
               break;
            case 7:
               if(player.action.step == 0) {
                  super.mapId = 71;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(-1, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(player.action.step == 1) {
                  // The travel request and the NPC menu request go out in the same call, without
                  // waiting to arrive on targetMap.
                  this.zone = -1;
                  super.mapId = targetMap;
                  this.moveToTarget(false);
                  GameUi.clearPending();
                  GameUi.setAction(targetZone, 0, 0);
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 2) {
                  GameClient.instance().sendNpcMenu(targetZone, 0);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 3) {
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 4) {
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 5) {
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               // Steps 6 and 11 set the pending UI action again before answering, like step 1. The
               // other steps only send the menu option.
               if(player.action.step == 6) {
                  GameUi.clearPending();
                  GameUi.setAction(targetZone, 0, 0);
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 7) {
                  GameClient.instance().sendNpcMenu(targetZone, 0);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 8) {
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 9) {
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 10) {
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 11) {
                  GameUi.clearPending();
                  GameUi.setAction(targetZone, 0, 0);
                  GameClient.instance().sendNpcMenu(targetZone, 0);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 12) {
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 13) {
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 14) {
                  GameClient.instance().sendNpcMenu(targetZone, 2);
                  BotConfig.advance();
                  return;
               }

               if(player.action.step == 15) {
                  GameClient.instance().sendNpcMenu(targetZone, 1);
                  BotConfig.advance();
                  return;
               }
               break;
            case 8:
               if(player.action.step == 0) {
                  super.mapId = 26;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(-1);
                     this.tick(-1, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               } else {
                  // Any step after 0 travels to the target map and then uses the same talk-option
                  // lookup as task 0, with a 1 s pause. If no option matches, the switch breaks
                  // and execution reaches the level section.
                  this.zone = -1;
                  super.mapId = targetMap;
                  this.moveToTarget(false);
                  GameUi.clearPending();
                  GameUi.setTarget(targetZone);
                  Quest npcQuest = Creature.infos[targetZone];

                  for(int option = 0; option < npcQuest.options.length; ++option) {
                     if(npcQuest.options[option][0].equals("Nói chuyện")) {
                        GameUi.clearPending();
                        GameUi.setAction(targetZone, option, 0);
                        BotConfig.advance();
                        sleepFor(1000L);
                        return;
                     }
                  }
               }
               break;
            default:
               break;
            }
         }
      }

      // Reached when no branch above returned. This includes tasks 9 and later once the job-0 case
      // is done, and task steps with no match.
      Player self = Player.current();
      // At level 20 with a job, the bot travels to map 72, acts on target 24, waits 1 s and halts,
      // ending the run.
      if(self.level >= 20 && Player.current().job.index > 0) {
         super.mapId = 72;
         if(GameState.currentMap != 72) {
            this.moveToTarget(false);
            sleepFor(500L);
            return;
         }

         GameUi.clearPending();
         GameUi.setTarget(24);
         GameClient.instance().sendAction(24, 3, 1);
         sleepFor(1000L);
         BotConfig.halt();
      } else if(self.job.index > 0 && Player.current().level >= 10) {
         if(self.bonusPoints > 0) {
            // Points go to stat 3 when hasBonus() is true, otherwise to stat 0. Stat 2 receives
            // the fixed share.
            int statIndex = self.hasBonus() ? 3 : 0;

            // With 100 or more points, 30 go to stat 2 and 70 to statIndex, and the local count
            // drops by 100 to match. Example: 130 points leaves 30. The listed items are used,
            // gate 1 is entered, target 5 gets an action, and mode 10 is set again before
            // advancing.
            if(self.bonusPoints >= 100) {
               GameClient.instance().sendAddPoints(2, 30);
               GameClient.instance().sendAddPoints(statIndex, 70);
               self.bonusPoints -= 100;
               useItemsById(887);
               useItemsById(186);
               useItemsById(1020);
               useItemsById(816);
               useItemsById(160);
               sleepFor(3000L);
               GameState.enterGate(1);
               sleepFor(1000L);
               GameUi.clearPending();
               GameUi.setTarget(5);
               GameClient.instance().sendAction(5, 1, 0);
               sleepFor(1000L);
               Player.mode = 10;
               Player.autoSell = false;
               BotConfig.advance();
            } else if(self.level <= 15 && self.level >= 12 && self.bonusPoints <= 90) {
               GameClient.instance().sendAddPoints(statIndex, self.bonusPoints);
               self.bonusPoints = 0;
            } else if(self.level >= 16 && self.bonusPoints <= 90) {
               GameClient.instance().sendAddPoints(2, 3);
               GameClient.instance().sendAddPoints(statIndex, 7);
               self.bonusPoints = 0;
            }
         }

         // Runs only up to level 11 with exactly 10 bonus points, unspent skill points and a
         // selected skill below its max level. It raises that skill, then puts the bonus points
         // into stat 2.
         if(Player.current().level <= 11 && self.bonusPoints == 10 && self.skillPoints > 0 && selectedSkill != null && selectedSkill.level < selectedSkill.skill.maxLevel) {
            SkillInfo skillInfo = selectedSkill.skill;
            int points = 0;
            // Example: skill at level 2, six level entries, player level 11, 2 skill points.
            // Levels 3 and 4 qualify if their reqLevel is at most 11. The count stops at 2 because
            // points may not exceed skillPoints.
            int nextLevel = selectedSkill.level + 1;

            // Count the levels that can be learned now with the available skill points.
            while(nextLevel < skillInfo.levels.length && skillInfo.levels[nextLevel].reqLevel <= self.level && points < self.skillPoints) {
               ++points;
               ++nextLevel;
            }

            // Sends only when at least one level qualified, and lowers the local skill points by
            // the amount sent.
            if(points > 0) {
               GameUi.showMessage("Cộng skill " + skillInfo.name + " " + points + " điểm");
               GameClient.instance().sendSkillPoints(skillInfo.id, points);
               self.skillPoints -= points;
            }

            sleepFor(1000L);
            // Sends the whole bonus count to stat 2 without changing the local bonusPoints.
            GameClient.instance().sendAddPoints(2, self.bonusPoints);
         }

         byte targetMap = GameUi.targetMap();
         byte targetZone = GameUi.targetZone();
         // Dead: prepareAttack and return. Unlike the early-task branch, this leaves lastRunTime
         // untouched.
         if(Player.current().hp <= 0) {
            this.prepareAttack();
            return;
         }

         if(self.action == null) {
            // -3 in either UI value stops the bot with an error message. Other negatives mean
            // nothing to go to yet, so the call just returns and retries next time.
            if(targetMap == -3 || targetZone == -3) {
               GameUi.showMessage("Lỗi nhận NV!");
               BotConfig.halt();
               return;
            }

            if(targetZone < 0 || targetMap < 0) {
               return;
            }

            super.mapId = targetMap;
            if(GameState.currentMap != targetMap) {
               this.moveToTarget(false);
               return;
            }

            GameUi.clearPending();
            GameUi.setAction(targetZone, 0, 0);
            GameClient.instance().sendNpcMenu(targetZone, 0);
            BotConfig.advance();
            this.zone = -1;
            return;
         }

         // Same hand-in as for a missing action, once the last step is reached.
         if(self.action.step >= self.action.steps.length - 1) {
            super.mapId = targetMap;
            if(GameState.currentMap != targetMap) {
               this.moveToTarget(false);
               return;
            }

            GameUi.clearPending();
            GameUi.setAction(targetZone, 0, 0);
            GameClient.instance().sendNpcMenu(targetZone, 0);
            BotConfig.advance();
            this.zone = -1;
            return;
         }

         switch(self.task) {
         // Hunts on map 28 whatever the step, since step is not checked here.
         case 9:
            super.mapId = 28;
            if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
               attackNearest(-1);
               this.tick(-1, 1);
               return;
            }

            this.moveToTarget(true);
            return;
         case 10:
            if(self.action.step == 0) {
               super.mapId = 28;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(5, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            if(self.action.step == 1) {
               super.mapId = 4;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(6, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            if(self.action.step == 2) {
               super.mapId = 46;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(7, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }
            break;
         case 11:
            if(self.action.step == 0) {
               super.mapId = 28;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            if(self.action.step == 1) {
               // Sends a target request for each listed player, then moves to the next zone number
               // through switchZone rather than the throttled switchNextZone.
               for(int i = 0; i < GameUi.players.size(); ++i) {
                  Player other = (Player)GameUi.players.elementAt(i);
                  GameClient.instance().sendTarget(other.uid);
               }

               this.switchZone(GameState.currentZone + 1);
               return;
            }
            break;
         case 12: {
            if(self.action.step == 0) {
               super.mapId = 3;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            // Steps 1 to 3 each pick one item: step 1 uses a job-indexed id against equipped slot
            // 1, step 2 uses 174 against slot 9, and step 3 uses a gender-based id against slot 8.
            // An equipped item is preferred, otherwise the bag is searched. Any other step leaves
            // item null and itemId -1.
            boolean fromEquipment = false;
            int itemId = -1;
            Item item = null;
            if(self.action.step == 1) {
               fromEquipment = true;
               // The table has seven entries, so job.index must be 0 to 6.
               itemId = (new int[]{194, 94, 114, 99, 109, 105, 119})[self.job.index];
               if((item = self.equipped[1]) == null) {
                  fromEquipment = false;
                  item = self.findItem(itemId);
               }
            } else if(self.action.step == 2) {
               fromEquipment = true;
               itemId = 174;
               if((item = self.equipped[9]) == null) {
                  fromEquipment = false;
                  item = self.findItem(174);
               }
            } else if(self.action.step == 3) {
               fromEquipment = true;
               itemId = self.gender == 1 ? 124 : 125;
               if((item = self.equipped[8]) == null) {
                  fromEquipment = false;
                  item = self.findItem(itemId);
               }
            }

            // If the item is neither equipped nor in the bag, the bot hunts on map 46, passing the
            // item id to attackNearest.
            if(item == null) {
               super.mapId = 46;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(itemId);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            // Size and cost come from the table for the item's category, indexed by typeId, and
            // halfSize is half the size entry. If no category matches, both stay 0 and the check
            // below passes.
            int halfSize = 0;
            int cost = 0;
            if(item.isType1()) {
               halfSize = GameUi.sizeType1[item.typeId] / 2;
               cost = GameUi.costType1[item.typeId];
            } else if(item.isType2()) {
               halfSize = GameUi.sizeType2[item.typeId] / 2;
               cost = GameUi.costType2[item.typeId];
            } else if(item.isType3()) {
               halfSize = GameUi.sizeType3[item.typeId] / 2;
               cost = GameUi.costType3[item.typeId];
            }

            // Both values are doubled by the shift. Example: a size entry of 7 gives halfSize 3,
            // compared as 6 against maxSpace(); a cost of 150 needs 300 gold. Falling short sends
            // the bot to hunt on map 46.
            if(halfSize << 1 > self.maxSpace() || cost << 1 > self.gold) {
               super.mapId = 46;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(1);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            // The upgrade itself is only done on map 22.
            if(GameState.currentMap != 22) {
               super.mapId = 22;
               this.moveToTarget(false);
               return;
            }

            // An equipped item is first used by template id and the call returns. A later call
            // then finds it in the bag and takes the upgrade path below.
            if(fromEquipment) {
               GameClient.instance().sendUse((short)item.template.id);
               sleepFor(1000L);
               return;
            }

            // typeBefore lets the loop stop as soon as the item's type changes, with at most two
            // rounds.
            int typeBefore = item.typeId;
            GameUi.clearPending();
            GameUi.setAction(6, 0, 0);
            GameUi.selectedItem = item;

            for(int round = 0; round < 2 && item.typeId == typeBefore; ++round) {
               // Each round starts a fresh 18-entry list, so materials from an earlier round are
               // not resent.
               GameUi.selling = new Item[18];
               int count = 0;
               int filled = 0;

               // Move matching bag items into the list sent with the item.
               for(int slot = 0; slot < self.bag.length && filled < halfSize; ++slot) {
                  Item material;
                  // Materials are template id 26 with index 0 to 3. Each one is removed from the
                  // local bag and its size added until filled reaches halfSize. Example: halfSize
                  // 5 and material size 2 takes three pieces, giving filled 6.
                  if((material = self.bag[slot]) != null && material.template.id == 26 && material.template.index <= 3) {
                     self.bag[slot] = null;
                     GameUi.selling[count++] = material;
                     filled += GameUi.sizes[material.template.index];
                  }
               }

               // Resends every 2 s with a confirm for as long as selling[0] is set. This method
               // never clears it, so the loop ends only when that entry becomes null elsewhere. An
               // empty list ends it after one send.
               do {
                  sleepFor(2000L);
                  GameClient.instance().sendSwap(item, GameUi.selling, false);
                  BotConfig.confirm();
               } while(GameUi.selling[0] != null);
            }

            // The step advances only if typeId grew; otherwise the next call repeats the upgrade
            // attempt.
            GameUi.selectedItem = null;
            GameClient.instance().sendSlot(item.slot);
            if(item.typeId > typeBefore) {
               BotConfig.advance();
            }

            return;
         }
         case 13: {
            Item weapon;
            // A weapon in slot 1 with typeId 0 or 1 is handled before any task 13 step, using the
            // type-1 size and cost tables, as for a weapon above.
            if((weapon = self.equipped[1]) != null && weapon.typeId < 2) {
               int halfSize = GameUi.sizeType1[weapon.typeId] / 2;
               int cost = GameUi.costType1[weapon.typeId];
               if(halfSize << 1 > self.maxSpace() || cost << 1 > self.gold) {
                  super.mapId = 46;
                  if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                     attackNearest(1);
                     this.tick(-1, 1);
                     return;
                  }

                  this.moveToTarget(true);
                  return;
               }

               if(GameState.currentMap != 22) {
                  super.mapId = 22;
                  this.moveToTarget(false);
                  return;
               }

               // The equipped weapon is used first. After 1 s the bot looks it up in the bag by
               // the same job-indexed id and upgrades that bag item.
               GameClient.instance().sendUse((short)weapon.template.id);
               sleepFor(1000L);
               Item bagWeapon;
               int typeBefore = (bagWeapon = self.findItem((new int[]{194, 94, 114, 99, 109, 105, 119})[self.job.index])).typeId;
               GameUi.clearPending();
               GameUi.setAction(6, 0, 0);
               GameUi.selectedItem = bagWeapon;

               for(int round = 0; round < 2 && bagWeapon.typeId == typeBefore; ++round) {
                  GameUi.selling = new Item[18];
                  int count = 0;
                  int filled = 0;

                  for(int slot = 0; slot < self.bag.length && filled < halfSize; ++slot) {
                     Item material;
                     if((material = self.bag[slot]) != null && material.template.id == 26 && material.template.index <= 3) {
                        self.bag[slot] = null;
                        GameUi.selling[count++] = material;
                        filled += GameUi.sizes[material.template.index];
                     }
                  }

                  do {
                     sleepFor(2000L);
                     GameClient.instance().sendSwap(bagWeapon, GameUi.selling, false);
                     BotConfig.confirm();
                  } while(GameUi.selling[0] != null);
               }

               GameUi.selectedItem = null;
               GameClient.instance().sendSlot(bagWeapon.slot);
               // Returns without advancing, unlike task 12, so the step checks below run on a
               // later call.
               return;
            }

            if(self.action.step == 0) {
               super.mapId = 46;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            }

            // Step 1 hunts map 56, step 2 map 0 and any later step map 73.
            int huntMap;
            if(self.action.step == 2) {
               huntMap = 0;
            } else if(self.action.step == 1) {
               huntMap = 56;
            } else {
               huntMap = 73;
            }

            if(GameState.currentMap != huntMap) {
               if(GameState.currentMap != targetMap) {
                  super.mapId = targetMap;
                  this.moveToTarget(false);
                  return;
               }

               // Buys up to store level 10 when gold covers 300 per missing level, otherwise talks
               // to the NPC. Example: storeLevel 7 needs 900 gold and sends a count of 3.
               if(GameUi.storeLevel < 10 && self.gold >= 300 * (10 - GameUi.storeLevel)) {
                  GameUi.clearPending();
                  GameUi.setAction(3, 0, 0);
                  GameClient.instance().sendCommand(7, 1, 10 - GameUi.storeLevel);
                  return;
               }

               GameUi.clearPending();
               GameUi.setAction(targetZone, 0, 0);
               GameClient.instance().sendNpcMenu(targetZone, 0);
               ActionUtil.refresh();
               return;
            }

            // Potions are used below half of the maximum, by integer division, and only while
            // alive. Example: maxHp 101 gives a threshold of 50.
            if(self.hp < self.maxHp / 2 && self.hp > 0) {
               self.usePotion(16);
            }

            if(self.mp < self.maxMp / 2 && self.hp > 0) {
               self.usePotion(17);
            }

            Player target;
            // Attacks the first listed player. If the target is outside the skill range, the bot
            // moves first, with x clamped to mapWidth - 50 when the target lies past the map
            // width.
            if(GameUi.players.size() > 0 && selectedSkill != null && (target = (Player)GameUi.players.elementAt(0)) != null) {
               Camera skill = selectedSkill;
               if(Player.abs(self.posX - target.posX) > skill.rangeX() || Player.abs(self.posY - target.posY) > skill.rangeY()) {
                  self.moveTo(target.posX < GameState.mapWidth ? target.posX : GameState.mapWidth - 50, target.posY);
               }

               targetMonsters.removeAllElements();
               targetPlayers.removeAllElements();
               targetPlayers.addElement(target);
               GameClient.instance().sendAttack(targetMonsters, targetPlayers, 1);
               // Once the cooldown has passed since lastCast, the cast time is stamped and the
               // skill is marked ready before the move.
               if(System.currentTimeMillis() - skill.lastCast >= skill.cooldown) {
                  skill.lastCast = System.currentTimeMillis();
                  skill.ready = true;
                  self.moveTo(GameUi.skillRanges[skill.skill.id], 0);
               }

               return;
            }
            break;
         }
         case 14: {
            Item book;
            // The table is indexed by job, and job 0 maps to -1. From level 15, a matching book
            // found in the bag is used on every call, before the step checks.
            if(self.level >= 15 && (book = self.findItem((new int[]{-1, 41, 50, 59, 68, 77, 86})[self.job.index])) != null) {
               GameUi.showMessage("Học sách kĩ năng");
               GameClient.instance().sendSlot(book.slot);
               sleepFor(1000L);
            }

            if(self.action.step == 0) {
               super.mapId = 7;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            } else if(self.action.step == 1) {
               super.mapId = 7;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  attackNearest(-1);
                  this.tick(-1, 1);
                  return;
               }

               this.moveToTarget(true);
               return;
            } else if(self.action.step == 2) {
               // Step 2 calls tick before attackNearest, the reverse of the usual order.
               super.mapId = 7;
               if(super.mapId == GameState.currentMap && this.zone == GameState.currentZone) {
                  this.tick(15, 1);
                  attackNearest(213);
                  return;
               }

               this.moveToTarget(true);
            }
            break;
         }
         default:
            break;
         }
      }
   }

   /**
    * Label shown for this bot.
    */
   public final String toString() {
      return "Auto 1-20";
   }

   /**
    * Resets lastRunTime to zero so the next switchNextZone call switches at once.
    */
   public static void _cinitclone() {
      lastRunTime = 0L;
   }

   /**
    * Registers with NHQuyet under 36, then resets the timestamp. The static initializer calls
    * this.
    */
   public static void cinitclone() {
      NHQuyet.regClass(36);
      _cinitclone();
   }

   /**
    * Zeroes lastRunTime, with the same effect as clears().
    */
   public static void _clears() {
      lastRunTime = 0L;
   }

   /**
    * Zeroes lastRunTime so the 10 s throttle no longer blocks the next zone switch.
    */
   public static void clears() {
      lastRunTime = 0L;
   }
}
