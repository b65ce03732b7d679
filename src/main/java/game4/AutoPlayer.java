/*
 * Runs one decision step per tick() call for an automated character. While the quest state is
 * below 9 it works through state-and-step pairs 0 to 8. Once a job is chosen and the level is 10
 * or more, it spends stat and skill points and works through states 9 to 14, and at level 20 or
 * more it stops the bot after a final menu on map 72. Each branch either sets super.targetMap and
 * calls travel until GameInfo reports the character on that map and zone, or acts there by
 * attacking, picking up, talking to the quest NPC through NetSender, or combining items. Most
 * branches return after one action, so the next tick re-reads Character.current() and its task
 * step; some break or fall through to the level checks at the bottom of tick. The static
 * lastActionTime is shared by every instance and limits zone switches to one per 10 seconds.
 */
package game4;

/**
 * Concrete AutoBot whose tick() picks the next action from the character's quest state and task
 * step. The fields targetMap, targetX, targetY and targetZone, and the attack helpers, are not
 * declared here and come from AutoBot.
 */
public final class AutoPlayer extends AutoBot {

    /**
     * Time in milliseconds of the last zone switch, or of the last death handled in the quest
     * states below 9. It is static, so all instances share one throttle. The static helpers at the
     * bottom reset it to 0, which lets the first switch pass at once.
     */
    private static long lastActionTime;

    protected final void switchZone(int zone) {
        // Within 10 seconds of lastActionTime the switch is refused and targetZone is pinned to
        // the current zone. That makes the targetZone != currentZone checks in tick() false, so
        // the bot acts where it is. Example: last switch at 100000 ms and now 105000 ms gives 5000
        // < 10000, so the zone is held.
        if (System.currentTimeMillis() - lastActionTime < 10000)
            targetZone = GameInfo.currentZone;
        else {
            // The timestamp is taken after the parent switch returns, so the 10 second window
            // starts from the end of the switch.
            super.switchZone(zone);
            lastActionTime = System.currentTimeMillis();
        }
    }

    protected final void travel(boolean attackNearby) {
        // On a map change the zone target is reset to wherever the character lands, and targetX is
        // cleared so a point picked on the old map is not walked to on the new one.
        if(GameInfo.currentMap != super.targetMap) {
            GameInfo.setMap(super.targetMap);
            targetZone = GameInfo.currentZone;
            super.targetX = -1;
        }

        // targetZone -1 is what tick() sets after talking to the NPC or before plain travel. When
        // the target map is reported neither available nor blocked, the bot waits 4 seconds and
        // asks for a zone switch with -1, which switchZone may still refuse inside its 10 second
        // window.
        if(targetZone == -1 && !GameInfo.isAvailable(super.targetMap) && !GameInfo.isBlocked(super.targetMap)) {
            sleepMillis(4000L);
            switchZone(targetZone);
        }

        // Plain travel clears the stored point, so no move is sent and the next tick starts
        // without a stale target.
        if(!attackNearby) {
            super.targetY = -1;
            super.targetX = -1;
            return;
        }

        // With attacking on, the character walks toward the stored point only when one has been
        // filled in; -1 in targetX means none.
        if(attackNearby && super.targetX != -1) {
            // move
            Character.current().moveTo(super.targetX, super.targetY);
        }
    }

    /**
     * Sets the attack mode by level before the AutoBot reset: mode 1 up to level 9 and mode 10
     * from level 10. Both branches also clear Character.autoFlag and set BotController.delay to
     * 250 first, so the parent reset runs with those values in place.
     */
    public final void resetTarget() {
        if (Character.current().level <= 9) {
            Character.attackMode = 1;
            Character.autoFlag = false;
            BotController.delay = 250;
            super.resetTarget();
            return;
        } else if (Character.current().level >= 10) {
            Character.attackMode = 10;
            Character.autoFlag = false;
            BotController.delay = 250;
            super.resetTarget();
            return;
        }
    }

    /**
     * Sleeps the calling thread. An interrupt ends the sleep early and is swallowed, so callers
     * carry on as if the full delay had passed.
     */
    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch(InterruptedException e) {}
    }

    /**
     * Sends one useItem per bag index whose item's template code equals itemCode, so three
     * matching stacks give three sends. A null bag sends nothing. What is sent is the bag index,
     * not the item.
     */
    private static void useMatchingItems(int itemCode) {
        Character _ctr;
        if((_ctr = Character.current()).bag != null) {
            for (int _bi = 0; _bi < _ctr.bag.length; _bi++) {
                if (_ctr.bag[_bi] != null && _ctr.bag[_bi].template.code == itemCode)
                    NetSender.get().useItem(_bi);
            }
        }
    }

    /**
     * Called once per bot cycle. It reads Character.current() afresh each time, so values the game
     * changes between calls steer the next decision.
     */
    public final void tick() {
        Character _ctr;
        // A character at quest state 9 or more with job index 0 is taken to map 72, where menu 10
        // is sent with choice 1. After the else part runs there is no return, so control continues
        // to the level checks below.
        if((_ctr = Character.current()).state >= 9 && Character.current().job.index == 0) {
            super.targetMap = 72;
            if(GameInfo.currentMap != 72) {
                travel(false);
                sleepMillis(500L);
                return;
            } else {
                // The menu is selected, tasks are cleared and step 10 is set before sendMenu, with
                // pauses between. This is the same clear-then-set order used before every setTask
                // in this class.
                NetSender.get().selectMenu(1);
                sleepMillis(500L);
                GameState.clearTasks();
                GameState.setStep(10);
                NetSender.get().sendMenu(10, 1, 0);
                sleepMillis(2000L);
            }
        } else if (_ctr.state < 9) {
            // primaryMap and primaryZone give the quest map and the NPC index, which is used both
            // for Mob.skins and for sendNpc.
            byte _questMap = GameState.primaryMap();
            byte _questNpc = GameState.primaryZone();
            // A dead character only refreshes the target and restarts the zone-switch window.
            // There is no return, so the tick continues to the level checks below.
            if (Character.current().hp <= 0) {
                refreshTarget();
                sleepMillis(1000L);
                lastActionTime = System.currentTimeMillis();
            } else if (_ctr.task == null) {
                super.targetMap = _questMap;
                if (GameInfo.currentMap != _questMap) {
                    travel(false);
                } else {
                    GameState.clearTasks();
                    GameState.setTask(_questNpc, 0, 0);
                    NetSender.get().sendNpc(_questNpc, 0);
                    BotController.continueBot();
                    targetZone = -1;
                }
            } else if (_ctr.task.step >= _ctr.task.steps.length - 1) {
                super.targetMap = _questMap;
                if (GameInfo.currentMap != _questMap) {
                    travel(false);
                } else {
                    GameState.clearTasks();
                    GameState.setTask(_questNpc, 0, 0);
                    NetSender.get().sendNpc(_questNpc, 0);
                    BotController.continueBot();
                    targetZone = -1;
                }
            } else {
                // The label lets case 8 leave the switch when no NPC menu matches; control then
                // continues to the level checks.
                questSteps:
                switch(_ctr.state) {
                // Scans the NPC's menus for the first one whose first label equals the literal
                // below, and sets the task to that menu index. With no match the tick ends with
                // nothing sent.
                case 0: {
                    int _taskIdx;
                    Skin _tSkin = Mob.skins[_questNpc];
                    _taskIdx = 0;

                    while(true) {
                        if (_taskIdx >= _tSkin.menus.length) {
                            return;
                        }

                        if (_tSkin.menus[_taskIdx][0].equals("Nói chuyện")) {
                            GameState.clearTasks();
                            GameState.setTask(_questNpc, _taskIdx, 0);
                            BotController.continueBot();
                            return;
                        }

                        ++_taskIdx;
                    }
                }
                // Steps 0 to 4 answer the NPC with options 1, 0, 1, 2, 0; only step 0 clears and
                // re-sets the task first. A step past 4 breaks out to the level checks.
                case 1:
                    if (_ctr.task.step == 0) {
                        GameState.clearTasks();
                        GameState.setTask(_questNpc, 0, 0);
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        NetSender.get().sendNpc(_questNpc, 0);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 2) {
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 3) {
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 4) {
                        NetSender.get().sendNpc(_questNpc, 0);
                        BotController.continueBot();
                        return;
                    }
                    break;
                case 2:
                    // Step 0 uses whatever sits in bag index 0, if anything, and moves on.
                    if (_ctr.task.step == 0) {
                        if (_ctr.bag[0] != null)
                            NetSender.get().useItem(0);

                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        // Most fight steps follow this pattern: set the map, travel until both map
                        // and zone match, then pick the nearest monster and call performAttack.
                        // This step calls AutoBot's travel directly, so this class's map setting,
                        // zone wait and stored-point move are skipped.
                        super.targetMap = 22;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            super.travel(true);
                            return;
                        }

                        // The target is chosen before performAttack runs. -1 is passed here, where
                        // some later steps pass a specific number.
                        AutoBot.attackNearestMonster(-1);
                        performAttack(0, 1);
                        return;
                    }
                    break;
                case 3:
                    // Step 0 waits 2 seconds, sets task 4 instead of the quest NPC, and sends cast
                    // 9, 0, 3.
                    if (_ctr.task.step == 0) {
                        sleepMillis(2000L);
                        GameState.clearTasks();
                        GameState.setTask(4, 0, 0);
                        NetSender.get().sendCast(9, 0, 3);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        if (_ctr.bag[0] != null)
                            NetSender.get().useItem(0);

                        BotController.continueBot();
                        return;
                    }

                    // Steps 2 and 3 fight on the same map and differ only in the first
                    // performAttack argument, 1 then 2.
                    if (_ctr.task.step == 2) {
                        super.targetMap = 23;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(1, 1);
                        return;
                    }

                    if (_ctr.task.step == 3) {
                        super.targetMap = 23;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(2, 1);
                        return;
                    }
                    break;
                case 4:
                    if (_ctr.task.step == 0) {
                        super.targetMap = 21;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        super.targetMap = 21;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        // Steps 1 and 2 pass a specific monster number, 209 then 210, instead of
                        // -1, along with their own performAttack values.
                        AutoBot.attackNearestMonster(209);
                        performAttack(3, 1);
                        return;
                    }

                    if (_ctr.task.step == 2) {
                        super.targetMap = 23;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(210);
                        performAttack(4, 1);
                        return;
                    }
                    break;
                case 5:
                    if (_ctr.task.step == 0) {
                        super.targetMap = 20;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(3, 1);
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        super.targetMap = 20;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        // Step 1 passes 211 to attackNearestMonster and 54 to performAttack.
                        AutoBot.attackNearestMonster(211);
                        performAttack(54, 1);
                        return;
                    }
                    break;
                case 6:
                    if (_ctr.task.step == 0) {
                        super.targetMap = 26;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Steps 1 to 3 only move. Each sets targetZone to -1 so travel may request a
                    // zone switch, travels without attacking to maps 2, 71 and 26, and waits half
                    // a second. Nothing is sent to the NPC.
                    if (_ctr.task.step == 1) {
                        super.targetMap = 2;
                        targetZone = -1;
                        travel(false);
                        sleepMillis(500L);
                        return;
                    }

                    if (_ctr.task.step == 2) {
                        super.targetMap = 71;
                        targetZone = -1;
                        travel(false);
                        sleepMillis(500L);
                        return;
                    }

                    if (_ctr.task.step == 3) {
                        super.targetMap = 26;
                        targetZone = -1;
                        travel(false);
                        sleepMillis(500L);
                        return;
                    }
                    break;
                case 7:
                    if (_ctr.task.step == 0) {
                        super.targetMap = 71;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Unlike the hand-in branches, this sends option 1 right after a single travel
                    // call, without checking that the character is already on the quest map.
                    if (_ctr.task.step == 1) {
                        targetZone = -1;
                        super.targetMap = _questMap;
                        travel(false);
                        GameState.clearTasks();
                        GameState.setTask(_questNpc, 0, 0);
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    // Steps 2 to 15 each send a single NPC option; steps 6 and 11 also reset the
                    // task to the NPC first. From step 2 the options are 0, 1, 1, 2, then 2 with a
                    // reset, 0, 2, 2, 1, then 0 with a reset, 1, 2, 2, 1.
                    if (_ctr.task.step == 2) {
                        NetSender.get().sendNpc(_questNpc, 0);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 3) {
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 4) {
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 5) {
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 6) {
                        GameState.clearTasks();
                        GameState.setTask(_questNpc, 0, 0);
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 7) {
                        NetSender.get().sendNpc(_questNpc, 0);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 8) {
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 9) {
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 10) {
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 11) {
                        GameState.clearTasks();
                        GameState.setTask(_questNpc, 0, 0);
                        NetSender.get().sendNpc(_questNpc, 0);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 12) {
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 13) {
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 14) {
                        NetSender.get().sendNpc(_questNpc, 2);
                        BotController.continueBot();
                        return;
                    }

                    if (_ctr.task.step == 15) {
                        NetSender.get().sendNpc(_questNpc, 1);
                        BotController.continueBot();
                        return;
                    }
                    break;
                case 8: {
                    if (_ctr.task.step == 0) {
                        super.targetMap = 26;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Any step after 0 goes back to the quest map and sets the GameState step to
                    // the NPC index. It then looks for the same menu label as case 0. A match sets
                    // the task and waits a second; no match breaks out of the switch to the level
                    // checks.
                    targetZone = -1;
                    super.targetMap = _questMap;
                    travel(false);
                    GameState.clearTasks();
                    GameState.setStep(_questNpc);
                    int _skinIdx;
                    Skin _tSkin = Mob.skins[_questNpc];
                    _skinIdx = 0;

                    do {
                        if (_skinIdx >= _tSkin.menus.length) {
                            break questSteps;
                        }

                        if (_tSkin.menus[_skinIdx][0].equals("Nói chuyện")) {
                            GameState.clearTasks();
                            GameState.setTask(_questNpc, _skinIdx, 0);
                            BotController.continueBot();
                            sleepMillis(1000L);
                            return;
                        }

                        ++_skinIdx;
                    } while(true);
                }
                }
            }
        }

        // From level 20 with a job, the bot goes to map 72, sends menu 24 with choice 3, 1, and
        // stops itself. This check also runs after the quest states below 9 whenever those
        // branches did not return.
        if ((_ctr = Character.current()).level >= 20 && Character.current().job.index > 0) {
            super.targetMap = 72;
            if (GameInfo.currentMap != 72) {
                travel(false);
                sleepMillis(500L);
            } else {
                GameState.clearTasks();
                GameState.setStep(24);
                NetSender.get().sendMenu(24, 3, 1);
                sleepMillis(1000L);
                BotController.stopBot();
            }
        } else if (_ctr.job.index > 0 && Character.current().level >= 10) {
            if (_ctr.points > 0) {
                // This stat index takes the larger share: 3 when isMale() is true, otherwise 0.
                // Stat 2 takes the rest.
                int _skinId = _ctr.isMale() ? 3 : 0;
                // With 100 or more points, 30 go to stat 2 and 70 to the chosen stat, and the
                // local count drops by 100 to match. Five item codes are then used from the bag,
                // and menu 5 is sent before attack mode 10 is set. Example: 130 points leave 30
                // locally, and the else-if branches below do not touch them this tick.
                if (_ctr.points >= 100) {
                    NetSender.get().addStatPoint(2, 30);
                    NetSender.get().addStatPoint(_skinId, 70);
                    _ctr.points -= 100;
                    useMatchingItems(887);
                    useMatchingItems(186);
                    useMatchingItems(1020);
                    useMatchingItems(816);
                    useMatchingItems(160);
                    sleepMillis(3000L);
                    GameInfo.openDialog(1);
                    sleepMillis(1000L);
                    GameState.clearTasks();
                    GameState.setStep(5);
                    NetSender.get().sendMenu(5, 1, 0);
                    sleepMillis(1000L);
                    Character.attackMode = 10;
                    Character.autoFlag = false;
                    BotController.continueBot();
                } else if (_ctr.level <= 15 && _ctr.level >= 12 && _ctr.points <= 90) {
                    NetSender.get().addStatPoint(_skinId, _ctr.points);
                    _ctr.points = 0;
                } else if (_ctr.level >= 16 && _ctr.points <= 90) {
                    NetSender.get().addStatPoint(2, 3);
                    NetSender.get().addStatPoint(_skinId, 7);
                    _ctr.points = 0;
                }
            }

            // Skill points go to AutoBot.activeBuff only up to level 11, only when the local stat
            // count is exactly 10, some skill points remain and the buff is below its template's
            // maxLevel.
            if (Character.current().level <= 11 && _ctr.points == 10 && _ctr.skillPoints > 0 && AutoBot.activeBuff != null && AutoBot.activeBuff.index < AutoBot.activeBuff.template.maxLevel) {
                ItemTemplate _buffTpl = AutoBot.activeBuff.template;
                int _availSkill = 0;

                int _si;
                // Counts how many next levels of the buff can be bought. It walks from index + 1
                // while that level exists, its requiredLevel is no more than the character's
                // level, and the count is below skillPoints. Example: index 2, levels of length 6
                // with requiredLevel 5, 8 and 12 at indexes 3 to 5, character level 10 and 5 skill
                // points: indexes 3 and 4 pass and 5 fails, giving 2.
                for (_si = AutoBot.activeBuff.index + 1; _si < _buffTpl.levels.length && _buffTpl.levels[_si].requiredLevel <= _ctr.level && _availSkill < _ctr.skillPoints; ++_availSkill) {
                    ++_si;
                }

                if (_availSkill > 0) {
                    GameState.showMessage("Cộng skill " + _buffTpl.type + " " + _availSkill + " điểm");
                    NetSender.get().addSkillPoint(_buffTpl.index, _availSkill);
                    _ctr.skillPoints -= _availSkill;
                }

                // After the pause, all remaining local stat points are sent to stat 2.
                sleepMillis(1000L);
                NetSender.get().addStatPoint(2, _ctr.points);
            }

            byte _questMap = GameState.primaryMap();
            byte _questNpc = GameState.primaryZone();
            // Death here ends the tick at once, unlike the branch for states below 9.
            if (Character.current().hp <= 0) {
                refreshTarget();
                return;
            }

            if (_ctr.task == null) {
                // With -3 in either value, a message is shown and the bot stops. Any other
                // negative value ends the tick without action, so the next tick reads both values
                // again.
                if (_questMap != -3 && _questNpc != -3) {
                    if (_questNpc < 0 || _questMap < 0) {
                        return;
                    }

                    super.targetMap = _questMap;
                    if (GameInfo.currentMap != _questMap) {
                        travel(false);
                        return;
                    }

                    GameState.clearTasks();
                    GameState.setTask(_questNpc, 0, 0);
                    NetSender.get().sendNpc(_questNpc, 0);
                    BotController.continueBot();
                    targetZone = -1;
                    return;
                }

                GameState.showMessage("Lỗi nhận NV!");
                BotController.stopBot();
            } else {
                // The last step is handed in at the quest NPC, the same way as in the states below
                // 9.
                if (_ctr.task.step >= _ctr.task.steps.length - 1) {
                    super.targetMap = _questMap;
                    if (GameInfo.currentMap != _questMap) {
                        travel(false);
                        return;
                    }

                    GameState.clearTasks();
                    GameState.setTask(_questNpc, 0, 0);
                    NetSender.get().sendNpc(_questNpc, 0);
                    BotController.continueBot();
                    targetZone = -1;
                    return;
                }

                switch(_ctr.state) {
                // State 9 fights on map 28 whatever the step.
                case 9:
                    super.targetMap = 28;
                    if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                        travel(true);
                        return;
                    }

                    AutoBot.attackNearestMonster(-1);
                    performAttack(-1, 1);
                    return;
                case 10:
                    // Steps 0 to 2 fight on maps 28, 4 and 46, passing 5, 6 and 7 to
                    // performAttack.
                    if (_ctr.task.step == 0) {
                        super.targetMap = 28;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(5, 1);
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        super.targetMap = 4;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(6, 1);
                        return;
                    }

                    if (_ctr.task.step == 2) {
                        super.targetMap = 46;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(7, 1);
                        return;
                    }
                    break;
                case 11:
                    if (_ctr.task.step == 0) {
                        super.targetMap = 28;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Step 1 sends a pick-up for the id of every entry in GameState.players, then
                    // moves to the next zone number.
                    if (_ctr.task.step == 1) {
                        for(int _ii = 0; _ii < GameState.players.size(); ++_ii) {
                            Character _pick = (Character) GameState.players.elementAt(_ii);
                            NetSender.get().sendPickUp(_pick.id);
                        }

                        moveToZone(GameInfo.currentZone + 1);
                        return;
                    }
                    break;
                case 12: {
                    if (_ctr.task.step == 0) {
                        super.targetMap = 3;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Steps 1 to 3 each name an item. my becomes true when it is already worn in
                    // equipped index 1, 9 or 8; otherwise the bag is searched by the code in
                    // _classIdx.
                    boolean my = false;
                    int _classIdx = -1;
                    Item _item = null;
                    if (_ctr.task.step == 1) {
                        my = true;
                        // One code per job index, 0 to 6.
                        _classIdx = new int[]{194, 94, 114, 99, 109, 105, 119}[_ctr.job.index];
                        if ((_item = _ctr.equipped[1]) == null) {
                            my = false;
                            _item = _ctr.findItem(_classIdx);
                        }
                    } else if (_ctr.task.step == 2) {
                        my = true;
                        _classIdx = 174;
                        if ((_item = _ctr.equipped[9]) == null) {
                            my = false;
                            _item = _ctr.findItem(174);
                        }
                    } else if (_ctr.task.step == 3) {
                        my = true;
                        // Gender 1 selects code 124; any other value selects 125.
                        _classIdx = _ctr.gender == 1 ? 124 : 125;
                        if ((_item = _ctr.equipped[8]) == null) {
                            my = false;
                            _item = _ctr.findItem(_classIdx);
                        }
                    }

                    // When the item is neither worn nor carried, the bot fights on map 46, passing
                    // the item code to attackNearestMonster.
                    if (_item == null) {
                        super.targetMap = 46;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(_classIdx);
                        performAttack(-1, 1);
                        return;
                    }

                    // The item's slot value indexes the size and height tables for its type A, B
                    // or C. If it is none of the three, both values stay 0 and the check below
                    // passes.
                    int _wtAB = 0;
                    int _htAB = 0;
                    if (_item.isTypeA()) {
                        _wtAB = GameState.sizeA[_item.slot] / 2;
                        _htAB = GameState.heightA[_item.slot];
                    } else if (_item.isTypeB()) {
                        _wtAB = GameState.sizeB[_item.slot] / 2;
                        _htAB = GameState.heightB[_item.slot];
                    } else if (_item.isTypeC()) {
                        _wtAB = GameState.sizeC[_item.slot] / 2;
                        _htAB = GameState.heightC[_item.slot];
                    }

                    // Because _wtAB was halved first, _wtAB << 1 is the size rounded down to even:
                    // size 9 gives 4, then 8, which is compared with capacity(). The height is
                    // doubled and compared with load. Passing sends the bot to map 22; failing
                    // sends it to fight on map 46.
                    if (_wtAB << 1 <= _ctr.capacity() && _htAB << 1 <= _ctr.load) {
                        if (GameInfo.currentMap != 22) {
                            super.targetMap = 22;
                            travel(false);
                            return;
                        }

                        // A worn item is first taken off with sendUseItem on its template type.
                        // The combine below runs on a later tick, once the item is found in the
                        // bag.
                        if (my) {
                            NetSender.get().sendUseItem((short) _item.template.type);
                            sleepMillis(1000L);
                            return;
                        }

                        // This is the slot value before combining; the round loop and the final
                        // continueBot compare against it to tell whether the item changed.
                        int _iSlot = _item.slot;
                        GameState.clearTasks();
                        GameState.setTask(6, 0, 0);
                        GameState.pendingItem = _item;

                        // at most two rounds, stopping once the item's slot value changes
                        for (int _round = 0; _round < 2 && _item.slot == _iSlot; _round++) {
                            // Each round takes bag items of template type 26 and index 0 to 3,
                            // removes them from the local bag, and adds their weightPerType until
                            // the sum reaches _wtAB. They fill a fresh 18-entry
                            // GameState.dropItems from index 0. Example: _wtAB 4 with weights 3
                            // and 2 takes two items, for a total of 5.
                            GameState.dropItems = new Item[18];
                            int _dropCount = 0;
                            int _weight = 0;
                            for (int _ii = 0; _ii < _ctr.bag.length && _weight < _wtAB; _ii++) {
                                Item _bagItem;
                                if ((_bagItem = _ctr.bag[_ii]) != null && _bagItem.template.type == 26 && _bagItem.template.index <= 3) {
                                    _ctr.bag[_ii] = null;
                                    GameState.dropItems[_dropCount++] = _bagItem;
                                    _weight += GameState.weightPerType[_bagItem.template.index];
                                }
                            }

                            // The same combine is resent every two seconds, waiting on
                            // BotController._waitNext each time, for as long as the first entry of
                            // GameState.dropItems is non-null. With nothing gathered it is sent
                            // once.
                            do {
                                sleepMillis(2000L);
                                NetSender.get().sendCombine(_item, GameState.dropItems, false);
                                BotController._waitNext();
                            } while(GameState.dropItems[0] != null);
                        }

                        // pendingItem is cleared before useItem is sent with the item's uid.
                        // continueBot runs only when the slot value rose above the starting one;
                        // otherwise the next tick repeats this case.
                        GameState.pendingItem = null;
                        NetSender.get().useItem(_item.uid);
                        if (_item.slot > _iSlot) {
                            BotController.continueBot();
                        }

                        return;
                    }

                    // Not enough capacity or load for the combine, so the bot fights on map 46
                    // with 1 passed to attackNearestMonster.
                    super.targetMap = 46;
                    if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                        travel(true);
                        return;
                    }

                    AutoBot.attackNearestMonster(1);
                    performAttack(-1, 1);
                    return;
                }
                case 13: {
                    Item _item;
                    // Only a slot value below 2 is handled, and only the A tables, the weapon ones, are used.
                    if ((_item = _ctr.equipped[1]) != null && _item.slot < 2) {
                        // This follows the same check as case 12 but uses only the A tables. The
                        // worn weapon is taken off first and then looked up again in the bag
                        // before combining.
                        int _wtA = GameState.sizeA[_item.slot] / 2;
                        int _wtC = GameState.heightA[_item.slot];
                        if (_wtA << 1 <= _ctr.capacity() && _wtC << 1 <= _ctr.load) {
                            if (GameInfo.currentMap != 22) {
                                super.targetMap = 22;
                                travel(false);
                                return;
                            }

                            NetSender.get().sendUseItem((short) _item.template.type);
                            sleepMillis(1000L);
                            // The lookup uses the same per-job code table as case 12 step 1.
                            _item = _ctr.findItem(new int[]{194, 94, 114, 99, 109, 105, 119}[_ctr.job.index]);
                            int _iSlot = _item.slot;
                            GameState.clearTasks();
                            GameState.setTask(6, 0, 0);
                            GameState.pendingItem = _item;

                            for (int _round = 0; _round < 2 && _item.slot == _iSlot; _round++) {
                                GameState.dropItems = new Item[18];
                                int _dropCount = 0;
                                int _weight = 0;
                                for (int _ii = 0; _ii < _ctr.bag.length && _weight < _wtA; _ii++) {
                                    Item _bagItem;
                                    if ((_bagItem = _ctr.bag[_ii]) != null && _bagItem.template.type == 26 && _bagItem.template.index <= 3) {
                                        _ctr.bag[_ii] = null;
                                        GameState.dropItems[_dropCount++] = _bagItem;
                                        _weight += GameState.weightPerType[_bagItem.template.index];
                                    }
                                }

                                do {
                                    sleepMillis(2000L);
                                    NetSender.get().sendCombine(_item, GameState.dropItems, false);
                                    BotController._waitNext();
                                } while(GameState.dropItems[0] != null);
                            }

                            GameState.pendingItem = null;
                            NetSender.get().useItem(_item.uid);
                            return;
                        }

                        super.targetMap = 46;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Without a weapon in that range, step 0 fights on map 46.
                    if (_ctr.task.step == 0) {
                        super.targetMap = 46;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    // Map for the current step: 56 for step 1, 0 for step 2 and 73 for any other
                    // step.
                    int _fruitMap = _ctr.task.step == 2 ? 0 : (_ctr.task.step == 1 ? 56 : 73);
                    if (GameInfo.currentMap != _fruitMap) {
                        if (GameInfo.currentMap != _questMap) {
                            super.targetMap = _questMap;
                            travel(false);
                            return;
                        }

                        // With progress below 10 and enough load, one cast requests the missing
                        // count. Example: progress 4 needs load of at least 300 * 6 = 1800 and
                        // sends 6.
                        if (GameState.progress < 10 && _ctr.load >= 300 * (10 - GameState.progress)) {
                            GameState.clearTasks();
                            GameState.setTask(3, 0, 0);
                            NetSender.get().sendCast(7, 1, 10 - GameState.progress);
                            return;
                        }

                        // Otherwise the NPC is asked with option 0, and Refresher.refresh() is
                        // called in place of continueBot.
                        GameState.clearTasks();
                        GameState.setTask(_questNpc, 0, 0);
                        NetSender.get().sendNpc(_questNpc, 0);
                        Refresher.refresh();
                        return;
                    }

                    // Potions 16 and 17 are used below half hp or half mp, with integer halves:
                    // maxHp 501 gives 250. Both checks also need hp above 0.
                    if (_ctr.hp < _ctr.maxHp / 2 && _ctr.hp > 0) {
                        _ctr.usePotion(16);
                    }

                    if (_ctr.mp < _ctr.maxMp / 2 && _ctr.hp > 0) {
                        _ctr.usePotion(17);
                    }

                    // The bot chases and attacks the first entry of GameState.players, using
                    // activeBuff's width and height as its reach. An x at or past mapWidth is
                    // clamped to mapWidth - 50; for example, mapWidth 1000 and x 1020 move to 950.
                    if (GameState.players.size() > 0) {
                        Character _other;
                        if ((_other = (Character) GameState.players.elementAt(0)) != null) {
                            ViewBounds _rect = AutoBot.activeBuff;
                            if (Character.distance(_ctr.posX - _other.posX) > _rect.width() || Character.distance(_ctr.posY - _other.posY) > _rect.height()) {
                                _ctr.moveTo(_other.posX < GameInfo.mapWidth ? _other.posX : GameInfo.mapWidth - 50, _other.posY);
                            }

                            AutoBot.selectedObjects.removeAllElements();
                            AutoBot.selectedPlayers.removeAllElements();
                            AutoBot.selectedPlayers.addElement(_other);
                            NetSender.get().sendAttack(AutoBot.selectedObjects, AutoBot.selectedPlayers, 1);
                            // Once interval milliseconds have passed since lastTime, the timer
                            // restarts and pending is set. The character then moves to the x taken
                            // from GameState.mapIds for the buff template's index, with y 0.
                            if (System.currentTimeMillis() - _rect.lastTime >= (long)_rect.interval) {
                                _rect.lastTime = System.currentTimeMillis();
                                _rect.pending = true;
                                _ctr.moveTo(GameState.mapIds[_rect.template.index], 0);
                            }
                            return;
                        }
                        // With no players, or a null first entry, the switch ends and so does the
                        // tick.
                        break;
                    }
                    break;
                }
                case 14:
                    Item _itemA;
                    // From level 15, a bag item found by the per-job code is used on every tick it
                    // is still found. Job index 0 has code -1 in this table.
                    if (_ctr.level >= 15 && (_itemA = _ctr.findItem(new int[]{-1, 41, 50, 59, 68, 77, 86}[_ctr.job.index])) != null) {
                        GameState.showMessage("Học sách kĩ năng");
                        NetSender.get().useItem(_itemA.uid);
                        sleepMillis(1000L);
                    }

                    if (_ctr.task.step == 0) {
                        super.targetMap = 7;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    if (_ctr.task.step == 1) {
                        super.targetMap = 7;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        AutoBot.attackNearestMonster(-1);
                        performAttack(-1, 1);
                        return;
                    }

                    if (_ctr.task.step == 2) {
                        super.targetMap = 7;
                        if (super.targetMap != GameInfo.currentMap || targetZone != GameInfo.currentZone) {
                            travel(true);
                            return;
                        }

                        // Step 2 calls performAttack before choosing monster 213, the reverse of
                        // the order in the other steps.
                        performAttack(15, 1);
                        AutoBot.attackNearestMonster(213);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fixed label returned as the bot's string form.
     */
    public final String toString() {
        return "Auto 1-20";
    }

    /**
     * Resets the shared zone-switch timer to 0, so the next switchZone is not held.
     */
    public static void _cinitclone() {
        lastActionTime = 0L;
    }

    /**
     * Registers with NHQuyet using 36, then resets the timer.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Both this helper and clears below reset only lastActionTime, the same as _cinitclone.
     */
    public static void _clears() {
        lastActionTime = 0L;
    }

    public static void clears() {
        lastActionTime = 0L;
    }

    static {
        // Class initialisation registers with Static using 44 and then runs cinitclone, so both
        // registrations happen before any instance is created.
        Static.regClass(44);
        cinitclone();
    }
}
