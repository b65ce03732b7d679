/*
 * Runs a scripted quest route that takes a character from level 1 toward level 20, doing one step
 * per call to update and driving the inherited bot state (mapId, zoneId, the walk target and
 * currentSkill). A call first handles quest tasks below 9, or a school pick at task 9 or above
 * while the school id is 0. It chooses by taskId and task step whether to walk to a map, farm
 * there through runAutoLogic and collectNearestDrop, or talk to the quest NPC. Branches that do
 * not return fall into a second section, which stops the bot at level 20 with a school and
 * otherwise spends potential and skill points and runs tasks 9 to 14, including crystal upgrades
 * of equipment. selectZone is throttled by the static lastActionTime, which the death branch and
 * the reset methods also write, and walkToTarget changes map, picks a zone when zoneId is -1, then
 * clears or follows the walk target.
 */
package game5;

/**
 * Overrides the zone, walk and reset hooks of AutoBot and supplies update as the per-tick routine.
 * All per-run progress lives in inherited fields and in the player's task data, so each call works
 * only from the current game state.
 */
public final class AutoPlay1To20 extends AutoBot {
    /**
     * Time in milliseconds of the last zone selection or death handling. It is zero after class
     * load or any of the clear methods, so the first selectZone after a reset is never throttled.
     */
    private static long lastActionTime;

    static {
        // Runs once at class load. It registers through Static.regClass(44) and then calls
        // cinitclone, which registers again and zeroes lastActionTime.
        Static.regClass(44);
        cinitclone();
    }

    /**
     * The argument is ignored when the call is throttled. Example: a zone was chosen 4000 ms ago,
     * so 4000 < 10000 and the base selection is skipped for this call.
     */
    protected final void selectZone(int i) {
        // zone requests are limited to one every 10 seconds
        if (System.currentTimeMillis() - lastActionTime < 10000) {
            // Adopting the current zone makes the "mapId and zoneId both match" checks in update
            // succeed, so the bot works in whichever zone it is in instead of waiting for the next
            // allowed selection.
            zoneId = GameState.currentZoneId;
            return;
        }
        // The timestamp is written only after the base selection has run, so a throttled call
        // never pushes the next allowed selection further back.
        super.selectZone(i);
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Despite its name, the flag only picks the last step. False clears the stored walk target,
     * and true walks to it if one is set. The map change and the zone pick come first and run
     * either way.
     */
    protected final void walkToTarget(final boolean resetZone) {
        if (GameState.currentMapId != mapId) {
            // The map is changed only when the current map differs from mapId. zoneId then takes
            // whatever zone the game reports, so the zoneId check below sees a real zone unless
            // the game reports -1.
            GameState.changeMap(mapId);
            zoneId = GameState.currentZoneId;
            // Clearing targetX here makes the true case below skip moveTo on the same call,
            // because a target set for the old map would not apply.
            targetX = -1;
        }
        // A zoneId of -1 marks that no zone has been chosen yet. update sets it after every quest
        // NPC talk and before the travel steps of tasks 6 to 8. Single-zone and offline maps never
        // trigger a zone pick.
        if (zoneId == -1 && !GameState.isSingleZoneMap(mapId) && !GameState.isOfflineMap(mapId)) {
            // The 4-second pause comes before the selection. Together with the 10-second throttle
            // in selectZone, one call can block the thread for 4 seconds and still make no
            // selection.
            sleepQuietly(4000L);
            selectZone(zoneId);
        }
        // Both targets are reset to -1 together, so the "targetX != -1" test below stands for the
        // whole point.
        if (!resetZone) {
            targetX = targetY = -1;
        } else if (resetZone) {
            // Only targetX is checked, so targetY must be set whenever targetX is set.
            if (targetX != -1) {
                Player.me().moveTo(targetX, targetY);
            }
        }
    }

    /**
     * Branches on level before delegating, so the base reset runs after autoMode, autoPaused and
     * attackDelay are set. Levels up to 9 get autoMode 1 and levels from 10 get autoMode 10. The
     * two tests between them cover every integer level.
     */
    public final void resetState() {
        if (Player.me().level <= 9) {
            Player.autoMode = 1;
            Player.autoPaused = false;
            BotConfig.attackDelay = 250;
            super.resetState();
        } else if (Player.me().level >= 10) {
            Player.autoMode = 10;
            Player.autoPaused = false;
            BotConfig.attackDelay = 250;
            super.resetState();
        }
    }

    /**
     * An interrupt ends the sleep early and is swallowed. Callers carry on as if the full time had
     * passed, and the thread's interrupt flag stays cleared, because Thread.sleep clears it when
     * it throws.
     */
    private static void sleepQuietly(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ee) {
        }
    }

    /**
     * Scans every bag slot and sends a use request for each one whose template id equals itemId. A
     * null bag array does nothing, and empty slots are skipped.
     */
    private static void useMatchingItems(int itemId) {
        Player p = Player.me();
        if ((p).items != null) {
            for (int i = 0; i < (p).items.length; i++) {
                if ((p).items[i] != null) {
                    if ((p).items[i].template.id == itemId) {
                        // Several matching slots give several requests in the same call, with no
                        // wait between them.
                        ActionSender.getInstance().useItem(i);
                    }
                }
            }
        }
    }

    /**
     * Called once per bot tick. Most branches send one action or one walk and return, so a
     * multi-step task advances only as the player's task step changes between calls.
     */
    public final void update() {
        // A character at task 9 or above with school id 0 goes to map 72 and opens option 1 of NPC
        // 10's menu. This runs before any task logic.
        if (Player.me().taskId >= 9 && Player.me().school.id == 0) {
            mapId = 72;

            if (GameState.currentMapId != 72) {
                walkToTarget(false);
                sleepQuietly(500L);
                return;
            } else {
                // sendAction(1) and a half-second pause come before the NPC is selected and its
                // menu opened. The request order is kept as written.
                ActionSender.getInstance().sendAction(1);

                sleepQuietly(500L);

                GameData.getInstance();
                GameData.selectNpc(10);
                ActionSender.getInstance().openNpcMenu(10, 1, 0);
                // No return here, so control falls through to the level section. Both of its tests
                // need a school id above 0, so nothing more happens in this call.
                sleepQuietly(2000L);
            }
        } else if (Player.me().taskId < 9) {
            // Both are read as bytes for the current task. Unlike the later section, this branch
            // does not check for -3 or other negative values before using them.
            final byte questMap = GameData.getTaskMapId();
            final byte questId = GameData.getTaskNpcId();

            // While dead, the bot selects a target and waits 1 second. It then sets
            // lastActionTime, which blocks zone changes for the next 10 seconds.
            if (Player.me().hp <= 0) {
                selectTarget();
                sleepQuietly(1000L);
                // No return follows, so the call goes on to the level checks at the end of update.
                lastActionTime = System.currentTimeMillis();
            } else if ((Player.me()).task == null) {
                mapId = questMap;

                if (GameState.currentMapId != questMap) {
                    walkToTarget(false);
                } else {
                    GameData.getInstance();
                    GameData.openMenu(questId, 0, 0);
                    ActionSender.getInstance().talkToNpc(questId, 0);
                    BotConfig.waitResponse();

                    // Forgetting the zone forces walkToTarget to pick a zone on the next walk to a
                    // task map.
                    zoneId = -1;
                }
            } else if ((Player.me()).task.step >= (Player.me()).task.steps.length - 1) {
                mapId = questMap;
                if (GameState.currentMapId != questMap) {
                    walkToTarget(false);
                } else {
                    GameData.getInstance();
                    GameData.openMenu(questId, 0, 0);
                    ActionSender.getInstance().talkToNpc(questId, 0);
                    BotConfig.waitResponse();

                    zoneId = -1;
                }
            } else {
                // Steps of tasks 0 to 8 that are neither "no task" nor "last step". Each case
                // reads task.step and acts once, and unmatched steps break out and reach the level
                // section.
                switch ((Player.me()).taskId) {
                    case 0:
                        // questId is used directly as an index into Enemy.typeDefs. The talk
                        // entry is found by the text of column 0 of each menu row. If no row
                        // matches, nothing is sent this tick.
                        final MonsterDef monsterDef = Enemy.typeDefs[questId];
                        for (int i = 0; i < monsterDef.menu.length; ++i) {
                            if (monsterDef.menu[i][0].equals("Nói chuyện")) {
                                GameData.getInstance();
                                GameData.openMenu(questId, i, 0);
                                BotConfig.waitResponse();
                                return;
                            }
                        }
                        return;
                    case 1:
                        // Step 0 opens the menu first. Steps 1 to 4 answer the dialog that is
                        // already open, sending options 0, 1, 2 and 0.
                        if ((Player.me()).task.step == 0) {
                            GameData.getInstance();
                            GameData.openMenu(questId, 0, 0);
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            ActionSender.getInstance().talkToNpc(questId, 0);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 2) {
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 3) {
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 4) {
                            ActionSender.getInstance().talkToNpc(questId, 0);
                            BotConfig.waitResponse();
                            return;
                        }
                        // A step above 4 does nothing here and falls through to the level section.
                        break;
                    case 2:
                        // Step 0 uses whatever item sits in bag slot 0. It waits for a response
                        // even when the slot is empty and nothing was sent.
                        if ((Player.me()).task.step == 0) {
                            if ((Player.me()).items[0] != null) {
                                ActionSender.getInstance().useItem(0);
                            }
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            mapId = 22;

                            // The farming pattern used throughout: when both the map and the
                            // chosen zone match, the bot picks up drops and runs runAutoLogic, and
                            // otherwise it keeps walking. The first runAutoLogic argument changes
                            // per step, and -1 is used in general farming steps.
                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(0, 1);
                            } else {
                                // Calls the base AutoBot walk directly, so this step skips the map
                                // change, zone pick and target handling of the override above.
                                super.walkToTarget(true);
                            }
                            return;
                        }
                        break;
                    case 3:
                        // Step 0 waits 2 seconds, opens row 0 of NPC 4's menu and sends menu
                        // action (9, 0, 3). Step 1 uses bag slot 0, as in task 2. Steps 2 and 3
                        // farm map 23 with runAutoLogic arguments 1 and 2.
                        if ((Player.me()).task.step == 0) {
                            sleepQuietly(2000L);
                            GameData.getInstance();
                            GameData.openMenu(4, 0, 0);
                            ActionSender.getInstance().sendMenu(9, 0, 3);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            if ((Player.me()).items[0] != null) {
                                ActionSender.getInstance().useItem(0);
                            }
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 2) {
                            mapId = 23;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(1, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        } else if ((Player.me()).task.step == 3) {
                            mapId = 23;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(2, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        }
                        break;
                    case 4:
                        // Steps 0 and 1 farm map 21 and step 2 farms map 23. Steps 1 and 2
                        // restrict drop pickup to item ids 209 and 210.
                        if ((Player.me()).task.step == 0) {
                            mapId = 21;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(-1, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            mapId = 21;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(209);
                                runAutoLogic(3, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        } else if ((Player.me()).task.step == 2) {
                            mapId = 23;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(210);
                                runAutoLogic(4, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        }
                        break;
                    case 5:
                        // Both steps farm map 20. Step 1 collects item 211 and passes 54 to
                        // runAutoLogic.
                        if ((Player.me()).task.step == 0) {
                            mapId = 20;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(3, 1);
                            } else {
                                walkToTarget(true);

                            }
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            mapId = 20;
                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(211);
                                runAutoLogic(54, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        }
                        break;
                    case 6:
                        // Step 0 farms map 26. Steps 1 to 3 only travel, to maps 2, 71 and 26 in
                        // turn. Each clears zoneId so the walk picks a fresh zone, then returns
                        // after half a second.
                        if ((Player.me()).task.step == 0) {
                            mapId = 26;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(-1, 1);
                            } else {
                                walkToTarget(true);
                            }
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            mapId = 2;
                            zoneId = -1;
                            walkToTarget(false);
                            sleepQuietly(500);
                            return;
                        } else if ((Player.me()).task.step == 2) {
                            mapId = 71;
                            zoneId = -1;
                            walkToTarget(false);
                            sleepQuietly(500);
                            return;
                        } else if ((Player.me()).task.step == 3) {
                            mapId = 26;
                            zoneId = -1;
                            walkToTarget(false);
                            sleepQuietly(500);
                            return;
                        }
                        break;
                    case 7:
                        // Step 0 farms map 71. Steps 1 to 15 walk through a fixed dialog with the
                        // quest NPC, one option per step. Steps 1, 6 and 11 reopen row 0 of the
                        // menu before answering.
                        if ((Player.me()).task.step == 0) {
                            mapId = 71;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(-1, 1);
                            } else {
                                walkToTarget(true);

                            }
                            return;
                        } else if ((Player.me()).task.step == 1) {
                            // The menu and talk requests follow the walk in the same call, with no
                            // check that the quest map has been reached.
                            zoneId = -1;
                            mapId = questMap;
                            walkToTarget(false);
                            GameData.getInstance();
                            GameData.openMenu(questId, 0, 0);
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 2) {
                            // Steps 2 to 15 send only the talk option, so they rely on the dialog
                            // opened at step 1, 6 or 11 still being open.
                            ActionSender.getInstance().talkToNpc(questId, 0);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 3) {
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 4) {
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 5) {
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 6) {

                            GameData.getInstance();
                            GameData.openMenu(questId, 0, 0);
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 7) {
                            ActionSender.getInstance().talkToNpc(questId, 0);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 8) {
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 9) {
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 10) {
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 11) {
                            GameData.getInstance();
                            GameData.openMenu(questId, 0, 0);
                            ActionSender.getInstance().talkToNpc(questId, 0);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 12) {
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 13) {
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 14) {
                            ActionSender.getInstance().talkToNpc(questId, 2);
                            BotConfig.waitResponse();
                            return;
                        } else if ((Player.me()).task.step == 15) {
                            ActionSender.getInstance().talkToNpc(questId, 1);
                            BotConfig.waitResponse();
                            return;
                        }
                        break;
                    case 8:
                        // Step 0 farms map 26. Every later step walks to the quest map and opens
                        // the NPC's talk row, found by its text as in task 0.
                        if ((Player.me()).task.step == 0) {
                            mapId = 26;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(-1, 1);
                            } else {
                                walkToTarget(true);

                            }
                            return;
                        } else {
                            zoneId = -1;
                            mapId = questMap;
                            walkToTarget(false);
                            GameData.getInstance();
                            GameData.selectNpc(questId);
                            // questId again indexes Enemy.typeDefs directly. If no row reads "Nói
                            // chuyện", the loop ends and the case breaks.
                            final MonsterDef npcDef = Enemy.typeDefs[questId];
                            for (int i = 0; i < npcDef.menu.length; ++i) {
                                if (npcDef.menu[i][0].equals("Nói chuyện")) {
                                    GameData.getInstance();
                                    GameData.openMenu(questId, i, 0);
                                    BotConfig.waitResponse();
                                    sleepQuietly(1000);
                                    return;
                                }
                            }
                        }
                        break;
                }
            }
        }

        // This runs after the task section whenever that section did not return. At level 20 with
        // a school, the bot goes to map 72, opens NPC 24's menu with (3, 1) and stops, so a
        // character at level 20 or above never reaches tasks 9 to 14.
        if (Player.me().level >= 20 && Player.me().school.id > 0) {
            mapId = 72;

            if (GameState.currentMapId != 72) {
                walkToTarget(false);

                sleepQuietly(500L);
            } else {
                GameData.getInstance();
                GameData.selectNpc(24);
                ActionSender.getInstance().openNpcMenu(24, 3, 1);

                sleepQuietly(1000L);
                // Stopping here ends the run. Nothing below executes for a level 20 character.
                BotConfig.stop();
            }
        } else if ((Player.me()).school.id > 0 && Player.me().level >= 10) {
            if ((Player.me()).potentialPoints > 0) {
                // Stat 3 is used for magic characters and stat 0 otherwise. Stat 2 always gets the
                // smaller share.
                final int stat = (Player.me()).isMagic() ? 3 : 0;
                // At 100 or more points, 30 go to stat 2 and 70 to the main stat, and the local
                // count drops by 100. The listed items are then used and the bot sends action 1
                // and opens NPC 5's menu. At level 10 or 11 with fewer than 100 points, none of
                // these branches apply and the points stay unspent.
                if ((Player.me()).potentialPoints >= 100) {
                    ActionSender.getInstance().addPotential(2, 30);
                    ActionSender.getInstance().addPotential(stat, 70);
                    (Player.me()).potentialPoints -= 100;
                    useMatchingItems(887);
                    useMatchingItems(186);
                    useMatchingItems(1020);
                    useMatchingItems(816);
                    useMatchingItems(160);
                    sleepQuietly(3000L);
                    // The 3-second pause after the item uses comes before requestAction and the
                    // NPC 5 menu. autoMode 10 is set again after that menu, matching the value
                    // resetState gives from level 10.
                    GameState.requestAction((byte) 1);
                    sleepQuietly(1000);
                    GameData.getInstance();
                    GameData.selectNpc(5);
                    ActionSender.getInstance().openNpcMenu(5, 1, 0);
                    sleepQuietly(1000);
                    Player.autoMode = 10;
                    Player.autoPaused = false;
                    BotConfig.waitResponse();
                } else if ((Player.me()).level <= 15 && (Player.me()).level >= 12 && (Player.me()).potentialPoints <= 90) {
                    ActionSender.getInstance().addPotential(stat, (Player.me()).potentialPoints);
                    (Player.me()).potentialPoints = 0;
                } else if ((Player.me()).level >= 16 && (Player.me()).potentialPoints <= 90) {
                    ActionSender.getInstance().addPotential(2, 3);
                    ActionSender.getInstance().addPotential(stat, 7);
                    (Player.me()).potentialPoints = 0;
                }
            }

            // nhấn điểm vào skill
            if (Player.me().level <= 11 && (Player.me()).potentialPoints == 10 && (Player.me()).skillPoints > 0 && currentSkill != null && currentSkill.level < currentSkill.info.maxLevel) {
                final SkillInfo skillInfo = currentSkill.info;
                int points = 0;
                // Counting starts at the level just above the skill's current one, and the loop
                // also stops at the end of the levels table.
                int i = currentSkill.level + 1;
                // Counts the skill levels above the current one whose required level the player has
                // reached, capped by skill points. Example: skill level 2, levels 3 to 5 unlocked
                // and 2 skill points gives points = 2.
                while (i < skillInfo.levels.length && skillInfo.levels[i].requiredLevel <= (Player.me()).level) {
                    if (points < (Player.me()).skillPoints) {
                        ++points;
                        ++i;
                    } else {
                        break;
                    }
                }

                // The message and the request are sent only when at least one level can be bought.
                // skillPoints is reduced locally by the same amount.
                if (points > 0) {
                    GameData.showMessage(new StringBuffer().append("Cộng skill ").append(skillInfo.name).append(" ").append(points).append(" điểm").toString());
                    ActionSender.getInstance().addSkillPoints(skillInfo.id, points);
                    (Player.me()).skillPoints -= points;
                }
                sleepQuietly(1000);
                // The 10 potential points that held this branch open are sent to stat 2, although
                // the local potentialPoints count is not cleared here.
                ActionSender.getInstance().addPotential(2, (Player.me()).potentialPoints);
            }

            // Read after any points were spent. A value of -3 marks a failed task lookup and other
            // negative values mean no target yet; both are checked below.
            final byte questMap = GameData.getTaskMapId();
            final byte questId = GameData.getTaskNpcId();

            // Unlike the low-level path, this death branch neither sleeps nor updates
            // lastActionTime, and it ends the call.
            if (Player.me().hp <= 0) {
                selectTarget();
                return;
            } else {
                if ((Player.me()).task == null) {
                    if (questMap == -3 || questId == -3) {//Nhiemvu loi
                        GameData.showMessage("Lỗi nhận NV!");
                        BotConfig.stop();//Off button Auto
                        return;
                    }

                    // Other negative values end the call quietly and are retried on the next tick.
                    if (questId < 0 || questMap < 0) {
                        return;
                    }
                    mapId = questMap;

                    if (GameState.currentMapId != questMap) {
                        walkToTarget(false);
                    } else {
                        GameData.getInstance();
                        GameData.openMenu(questId, 0, 0);
                        ActionSender.getInstance().talkToNpc(questId, 0);
                        BotConfig.waitResponse();
                        zoneId = -1;
                    }
                } else if ((Player.me()).task.step >= (Player.me()).task.steps.length - 1) {
                    mapId = questMap;
                    if (GameState.currentMapId != questMap) {
                        walkToTarget(false);
                    } else {
                        GameData.getInstance();
                        GameData.openMenu(questId, 0, 0);
                        ActionSender.getInstance().talkToNpc(questId, 0);
                        BotConfig.waitResponse();
                        zoneId = -1;
                    }
                } else {
                    // Steps of tasks 9 to 14. Every case here uses break, so the call ends after
                    // the switch.
                    switch ((Player.me()).taskId) {
                        // Task 9 farms map 28 at every step.
                        case 9:
                            mapId = 28;

                            if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                AutoBot.collectNearestDrop(-1);
                                runAutoLogic(-1, 1);
                            } else {
                                walkToTarget(true);

                            }
                            break;
                        case 10:
                            // Steps 0, 1 and 2 farm maps 28, 4 and 46 with runAutoLogic arguments
                            // 5, 6 and 7. Other steps do nothing.
                            if ((Player.me()).task.step == 0) {
                                mapId = 28;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(5, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            } else if ((Player.me()).task.step == 1) {
                                mapId = 4;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(6, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            } else if ((Player.me()).task.step == 2) {
                                mapId = 46;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(7, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            }
                            break;
                        case 11:
                            // Step 0 farms map 28. Step 1 sends a friend request to every player
                            // in GameData.players and then jumps to the next zone number.
                            if ((Player.me()).task.step == 0) {
                                mapId = 28;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(-1, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            } else if ((Player.me()).task.step == 1) {
                                for (int i = 0; i < GameData.players.size(); ++i) {
                                    final Player player = (Player) GameData.players.elementAt(i);
                                    ActionSender.getInstance().addFriend(player.id);
                                }
                                // Moving to zone current + 1 brings a new player list on later
                                // ticks, so step 1 repeats until the task step changes.
                                jumpToZone(GameState.currentZoneId + 1);
                            }
                            break;
                        case 12:
                            // Step 0 farms map 3. Steps 1 to 3 each upgrade one piece: the school
                            // weapon in equip slot 1, item 174 in slot 9, or the gender-based item
                            // 124 or 125 in slot 8.
                            if ((Player.me()).task.step == 0) {
                                mapId = 3;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(-1, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            } else {
                                // worn is true only when the piece came from an equip slot. Any
                                // item in that slot is taken, whether or not its id matches
                                // pieceId.
                                boolean worn = false;
                                int pieceId = -1;
                                Item piece = null;
                                if ((Player.me()).task.step == 1) {
                                    worn = true;
                                    // Indexed by school id, so ids 0 to 6 are valid. Here the
                                    // school id is above 0.
                                    pieceId = (new int[]{194, 94, 114,
                                                99, 109, 105, 119})[(Player.me()).school.id];
                                    // If the piece is worn, it is first taken off (worn true)
                                    // and upgraded on a later tick from the inventory, where
                                    // findItem can see it.
                                    piece = (Player.me()).equips[1];
                                    if (piece == null) {
                                        worn = false;
                                        piece = (Player.me()).findItem(pieceId);
                                    }
                                } else if ((Player.me()).task.step == 2) {
                                    worn = true;
                                    pieceId = 174;
                                    piece = (Player.me()).equips[9];
                                    if (piece == null) {
                                        worn = false;
                                        piece = (Player.me()).findItem(pieceId);
                                    }
                                } else if ((Player.me()).task.step == 3) {
                                    worn = true;
                                    pieceId = ((Player.me()).gender == 1 ? 124 : 125);
                                    piece = (Player.me()).equips[8];
                                    if (piece == null) {
                                        worn = false;
                                        piece = (Player.me()).findItem(pieceId);
                                    }
                                }

                                // With no piece worn or carried, the bot farms map 46 and picks up
                                // drops of pieceId. On steps above 3, pieceId stays -1.
                                if (piece == null) {
                                    mapId = 46;
                                    if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                        AutoBot.collectNearestDrop(pieceId);
                                        runAutoLogic(-1, 1);
                                    } else {
                                        walkToTarget(true);
                                    }
                                } else {
                                    // Tables hold the full cost, and integer halving rounds down.
                                    // For a table value of 7, crystalsNeeded is 3, and the check
                                    // below needs 6 crystal value, not 7. Coins must be at least
                                    // twice the cost.
                                    int crystalsNeeded = 0;
                                    int coinsNeeded = 0;
                                    // A piece that is none of weapon, armor or jewel keeps both
                                    // costs at 0, so the check below passes and the upgrade path
                                    // runs.
                                    if (piece.isWeapon()) {
                                        crystalsNeeded = GameData.weaponCrystals[piece.upgrade] / 2;
                                        coinsNeeded = GameData.weaponCosts[piece.upgrade];
                                    } else if (piece.isArmor()) {
                                        crystalsNeeded = GameData.armorCrystals[piece.upgrade] / 2;
                                        coinsNeeded = GameData.armorCosts[piece.upgrade];
                                    } else if (piece.isJewel()) {
                                        crystalsNeeded = GameData.jewelCrystals[piece.upgrade] / 2;
                                        coinsNeeded = GameData.jewelCosts[piece.upgrade];
                                    }

                                    // Short on crystals or coins, the bot farms map 46 and
                                    // collects item 1 until both are covered.
                                    if (crystalsNeeded << 1 > (Player.me()).crystalTotal()
                                            || coinsNeeded << 1 > (Player.me()).coins) {
                                        mapId = 46;
                                        if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                            AutoBot.collectNearestDrop(1);
                                            runAutoLogic(-1, 1);
                                        } else {
                                            walkToTarget(true);
                                        }
                                    } else {
                                        // Upgrading happens only on map 22. Otherwise the bot
                                        // walks there first with the stored target cleared.
                                        if (GameState.currentMapId != 22) {
                                            mapId = 22;
                                            walkToTarget(false);
                                        } else {
                                            // Unequipping is keyed by the template's type, and the
                                            // upgrade waits for a later tick.
                                            if (worn) {
                                                ActionSender.getInstance().unequip((short) (piece.template).type);
                                                sleepQuietly(1000);
                                            } else {
                                                // The level before upgrading decides both when to
                                                // stop retrying and whether to wait for a response
                                                // at the end.
                                                final int oldUpgrade = piece.upgrade;
                                                GameData.getInstance();
                                                GameData.openMenu(6, 0, 0);
                                                // The piece is published in GameData.upgradingItem
                                                // for the whole upgrade and cleared afterwards,
                                                // including after failed attempts.
                                                GameData.upgradingItem = piece;
                                                // At most two attempts, stopping early once the
                                                // piece's upgrade level changes.
                                                for (int attempt = 0; attempt < 2 && piece.upgrade == oldUpgrade; ++attempt) {
                                                    // A fresh 18-slot array per attempt, so crystals
                                                    // taken in the first attempt are not sent again.
                                                    GameData.upgradeCrystals = new Item[18];
                                                    int index = 0;
                                                    int worth = 0;
                                                    // Takes crystals (type 26, level 3 or lower) from
                                                    // the bag until their value reaches crystalsNeeded,
                                                    // at most 18, and clears each slot locally. Example:
                                                    // 5 needed with values 1, 1, 4 takes three crystals
                                                    // for a total of 6.
                                                    for (int slot = 0; slot < (Player.me()).items.length
                                                            && worth < crystalsNeeded && index < GameData.upgradeCrystals.length; ++slot) {
                                                        final Item crystal = (Player.me()).items[slot];
                                                        if (crystal != null) {
                                                            if ((crystal.template).type == 26 && (crystal.template).level <= 3) {
                                                                (Player.me()).items[slot] = null;
                                                                GameData.upgradeCrystals[index++] = crystal;
                                                                worth += GameData.crystalValues[(crystal.template).level];
                                                            }
                                                        }
                                                    }
                                                    // The loop ends when slot 0 of upgradeCrystals is
                                                    // cleared by the upgrade handling, or when the bot
                                                    // is stopped. If no crystal was taken, slot 0 is
                                                    // already null and exactly one request is sent.
                                                    do {
                                                        sleepQuietly(2000L);
                                                        ActionSender.getInstance().upgradeItem((piece), GameData.upgradeCrystals, false);
                                                        BotConfig.waitUpgrade();
                                                    } while (GameData.upgradeCrystals[0] != null && AutoLogic.running() == this);
                                                }
                                                // Cleared once both attempts are done, whatever
                                                // their outcome.
                                                GameData.upgradingItem = null;
                                                // Sends useItem for the piece's bag index whether or
                                                // not the upgrade succeeded.
                                                ActionSender.getInstance().useItem(piece.index);
                                                // The extra wait happens only when the upgrade level
                                                // rose.
                                                if (piece.upgrade > oldUpgrade) {
                                                    BotConfig.waitResponse();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 13: {
                            Item piece = (Player.me()).equips[1];
                            // Task 13 upgrades the weapon in equip slot 1 to level 2. Taking it
                            // off, upgrading and re-equipping all happen in one tick.
                            if (piece != null && piece.upgrade < 2) {
                                // Same cost rule as the weapon case of task 12.
                                int crystalsNeeded = GameData.weaponCrystals[piece.upgrade] / 2;
                                int coinsNeeded = GameData.weaponCosts[piece.upgrade];
                                if (crystalsNeeded << 1 > (Player.me()).crystalTotal()
                                        || coinsNeeded << 1 > (Player.me()).coins) {
                                    mapId = 46;
                                    if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                        AutoBot.collectNearestDrop(1);
                                        runAutoLogic(-1, 1);
                                    } else {
                                        walkToTarget(true);
                                    }
                                    return;
                                } else if (GameState.currentMapId != 22) {
                                    mapId = 22;
                                    walkToTarget(false);
                                    return;
                                }

                                // The weapon is then looked up in the bag by the school table,
                                // because unequipping leaves the old reference pointing at the
                                // equip slot.
                                ActionSender.getInstance().unequip((short) (piece.template).type);
                                sleepQuietly(1000);
                                // Indexed by school id as in task 12. If the weapon is not in the
                                // bag after the 1-second wait, the call ends without touching
                                // upgradingItem.
                                piece = (Player.me()).findItem((new int[]{194,
                                        94, 114, 99, 109, 105, 119})[(Player.me()).school.id]);
                                if (piece == null) {
                                    return;
                                }
                                // From here on the steps match task 12: up to two attempts, a
                                // fresh crystal array each time, and a final use request for the
                                // piece.
                                final int oldUpgrade = piece.upgrade;
                                GameData.getInstance();
                                GameData.openMenu(6, 0, 0);
                                GameData.upgradingItem = piece;
                                for (int attempt = 0; attempt < 2 && piece.upgrade == oldUpgrade; ++attempt) {
                                    GameData.upgradeCrystals = new Item[18];
                                    int index = 0;
                                    int worth = 0;
                                    // Gathers crystals of type 26 and level 3 or lower until their
                                    // value reaches crystalsNeeded, clearing each bag slot
                                    // locally.
                                    for (int i = 0; i < (Player.me()).items.length && worth < crystalsNeeded; ++i) {
                                        if ((Player.me()).items[i] != null) {
                                            final Item crystal = (Player.me()).items[i];
                                            if ((crystal.template).type == 26 && (crystal.template).level <= 3) {
                                                (Player.me()).items[i] = null;
                                                GameData.upgradeCrystals[index++] = crystal;
                                                worth += GameData.crystalValues[(crystal.template).level];
                                            }
                                        }
                                    }
                                    do {
                                        sleepQuietly(2000L);
                                        ActionSender.getInstance().upgradeItem((piece), GameData.upgradeCrystals, false);
                                        BotConfig.waitUpgrade();
                                    } while (GameData.upgradeCrystals[0] != null && AutoLogic.running() == this);
                                }
                                GameData.upgradingItem = null;
                                // Unlike task 12, there is no wait for a response after a
                                // successful upgrade.
                                ActionSender.getInstance().useItem(piece.index);

                            } else {
                                // Runs once the weapon is missing or already at upgrade 2 or
                                // above. Step 0 farms map 46, and later steps fight on a
                                // step-dependent map.
                                if ((Player.me()).task.step == 0) {
                                    mapId = 46;
                                    if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                        AutoBot.collectNearestDrop(-1);
                                        runAutoLogic(-1, 1);
                                    } else {
                                        walkToTarget(true);
                                    }
                                    break;
                                }
                                // Step 1 gives map 56, step 2 gives map 0, and any other step
                                // gives 73.
                                final int id = (Player.me()).task.step == 2 ? 0 : ((Player.me()).task.step == 1 ? 56 : 73);
                                // Away from the fight map, the bot first goes to the quest map.
                                // There it buys potions or asks the quest NPC, whose talk option 0
                                // moves the character on.
                                if (GameState.currentMapId != id) {
                                    if (GameState.currentMapId != questMap) {
                                        mapId = questMap;
                                        walkToTarget(false);
                                    } else {
                                        // Tops up to 10 potions at 300 coins each when coins
                                        // allow. Example: 4 potions gives 6 missing, which needs
                                        // 1800 coins and sends menu (7, 1, 6) at NPC 3.
                                        if (GameData.potionCount < 10 && (Player.me()).coins >= 300 * (10 - GameData.potionCount)) {
                                            GameData.getInstance();
                                            GameData.openMenu(3, 0, 0);
                                            ActionSender.getInstance().sendMenu(7, 1, 10 - GameData.potionCount);
                                        } else {
                                            GameData.getInstance();
                                            GameData.openMenu(questId, 0, 0);
                                            ActionSender.getInstance().talkToNpc(questId, 0);
                                            // ImageLoader.syncState is called right after the talk
                                            // request is sent.
                                            ImageLoader.syncState();
                                        }
                                    }
                                } else {
                                    // The half-hp test uses integer division. Example: maxHp 501
                                    // gives 250, so potion 16 is used for hp 1 to 249. The mp test
                                    // likewise uses potion 17, and both skip a dead character.
                                    if ((Player.me()).hp < (Player.me()).maxHp / 2 && (Player.me()).hp > 0) {
                                        (Player.me()).usePotion((byte) 16);
                                    }
                                    if ((Player.me()).mp < (Player.me()).maxMp / 2 && (Player.me()).hp > 0) {
                                        (Player.me()).usePotion((byte) 17);
                                    }
                                    // Only the first player in GameData.players is targeted. With
                                    // no players listed, the call does nothing more.
                                    if (GameData.players.size() > 0) {
                                        final Player player = (Player) GameData.players.elementAt(0);

                                        if (player == null) {
                                            return;
                                        } else {
                                            final MoveHelper skill = currentSkill;
                                            // The bot closes in only when the first listed player
                                            // is outside the skill's range on either axis. An x at
                                            // or beyond the map width is replaced by the width
                                            // minus 50.
                                            if (skill != null && (GameUtil.abs((player.x) - ((Player.me()).x)) > skill.rangeX()
                                                    || GameUtil.abs((player.y) - ((Player.me()).y)) > skill.rangeY())) {
                                                (Player.me()).moveTo(player.x < GameState.mapWidth ? player.x : GameState.mapWidth - 50, player.y);
                                            }
                                            // Both selection lists are emptied so the attack
                                            // covers the chosen player alone.
                                            selectedMonsters.removeAllElements();
                                            selectedPlayers.removeAllElements();
                                            selectedPlayers.addElement(player);

                                            // The attack request is sent before the cooldown
                                            // check, so the attack goes out even while the skill
                                            // is cooling down.
                                            ActionSender.getInstance().attackGroup(selectedMonsters, selectedPlayers, 1);
                                            // When the skill's cooldown has passed, it is marked
                                            // used and its timer restarts.
                                            if (skill != null && System.currentTimeMillis() - skill.lastCast >= skill.cooldown) {
                                                skill.lastCast = System.currentTimeMillis();
                                                skill.castPending = true;
                                                (Player.me()).onSkillUsed(GameData.skillEffects[skill.info.id], 0);
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 14: {
                            Item item;
                            // From level 15, the school's skill book is used if it is in the bag.
                            // Index 0 of the table is -1, for school id 0, which cannot reach this
                            // point.
                            if ((Player.me()).level >= 15
                                    && (item = (Player.me()).findItem((new int[]{-1, 41, 50, 59,
                                        68, 77, 86})[(Player.me()).school.id])) != null) {
                                GameData.showMessage("Học sách kĩ năng");
                                ActionSender.getInstance().useItem(item.index);
                                sleepQuietly(1000);

                            }
                            // All three steps farm map 7. Step 2 runs runAutoLogic before picking
                            // up drops of item 213, the reverse of the order used elsewhere.
                            if ((Player.me()).task.step == 0) {
                                mapId = 7;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(-1, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            } else if ((Player.me()).task.step == 1) {
                                mapId = 7;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    AutoBot.collectNearestDrop(-1);
                                    runAutoLogic(-1, 1);
                                } else {
                                    walkToTarget(true);

                                }
                            } else if ((Player.me()).task.step == 2) {
                                mapId = 7;

                                if (mapId == GameState.currentMapId && zoneId == GameState.currentZoneId) {
                                    runAutoLogic(15, 1);
                                    AutoBot.collectNearestDrop(213);
                                } else {
                                    walkToTarget(true);
                                }

                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The fixed label returned as this bot's string form.
     */
    public final String toString() {
        return "Auto 1-20";
    }

    /**
     * Zeroes lastActionTime, which lifts the selectZone throttle at once.
     */
    public static void _cinitclone() {
        lastActionTime = 0L;
    }

    /**
     * Called from the static initializer. It registers through NHQuyet.regClass(36) and then
     * zeroes lastActionTime.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Zeroes lastActionTime, with the same effect as _cinitclone.
     */
    public static void _clears() {
        lastActionTime = 0L;
    }

    /**
     * Also only zeroes lastActionTime, with no registration step.
     */
    public static void clears() {
        lastActionTime = 0L;
    }
}
