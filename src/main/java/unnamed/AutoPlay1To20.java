package unnamed;

/**
 * Auto play script for levels 1 to 20.
 */
public final class AutoPlay1To20 extends AutoTask {

    /**
     * Shared by every instance because it is static. It stamps the last zone switch or death, and
     * selectZone uses it as a 10-second throttle. Resetting it to 0 lets the next selectZone
     * switch at once.
     */
    private static long lastActionTime = 0;

    static {
        Static.regClass(44);
        cinitclone();
    }

    /**
     * Refuses to switch zones within 10000 ms of the last stamped action and adopts the current
     * zone instead. For example, with a stamp at t=0, a call at t=4000 keeps the current zone,
     * while a call at t=10000 switches and restamps.
     */
    protected final void selectZone(int zoneIndex) {
        if (System.currentTimeMillis() - lastActionTime < 10000) {
            this.zoneIndex = ScreenState.currentZone;
            return;
        }
        super.selectZone(zoneIndex);
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Overrides the parent navigation. When the screen differs from mapId it requests the switch,
     * adopts the current zone and drops any pending X target. Callers then compare mapId and
     * zoneIndex against ScreenState to decide whether to fight.
     */
    protected final void navigate(boolean combat) {
        if (ScreenState.currentScreen != mapId) {
            ScreenState.setScreen(mapId);
            zoneIndex = ScreenState.currentZone;
            targetX = -1;
        }
        // Runs only when no zone is chosen and the map is neither enterable nor open. It waits 4 s
        // and then tries selectZone(-1), which is still subject to the 10-second throttle.
        if (zoneIndex == -1 && !ScreenState.canEnter(mapId) && !ScreenState.isOpen(mapId)) {
            sleep(4000);
            selectZone(zoneIndex);
        }
        // Without combat the stored target is cleared. With combat the player walks to it only
        // when a target X has been set; -1 means none.
        if (!combat) {
            targetX = -1;
            targetY = -1;
        } else if (combat && targetX != -1) {
            PlayerChar.getInstance().moveTo(targetX, targetY);
        }
    }

    public final void resetState() {
        // Levels 9 and below get mode 1 and levels 10 and above get mode 10. The two ranges cover
        // every int level, so the parent reset always runs.
        if (PlayerChar.getInstance().level <= 9) {
            PlayerChar.mode = 1;
            PlayerChar.locked = false;
            UiHelper.delay = 250;
            super.resetState();
        } else if (PlayerChar.getInstance().level >= 10) {
            PlayerChar.mode = 10;
            PlayerChar.locked = false;
            UiHelper.delay = 250;
            super.resetState();
        }
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) {}
    }

    /**
     * Uses every bag slot whose rank code matches, sending one useSlot per matching slot. It does
     * nothing when the bag is null or holds no match.
     */
    private static void useItemsById(int id) {
        PlayerChar player = PlayerChar.getInstance();
        if (player.bag == null) return;
        for (int idx = 0; idx < player.bag.length; idx++) {
            if (player.bag[idx] != null && player.bag[idx].rank.code == id) {
                ActionSender.get().useSlot(idx);
            }
        }
    }

    /**
     * Main automation logic.
     */
    public final void performAction() {
        PlayerChar player = PlayerChar.getInstance();

        // ============================================
        // Stages 0-8
        // ============================================
        if (player.stage >= 9 && PlayerChar.getInstance().jobInfo.tier == 0) {
            mapId = 72;
            if (ScreenState.currentScreen != 72) {
                navigate(false);
                sleep(500);
                return;
            } else {
                ActionSender.get().sendStep(1);
                sleep(500);
                GameWorld.clearTask();
                GameWorld.setQuest(10);
                ActionSender.get().sendCommand(10, 1, 0);
                sleep(2000);
            }
        } else if (player.stage < 9) {
            byte questId = GameWorld.getQuestId();
            byte npcId = GameWorld.getTargetId();

            // Dead
            if (PlayerChar.getInstance().hp <= 0) {
                updateTarget();
                sleep(1000);
                // Stamps the throttle after death, so the next zone switch waits 10 s.
                lastActionTime = System.currentTimeMillis();
            } else if (player.progress == null) {
                mapId = questId;
                if (ScreenState.currentScreen != questId) {
                    navigate(false);
                } else {
                    GameWorld.clearTask();
                    GameWorld.setTask(npcId, 0, 0);
                    ActionSender.get().sendNpcChoice(npcId, 0);
                    UiHelper.refresh();
                    zoneIndex = -1;
                }
            } else if (player.progress.index >= player.progress.steps.length - 1) {
                mapId = questId;
                if (ScreenState.currentScreen != questId) {
                    navigate(false);
                } else {
                    GameWorld.clearTask();
                    GameWorld.setTask(npcId, 0, 0);
                    ActionSender.get().sendNpcChoice(npcId, 0);
                    UiHelper.refresh();
                    zoneIndex = -1;
                }
            } else {
                // Quest stages 0-8
                switch (player.stage) {
                    case 0: {
                        // Talk to the NPC
                        NpcQuest npcInfo = BattleUnit.templates[npcId];
                        for (int opt = 0; opt < npcInfo.options.length; opt++) {
                            if (npcInfo.options[opt][0].equals("Nói chuyện")) {
                                GameWorld.clearTask();
                                GameWorld.setTask(npcId, opt, 0);
                                UiHelper.refresh();
                                return;
                            }
                        }
                        // When no option carries the talk label, nothing is sent and the next pass
                        // retries.
                        return;
                    }

                    case 1:
                        // Progress indexes 0 to 4 answer the dialog with options 1, 0, 1, 2, 0 in
                        // that order. Any other index breaks out of the switch.
                        if (player.progress.index == 0) {
                            GameWorld.clearTask();
                            GameWorld.setTask(npcId, 0, 0);
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 1) {
                            ActionSender.get().sendNpcChoice(npcId, 0);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 2) {
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 3) {
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 4) {
                            ActionSender.get().sendNpcChoice(npcId, 0);
                            UiHelper.refresh();
                            return;
                        }
                        break;

                    case 2:
                        if (player.progress.index == 0) {
                            if (player.bag[0] != null) {
                                ActionSender.get().useSlot(0);
                            }
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 1) {
                            mapId = 22;
                            // Fighting starts only when both the map and the zone match. Otherwise
                            // navigation runs with combat on, so a stored target can be walked to.
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(0, 1);
                            } else {
                                // Calls the parent navigation directly, skipping this class's
                                // screen switch, zone throttle and 4 s wait.
                                super.navigate(true);
                            }
                            return;
                        }
                        break;

                    case 3:
                        if (player.progress.index == 0) {
                            sleep(2000);
                            GameWorld.clearTask();
                            GameWorld.setTask(4, 0, 0);
                            ActionSender.get().sendAction(9, 0, 3);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 1) {
                            if (player.bag[0] != null) {
                                ActionSender.get().useSlot(0);
                            }
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 2) {
                            mapId = 23;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 3) {
                            mapId = 23;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(2, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        }
                        break;

                    case 4:
                        if (player.progress.index == 0) {
                            mapId = 21;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            mapId = 21;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                // Passes a specific value to attackNearest instead of -1, which is
                                // the value used for unfiltered fights elsewhere.
                                AutoTask.attackNearest(209);
                                runCombat(3, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 2) {
                            mapId = 23;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(210);
                                runCombat(4, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        }
                        break;

                    case 5:
                        if (player.progress.index == 0) {
                            mapId = 20;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(3, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            mapId = 20;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(211);
                                runCombat(54, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        }
                        break;

                    case 6:
                        if (player.progress.index == 0) {
                            mapId = 26;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            // Indexes 1 to 3 only travel. zoneIndex is set to -1 so navigate may
                            // wait and pick a zone itself. The 500 ms sleep paces passes.
                            mapId = 2;
                            zoneIndex = -1;
                            navigate(false);
                            sleep(500);
                            return;
                        } else if (player.progress.index == 2) {
                            mapId = 71;
                            zoneIndex = -1;
                            navigate(false);
                            sleep(500);
                            return;
                        } else if (player.progress.index == 3) {
                            mapId = 26;
                            zoneIndex = -1;
                            navigate(false);
                            sleep(500);
                            return;
                        }
                        break;

                    case 7:
                        if (player.progress.index == 0) {
                            mapId = 71;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            // Navigation and the NPC dialog are sent in the same pass, whether or
                            // not the screen has switched yet.
                            zoneIndex = -1;
                            // Indexes 1 to 15 answer the NPC dialog with a fixed option per step.
                            // Only indexes 1, 6 and 11 reset the task to the NPC first.
                            mapId = questId;
                            navigate(false);
                            GameWorld.clearTask();
                            GameWorld.setTask(npcId, 0, 0);
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 2) {
                            ActionSender.get().sendNpcChoice(npcId, 0);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 3) {
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 4) {
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 5) {
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 6) {
                            GameWorld.clearTask();
                            GameWorld.setTask(npcId, 0, 0);
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 7) {
                            ActionSender.get().sendNpcChoice(npcId, 0);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 8) {
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 9) {
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 10) {
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 11) {
                            GameWorld.clearTask();
                            GameWorld.setTask(npcId, 0, 0);
                            ActionSender.get().sendNpcChoice(npcId, 0);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 12) {
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 13) {
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 14) {
                            ActionSender.get().sendNpcChoice(npcId, 2);
                            UiHelper.refresh();
                            return;
                        } else if (player.progress.index == 15) {
                            ActionSender.get().sendNpcChoice(npcId, 1);
                            UiHelper.refresh();
                            return;
                        }
                        break;

                    case 8: {
                        if (player.progress.index == 0) {
                            mapId = 26;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        }
                        // Past index 0 the player returns to the quest map, sets the quest to the
                        // NPC id, then picks the NPC's talk option. If no talk option exists, it
                        // breaks and falls through to the level sections.
                        zoneIndex = -1;
                        mapId = questId;
                        navigate(false);
                        GameWorld.clearTask();
                        GameWorld.setQuest(npcId);

                        // Find the "Nói chuyện" option of the NPC
                        NpcQuest npcInfo = BattleUnit.templates[npcId];
                        for (int opt = 0; opt < npcInfo.options.length; opt++) {
                            if (npcInfo.options[opt][0].equals("Nói chuyện")) {
                                GameWorld.clearTask();
                                GameWorld.setTask(npcId, opt, 0);
                                UiHelper.refresh();
                                sleep(1000);
                                return;
                            }
                        }
                        break;
                    }
                }
            }
        }

        // ============================================
        // Level 20 and above
        // ============================================
        player = PlayerChar.getInstance();
        // Level 20 and up with a job tier always ends here, so nothing below runs at those levels.
        if (player.level >= 20 && PlayerChar.getInstance().jobInfo.tier > 0) {
            mapId = 72;
            if (ScreenState.currentScreen != 72) {
                navigate(false);
                sleep(500);
            } else {
                GameWorld.clearTask();
                GameWorld.setQuest(24);
                ActionSender.get().sendCommand(24, 3, 1);
                sleep(1000);
                UiHelper.reset();
            }
            return;
        }

        // ============================================
        // Level 10 and above
        // ============================================
        if (player.jobInfo.tier <= 0 || PlayerChar.getInstance().level < 10) {
            return;
        }

        // Auto-assign stat points
        if (player.points > 0) {
            // The second stat index is 0 by default and 3 when the player has a buff.
            int mpStat = 0;
            if (player.hasBuff()) {
                mpStat = 3;
            }

            // At 100 or more points it sends 30 to stat 2 and 70 to the second stat, then uses
            // five item codes and reruns quest 5. Levels 10–11 with 1–99 points, and levels 12 and
            // up with 91–99, match no branch and keep their points.
            if (player.points >= 100) {
                ActionSender.get().sendAllocate(2, 30);
                ActionSender.get().sendAllocate(mpStat, 70);
                // Points are reduced locally so later checks in this pass see what remains. For
                // example, 110 points leaves 10, which can trigger the skill block below at levels
                // 10–11.
                player.points -= 100;
                useItemsById(887);
                useItemsById(186);
                useItemsById(1020);
                useItemsById(816);
                useItemsById(160);
                sleep(3000);
                ScreenState.setPending(1);
                sleep(1000);
                GameWorld.clearTask();
                GameWorld.setQuest(5);
                ActionSender.get().sendCommand(5, 1, 0);
                sleep(1000);
                PlayerChar.mode = 10;
                PlayerChar.locked = false;
                UiHelper.refresh();
            } else if (player.level <= 15 && player.level >= 12 && player.points <= 90) {
                // Levels 12–15 put every point into the second stat.
                ActionSender.get().sendAllocate(mpStat, player.points);
                player.points = 0;
            } else if (player.level >= 16 && player.points <= 90) {
                // From level 16 the amounts are fixed at 3 and 7 whatever the count. The local
                // count is then zeroed, so 40 points also sends 3 and 7 and records 0.
                ActionSender.get().sendAllocate(2, 3);
                ActionSender.get().sendAllocate(mpStat, 7);
                player.points = 0;
            }
        }

        // Spend skill points on the active skill
        if (PlayerChar.getInstance().level <= 11 && player.points == 10 && player.bonus > 0 && activeBuff != null && activeBuff.level < activeBuff.skill.maxLevel) {
            SkillInfo buffSkill = activeBuff.skill;
            int spent = 0;
            int levelTarget = activeBuff.level + 1;

            // Counts consecutive next levels the player already meets, capped by the levels array
            // and by bonus. For example, buff level 2, reqLevels 10, 11 and 14 for levels 3 to 5,
            // player level 11 and bonus 5 give spent = 2.
            while (levelTarget < buffSkill.levels.length && buffSkill.levels[levelTarget].reqLevel <= player.level && spent < player.bonus) {
                spent++;
                levelTarget++;
            }

            if (spent > 0) {
                GameWorld.showMessage("Cộng skill " + buffSkill.name + " " + spent + " điểm");
                ActionSender.get().addSkill(buffSkill.id, spent);
                player.bonus -= spent;
            }

            sleep(1000);
            // Sent even when no skill level was bought. It uses the current local point count,
            // which is 10 here.
            ActionSender.get().sendAllocate(2, player.points);
        }

        // The ids are read again because the earlier section may have changed the quest.
        byte questId = GameWorld.getQuestId();
        byte npcId = GameWorld.getTargetId();

        // Dead
        if (PlayerChar.getInstance().hp <= 0) {
            updateTarget();
            return;
        }

        if (player.progress == null) {
            // No quest progress
            if (questId == -3 || npcId == -3) {
                GameWorld.showMessage("Lỗi nhận NV!");
                UiHelper.reset();
                return;
            }
            // Other negative ids send nothing this pass.
            if (npcId >= 0 && questId >= 0) {
                mapId = questId;
                if (ScreenState.currentScreen != questId) {
                    navigate(false);
                } else {
                    GameWorld.clearTask();
                    GameWorld.setTask(npcId, 0, 0);
                    ActionSender.get().sendNpcChoice(npcId, 0);
                    UiHelper.refresh();
                    zoneIndex = -1;
                }
            }
        } else {
            // Has quest progress
            if (player.progress.index >= player.progress.steps.length - 1) {
                // Last step reached - report to the NPC
                mapId = questId;
                if (ScreenState.currentScreen != questId) {
                    navigate(false);
                } else {
                    GameWorld.clearTask();
                    GameWorld.setTask(npcId, 0, 0);
                    ActionSender.get().sendNpcChoice(npcId, 0);
                    UiHelper.refresh();
                    zoneIndex = -1;
                }
            } else {
                switch (player.stage) {
                    case 9:
                        mapId = 28;
                        if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            runCombat(-1, 1);
                        } else {
                            navigate(true);
                        }
                        return;

                    case 10:
                        if (player.progress.index == 0) {
                            mapId = 28;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(5, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            mapId = 4;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(6, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 2) {
                            mapId = 46;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(7, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        }
                        return;

                    case 11:
                        if (player.progress.index == 0) {
                            mapId = 28;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            // Sends a pickup for every player in the world list, then moves to the
                            // next zone number.
                            for (int idx = 0; idx < GameWorld.players.size(); idx++) {
                                PlayerChar other = (PlayerChar) GameWorld.players.elementAt(idx);
                                ActionSender.get().sendPickup(other.id);
                            }
                            switchZone(ScreenState.currentZone + 1);
                            return;
                        }
                        return;

                    case 12: // Equipment quests
                        if (player.progress.index == 0) {
                            mapId = 3;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else {
                            int itemCode = -1;
                            ItemInstance targetItem = null;
                            // Whether the item was taken from an equipment slot
                            boolean equipped = false;

                            // Item codes indexed by job tier
                            int[] weaponCodes = new int[]{194, 94, 114, 99, 109, 105, 119};
                            int bootCode = 174;

                            // Indexes 1 to 3 check equipment slots 1, 9 and 8, falling back to the
                            // bag. equipped records which source was used. Any other index leaves
                            // the item null and goes to fight on map 46.
                            if (player.progress.index == 1) {
                                equipped = true;
                                itemCode = weaponCodes[player.jobInfo.tier];
                                targetItem = player.equipped[1];
                                if (targetItem == null) {
                                    equipped = false;
                                    targetItem = player.findItem(itemCode);
                                }
                            } else if (player.progress.index == 2) {
                                equipped = true;
                                itemCode = bootCode;
                                targetItem = player.equipped[9];
                                if (targetItem == null) {
                                    equipped = false;
                                    targetItem = player.findItem(bootCode);
                                }
                            } else if (player.progress.index == 3) {
                                equipped = true;
                                // The chest code depends on gender: 124 when gender is 1,
                                // otherwise 125.
                                itemCode = (player.gender == 1) ? 124 : 125;
                                targetItem = player.equipped[8];
                                if (targetItem == null) {
                                    equipped = false;
                                    targetItem = player.findItem(itemCode);
                                }
                            }

                            if (targetItem == null) {
                                mapId = 46;
                                if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                    // While the item is missing, the item code is passed to
                                    // attackNearest.
                                    AutoTask.attackNearest(itemCode);
                                    runCombat(-1, 1);
                                } else {
                                    navigate(true);
                                }
                                return;
                            }

                            int itemType = targetItem.type;

                            // Calculate upgrade requirements
                            int requiredPower = 0;
                            int itemPower = 0;
                            if (targetItem.isWeapon()) {
                                itemPower = GameWorld.widthW[itemType];
                                // The required amount is half the table height, using integer
                                // division. For example, a height of 15 gives 7, and 7 << 1 = 14
                                // is then compared with the maximum power. Items of none of the
                                // three kinds keep both values at 0.
                                requiredPower = GameWorld.heightW[itemType] / 2;
                            } else if (targetItem.isArmor()) {
                                itemPower = GameWorld.widthA[itemType];
                                requiredPower = GameWorld.heightA[itemType] / 2;
                            } else if (targetItem.isBoots()) {
                                itemPower = GameWorld.widthB[itemType];
                                requiredPower = GameWorld.heightB[itemType] / 2;
                            }

                            // Upgrading needs twice the required amount within the maximum power
                            // and twice the item width within current power. Otherwise the player
                            // farms on map 46.
                            if (requiredPower << 1 <= player.getMaxPower() && itemPower << 1 <= player.power) {
                                if (ScreenState.currentScreen != 22) {
                                    mapId = 22;
                                    navigate(false);
                                } else {
                                    // An item taken from a slot only gets useItem this pass. The
                                    // upgrade branch runs only for an item found in the bag.
                                    if (equipped) {
                                        ActionSender.get().useItem((short)targetItem.rank.id);
                                        sleep(1000);
                                    } else {
                                        int oldItemType = itemType;
                                        GameWorld.clearTask();
                                        GameWorld.setTask(6, 0, 0);
                                        GameWorld.selectedItem = targetItem;

                                        // Upgrade the item
                                        for (int rubCount = 0; rubCount < 2 && targetItem.type == oldItemType; rubCount++) {
                                            // Each round starts a fresh 18-slot selection.
                                            GameWorld.selected = new ItemInstance[18];
                                            int slotIdx = 0;
                                            int poweredSlots = 0;

                                            // Find upgrade materials in bag
                                            for (int bagIdx = 0; bagIdx < player.bag.length && poweredSlots < requiredPower; bagIdx++) {
                                                ItemInstance bagItem = player.bag[bagIdx];
                                                if (bagItem != null && bagItem.rank.id == 26 && bagItem.rank.rank <= 3) {
                                                    player.bag[bagIdx] = null;
                                                    GameWorld.selected[slotIdx++] = bagItem;
                                                    poweredSlots += GameWorld.slotSize[bagItem.rank.rank];
                                                }
                                            }

                                            // Send until all materials are consumed
                                            do {
                                                sleep(2000);
                                                ActionSender.get().sendItems(targetItem, GameWorld.selected, false);
                                                UiHelper.pause();
                                            } while (GameWorld.selected[0] != null);
                                        }

                                        // Cleared after the rounds so later passes do not reuse
                                        // the selection.
                                        GameWorld.selectedItem = null;

                                        // Equip the item
                                        ActionSender.get().useSlot(targetItem.pos);
                                        // The UI refresh happens only when the type went up.
                                        if (targetItem.type > oldItemType) {
                                            UiHelper.refresh();
                                        }
                                    }
                                }
                            } else {
                                mapId = 46;
                                if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                    AutoTask.attackNearest(1);
                                    runCombat(-1, 1);
                                } else {
                                    navigate(true);
                                }
                            }
                            return;
                        }

                    case 13:
                        ItemInstance weaponItem = player.equipped[1];

                        // Applies only to a weapon in slot 1 whose type is below 2. Its thresholds
                        // come from the W tables indexed by weapon type, using the same doubled
                        // checks as above.
                        if (weaponItem != null && weaponItem.type < 2) {
                            int requiredPower = GameWorld.heightW[weaponItem.type] / 2;
                            int itemPower = GameWorld.widthW[weaponItem.type];

                            if (requiredPower << 1 <= player.getMaxPower() && itemPower << 1 <= player.power) {
                                if (ScreenState.currentScreen != 22) {
                                    mapId = 22;
                                    navigate(false);
                                } else {
                                    ActionSender.get().useItem((short)weaponItem.rank.id);
                                    sleep(1000);

                                    int[] weaponCodes = new int[]{194, 94, 114, 99, 109, 105, 119};
                                    // The upgrade target is looked up in the bag by the tier's
                                    // weapon code after useItem.
                                    ItemInstance targetWeapon = player.findItem(weaponCodes[player.jobInfo.tier]);
                                    if (targetWeapon == null) {
                                        return;
                                    }
                                    int oldType = targetWeapon.type;

                                    // Upgrade the weapon
                                    GameWorld.clearTask();
                                    GameWorld.setTask(6, 0, 0);
                                    GameWorld.selectedItem = targetWeapon;

                                    for (int rubCount = 0; rubCount < 2 && targetWeapon.type == oldType; rubCount++) {
                                        GameWorld.selected = new ItemInstance[18];
                                        int slotIdx = 0;
                                        int poweredSlots = 0;

                                        // Find upgrade materials in bag
                                        for (int bagIdx = 0; bagIdx < player.bag.length && poweredSlots < requiredPower; bagIdx++) {
                                            ItemInstance bagItem = player.bag[bagIdx];
                                            if (bagItem != null && bagItem.rank.id == 26 && bagItem.rank.rank <= 3) {
                                                player.bag[bagIdx] = null;
                                                GameWorld.selected[slotIdx++] = bagItem;
                                                poweredSlots += GameWorld.slotSize[bagItem.rank.rank];
                                            }
                                        }

                                        do {
                                            sleep(2000);
                                            ActionSender.get().sendItems(targetWeapon, GameWorld.selected, false);
                                            UiHelper.pause();
                                        } while (GameWorld.selected[0] != null);
                                    }

                                    GameWorld.selectedItem = null;
                                    ActionSender.get().useSlot(targetWeapon.pos);
                                }
                            } else {
                                mapId = 46;
                                if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                    AutoTask.attackNearest(1);
                                    runCombat(-1, 1);
                                } else {
                                    navigate(true);
                                }
                            }
                            return;
                        }

                        if (player.progress.index == 0) {
                            mapId = 46;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        }

                        // Index 1 targets screen 56, index 2 screen 0 and index 3 or more screen
                        // 73. Index 0 was handled above.
                        int destMap;
                        if (player.progress.index == 2) {
                            destMap = 0;
                        } else if (player.progress.index == 1) {
                            destMap = 56;
                        } else {
                            destMap = 73;
                        }

                        if (ScreenState.currentScreen != destMap) {
                            if (ScreenState.currentScreen != questId) {
                                mapId = questId;
                                navigate(false);
                            } else {
                                // Below wave 10 the player needs 300 power per missing wave, then
                                // sends the missing count. For example, wave 7 needs 900 power and
                                // sends 3.
                                if (GameWorld.wave < 10 && player.power >= 300 * (10 - GameWorld.wave)) {
                                    GameWorld.clearTask();
                                    GameWorld.setTask(3, 0, 0);
                                    ActionSender.get().sendAction(7, 1, 10 - GameWorld.wave);
                                } else {
                                    GameWorld.clearTask();
                                    GameWorld.setTask(npcId, 0, 0);
                                    ActionSender.get().sendNpcChoice(npcId, 0);
                                    ActionUtil.dispatch();
                                }
                            }
                        } else {
                            // Halves use integer division, so maxHp 101 gives a threshold of 50.
                            // Both additions require the player to be alive.
                            if (player.hp < player.maxHp / 2 && player.hp > 0) {
                                player.addStatus(16);
                            }
                            if (player.mp < player.maxMp / 2 && player.hp > 0) {
                                player.addStatus(17);
                            }

                            // Follow the first player in the list and use the skill on them
                            PlayerChar leader;
                            // Only the first entry in the player list is followed. Its buff skill
                            // is activeBuff, and nothing is done while it is null.
                            if (GameWorld.players.size() > 0 && activeBuff != null && (leader = (PlayerChar)GameWorld.players.elementAt(0)) != null) {
                                ScrollTracker buffTracker = activeBuff;
                                // The player moves when the leader is outside the buff range on
                                // either axis. X is clamped: with a screen width of 800, a leader
                                // at 850 is approached at 750.
                                if (PlayerChar.abs(player.x - leader.x) > buffTracker.rangeX() || PlayerChar.abs(player.y - leader.y) > buffTracker.rangeY()) {
                                    int targetX = leader.x < ScreenState.screenWidth ? leader.x : ScreenState.screenWidth - 50;
                                    player.moveTo(targetX, leader.y);
                                }

                                // Both lists are rebuilt each pass, so the leader is the only ally
                                // and no targets are sent.
                                AutoTask.buffTargets.removeAllElements();
                                AutoTask.buffAllies.removeAllElements();
                                AutoTask.buffAllies.addElement(leader);
                                ActionSender.get().sendSkillTargets(AutoTask.buffTargets, AutoTask.buffAllies, 1);

                                // Gated by the tracker's own interval. The timestamp is set before
                                // the move, so a slow move does not trigger a repeat.
                                if (System.currentTimeMillis() - buffTracker.lastTime >= buffTracker.interval) {
                                    buffTracker.lastTime = System.currentTimeMillis();
                                    buffTracker.needsMove = true;
                                    player.moveTo(GameWorld.positions[buffTracker.skill.id], 0);
                                }
                            }
                        }
                        return;

                    case 14:
                        // From level 15 the tier's skill book is used if it is in the bag. Tier 0
                        // maps to -1.
                        if (player.level >= 15) {
                            int[] skillQuestCodes = new int[]{-1, 41, 50, 59, 68, 77, 86};
                            int skillQuestId = skillQuestCodes[player.jobInfo.tier];
                            ItemInstance skillItem = player.findItem(skillQuestId);

                            if (skillItem != null) {
                                GameWorld.showMessage("Học sách kĩ năng");
                                ActionSender.get().useSlot(skillItem.pos);
                                sleep(1000);
                            }
                        }

                        if (player.progress.index == 0) {
                            mapId = 7;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 1) {
                            mapId = 7;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                runCombat(-1, 1);
                            } else {
                                navigate(true);
                            }
                            return;
                        } else if (player.progress.index == 2) {
                            mapId = 7;
                            if (mapId == ScreenState.currentScreen && zoneIndex == ScreenState.currentZone) {
                                // Unlike the other stages, combat starts before the attack target
                                // is chosen.
                                runCombat(15, 1);
                                AutoTask.attackNearest(213);
                            } else {
                                navigate(true);
                            }
                            return;
                        }
                        return;
                }
            }
        }
    }

    public final String toString() {
        return "Auto 1-20";
    }

    /**
     * Zeroing the stamp makes the next selectZone switch at once.
     */
    public static void _cinitclone() {
        lastActionTime = 0L;
    }

    /**
     * Registers this class under 36, then resets the throttle.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Both reset variants only zero the throttle stamp.
     */
    public static void _clears() {
        lastActionTime = 0L;
    }

    public static void clears() {
        lastActionTime = 0L;
    }
}
