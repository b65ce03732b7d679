/*
 * Drives a character through a fixed quest chain, one decision per call to tick, choosing actions
 * from the character's stage, quest progress, level and current map. Below stage 9 it walks
 * scripted per-stage dialogue and farming steps. From level 10 with a job it spends stat points
 * and skill points, then runs the stage 9 to 14 steps, including item combining and fighting other
 * characters. At level 20 with a job it sends a final use request and halts. Travel goes through
 * finishRoute and switchChannel, which share the static lastActionMillis as a 10-second throttle
 * on channel switches.
 */
package game.core;

public final class AutoLevel1To20 extends AutoPlayer {

    /**
     * Time in epoch milliseconds of the last channel switch, or of the last death seen by tick. It
     * is static, so every instance shares the throttle, and the reset methods at the end of the
     * class set it back to 0.
     */
    private static long lastActionMillis;

    static {
        // Registers under id 44 and then runs cinitclone, which registers under id 36 and zeroes
        // lastActionMillis.
        Static.regClass(44);
        cinitclone();
    }

    // at most one channel switch every 10 seconds
    protected final void switchChannel(int slotIndex) {
        // Example: a switch at 1000 ms and a call at 5000 ms gives 4000, which is under 10000, so
        // the switch is skipped. Taking the current zone as the target makes the "targetZone ==
        // GameState.currentZone" checks in tick pass, so the bot stays on the channel it is on.
        if(System.currentTimeMillis() - lastActionMillis < 10000L) {
            targetZone = GameState.currentZone;
            return;
        }
        super.switchChannel(slotIndex);
        // The stamp is taken only after the inherited switch returns, so the 10-second window
        // counts from the end of a switch.
        lastActionMillis = System.currentTimeMillis();
    }

    /**
     * Moves toward the map in super.mapIndex and, if canTrain is true, walks to the stored
     * training point. Passing false clears the training point, so callers use false for trips to
     * talk to someone and true for trips to farm.
     */
    protected final void finishRoute(boolean canTrain) {
        // On arriving at a new map, the current zone becomes the target and targetX is cleared, so
        // any training point picked on the old map is not used here.
        if (GameState.currentMap != super.mapIndex) {
            GameState.setMapIndex(super.mapIndex);
            targetZone = GameState.currentZone;
            targetX = -1;
        }
        // A target zone of -1 means none has been chosen yet. Callers in tick set -1 before
        // travelling or after talking, which lets this step run a channel switch. Maps that
        // GameState reports as locked or busy skip the switch.
        if(targetZone == -1 && !GameState.isLocked(super.mapIndex) && !GameState.isBusy(super.mapIndex)) {
            // Waits 4 seconds before switching. The switch itself is still subject to the
            // 10-second throttle in switchChannel.
            sleepMillis(4000L);
            switchChannel(targetZone);
        }
        if(!canTrain) {
            targetY = targetX = -1;
            return;
        }
        // With canTrain true, the character walks only when a training point exists, meaning
        // targetX is not -1. After a map change targetX was reset above, so no walk happens on
        // that call.
        if(canTrain &&
            targetX != -1) {
            Player.current().moveTo(targetX, targetY);
        }
    }

    /**
     * Every level matches one of the two branches. Levels up to 9 use mode 1 and levels 10 and up
     * use mode 10. Both clear the pause flag and set a 250 ms send delay before the inherited
     * start.
     */
    public final void startTask() {
        if (Player.current().level <= 9) {
            Player.mode = 1;
            Player.paused = false;
            ActionSender.delayMs = 250;
            super.startTask();
        } else if (Player.current().level >= 10) {
            Player.mode = 10;
            Player.paused = false;
            ActionSender.delayMs = 250;
            super.startTask();
        }
    }

    /**
     * Interruption is caught and ignored, so a sleep can end early and tick then carries on with
     * its next step.
     */
    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Sends dropSlot for every inventory slot whose template id equals targetId, so duplicates in
     * several slots each get their own request. A null inventory sends nothing, and empty slots
     * are skipped.
     */
    private static void removeItemsById(int targetId) {
        Player player = Player.current();
        if(player.inventory != null) {
            for(int slot = 0; slot < player.inventory.length; slot++) {
                short id;
                if(player.inventory[slot] != null && (id = player.inventory[slot].template.id) == targetId) {
                    NetworkSender.instance().dropSlot(slot);
                }
            }
        }
    }

    /**
     * Runs one step of the script. Many branches return right after acting, but a branch that only
     * breaks, or a stage-below-9 path that does not return, falls through to the level-20 check
     * and the level-10 block further down in the same call.
     */
    public final void tick() {
        Player player;
        // Stage 9 or higher with job index 0 is the point where a job is chosen. The bot goes to
        // map 72 and then sends the mode and use requests for task 10.
        if((player = Player.current()).stage >= 9 && Player.current().job.index == 0) {
            super.mapIndex = 72;
            // Until the character is on map 72, each call only travels and waits 500 ms.
            if(GameState.currentMap != 72) {
                finishRoute(false);
                sleepMillis(500L);
                return;
            }

            NetworkSender.instance().sendMode(1);
            sleepMillis(500L);
            GameData.resetChoice();
            GameData.setTask(10);
            NetworkSender.instance().sendUse(10, 1, 0);
            // No return follows this branch, so after the 2-second wait the level checks below
            // also run in this call.
            sleepMillis(2000L);

        } else
        {
            if (player.stage < 9) {

                // The next map and NPC for the quest chain are read before the branches below.
                // Every branch here uses them, either to travel or to pick whom to talk to.
                byte nextMap = GameData.nextMap();
                byte nextNpc = GameData.nextNpc();

                // While hp is 0 or less, no quest step runs. Stamping lastActionMillis here also
                // blocks channel switches for 10 seconds after a death.
                if(Player.current().hp <= 0) {
                    updateTarget();
                    sleepMillis(1000L);
                    lastActionMillis = System.currentTimeMillis();

                } else
                if(player.quest == null) {
                    super.mapIndex = nextMap;
                    if(GameState.currentMap != nextMap) {
                        finishRoute(false);
                    } else {
                        GameData.resetChoice();
                        GameData.selectOption(nextNpc, 0, 0);
                        NetworkSender.instance().sendSelect(nextNpc, 0);
                        ActionSender.sendNext();
                        targetZone = -1;
                    }
                } else
                if(player.quest.progress >= player.quest.steps.length - 1) {
                    super.mapIndex = nextMap;
                    if(GameState.currentMap != nextMap) {
                        finishRoute(false);
                    } else {
                        GameData.resetChoice();
                        GameData.selectOption(nextNpc, 0, 0);
                        NetworkSender.instance().sendSelect(nextNpc, 0);
                        ActionSender.sendNext();
                        targetZone = -1;
                    }
                } else {

                    switch (player.stage) {
                    case 0:
                        // Looks up the NPC's option list and selects the first option whose label
                        // equals the fixed string. If no label matches, the tick returns without
                        // acting.
                        AnimInfo sprite = SpriteTable.sprites[nextNpc];
                        for (int j = 0; j < sprite.options.length; j++) {
                            if (sprite.options[j][0].equals("N\u00f3i chuy\u1ec7n")) {
                                GameData.resetChoice();
                                GameData.selectOption(nextNpc, j, 0);
                                ActionSender.sendNext();
                                return;
                            }
                        }
                        return;

                    case 1:
                        // Progress values 0 to 4 each send one fixed dialogue choice, and only
                        // progress 0 resets and pre-selects the option first. Any other progress
                        // breaks out and falls through to the code below the stage switch.
                        if(player.quest.progress == 0) {
                            GameData.resetChoice();
                            GameData.selectOption(nextNpc, 0, 0);
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            NetworkSender.instance().sendSelect(nextNpc, 0);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 2) {
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 3) {
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 4) {
                            NetworkSender.instance().sendSelect(nextNpc, 0);
                            ActionSender.sendNext();
                            return;
                        }
                        break;

                    case 2:
                        if(player.quest.progress == 0) {
                            // Sends dropSlot for inventory slot 0 only when that slot holds an
                            // item. The sendNext call is sent either way.
                            if(player.inventory[0] != null) {
                                NetworkSender.instance().dropSlot(0);
                            }
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            // This is the farming pattern used throughout tick. It sets the target
                            // map, and once both the map and the channel match, it attacks the
                            // nearest mob (-1 when no id is given) and runs one cycle. Otherwise
                            // it routes there with training on.
                            super.mapIndex = 22;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(0, 1);
                            } else {
                                // Calls the inherited finishRoute, so the map-change reset and
                                // channel switch in this class's override do not run for this
                                // step.
                                super.finishRoute(true);
                            }
                            return;
                        }
                        break;

                    case 3:
                        if(player.quest.progress == 0) {
                            // Waits 2 seconds, then pre-selects option 4 and sends a train request
                            // with arguments 9, 0 and 3.
                            sleepMillis(2000L);
                            GameData.resetChoice();
                            GameData.selectOption(4, 0, 0);
                            NetworkSender.instance().sendTrain(9, 0, 3);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            if(player.inventory[0] != null) {
                                NetworkSender.instance().dropSlot(0);
                            }
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 2) {
                            super.mapIndex = 23;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(1, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        } else
                        if(player.quest.progress == 3) {
                            super.mapIndex = 23;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(2, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        }
                        break;

                    case 4:
                        if(player.quest.progress == 0) {
                            super.mapIndex = 21;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(-1, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            super.mapIndex = 21;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                // Unlike the progress 0 step, the attack here names id 209, so
                                // only that mob id is targeted, and the cycle runs with index 3.
                                AutoPlayer.attackNearest(209);
                                executeCycle(3, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        } else
                        if(player.quest.progress == 2) {
                            super.mapIndex = 23;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(210);
                                executeCycle(4, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        }
                        break;

                    case 5:
                        if(player.quest.progress == 0) {
                            super.mapIndex = 20;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(3, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            super.mapIndex = 20;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(211);
                                executeCycle(54, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        }
                        break;

                    case 6:
                        if(player.quest.progress == 0) {
                            super.mapIndex = 26;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(-1, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            // Progress 1 to 3 only travel: to map 2, then map 71, then back to map
                            // 26. Setting targetZone to -1 first lets finishRoute choose a channel
                            // on arrival.
                            super.mapIndex = 2;
                            targetZone = -1;
                            finishRoute(false);
                            sleepMillis(500L);
                            return;
                        } else
                        if(player.quest.progress == 2) {
                            super.mapIndex = 71;
                            targetZone = -1;
                            finishRoute(false);
                            sleepMillis(500L);
                            return;
                        } else
                        if(player.quest.progress == 3) {
                            super.mapIndex = 26;
                            targetZone = -1;
                            finishRoute(false);
                            sleepMillis(500L);
                            return;
                        }
                        break;

                    case 7:
                        if(player.quest.progress == 0) {
                            super.mapIndex = 71;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(-1, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;
                        } else
                        if(player.quest.progress == 1) {
                            // Travels and talks in the same call. finishRoute only starts the
                            // trip, so the dialogue requests are sent whether or not the character
                            // has reached nextMap yet.
                            targetZone = -1;
                            super.mapIndex = nextMap;
                            finishRoute(false);
                            GameData.resetChoice();
                            GameData.selectOption(nextNpc, 0, 0);
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 2) {
                            // Progress 2 to 15 each send one fixed choice index to the same NPC.
                            // Progress 6 and 11 also reset and pre-select option 0 first. Higher
                            // values break out of the switch.
                            NetworkSender.instance().sendSelect(nextNpc, 0);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 3) {
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 4) {
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 5) {
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 6) {
                            GameData.resetChoice();
                            GameData.selectOption(nextNpc, 0, 0);
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 7) {
                            NetworkSender.instance().sendSelect(nextNpc, 0);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 8) {
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 9) {
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 10) {
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 11) {
                            GameData.resetChoice();
                            GameData.selectOption(nextNpc, 0, 0);
                            NetworkSender.instance().sendSelect(nextNpc, 0);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 12) {
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 13) {
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 14) {
                            NetworkSender.instance().sendSelect(nextNpc, 2);
                            ActionSender.sendNext();
                            return;
                        } else
                        if(player.quest.progress == 15) {
                            NetworkSender.instance().sendSelect(nextNpc, 1);
                            ActionSender.sendNext();
                            return;
                        }
                        break;

                    case 8:
                        if(player.quest.progress == 0) {
                            super.mapIndex = 26;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(-1);
                                executeCycle(-1, 1);
                            } else {
                                finishRoute(true);
                            }
                            return;

                        } else {
                            // Every progress other than 0 travels to the next map, sets the task
                            // to the NPC id, then selects the NPC option whose label matches the
                            // fixed string. It waits 1 second only when a match is found.
                            targetZone = -1;
                            super.mapIndex = nextMap;
                            finishRoute(false);
                            GameData.resetChoice();
                            GameData.setTask(nextNpc);
                            AnimInfo sprite8 = SpriteTable.sprites[nextNpc];
                            for (int j = 0; j < sprite8.options.length; j++) {
                                if (sprite8.options[j][0].equals("N\u00f3i chuy\u1ec7n")) {
                                    GameData.resetChoice();
                                    GameData.selectOption(nextNpc, j, 0);
                                    ActionSender.sendNext();
                                    sleepMillis(1000L);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }

            }

        }
        // Level 20 or higher with a job ends the run. After reaching map 72 it sends use 24 with
        // arguments 3 and 1, waits, and halts the action sender.
        if((player = Player.current()).level >= 20 && Player.current().job.index > 0) {
            super.mapIndex = 72;
            if(GameState.currentMap != 72) {
                finishRoute(false);
                sleepMillis(500L);
                return;
            }

            GameData.resetChoice();
            GameData.setTask(24);
            NetworkSender.instance().sendUse(24, 3, 1);
            sleepMillis(1000L);
            ActionSender.halt();
            return;
        }
        // Everything below needs a chosen job and level 10 or higher. It also runs after the
        // stage-below-9 block whenever that block fell through.
        if (player.job.index > 0 && Player.current().level >= 10) {
            if(player.points > 0) {
                // Premium characters put their main share into stat 3, others into stat 0. Stat 2
                // gets the fixed remainder in the split branches.
                int statId = player.isPremium() ? 3 : 0;
                // With 100 or more points, 30 go to stat 2 and 70 to the main stat, and the local
                // count drops by exactly 100. Example: 130 points leave 30, which the branches
                // below handle on a later tick. The same branch also sends dropSlot for five item
                // ids, waits, raises event 1, and sends use 5 before resuming in mode 10.
                if(player.points >= 100) {
                    NetworkSender.instance().allocateStat(2, 30);
                    NetworkSender.instance().allocateStat(statId, 70);
                    player.points -= 100;
                    removeItemsById(887);
                    removeItemsById(186);
                    removeItemsById(1020);
                    removeItemsById(816);
                    removeItemsById(160);
                    sleepMillis(3000L);
                    GameState.notifyEvent(1);
                    sleepMillis(1000L);
                    GameData.resetChoice();
                    GameData.setTask(5);
                    NetworkSender.instance().sendUse(5, 1, 0);
                    sleepMillis(1000L);

                    Player.mode = 10;
                    Player.paused = false;
                    ActionSender.sendNext();
                } else
                if(player.level <= 15 && player.level >= 12 && player.points <= 90) {
                    NetworkSender.instance().allocateStat(statId, player.points);
                    player.points = 0;
                } else
                if(player.level >= 16 && player.points <= 90) {
                    NetworkSender.instance().allocateStat(2, 3);
                    NetworkSender.instance().allocateStat(statId, 7);
                    player.points = 0;
                }
            }
            // Skill points are spent only at level 11 or below, with exactly 10 stat points and at
            // least one skill point. It also needs an active buff that is not yet at its last
            // frame index.
            if(Player.current().level <= 11 && player.points == 10 && player.skillPoints > 0) {
                Camera$ buff = AutoPlayer.activeBuff;
                if(buff != null && buff.frameIndex < buff.frame.maxFrameIndex) {
                    FrameData groupData = buff.frame;
                    int availableAdds = 0;
                    // Counting starts at the level after the current frame index. Example: with
                    // frameIndex 0, required levels 1, 1, 5, 10, 15, player level 10 and 2 skill
                    // points, the loop checks index 1 (needs 1) and index 2 (needs 5), then stops
                    // at the skill-point cap, so availableAdds is 2.
                    int nameIdx = buff.frameIndex + 1;
                    // count the levels that can be learned right now
                    for( ; nameIdx < groupData.levels.length && groupData.levels[nameIdx].requiredLevel <= player.level && availableAdds < player.skillPoints; nameIdx++, availableAdds++)
                        ;
                    if(availableAdds > 0) {
                        // Shows a local message naming the skill group and the count, then sends
                        // one request adding all counted levels at once and lowers the local skill
                        // points by the same amount.
                        GameData.showMessage(new StringBuffer().append("C\u1ed9ng skill ").append(groupData.name).append(" ").append(availableAdds).append(" \u0111i\u1ec3m").toString());
                        NetworkSender.instance().addSkill(groupData.id, availableAdds);
                        player.skillPoints -= availableAdds;
                    }
                    sleepMillis(1000L);
                    // Runs whenever the buff check passed, even if no skill level was added, and
                    // sends the whole stat point count to stat 2.
                    NetworkSender.instance().allocateStat(2, player.points);
                }
            }

            byte nextMap = GameData.nextMap();
            byte nextNpc = GameData.nextNpc();
            if(Player.current().hp <= 0) {
                updateTarget();
            } else
            if(player.quest == null) {
                // -3 from either the map or the NPC lookup is treated as an error. The bot shows a
                // message and halts. Other negative values skip the step without halting.
                if(nextMap == -3 || nextNpc == -3) {
                    GameData.showMessage("L\u1ed7i nh\u1eadn NV!");
                    ActionSender.halt();
                    return;
                }
                if(nextNpc >= 0 && nextMap >= 0) {
                    super.mapIndex = nextMap;
                    if(GameState.currentMap != nextMap) {
                        finishRoute(false);
                    } else {
                        GameData.resetChoice();
                        GameData.selectOption(nextNpc, 0, 0);
                        NetworkSender.instance().sendSelect(nextNpc, 0);
                        ActionSender.sendNext();
                        targetZone = -1;
                    }
                }
            } else
            if(player.quest.progress >= player.quest.steps.length - 1) {
                super.mapIndex = nextMap;
                if(GameState.currentMap != nextMap) {
                    finishRoute(false);
                } else {
                    GameData.resetChoice();
                    GameData.selectOption(nextNpc, 0, 0);
                    NetworkSender.instance().sendSelect(nextNpc, 0);
                    ActionSender.sendNext();
                    targetZone = -1;
                }
            } else {
                // Stages 9 to 14 run below. Other stage values do nothing here, and every case
                // ends with break.
                switch(player.stage) {

                // Stage 9 farms map 28 with no mob id and cycle -1, whatever the progress value.
                case 9:
                    super.mapIndex = 28;
                    if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                        AutoPlayer.attackNearest(-1);
                        executeCycle(-1, 1);
                    } else {
                        finishRoute(true);
                    }
                    break;

                case 10:
                    // Progress 0, 1 and 2 farm maps 28, 4 and 46 with cycles 5, 6 and 7. Any other
                    // progress sends nothing.
                    if(player.quest.progress == 0) {
                        super.mapIndex = 28;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(5, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else
                    if(player.quest.progress == 1) {
                        super.mapIndex = 4;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(6, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else
                    if(player.quest.progress == 2) {
                        super.mapIndex = 46;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(7, 1);
                        } else {
                            finishRoute(true);
                        }
                    }
                    break;

                case 11:
                    if(player.quest.progress == 0) {
                        super.mapIndex = 28;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(-1, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else
                    if(player.quest.progress == 1) {
                        // Sends attackMob with the id of every entry in GameData.players, then
                        // calls moveToMap with the zone after the current one.
                        int nn = 0;
                        for(; nn < GameData.players.size(); nn++) {
                            int ns = ((Player) GameData.players.elementAt(nn)).id;
                            NetworkSender.instance().attackMob(ns);
                        }
                        moveToMap(GameState.currentZone + 1);
                    }
                    break;

                case 12:
                    if(player.quest.progress == 0) {
                        super.mapIndex = 3;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(-1, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else {
                        // For progress 1 to 3, oi is the item to improve and oni is its expected
                        // id. in is true when oi is already equipped in the checked slot and false
                        // when it was found in the inventory. Progress values above 3 leave oi
                        // null and oni -1.
                        boolean in = false;
                        int oni = -1;
                        Item oi = null;
                        if(player.quest.progress == 1) {
                            int classIds[] = {
                                194, 94, 114, 99, 109, 105, 119
                            };
                            in = true;
                            // The job index selects one of seven ids, so this relies on job.index
                            // staying in 0 to 6.
                            oni = classIds[player.job.index];
                            if((oi = player.equipped[1]) == null) {
                                in = false;
                                oi = player.findItem(oni);
                            }
                        } else
                        if(player.quest.progress == 2) {
                            in = true;
                            oni = 174;
                            if((oi = player.equipped[9]) == null) {
                                in = false;
                                oi = player.findItem(oni);
                            }
                        } else
                        if(player.quest.progress == 3) {
                            in = true;
                            // Gender 1 selects id 124 and any other gender selects 125.
                            oni = player.gender != 1 ? 125 : 124;
                            if((oi = player.equipped[8]) == null) {
                                in = false;
                                oi = player.findItem(oni);
                            }
                        }
                        // Without the item, the bot farms map 46 and attacks the mob with the
                        // expected id, presumably to obtain it.
                        if(oi == null) {
                            super.mapIndex = 46;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(oni);
                                executeCycle(-1, 1);
                            } else {
                                finishRoute(true);
                            }
                        } else {
                            // The base cost is half of the table value for the item's rank and
                            // kind. An item that is not a weapon, armor or ring keeps both costs
                            // at 0, so the check below always passes for it.
                            int baseCost = 0;
                            int extraCost = 0;
                            if(oi.isWeapon()) {
                                baseCost = GameData.weaponBase[oi.rank] / 2;
                                extraCost = GameData.weaponExtra[oi.rank];
                            } else
                            if(oi.isArmor()) {
                                baseCost = GameData.armorBase[oi.rank] / 2;
                                extraCost = GameData.armorExtra[oi.rank];
                            } else
                            if(oi.isRing()) {
                                baseCost = GameData.ringBase[oi.rank] / 2;
                                extraCost = GameData.ringExtra[oi.rank];
                            }
                            // Shifting left by one doubles the value, so the check compares the
                            // full table value against maxDamage and twice the extra cost against
                            // gold. Example: weaponBase 40 gives baseCost 20, and 40 must not
                            // exceed maxDamage.
                            if(baseCost << 1 <= player.maxDamage() && extraCost << 1 <= player.gold) {
                                // Combining is done only on map 22, so the bot travels there
                                // first.
                                if(GameState.currentMap != 22) {
                                    super.mapIndex = 22;
                                    finishRoute(false);
                                } else
                                if(in) {
                                    // An equipped item is sent to sendUseItem by its template
                                    // kind. The combine runs on a later tick, once the item is
                                    // found through the inventory and in is false.
                                    NetworkSender.instance().sendUseItem((short) oi.template.kind);
                                    sleepMillis(1000L);
                                } else {
                                    int last = oi.rank;
                                    GameData.resetChoice();
                                    GameData.selectOption(6, 0, 0);
                                    GameData.pendingItem = oi;
                                    // Runs at most two rounds and stops early once the item's rank
                                    // rises. last keeps the starting rank for that test and for
                                    // the sendNext decision.
                                    for(int cm = 0; cm < 2 && oi.rank == last; cm++) {
                                        GameData.selected = new Item[18];
                                        int sIdx = 0;
                                        int acc = 0;
                                        // Takes inventory items of kind 26 with tier 3 or lower,
                                        // in slot order, until their summed tierWeight reaches
                                        // baseCost. Example: baseCost 20 and weights of 8 each
                                        // stop after the third item (8, 16, 24). Taken slots are
                                        // nulled locally so they are not picked twice.
                                        for(int fi = 0; fi < player.inventory.length && acc < baseCost; fi++) {
                                            Item jari;
                                            if((jari = player.inventory[fi]) != null && jari.template.kind == 26 && jari.template.tier <= 3) {
                                                player.inventory[fi] = null;
                                                GameData.selected[sIdx++] = jari;
                                                acc += GameData.tierWeight[jari.template.tier];
                                            }
                                        }

                                        // Resends the same combine request every 2 seconds,
                                        // polling after each send, until the first entry of
                                        // GameData.selected becomes null. This thread blocks until
                                        // then.
                                        do {
                                            sleepMillis(2000L);
                                            NetworkSender.instance().sendCombine(oi, GameData.selected, false);
                                            ActionSender.pollCombine();
                                        } while(GameData.selected[0] != null);
                                    }

                                    GameData.pendingItem = null;
                                    NetworkSender.instance().dropSlot(oi.slot);
                                    // Only a real rank increase moves the quest on. Otherwise the
                                    // next tick tries again with the same progress.
                                    if(oi.rank > last) {
                                        ActionSender.sendNext();
                                    }
                                }
                            } else {
                                super.mapIndex = 46;
                                if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                    // Without enough damage or gold, the bot farms map 46 and
                                    // attacks mob id 1 to build them up.
                                    AutoPlayer.attackNearest(1);
                                    executeCycle(-1, 1);
                                } else {
                                    finishRoute(true);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    Item kandang;
                    // A weapon below rank 2 in equipment slot 1 is raised first, and the quest
                    // step is skipped until its rank reaches 2.
                    if((kandang = player.equipped[1]) != null && kandang.rank < 2) {
                        int hic = GameData.weaponBase[kandang.rank] / 2;
                        int ical = GameData.weaponExtra[kandang.rank];
                        if(hic << 1 <= player.maxDamage() && ical << 1 <= player.gold) {
                            if(GameState.currentMap != 22) {
                                super.mapIndex = 22;
                                finishRoute(false);
                            } else {
                                // Sends the equipped weapon's kind through sendUseItem, then looks
                                // for the class item in the inventory. If it is not found, the
                                // case ends without combining.
                                NetworkSender.instance().sendUseItem((short) kandang.template.kind);
                                sleepMillis(1000L);
                                int classId = player.job.index;
                                int popo[] = {
                                    194, 94, 114, 99, 109, 105, 119
                                };
                                Item oi;
                                if((oi = player.findItem(popo[classId])) == null) {
                                    break;
                                }
                                int last = oi.rank;
                                GameData.resetChoice();
                                GameData.selectOption(6, 0, 0);
                                GameData.pendingItem = oi;
                                // Same combine procedure as in stage 12, with hic as the weight
                                // target. The result is not checked for a rank increase here,
                                // because the rank test above repeats on the next tick.
                                for(int cm = 0; cm < 2 && oi.rank == last; cm++) {
                                    GameData.selected = new Item[18];
                                    int sIdx = 0;
                                    int acc = 0;
                                    for(int fi = 0; fi < player.inventory.length && acc < hic; fi++) {
                                        Item jari;
                                        if((jari = player.inventory[fi]) != null && jari.template.kind == 26 && jari.template.tier <= 3) {
                                            player.inventory[fi] = null;
                                            GameData.selected[sIdx++] = jari;
                                            acc += GameData.tierWeight[jari.template.tier];
                                        }
                                    }

                                    do {
                                        sleepMillis(2000L);
                                        NetworkSender.instance().sendCombine(oi, GameData.selected, false);
                                        ActionSender.pollCombine();
                                    } while(GameData.selected[0] != null);
                                }

                                GameData.pendingItem = null;
                                NetworkSender.instance().dropSlot(oi.slot);
                            }
                        } else {
                            super.mapIndex = 46;
                            if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                                AutoPlayer.attackNearest(1);
                                executeCycle(-1, 1);
                            } else {
                                finishRoute(true);
                            }
                        }
                        break;
                    }
                    if(player.quest.progress == 0) {
                        super.mapIndex = 46;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(-1, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else {
                        // The fight map depends on progress: 0 for progress 2, 56 for progress 1,
                        // and 73 for any other nonzero value.
                        int zoneId = 73;
                        if(player.quest.progress == 2) {
                            zoneId = 0;
                        } else
                        if(player.quest.progress == 1) {
                            zoneId = 56;
                        }
                        if(GameState.currentMap != zoneId) {
                            if(GameState.currentMap != nextMap) {
                                super.mapIndex = nextMap;
                                finishRoute(false);
                            } else
                            if(GameData.upgradeCount < 10 && player.gold >= 300 * (10 - GameData.upgradeCount)) {
                                GameData.resetChoice();
                                GameData.selectOption(3, 0, 0);
                                NetworkSender.instance().sendTrain(7, 1, 10 - GameData.upgradeCount);
                            } else {
                                GameData.resetChoice();
                                GameData.selectOption(nextNpc, 0, 0);
                                NetworkSender.instance().sendSelect(nextNpc, 0);
                                BattleHelper.refresh();
                            }
                        } else {
                            // Uses item 16 below half hp and item 17 below half mp, and only while
                            // alive. Integer division means a maxHp of 101 gives a threshold of
                            // 50.
                            if(player.hp < player.maxHp / 2 && player.hp > 0) {
                                player.usePotion(16);
                            }
                            if(player.mp < player.maxMp / 2 && player.hp > 0) {
                                player.usePotion(17);
                            }
                            Player target;
                            // The first entry of GameData.players is the target, and an active
                            // buff is required because its range and cooldown are used below.
                            if(GameData.players.size() > 0 && (target = (Player) GameData.players.elementAt(0)) != null && AutoPlayer.activeBuff != null) {
                                Camera$ skill = AutoPlayer.activeBuff;
                                // get within skill range of the target, staying inside the map
                                if(Player.abs(player.x - target.x) > skill.rangeX() || Player.abs(player.y - target.y) > skill.rangeY()) {
                                    // A target x at or past the map width is replaced by mapWidth
                                    // minus 50, so the walk stays inside the map.
                                    player.moveTo(target.x < GameState.mapWidth ? target.x : GameState.mapWidth - 50, target.y);
                                }
                                // Both target lists are shared static vectors. They are cleared so
                                // the attack carries only this one character target and no mobs.
                                AutoPlayer.mobTargets.removeAllElements();
                                AutoPlayer.charTargets.removeAllElements();
                                AutoPlayer.charTargets.addElement(target);
                                NetworkSender.instance().sendAttack(AutoPlayer.mobTargets, AutoPlayer.charTargets, 1);
                                // The skill effect is applied only once its cooldown has passed
                                // since its last use. The use time is stamped first, so the next
                                // check measures from this cast.
                                if(System.currentTimeMillis() - skill.lastUseMillis >= skill.cooldownMillis) {
                                    skill.lastUseMillis = System.currentTimeMillis();
                                    skill.casting = true;
                                    player.setSkillEffect(GameData.skillEffects[skill.frame.id], 0);
                                }
                            }
                        }
                    }
                    break;

                case 14:
                    Item skillBook;
                    // From level 15, the bot looks in the inventory for the job's skill book,
                    // using an id table indexed by job. Job index 0 maps to -1. A book that is
                    // found has its slot sent through dropSlot, followed by a 1-second wait.
                    if(player.level >= 15 && (skillBook = player.findItem((new int[] {
                        -1, 41, 50, 59, 68, 77, 86
                    }) [player.job.index])) != null) {
                        GameData.showMessage("H\u1ecdc s\u00e1ch k\u0129 n\u0103ng");
                        NetworkSender.instance().dropSlot(skillBook.slot);
                        sleepMillis(1000L);
                    }
                    if(player.quest.progress == 0) {
                        super.mapIndex = 7;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(-1, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else
                    if(player.quest.progress == 1) {
                        super.mapIndex = 7;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            AutoPlayer.attackNearest(-1);
                            executeCycle(-1, 1);
                        } else {
                            finishRoute(true);
                        }
                    } else
                    if(player.quest.progress == 2) {
                        super.mapIndex = 7;
                        if(super.mapIndex == GameState.currentMap && targetZone == GameState.currentZone) {
                            // At progress 2 the cycle runs before the attack, and the attack names
                            // mob id 213.
                            executeCycle(15, 1);
                            AutoPlayer.attackNearest(213);
                        } else {
                            finishRoute(true);
                        }
                    }
                    break;

                }
            }
        }
    }

    public final String toString() {
        return "Auto 1-20";
    }

    /**
     * Only zeroes the shared switch stamp, so the next channel switch is not throttled.
     */
    public static void _cinitclone() {
        lastActionMillis = 0L;
    }

    /**
     * Registers under id 36, then zeroes the shared stamp through _cinitclone.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Zeroes the shared switch stamp, as clears does.
     */
    public static void _clears() {
        lastActionMillis = 0L;
    }

    public static void clears() {
        lastActionMillis = 0L;
    }
}
