/*
 * Drives one character through a fixed chain of early quests until it reaches level 22, taking one
 * decision per runTask call. Each call reads the player, the quest step and the job and task codes
 * from GameState. It then stops the bot, travels by setting mapIndex and calling performCycle, or
 * acts in place: hunting, picking up items, spending skill and stat points, merging bag items into
 * gear, or buffing another player. Most branches return after one step, so the caller must keep
 * calling runTask. The static lastActionTime limits zone switches to one per 10 seconds, and every
 * init and clear method zeroes it.
 */
package game6;

import game6.nhquyet.main.MainCanvas;

public final class AutoQuest extends AutoTask {

    static {
        // Registers the class under 13 here and under 15 inside cinitclone, which also zeroes
        // lastActionTime.
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Lets the inherited zone switch run at most once per 10 seconds, measured from
     * lastActionTime, which this method and a death in runTask both refresh. Inside that window
     * zoneIndex is pinned to the current zone, so runTask's checks of zoneIndex against
     * currentIndex pass.
     */
    protected final void autoSwitchZone(int i) {
        if (System.currentTimeMillis() - lastActionTime >= 10000L) {
            super.autoSwitchZone(i);
            lastActionTime = System.currentTimeMillis();
            return;
        }
        zoneIndex = GameConstants.currentIndex;
    }

    public final String toString() {
        return "Auto Nhiệm Vụ 20";
    }

    /**
     * An interrupt ends the sleep early and is swallowed; Thread.sleep clears the interrupt status
     * when it throws, so the status is not kept.
     */
    private static void pause(long l) {
        try {
            Thread.sleep(l);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Guards run first: no class, or level 22 and up, stops the bot with a message, and a dead
     * player is handed to runTask2. jobCode and taskCode are read once and used by every later
     * branch.
     */
    public final void runTask() {
        Player player = Player.getMain();
        if (player.jobInfo.id == 0) {
            GameState.showMessage("Hãy vào một lớp!");
            BotConfig.stop();
            return;
        }
        if (player.level >= 22) {
            GameState.showMessage("Xong!");
            BotConfig.stop();
            return;
        }
        // A code of -3 stops the bot with an error message; any other negative code makes the call
        // return and wait for a later call.
        byte jobCode = GameState.getJobCode();
        byte taskCode = GameState.getTaskCode();
        // Dying refreshes lastActionTime, which also holds off autoSwitchZone for the next 10
        // seconds.
        if (Player.getMain().hp <= 0) {
            runTask2();
            lastActionTime = System.currentTimeMillis();
            return;
        }
        // With no quest, the bot travels to map jobCode and, once there, sends sendChangeMap with
        // taskCode; a quest at its last step is handed in the same way below.
        if (player.quest == null) {
            if (jobCode == -3 || taskCode == -3) {
                GameState.showMessage("Lỗi nhận NV!");
                BotConfig.stop();
                return;
            }
            if (taskCode < 0 || jobCode < 0) {
                return;
            }
            // performCycle is called whenever the current map differs from mapIndex, so mapIndex
            // must be set first.
            mapIndex = jobCode;
            if (GameConstants.currentState != jobCode) {
                performCycle(false);
                return;
            } else {
                GameState.clearPending();
                GameState.setMode(taskCode, 0, 0);
                PacketSender.getInstance().sendChangeMap(taskCode, 0);
                BotConfig.refresh();
                // Resetting zoneIndex to -1 drops the zone chosen for the previous map.
                zoneIndex = -1;
                return;
            }
        }
        // steps.length - 1 is the last step, so with 3 steps a quest at step 2 qualifies.
        if (player.quest.step >= player.quest.steps.length - 1) {
            mapIndex = jobCode;
            if (GameConstants.currentState != jobCode) {
                performCycle(false);
                return;
            } else {
                GameState.clearPending();
                GameState.setMode(taskCode, 0, 0);
                PacketSender.getInstance().sendChangeMap(taskCode, 0);
                BotConfig.refresh();
                zoneIndex = -1;
                return;
            }
        }
        // Spends pending skill points on activeBuff's skill only while activeBuff.selected is
        // below the skill's own selected value. The loop counts the following levels whose
        // requiredLevel the player meets, capped at pendingPoints: with selected 2, levels 3 and 4
        // allowed, level 5 not, and pendingPoints 5, j ends at 2.
        if (player.pendingPoints > 0 && activeBuff != null && activeBuff.selected < activeBuff.skill.selected) {
            Part part = activeBuff.skill;
            int j = 0;
            for (int k = activeBuff.selected + 1; k < part.levels.length && part.levels[k].requiredLevel <= player.level; k++) {
                if (j >= player.pendingPoints) {
                    break;
                }
                j++;
            }
            if (j > 0) {
                GameState.showMessage(new StringBuffer().append("Cộng skill ").append(part.name).append(" ").append(j).append(" điểm").toString());
                // The request and the local decrease of pendingPoints both happen before any
                // reply; activeBuff.selected is not changed here.
                PacketSender.getInstance().sendSkillUp(part.id, j);
                player.pendingPoints -= j;
                pause(2000L);
                if (Player.audioOn) {
                    Audio.getInstance().play();
                } else {
                    MainCanvas.refreshUi();
                }
            }
        }
        // Stat points go out in chunks. 100 or more sends 40 to index 2 and 60 to k, and leaves
        // the remainder for later calls. A value from 10 to 90 is sent whole to k. Values 1 to 9
        // and 91 to 99 send nothing. k is 3 for a male player and 0 otherwise.
        if (player.pendingAction > 0) {
            int k = player.isMale() ? 3 : 0;
            if (player.pendingAction >= 100) {
                PacketSender.getInstance().sendAddPoints(2, 40);
                PacketSender.getInstance().sendAddPoints(k, 60);
                player.pendingAction -= 100;
            } else if (player.pendingAction >= 10 && player.pendingAction <= 90) {
                pause(1000L);
                PacketSender.getInstance().sendAddPoints(k, player.pendingAction);
                player.pendingAction = 0;
            }
        }
        // player.action selects the quest and quest.step the stage within it. Each hunting branch
        // sets mapIndex, hunts and picks up only when both map and zone match, and otherwise calls
        // performCycle and returns.
        switch (player.action) {
            case 9:
                mapIndex = 28;
                if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                    pickNearestItem(-1);
                    huntTarget(-1, 1);
                    return;
                } else {
                    performCycle(true);
                    return;
                }

            // Step 0 uses map 28 with huntTarget 5, step 1 map 4 with 6, and step 2 map 46 with 7;
            // any other step falls out of the switch.
            case 10:
                if (player.quest.step == 0) {
                    mapIndex = 28;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(5, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                if (player.quest.step == 1) {
                    mapIndex = 4;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(6, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                if (player.quest.step == 2) {
                    mapIndex = 46;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(7, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                break;

            case 11:
                if (player.quest.step == 0) {
                    mapIndex = 28;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                // Sends a trade request to each player in GameState.players, then asks changeZone
                // for the next zone index.
                if (player.quest.step == 1) {
                    for (int k = 0; k < GameState.players.size(); k++) {
                        Player player2 = (Player) GameState.players.elementAt(k);
                        PacketSender.getInstance().sendTrade(player2.id);
                    }
                    changeZone(GameConstants.currentIndex + 1);
                    return;
                }
                break;

            // Step 0 farms map 3. Steps 1 to 3 each need one item, looked for first in an equipped
            // slot (1, 9 and 8) and then in the bag.
            case 12: {
                if (player.quest.step == 0) {
                    mapIndex = 3;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                // k is 1 when the item is already worn, 0 when it was found in the bag
                int k = 0;
                int itemId = -1;
                Item itemTemp = null;
                if (player.quest.step == 1) {
                    k = 1;
                    // The item id comes from a per-class table indexed by jobInfo.id.
                    itemId = (new int[]{194, 94, 114, 99, 109, 105, 119})[player.jobInfo.id];
                    itemTemp = player.equipped[1];
                    if (itemTemp == null) {
                        k = 0;
                        itemTemp = player.findItem(itemId);
                    }
                } else if (player.quest.step == 2) {
                    k = 1;
                    itemId = 174;
                    itemTemp = player.equipped[9];
                    if (itemTemp == null) {
                        k = 0;
                        itemTemp = player.findItem(174);
                    }
                } else if (player.quest.step == 3) {
                    k = 1;
                    // Gender 1 takes 124; any other gender takes 125.
                    itemId = player.gender == 1 ? 124 : 125;
                    itemTemp = player.equipped[8];
                    if (itemTemp == null) {
                        k = 0;
                        itemTemp = player.findItem(itemId);
                    }
                }
                // With the item nowhere, the bot farms map 46 and passes itemId to
                // pickNearestItem.
                if (itemTemp == null) {
                    mapIndex = 46;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(itemId);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                // i2 is half the table value, so i2 << 1 is that value rounded down to even: a
                // table value of 31 gives i2 = 15 and compares 30 with maxWeight. k2 doubled is
                // compared with money. An item of none of the three kinds leaves both at 0 and
                // passes.
                int i2 = 0;
                int k2 = 0;
                if (itemTemp.isWeapon()) {
                    i2 = GameState.equipHalfA[itemTemp.slot] / 2;
                    k2 = GameState.equipValA[itemTemp.slot];
                } else if (itemTemp.isArmor()) {
                    i2 = GameState.equipHalfB[itemTemp.slot] / 2;
                    k2 = GameState.equipValB[itemTemp.slot];
                } else if (itemTemp.isAccessory()) {
                    i2 = GameState.equipHalfC[itemTemp.slot] / 2;
                    k2 = GameState.equipValC[itemTemp.slot];
                }
                // If the player falls short on either, the bot farms map 46 and the check runs
                // again on a later call.
                if (i2 << 1 > player.maxWeight() || k2 << 1 > player.money) {
                    mapIndex = 46;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                // The upgrade steps run only on map 22; the bot travels there first.
                if (GameConstants.currentState != 22) {
                    mapIndex = 22;
                    performCycle(false);
                    return;
                }
                // A worn item is sent with sendUseItem and the call ends; merging runs only on a
                // later call, when the item is found in the bag and k is 0.
                if (k != 0) {
                    PacketSender.getInstance().sendUseItem((short) itemTemp.part.name);
                    pause(1000L);
                    return;
                }
                // l keeps the starting slot; the loop stops as soon as itemTemp.slot differs from
                // it, and the final check compares against it.
                int l = itemTemp.slot;
                GameState.clearPending();
                GameState.setMode(6, 0, 0);
                GameState.currentItem = itemTemp;
                // Runs at most two rounds. Each round moves bag items whose part.name is 26 and
                // part.id is at most 3 into a fresh 18-entry pendingItems array, removing them
                // from the bag, until their slotSizes sum reaches i2.
                for (int i3 = 0; i3 < 2 && itemTemp.slot == l; i3++) {
                    GameState.pendingItems = new Item[18];
                    int j3 = 0;
                    int k3 = 0;
                    for (int l3 = 0; l3 < player.bag.length && k3 < i2; l3++) {
                        Item item;
                        if ((item = player.bag[l3]) != null && item.part.name == 26 && item.part.id <= 3) {
                            player.bag[l3] = null;
                            GameState.pendingItems[j3++] = item;
                            k3 += GameState.slotSizes[item.part.id];
                        }
                    }
                    // Resends the merge every 2 seconds until pendingItems[0] is null; no
                    // statement in this method clears it, so the loop waits for it to be cleared
                    // elsewhere.
                    do {
                        pause(2000L);
                        PacketSender.getInstance().sendMerge(itemTemp, GameState.pendingItems, false);
                        BotConfig.tickAction();
                    } while (GameState.pendingItems[0] != null);
                }
                // currentItem is cleared before the drop request; BotConfig.refresh runs only if
                // the slot rose above l.
                GameState.currentItem = null;
                PacketSender.getInstance().sendDropItem(itemTemp.drop);
                if (itemTemp.slot > l) {
                    BotConfig.refresh();
                }
                return;
            }

            // With equipped[1] missing, or at slot 2 or more, the quest steps run. With slot below
            // 2, the bot sends the worn item through sendUseItem and then merges the per-class
            // weapon from the bag.
            case 13: {
                Item itemTemp = player.equipped[1];
                if (itemTemp == null || itemTemp.slot >= 2) {
                    if (player.quest.step == 0) {
                        mapIndex = 46;
                        if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                            pickNearestItem(-1);
                            huntTarget(-1, 1);
                            return;
                        } else {
                            performCycle(true);
                            return;
                        }
                    }
                    // Step 2 targets map 0, step 1 map 56, and any other step map 73.
                    int i3;
                    if (player.quest.step == 2) {
                        i3 = 0;
                    } else {
                        i3 = player.quest.step != 1 ? 73 : 56;
                    }
                    if (GameConstants.currentState != i3) {
                        if (GameConstants.currentState != jobCode) {
                            mapIndex = jobCode;
                            performCycle(false);
                            return;
                        } else if (GameState.townLevel < 10 && player.money >= 300 * (10 - GameState.townLevel)) {
                            GameState.clearPending();
                            GameState.setMode(3, 0, 0);
                            PacketSender.getInstance().sendNpcTalk(7, 1, 10 - GameState.townLevel);
                            return;
                        } else {
                            GameState.clearPending();
                            GameState.setMode(taskCode, 0, 0);
                            PacketSender.getInstance().sendChangeMap(taskCode, 0);
                            ClientHelper.refreshHelper();
                            return;
                        }
                    }
                    // Items 16 and 17 are used below half HP and below half MP, and only while HP
                    // is above 0.
                    if (player.hp < player.maxHp / 2 && player.hp > 0) {
                        player.useItem(16);
                    }
                    if (player.mp < player.maxMp / 2 && player.hp > 0) {
                        player.useItem(17);
                    }
                    // The first entry of GameState.players is the target; with no players the
                    // switch ends without acting.
                    if (GameState.players.size() > 0) {
                        Player player2 = (Player) GameState.players.elementAt(0);
                        if (player2 != null) {
                            // Without an active buff, the range move and the cooldown step are
                            // skipped.
                            BuffSkill skillTemp = activeBuff;
                            if (skillTemp != null && (Player.dist(player.x - player2.x) > skillTemp.rangeX() || Player.dist(player.y - player2.y) > skillTemp.rangeY())) {
                                // A target x at or past maxX is replaced by maxX - 50 before
                                // moving.
                                player.moveTo(player2.x >= GameConstants.maxX ? GameConstants.maxX - 50 : player2.x, player2.y);
                            }
                            // The attack list holds only player2 and no monsters.
                            buffTargets.removeAllElements();
                            buffPlayers.removeAllElements();
                            buffPlayers.addElement(player2);
                            PacketSender.getInstance().sendAttackTargets(buffTargets, buffPlayers, 1);
                            // Once the cooldown has passed since lastCast, the buff is marked
                            // ready and the player moves to the x in GameState.mapCoords for the
                            // skill id, at y 0.
                            if (skillTemp != null && System.currentTimeMillis() - skillTemp.lastCast >= skillTemp.cooldown) {
                                skillTemp.lastCast = System.currentTimeMillis();
                                skillTemp.ready = true;
                                player.moveTo(GameState.mapCoords[skillTemp.skill.id], 0);
                            }
                            return;
                        }
                        return;
                    }
                    break;
                }
                // The weapon tables are used whatever the item's kind.
                int addPoints = GameState.equipHalfA[itemTemp.slot] / 2;
                int k2 = GameState.equipValA[itemTemp.slot];
                // Same doubled cost check as case 12, with addPoints in the role of i2.
                if (addPoints << 1 > player.maxWeight() || k2 << 1 > player.money) {
                    mapIndex = 46;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                if (GameConstants.currentState != 22) {
                    mapIndex = 22;
                    performCycle(false);
                    return;
                }
                // Unlike case 12, the call goes on to the merge after sendUseItem and the pause.
                PacketSender.getInstance().sendUseItem((short) itemTemp.part.name);
                pause(1000L);
                // The class weapon from the per-class table must be in the bag here; if item2 is
                // null, this call ends.
                Item item2 = player.findItem((new int[]{194, 94, 114, 99, 109, 105, 119})[player.jobInfo.id]);
                if (item2 == null) {
                    return;
                }
                int j1 = item2.slot;
                GameState.clearPending();
                GameState.setMode(6, 0, 0);
                GameState.currentItem = item2;
                // Same two-round merge as case 12, gathering qualifying bag items until their
                // slotSizes reach addPoints.
                for (int i4 = 0; i4 < 2; i4++) {
                    if (item2.slot != j1) {
                        break;
                    }
                    GameState.pendingItems = new Item[18];
                    int k4 = 0;
                    int i5 = 0;
                    for (int j5 = 0; j5 < player.bag.length && i5 < addPoints; j5++) {
                        Item item3;
                        if ((item3 = player.bag[j5]) != null && item3.part.name == 26 && item3.part.id <= 3) {
                            player.bag[j5] = null;
                            GameState.pendingItems[k4++] = item3;
                            i5 += GameState.slotSizes[item3.part.id];
                        }
                    }
                    do {
                        pause(2000L);
                        PacketSender.getInstance().sendMerge(item2, GameState.pendingItems, false);
                        BotConfig.tickAction();
                    } while (GameState.pendingItems[0] != null);
                }
                GameState.currentItem = null;
                // No refresh follows here, whatever the new slot.
                PacketSender.getInstance().sendDropItem(item2.drop);
                return;
            }

            case 14: {
                // At level 15 or more, the per-class item from the table, which holds -1 for class
                // 0, is sent with sendDropItem before any step runs.
                if (player.level >= 15) {
                    Item item3 = player.findItem((new int[]{-1, 41, 50, 59, 68, 77, 86})[player.jobInfo.id]);
                    if (item3 != null) {
                        GameState.showMessage("Học sách kĩ năng");
                        PacketSender.getInstance().sendDropItem(item3.drop);
                        pause(1000L);
                    }
                }
                if (player.quest.step == 0) {
                    mapIndex = 29;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }

                if (player.quest.step == 1) {
                    mapIndex = 29;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        // Picks the nearest untaken drop of item 212 within attackRange, squared
                        // so it can be compared with squared distances; a negative attackRange
                        // means no limit. Example: attackRange 10 gives 100, so a drop 6 across
                        // and 7 down (85) qualifies and lowers the limit to 85. Drops count only
                        // while the player has more than 2 potions or skill 212.
                        int i4 = BotConfig.attackRange < 0 ? -1 : BotConfig.attackRange * BotConfig.attackRange;
                        Drop drop = null;
                        for (int k4 = 0; k4 < GameState.drops.size(); k4++) {
                            Drop drop2;
                            int i5 = Math.abs((drop2 = (Drop) GameState.drops.elementAt(k4)).x - player.x);
                            int j5 = Math.abs(drop2.y - player.y);
                            int i6 = i5 * i5 + j5 * j5;
                            if (!drop2.taken && drop2.item.id == 212 && (player.countPotions() > 2 || player.hasSkill(212)) && (i4 < 0 || i6 < i4)) {
                                i4 = i6;
                                drop = drop2;
                            }
                        }
                        // Incrementing zoneIndex breaks the zone match, so the next call goes to
                        // performCycle.
                        if (drop == null) {
                            zoneIndex++;
                            return;
                        } else {
                            player.moveTo(drop.x, GameConstants.floorY(drop.x, drop.y));
                            PacketSender.getInstance().sendAttackMonster(drop.dropId);
                            BotConfig.notifyTarget();
                            // taken is set locally so later calls skip this drop.
                            drop.taken = true;
                            return;
                        }
                    } else {
                        performCycle(false);
                        return;
                    }
                }
                if (player.quest.step == 2) {
                    mapIndex = 40;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        // Hunting comes before pickup here, the reverse of the other branches.
                        huntTarget(15, 1);
                        pickNearestItem(213);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                break;
            }

            case 15:
                if (player.quest.step == 0) {
                    mapIndex = 8;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                // After step 0, the bot travels to map jobCode and there sets the task mode and
                // calls prepareSession instead of sending a map change.
                mapIndex = jobCode;
                if (GameConstants.currentState != jobCode) {
                    performCycle(false);
                    return;
                } else {
                    GameState.clearPending();
                    GameState.setMode(taskCode, 0, 0);
                    BotConfig.refresh();
                    prepareSession();
                    return;
                }

            case 16:
                // Only step 0 has an action; later steps fall out of the switch and do nothing.
                if (player.quest.step == 0) {
                    mapIndex = 8;
                    if (mapIndex == GameConstants.currentState && zoneIndex == GameConstants.currentIndex) {
                        pickNearestItem(-1);
                        huntTarget(-1, 1);
                        return;
                    } else {
                        performCycle(true);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Static, so all instances share it until an init or clear method zeroes it.
     */
    private static long lastActionTime = 0L;

    /**
     * _cinitclone, _clears and clears only zero lastActionTime; cinitclone also registers the
     * class under 15.
     */
    public static void _cinitclone() {
        lastActionTime = 0L;
    }

    public static void _clears() {
        lastActionTime = 0L;
    }

    public static void cinitclone() {
        NHQuyet.regClass(15);
        _cinitclone();
    }

    public static void clears() {
        lastActionTime = 0L;
    }
}
