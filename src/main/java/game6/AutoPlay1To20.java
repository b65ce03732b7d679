/*
 * Plays a character through a fixed chain of quests up to level 20, one small action per call of
 * runTask. Each call reads the player's quest type and step index and then does one of three
 * things: it travels toward mapIndex through performCycle, it opens and answers a quest NPC
 * through GameState.setState and PacketSender.sendNpc, or, once the player stands on the right
 * screen and zone, it picks up items and hunts. The fields mapIndex, zoneIndex, savedX and savedY
 * come from AutoTask and are shared between runTask and performCycle, and the static lastRunTime
 * throttles zone switches. With a class chosen and level 10 or more, runTask also spends stat and
 * skill points and upgrades items. At level 20 it sends one closing action and stops the task.
 */
package game6;

public final class AutoPlay1To20 extends AutoTask {

    /**
     * Static, so one timestamp is shared by every instance. It is set after each real zone switch
     * and after the early-quest death handling. At 0 the elapsed time is huge, so the first switch
     * is never held back.
     */
    private static long lastRunTime = 0;

    static {
        Static.regClass(44);
        cinitclone();
    }

    /**
     * Refuses to switch zones again within 10 seconds of the last switch or death reset. In that
     * case it adopts the zone the player is already in, so the zoneIndex == currentStep check in
     * runTask passes and hunting goes on there. Example: with the last switch at 100000 ms, a call
     * at 105000 gives 5000 < 10000 and the player stays; a call at 110000 gives exactly 10000,
     * which is not below the limit, so the switch goes ahead.
     */
    protected final void autoSwitchZone(int zone) {
        // Both the comparison and the later stamp use wall-clock milliseconds, so a clock change
        // can shorten or lengthen the wait.
        if (System.currentTimeMillis() - lastRunTime < 10000) {
            // Adopting the current step here keeps zoneIndex from staying -1, which would
            // otherwise make performCycle retry the switch on every call.
            zoneIndex = GameConstants.currentStep;
        } else {
            super.autoSwitchZone(zone);
            // Stamped only after the superclass switch returns, so the 10-second window counts
            // from the end of the switch.
            lastRunTime = System.currentTimeMillis();
        }
    }

    /**
     * Overrides the AutoTask travel step. First it requests the target screen if the player is
     * elsewhere. Then it retries a zone switch when no zone is chosen. Finally it either forgets
     * or walks back to a remembered position, depending on active.
     */
    protected final void performCycle(boolean active) {
        if (GameConstants.currentScreen != mapIndex) {
            // Changing screen makes any remembered position stale, so the current zone is adopted
            // and savedX is cleared; that stops the active branch below from walking to
            // coordinates from the old screen.
            GameConstants.setScreen(mapIndex);
            zoneIndex = GameConstants.currentStep;
            savedX = -1;
        }
        // Runs when zoneIndex is still -1, which the NPC-talk branches set on purpose, and the
        // screen is neither openable nor busy by GameConstants' checks. It waits 4 seconds and
        // then asks autoSwitchZone for a zone. That call may itself be held back by the 10-second
        // throttle.
        if (zoneIndex == -1 && !GameConstants.canOpen(mapIndex) && !GameConstants.isBusy(mapIndex)) {
            sleepMillis(4000);
            autoSwitchZone(zoneIndex);
        }
        // Passive travel (active false) wipes both saved coordinates, so a later hunting call does
        // not walk back to a point left behind.
        if (!active) {
            savedY = -1;
            savedX = -1;
        } else {
            if (active && savedX != -1) {
                // Returns the player to the last remembered spot once one exists; savedX == -1
                // marks "nothing remembered".
                Player.current().moveTo(savedX, savedY);
            }
        }
    }

    /**
     * Sets the player mode from level before the shared reset: mode 1 up to level 9, mode 10 from
     * level 10. For integer levels the two tests cover every value, so super.resetState always
     * runs after the fields are set.
     */
    public final void resetState() {
        if (Player.current().level <= 9) {
            Player.mode = 1;
            Player.flag = false;
            GameScreen.delay = 250;
            super.resetState();
        } else if (Player.current().level >= 10) {
            Player.mode = 10;
            Player.flag = false;
            GameScreen.delay = 250;
            super.resetState();
        }
    }

    /**
     * An interrupt only cuts the pause short. The exception is swallowed, so the caller goes on
     * with its next packet as if the full time had passed.
     */
    private static void sleepMillis(long duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Sends a use request for every inventory slot whose item id equals targetId. Several matching
     * slots give several requests, and empty slots are skipped. A null items array sends nothing.
     * The short id widens to int for the comparison.
     */
    private static void useItemsById(int targetId) {
        short id;
        Player owner = Player.current();
        if (owner.items != null) {
            for (int idx = 0; idx < owner.items.length; idx ++) {
                if (owner.items[idx] == null) {
                    continue;
                }
                id = owner.items[idx].data.itemId;
                if (id == targetId) {
                    PacketSender.instance().sendUseSlot(idx);
                }
            }
        }
    }

    /**
     * Entry point called once per task tick. It is split into an early block for quest types below
     * 9 (plus class selection) and a later block for characters with a class at level 10 or more.
     * After the early block, control falls through to the level-20 check and the level-10 block.
     * Most branches return as soon as they have sent one action, so the quest advances over many
     * calls.
     */
    public final void runTask() {
        Player player, owner;
        int taskMap;
        int targetNpc;
        // Class selection runs once the quest type reaches 9 while the job id is still 0. It needs
        // screen 72. Off that screen the call only travels there and pauses half a second.
        if ((player = Player.current()).taskType >= 9 && Player.current().job.id == 0) {
            // no class chosen yet
            mapIndex = 72;
            if (GameConstants.currentScreen != 72) {
                performCycle(false);
                sleepMillis(500);
                return;
            }
            // Selection, pending clear, count 10 and action 10 go out in this order with pauses
            // between. The call then falls through, and the later blocks are skipped while the job
            // id is still 0, because both need a job id above 0.
            PacketSender.instance().sendSelect(1);
            sleepMillis(500);
            GameState.clearPending();
            GameState.setCount(10);
            PacketSender.instance().sendAction(10, 1, 0);
            sleepMillis(2000);
        } else if (player.taskType < 9) {
            // The screen to travel to comes from nextQuestMap and lands in targetNpc. The NPC id
            // for setState and sendNpc comes from nextQuestNpc and lands in taskMap. Every branch
            // below uses them that way.
            targetNpc = GameState.nextQuestMap();
            taskMap = GameState.nextQuestNpc();
            // On death the task resets and lastRunTime is stamped, so for the next 10 seconds
            // autoSwitchZone keeps the current zone instead of switching.
            if (Player.current().hp <= 0) {
                resetAll();
                sleepMillis(1000);
                lastRunTime = System.currentTimeMillis();
            } else if (player.currentTask == null) {
                mapIndex = targetNpc;
                if (GameConstants.currentScreen != targetNpc) {
                    performCycle(false);
                } else {
                    GameState.clearPending();
                    GameState.setState(taskMap, 0, 0);
                    PacketSender.instance().sendNpc(taskMap, 0);
                    GameScreen.refreshScreen();
                    zoneIndex = -1;
                }
            } else if (player.currentTask.stepIndex >= player.currentTask.steps.length - 1) {
                mapIndex = targetNpc;
                if (GameConstants.currentScreen != targetNpc) {
                    performCycle(false);
                } else {
                    GameState.clearPending();
                    GameState.setState(taskMap, 0, 0);
                    PacketSender.instance().sendNpc(taskMap, 0);
                    GameScreen.refreshScreen();
                    zoneIndex = -1;
                }
            } else {
                switch (player.taskType) {
                    case 0: {
                        // Looks for the first menu entry of the NPC template whose label equals
                        // "Nói chuyện" and selects it through setState, without sending an NPC
                        // packet. If no entry matches, the call does nothing.
                        CreatureTemplate npc = Creature.templates[taskMap];
                        int i = 0;
                        while (i < npc.steps.length) {
                            if (!npc.steps[i][0].equals("Nói chuyện")) {
                                ++i;
                                continue;
                            }
                            GameState.clearPending();
                            GameState.setState(taskMap, i, 0);
                            GameScreen.refreshScreen();
                            return;
                        }
                        return;
                    }
                    case 1:
                        // Each step index of quest type 1 answers with a fixed NPC option (0, 1,
                        // 2, 0 ...). Only step 0 resets the dialog state first. Later steps reuse
                        // the dialog already open, and a step above 4 falls through the switch.
                        if (player.currentTask.stepIndex == 0) {
                            GameState.clearPending();
                            GameState.setState(taskMap, 0, 0);
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 2) {
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 3) {
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 4) {
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            return;
                        }
                        break;
                    case 2:
                        if (player.currentTask.stepIndex == 0) {
                            // Uses whatever sits in inventory slot 0, if anything, without
                            // checking its id.
                            if(player.items[0] != null) {
                                PacketSender.instance().sendUseSlot(0);
                            }
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            // The travel-or-hunt pattern used across the quests: set the target
                            // screen, and only when both screen and zone match, pick up the given
                            // item id and attack the given target. Otherwise travel and settle a
                            // zone first.
                            mapIndex = 22;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(0, 1);
                                return;
                            } else {
                                // Calls the AutoTask travel directly, so this override's screen
                                // request, zone retry and saved-position handling are not run on
                                // this path.
                                super.performCycle(true);
                            }
                            return;
                        }
                        break;
                    case 3:
                        if (player.currentTask.stepIndex == 0) {
                            // Waits 2 seconds before the special request, then resets the dialog
                            // to state 4 and sends the special with arguments 9, 0, 3.
                            sleepMillis(2000);
                            GameState.clearPending();
                            GameState.setState(4, 0, 0);
                            PacketSender.instance().sendSpecial(9, 0, 3);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            if (player.items[0] != null) {
                                PacketSender.instance().sendUseSlot(0);
                            }
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 2) {
                            // Steps 2 and 3 hunt on the same screen 23, with target 1 and then
                            // target 2.
                            mapIndex = 23;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(1, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else if (player.currentTask.stepIndex == 3) {
                            mapIndex = 23;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(2, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        }
                        break;
                    case 4:
                        if (player.currentTask.stepIndex == 0) {
                            // Step 0 picks up with -1, while steps 1 and 2 pass item ids 209 and
                            // 210 to pickNearestItem along with targets 3 and 4.
                            mapIndex = 21;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(-1, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            mapIndex = 21;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(209);
                                huntTarget(3, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else if (player.currentTask.stepIndex == 2) {
                            mapIndex = 23;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(210);
                                huntTarget(4, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        }
                        break;
                    case 5:
                        if (player.currentTask.stepIndex == 0) {
                            // Same pattern on screen 20. Step 1 hunts target 54 and picks item
                            // 211.
                            mapIndex = 20;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(3, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            mapIndex = 20;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(211);
                                huntTarget(54, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        }
                        break;
                    case 6:
                        if (player.currentTask.stepIndex == 0) {
                            // Only step 0 hunts. Steps 1 to 3 just visit screens 2, 71 and 26 in
                            // turn.
                            mapIndex = 26;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(-1, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            mapIndex = 2;
                            // Clearing zoneIndex and traveling passively lets performCycle pick a
                            // zone on arrival and drop any saved position.
                            zoneIndex = -1;
                            performCycle(false);
                            sleepMillis(500);
                            return;
                        } else if (player.currentTask.stepIndex == 2) {
                            mapIndex = 71;
                            zoneIndex = -1;
                            performCycle(false);
                            sleepMillis(500);
                            return;
                        } else if (player.currentTask.stepIndex == 3) {
                            mapIndex = 26;
                            zoneIndex = -1;
                            performCycle(false);
                            sleepMillis(500);
                            return;
                        }
                        break;
                    case 7:
                        if (player.currentTask.stepIndex == 0) {
                            // Step 0 hunts on screen 71. The later steps run a long fixed NPC
                            // conversation.
                            mapIndex = 71;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(-1, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else if (player.currentTask.stepIndex == 1) {
                            // Travel and the dialog request go out in the same call, so the dialog
                            // packet is sent whether or not the screen change has finished. If it
                            // is not accepted, the step stays at 1 and the next call tries again.
                            zoneIndex = -1;
                            mapIndex = targetNpc;
                            performCycle(false);
                            GameState.clearPending();
                            GameState.setState(taskMap, 0, 0);
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 2) {
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 3) {
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 4) {
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 5) {
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 6) {
                            // Steps 1, 6 and 11 reset the dialog state before answering, which
                            // restarts the NPC menu. The other steps answer inside the menu left
                            // open by the step before.
                            GameState.clearPending();
                            GameState.setState(taskMap, 0, 0);
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 7) {
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            return;
                        } else if (player.currentTask.stepIndex == 8) {
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 9) {
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 10) {
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 11) {
                            GameState.clearPending();
                            GameState.setState(taskMap, 0, 0);
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 12) {
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 13) {
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 14) {
                            PacketSender.instance().sendNpc(taskMap, 2);
                            GameScreen.refreshScreen();
                            return;
                        }  else if (player.currentTask.stepIndex == 15) {
                            PacketSender.instance().sendNpc(taskMap, 1);
                            GameScreen.refreshScreen();
                            return;
                        }
                        break;
                    case 8: {
                        if (player.currentTask.stepIndex == 0) {
                            mapIndex = 26;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(-1, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        } else {
                            // Every step after 0 goes back to the quest screen, sets the count to
                            // the NPC id, selects the "Nói chuyện" entry as in quest type 0, and
                            // waits a second.
                            zoneIndex = -1;
                            mapIndex = targetNpc;
                            performCycle(false);
                            GameState.clearPending();
                            GameState.setCount(taskMap);
                            CreatureTemplate npc = Creature.templates[taskMap];
                            int i = 0;
                            while (i < npc.steps.length) {
                                if (!npc.steps[i][0].equals("Nói chuyện")) {
                                    ++i;
                                    continue;
                                }
                                GameState.clearPending();
                                GameState.setState(taskMap, i, 0);
                                GameScreen.refreshScreen();
                                sleepMillis(1000);
                                return;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // autoplay tu 10 den 20
        if ((player = Player.current()).level >= 20 && Player.current().job.id > 0) {
            mapIndex = 72;
            if (GameConstants.currentScreen != 72) {
                performCycle(false);
                sleepMillis(500);
                return;
            } else {
                GameState.clearPending();
                GameState.setCount(24);
                PacketSender.instance().sendAction(24, 3, 1);
                sleepMillis(1000);
                GameScreen.stopTask();
                return;
            }
        }

        // Later block for characters with a class at level 10 or more. It spends points first and
        // then continues with quest types 9 to 14.
        if (player.job.id > 0 && Player.current().level >= 10) {
            if (player.points > 0) {
                // Stat 3 receives the bulk when the player has a mount, otherwise stat 0. Stat 2
                // always gets the smaller share.
                int stat = player.hasMount() ? 3 : 0;
                // A full 100 points splits 30/70, and only the local count drops by 100. Example:
                // with 130 points, 30 and 70 are sent and 30 stay for a later call, which at level
                // 12 to 15 then sends all 30 to the bulk stat.
                if (player.points >= 100) {
                    PacketSender.instance().sendStat(2, 30);
                    PacketSender.instance().sendStat(stat, 70);
                    player.points -= 100;
                    // sử dụng item đặc biệt
                    useItemsById(0x0377);
                    useItemsById(0x00BA);
                    useItemsById(0x03FC);
                    useItemsById(0x0330);
                    useItemsById(0x00A0);
                    sleepMillis(3000);
                    GameConstants.openDialog(1);
                    sleepMillis(1000);
                    GameState.clearPending();
                    GameState.setCount(5);
                    PacketSender.instance().sendAction(5, 1, 0);
                    sleepMillis(1000);
                    // Mode 10 and flag false match what resetState sets at level 10 and above.
                    Player.mode = 10;
                    Player.flag = false;
                    GameScreen.refreshScreen();
                } else if (player.level <= 15 && player.level >= 12 && player.points <= 90) {
                    PacketSender.instance().sendStat(stat, player.points);
                    player.points = 0;
                } else if (player.level >= 16 && player.points <= 90) {
                    PacketSender.instance().sendStat(2, 3);
                    PacketSender.instance().sendStat(stat, 7);
                    player.points = 0;
                }
            }
            // Runs only at level 11 or below, when exactly 10 stat points are unspent, skill
            // points remain and the active buff is below its maximum level.
            if (Player.current().level <= 11 && player.points == 10 && player.skillPoints > 0
                    && activeBuff != null && activeBuff.level < activeBuff.part.maxLevel) { // add skill points
                Part part = activeBuff.part;
                int added = 0;
                // Counts how many stages after the current level the player can raise now. It
                // stops at the first stage whose minLevel is above the player's level, or when the
                // skill points run out. Example: buff level 2, player level 11, 5 skill points,
                // stage minLevels 5, 10, 12 for stages 3 to 5 gives added = 2.
                int stage = activeBuff.level + 1;
                while (stage < part.stages.length) {
                    if (part.stages[stage].minLevel > player.level) break;
                    if (added >= player.skillPoints) break;
                    ++added;
                    ++stage;
                }
                if (added > 0) {
                    // The notice goes out before the skill packet, and the local skill points drop
                    // by the same amount sent.
                    GameState.say(new StringBuffer().append("Cộng skill ").append(part.name).append(" ").append(added).append(" điểm").toString());
                    PacketSender.instance().sendSkillPoints(part.id, added);
                    player.skillPoints -= added;
                }
                sleepMillis(1000);
                // Sends the current stat points, 10 on this path, to stat 2, but does not lower
                // the local point count.
                PacketSender.instance().sendStat(2, player.points);
            }
            // Same pairing as in the early block: targetNpc is the screen and taskMap the NPC id.
            // Both are read again because the point spending above may have taken seconds.
            targetNpc = GameState.nextQuestMap();
            taskMap = GameState.nextQuestNpc();
            if (Player.current().hp <= 0) {
                resetAll();
                return;
            } else {
                if (player.currentTask == null) {
                    // A -3 from either lookup shows "Lỗi nhận NV!" and stops the task. Other
                    // negative values, such as -1, fall through this branch and the call does
                    // nothing further.
                    if (targetNpc == -3 || taskMap == -3) {
                        GameState.say("Lỗi nhận NV!");
                        GameScreen.stopTask();
                        return;
                    }
                    if (taskMap >= 0 && targetNpc >= 0) {
                        mapIndex = targetNpc;
                        if (GameConstants.currentScreen != targetNpc) {
                            performCycle(false);
                        } else {
                            GameState.clearPending();
                            GameState.setState(taskMap, 0, 0);
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            zoneIndex = -1;
                        }
                        return;
                    }
                } else {
                    // Hand-in works as in the early block. Each later case returns after one
                    // action or breaks with nothing done.
                    if (player.currentTask.stepIndex >= player.currentTask.steps.length - 1) {
                        mapIndex = targetNpc;
                        if (GameConstants.currentScreen != targetNpc) {
                            performCycle(false);
                        } else {
                            GameState.clearPending();
                            GameState.setState(taskMap, 0, 0);
                            PacketSender.instance().sendNpc(taskMap, 0);
                            GameScreen.refreshScreen();
                            zoneIndex = -1;
                        }
                        return;
                    }
                    int px, py;
                    switch (player.taskType) {
                        // Quest type 9 hunts on screen 28 at every step.
                        case 9:
                            mapIndex = 28;
                            if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                pickNearestItem(-1);
                                huntTarget(-1, 1);
                                return;
                            }
                            performCycle(true);
                            return;
                        case 10:
                            // The three steps move through screens 28, 4 and 46, with targets 5, 6
                            // and 7.
                            if (player.currentTask.stepIndex == 0) {
                                mapIndex = 28;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(5, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            } else if (player.currentTask.stepIndex == 1) {
                                mapIndex = 4;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(6, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            } else if (player.currentTask.stepIndex == 2) {
                                mapIndex = 46;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(7, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            }
                            break;
                        case 11:
                            if (player.currentTask.stepIndex == 0) {
                                mapIndex = 28;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            } else if (player.currentTask.stepIndex == 1) {
                                // Sends sendSkill for every player listed in GameState.players,
                                // then moves to the next zone so the next call sees a different
                                // player list.
                                for (int i = 0; i < GameState.players.size(); ++i) {
                                    owner = (Player) GameState.players.elementAt(i);
                                    PacketSender.instance().sendSkill(owner.id);
                                }
                                changeZone(GameConstants.currentStep + 1);
                                return;
                            }
                            break;
                        case 12: {
                            // Step 0 hunts on screen 3. Steps 1 to 3 each need one item to upgrade
                            // on screen 22.
                            if (player.currentTask.stepIndex == 0) {
                                mapIndex = 3;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            }
                            boolean flag = false;
                            int taskItem = -1;
                            Item useItem = null;
                            if (player.currentTask.stepIndex == 1) {
                                flag = true;
                                // Indexed by job id, so only ids 0 to 6 have an entry. flag true
                                // means the item is already equipped in the slot for that step;
                                // false means it was found in the bag instead.
                                taskItem = new int[]{
                                        0x00C2,
                                        0x005E,
                                        0x0072,
                                        0x0063,
                                        0x006D,
                                        0x0069,
                                        0x0077
                                }[player.job.id];
                                useItem = player.equipped[1];
                                if (useItem == null) {
                                    flag = false;
                                    useItem = player.findItem(taskItem);
                                }
                            } else if (player.currentTask.stepIndex == 2) {
                                flag = true;
                                taskItem = 0x00AE;
                                useItem = player.equipped[9];
                                if (useItem == null) {
                                    flag = false;
                                    useItem = player.findItem(taskItem);
                                }
                            } else if (player.currentTask.stepIndex == 3) {
                                flag = true;
                                // Gender 1 needs 0x7C and any other gender 0x7D, both checked in
                                // equipped slot 8.
                                taskItem = player.gender == 1 ? 0x007C : 0x007D;
                                useItem = player.equipped[8];
                                if (useItem == null) {
                                    useItem = player.findItem(taskItem);
                                    flag = false;
                                }
                            }
                            // Without the item, the player farms screen 46 and picks up the needed
                            // id. For a step above 3, taskItem stays -1.
                            if (useItem == null) {
                                mapIndex = 46;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(taskItem);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            }
                            int craftHp, craftEp; // upgrade cost: materials and gold
                            craftEp = craftHp = 0;
                            // Both costs are looked up by the item's kind from the table pair
                            // matching its category. An item in none of the three categories costs
                            // 0 and always passes the check below.
                            if (useItem.isPotion()) {
                                craftEp = GameState.potionHeal[useItem.kind] / 2;
                                craftHp = GameState.potionMana[useItem.kind];
                            } else if (useItem.isWeapon()) {
                                craftEp = GameState.armorHeal[useItem.kind] / 2;
                                craftHp = GameState.armorMana[useItem.kind];
                            } else if (useItem.isArmor()) {
                                craftEp = GameState.weaponHeal[useItem.kind] / 2;
                                craftHp = GameState.weaponMana[useItem.kind];
                            }
                            // Twice each cost is required, one share for each of the two upgrade
                            // rounds below. Example: potionHeal 40 gives craftEp 20 and needs
                            // carryLimit of at least 40. potionMana 500 needs gold of at least
                            // 1000. Short on either, the player farms screen 46 and picks up item
                            // 1.
                            if ((craftEp << 1) > player.carryLimit() || (craftHp << 1) > player.gold) {
                                mapIndex = 46;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(1);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            }
                            // Upgrades happen only on screen 22, so the call just travels until
                            // the player is there.
                            if (GameConstants.currentScreen != 22) {
                                mapIndex = 22;
                                performCycle(false);
                                return;
                            }
                            int lastKind;
                            // An equipped item only gets a use request by type id, and the call
                            // ends. The next call looks at the equipped slot again and may then
                            // take the bag path.
                            if (flag) {
                                PacketSender.instance().sendUseItem((short) useItem.data.typeId);
                                sleepMillis(1000);
                                return;
                            } else {
                                // lastKind records the starting kind, so the loop below stops as
                                // soon as one round changes it.
                                lastKind = useItem.kind;
                                GameState.clearPending();
                                GameState.setState(6, 0, 0);
                                GameState.selected = useItem;
                            }
                            // At most two rounds, each ending early once the kind differs from
                            // lastKind.
                            for (int round = 0; round < 2 && useItem.kind == lastKind; ++round) {
                                GameState.tempItems = new Item[18];
                                int count = 0;
                                int total = 0;
                                // Moves materials of type 0x1A with index 3 or below out of the
                                // local inventory until their stack sizes add up to craftEp.
                                // Example: craftEp 20 with stacks 5, 10 and 10 takes all three,
                                // for a total of 25.
                                for (int slot = 0; slot < player.items.length && total < craftEp; ++slot) {
                                    Item material;
                                    if ((material = player.items[slot]) != null && material.data.typeId == 0x001A
                                            && material.data.index <= 3) {
                                        player.items[slot] = null;
                                        GameState.tempItems[count++] = material;
                                        total += GameState.stackSizes[material.data.index];
                                    }
                                }
                                // Resends the combine every 2 seconds until the first temp slot
                                // becomes null. This method never clears it itself. If no material
                                // was gathered, the slot is already null and the combine goes out
                                // once.
                                do {
                                    sleepMillis(2000);
                                    PacketSender.instance().sendCombine(useItem, GameState.tempItems, false);
                                    GameScreen.nextStep();
                                } while (GameState.tempItems[0] != null);
                            }
                            // Clears the selection, then uses the item's slot. The screen
                            // refreshes only if the kind went up.
                            GameState.selected = null;
                            PacketSender.instance().sendUseSlot(useItem.slot);
                            if (useItem.kind > lastKind) {
                                GameScreen.refreshScreen();
                            }
                            return;
                        }
                        case 13: {
                            Item wep;
                            // upgrade the equipped weapon first
                            if ((wep = player.equipped[1]) != null && wep.kind < 2) {
                                int craftEp = GameState.potionHeal[wep.kind] / 2;
                                int craftHp = GameState.potionMana[wep.kind];
                                if ((craftEp << 1) > player.carryLimit() || (craftHp << 1) > player.gold) {
                                    mapIndex = 46;
                                    if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                        pickNearestItem(1);
                                        huntTarget(-1, 1);
                                        return;
                                    }
                                    performCycle(true);
                                    return;
                                }
                                if (GameConstants.currentScreen != 22) {
                                    mapIndex = 22;
                                    performCycle(false);
                                    return;
                                }
                                // Sends a use request for the weapon by type id, then looks up the
                                // class item from the same per-job table in the bag. Without it
                                // the call ends and the check runs again next time.
                                PacketSender.instance().sendUseItem((short) wep.data.typeId);
                                sleepMillis(1000);
                                Item useItem = player.findItem(new int[]{0xC2, 0x005E, 0x0072, 0x0063, 0x006D, 0x0069, 0x0077}[player.job.id]);
                                if (useItem == null) {
                                    return;
                                }
                                int lastKind = useItem.kind;
                                GameState.clearPending();
                                GameState.setState(6, 0, 0);
                                GameState.selected = useItem;
                                // Same two-round material and combine loop as in quest type 12,
                                // but it ends with a slot use and no screen refresh.
                                for (int round = 0; round < 2 && useItem.kind == lastKind; ++round) {
                                    GameState.tempItems = new Item[18];
                                    int count = 0;
                                    int total = 0;
                                    for (int slot = 0; slot < player.items.length && total < craftEp; ++slot) {
                                        Item material;
                                        if ((material = player.items[slot]) != null && material.data.typeId == 0x001A
                                                && material.data.index <= 3) {
                                            player.items[slot] = null;
                                            GameState.tempItems[count++] = material;
                                            total += GameState.stackSizes[material.data.index];
                                        }
                                    }
                                    do {
                                        sleepMillis(2000);
                                        PacketSender.instance().sendCombine(useItem, GameState.tempItems, false);
                                        GameScreen.nextStep();
                                    } while (GameState.tempItems[0] != null);
                                }
                                GameState.selected = null;
                                PacketSender.instance().sendUseSlot(useItem.slot);
                                return;
                            }
                            if (player.currentTask.stepIndex == 0) {
                                mapIndex = 46;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            }
                            int questScreen;
                            // Step 2 needs screen 0, step 1 screen 56, and any other step screen
                            // 73.
                            if (player.currentTask.stepIndex == 2) {
                                questScreen = 0;
                            } else {
                                if (player.currentTask.stepIndex == 1) {
                                    questScreen = 56;
                                } else {
                                    questScreen = 73;
                                }
                            }
                            // Away from the quest screen, the player first goes to the NPC's
                            // screen, tops the count up to 10 if gold allows, and otherwise asks
                            // the NPC to move on.
                            if (GameConstants.currentScreen != questScreen) {
                                if (GameConstants.currentScreen != targetNpc) {
                                    mapIndex = targetNpc;
                                    performCycle(false);
                                    return;
                                }
                                if (GameState.count < 10) {
                                    // Buys exactly the missing amount at 300 gold each. Example:
                                    // with count 4, 6 more are needed and gold must be at least
                                    // 1800, or the purchase is skipped.
                                    if (player.gold >= 300 * (10 - GameState.count)) {
                                        GameState.clearPending();
                                        GameState.setState(3, 0, 0);
                                        PacketSender.instance().sendSpecial(7, 1, 10 - GameState.count);
                                        return;
                                    }
                                }
                                GameState.clearPending();
                                GameState.setState(taskMap, 0, 0);
                                PacketSender.instance().sendNpc(taskMap, 0);
                                ClientHelper.refresh();
                                return;
                            }
                            // Integer halves: with maxHp 301 the aid is used below 150. Both
                            // checks also need hp above 0, so a dead player uses no aid.
                            if (player.hp < player.maxHp / 2 && player.hp > 0) {
                                player.useAid(16);
                            }
                            if (player.energy < player.maxEnergy / 2 && player.hp > 0) {
                                player.useAid(17);
                            }
                            Player tmp;
                            // Works only on the first listed player and does nothing without an
                            // active buff.
                            if (GameState.players.size() > 0 && (tmp = (Player) GameState.players.elementAt(0)) != null) {
                                BuffSkill buff = activeBuff;
                                if (buff == null) {
                                    return;
                                }
                                if (Player.abs(player.x - tmp.x) > buff.rangeX() || Player.abs(player.y - tmp.y) > buff.rangeY()) {
                                    // py briefly holds the map width. x is kept below the map edge
                                    // by using width minus 50 when the target stands at or past
                                    // it, and py then takes the target's y.
                                    px = tmp.x < (py = GameConstants.mapWidth) ? tmp.x : py - 50;
                                    py = tmp.y;
                                    player.moveTo(px, py);
                                }
                                // The target lists are rebuilt to hold just this one player before
                                // the target packet is sent.
                                buffTargets.removeAllElements();
                                buffPlayers.removeAllElements();
                                buffPlayers.addElement(tmp);
                                PacketSender.instance().sendTarget(buffTargets, buffPlayers, 1);
                                // Stamps the use time and marks the buff pending before moving, so
                                // repeated calls within the cooldown only resend the target.
                                if (System.currentTimeMillis() - buff.lastUse >= buff.cooldown) {
                                    buff.lastUse = System.currentTimeMillis();
                                    buff.pending = true;
                                    player.moveTo(GameState.zoneIds[buff.part.id], 0);
                                    return;
                                }
                            }
                            return;
                        }
                        case 14: {
                            Item book;
                            // From level 15 it uses the class skill book from the bag when one is
                            // found. Job id 0 maps to -1 in the table.
                            if (player.level >= 15) {
                                if ((book = player.findItem(
                                        new int[] {
                                                -1,
                                                0x0029,
                                                0x0032,
                                                0x003B,
                                                0x0044,
                                                0x004D,
                                                0x0056
                                        }[player.job.id])) != null) {
                                    GameState.say("Học sách kĩ năng");
                                    PacketSender.instance().sendUseSlot(book.slot);
                                    sleepMillis(1000);
                                }
                            }
                            if (player.currentTask.stepIndex == 0) {
                                mapIndex = 7;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            } else if (player.currentTask.stepIndex == 1) {
                                mapIndex = 7;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    pickNearestItem(-1);
                                    huntTarget(-1, 1);
                                    return;
                                }
                                performCycle(true);
                                return;
                            } else if (player.currentTask.stepIndex == 2) {
                                // Step 2 attacks target 15 before picking up 0xD5, the reverse of
                                // the usual order.
                                mapIndex = 7;
                                if (mapIndex == GameConstants.currentScreen && zoneIndex == GameConstants.currentStep) {
                                    huntTarget(15, 1);
                                    pickNearestItem(0xD5);
                                    return;
                                }
                                performCycle(true);
                                return;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fixed label for this task.
     */
    public final String toString() {
        return "Auto 1-20";
    }

    /**
     * Clearing lastRunTime lets the next autoSwitchZone call switch at once.
     */
    public static void _cinitclone() {
        lastRunTime = 0L;
    }

    /**
     * Runs from the static initializer after Static.regClass(44): it first calls
     * NHQuyet.regClass(36), then resets the timestamp.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Same reset as _cinitclone, with no registration.
     */
    public static void _clears() {
        lastRunTime = 0L;
    }

    /**
     * Only resets lastRunTime to 0. Other state is left as it is.
     */
    public static void clears() {
        lastRunTime = 0L;
    }
}
