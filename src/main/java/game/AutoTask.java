/*
 * Drives one character through a fixed chain of quests, one step per call of runOnce, until the
 * character reaches level 22. Each call first handles the stop conditions and death, then accepts
 * or turns in the current quest through the two zone ids read from Game. Between quests it spends
 * free skill and stat points, then switches on the quest type to pick a map, travel there, fight,
 * hunt for an item or merge crystals into gear. Most branches do one action and return, so a
 * longer job takes many calls. The shared timestamp lastActionMillis limits zone changes:
 * cycleZone will not leave the current zone within 10 seconds of a death or of the last change.
 */
package game;

import game.nhquyet.main.FrameCounter;

public final class AutoTask extends BotTask {
    /**
     * Time of the last zone change or death. It starts at 0, so the first cycleZone call is never
     * held back.
     */
    private static long lastActionMillis;

    static {
        // Calls Static.regClass and then cinitclone, which also resets lastActionMillis to 0.
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Keeps the bot in its zone for 10 seconds after the last change or death. Example: a change
     * at t=0 and a call at t=4000 only copies GameMap.zone into zoneIndex. A call at t=12000
     * passes zone to the superclass and restarts the timer.
     */
    protected final void cycleZone(int zone) {
        if (System.currentTimeMillis() - lastActionMillis < 10000L) {
            this.zoneIndex = GameMap.zone;
        } else {
            super.cycleZone(zone);
            lastActionMillis = System.currentTimeMillis();
        }
    }

    /**
     * An interrupt is swallowed, so the pause can end early and the caller never learns of it.
     */
    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Does at most one unit of work per call and often returns early, so the caller must call it
     * again and again. Later branches assume the earlier checks passed: a class is chosen, the
     * level is below 22 and the character is alive.
     */
    public final void runOnce() {
        Player player;
        // Class id 0 means no class has been chosen. The bot stops here, and that also keeps the
        // class-indexed item tables below from ever being read at index 0.
        if ((player = Player.getPlayer()).classInfo.id == 0) {
            Game.showMessage("Hãy vào một lớp!");
            Bot.stop();
        } else if (player.level >= 22) {
            Game.showMessage("Xong!");
            Bot.stop();
        } else {
            // zoneId is the map to travel to and targetZone is the zone entered there. The value
            // -3 is treated as an error only while no quest is held.
            byte zoneId = Game.getZoneId();
            byte targetZone = Game.getTargetZone();
            // A dead character picks a target again, and the timestamp is reset so that cycleZone
            // keeps the current zone for the next 10 seconds.
            if (Player.getPlayer().hp <= 0) {
                this.chooseTarget();
                lastActionMillis = System.currentTimeMillis();
            } else {
                if (player.quest == null) {
                    if (zoneId == -3 || targetZone == -3) {
                        Game.showMessage("Lỗi nhận NV!");
                        Bot.stop();
                        return;
                    }

                    // When either id is negative but neither is -3, this call does nothing and the
                    // next call checks again.
                    if (targetZone >= 0 && zoneId >= 0) {
                        // The same hand-off sequence is used to accept a quest and to turn one in:
                        // reach the map zoneId, clear pending actions, set the state, enter
                        // targetZone, advance the bot step, then set zoneIndex to -1 so the next
                        // fight branch travels again.
                        this.mapId = zoneId;
                        if (GameMap.state != zoneId) {
                            this.travelToTarget(false);
                            return;
                        }

                        Game.clearPending();
                        Game.setState(targetZone, 0, 0);
                        GameUi.getInstance().enterZone(targetZone, 0);
                        Bot.nextStep();
                        this.zoneIndex = -1;
                        return;
                    }
                } else {
                    // Being on the last step counts as finished. Example: with 3 steps, step 2
                    // gives 2 >= 2, so the quest is turned in instead of played.
                    if (player.quest.step >= player.quest.steps.length - 1) {
                        this.mapId = zoneId;
                        if (GameMap.state != zoneId) {
                            this.travelToTarget(false);
                            return;
                        }

                        Game.clearPending();
                        Game.setState(targetZone, 0, 0);
                        GameUi.getInstance().enterZone(targetZone, 0);
                        Bot.nextStep();
                        this.zoneIndex = -1;
                        return;
                    }

                    // Free skill points go only into BotTask.buffSkill, and only while it is below
                    // its maximum level.
                    if (player.skillPoints > 0 && BotTask.buffSkill != null && BotTask.buffSkill.level < BotTask.buffSkill.skill.maxLevel) {
                        SkillTemplate skill = BotTask.buffSkill.skill;
                        int count = 0;

                        // count the following levels the player is high enough for and has points for
                        for (int levelIndex = BotTask.buffSkill.level + 1; levelIndex < skill.levels.length && skill.levels[levelIndex].reqLevel <= player.level && count < player.skillPoints; ++levelIndex) {
                            ++count;
                        }

                        // Example: buff level 2, levels 3 to 5 need player levels 10, 15 and 25,
                        // the player is level 16 and has 5 points. The loop stops at level 5, so
                        // count is 2, and two points are sent in one learnSkill call.
                        if (count > 0) {
                            Game.showMessage(new StringBuffer().append("Cộng skill ").append(skill.name).append(" ").append(count).append(" điểm").toString());
                            GameUi.getInstance().learnSkill(skill.id, count);
                            // Lowering the count here keeps the next call from sending the same
                            // points again before the client's values change.
                            player.skillPoints -= count;
                            sleepMillis(2000L);
                            if (Player.useGui) {
                                Gui.getInstance().reload();
                            } else {
                                FrameCounter.flushFrame();
                            }
                        }
                    }

                    // Stat index 3 is used for female characters and index 0 for the others. At
                    // 100 or more points, 40 go to index 2 and 60 to that stat. Example: 130
                    // points spend 100 now and the remaining 30 on the next call.
                    if (player.pendingPoints > 0) {
                        int stat = player.isFemale() ? 3 : 0;
                        if (player.pendingPoints >= 100) {
                            GameUi.getInstance().usePotion(2, 40);
                            GameUi.getInstance().usePotion(stat, 60);
                            player.pendingPoints -= 100;
                        } else if (player.pendingPoints >= 10 && player.pendingPoints <= 90) {
                            sleepMillis(1000L);
                            GameUi.getInstance().usePotion(stat, player.pendingPoints);
                            player.pendingPoints = 0;
                        }
                    }

                    // Most cases follow one pattern: set mapId, and only when both the map and the
                    // zone match (zoneIndex == GameMap.zone) pick the nearest mob and attack.
                    // Otherwise travel. Branches that travel with false are the ones that do not
                    // need a particular zone.
                    switch (player.questType) {
                        case 9:
                            this.mapId = 28;
                            if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                BotTask.pickNearestMob(-1);
                                attackNearby(-1, 1);
                            } else {
                                this.travelToTarget(true);
                            }
                            break;
                        case 10:
                            // Each step has its own map and its own first argument to
                            // attackNearby: step 0 uses map 28 and 5, step 1 map 4 and 6, step 2
                            // map 46 and 7.
                            if (player.quest.step == 0) {
                                this.mapId = 28;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(5, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            } else if (player.quest.step == 1) {
                                this.mapId = 4;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(6, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            } else if (player.quest.step == 2) {
                                this.mapId = 46;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(7, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            }
                            break;
                        case 11:
                            if (player.quest.step == 0) {
                                this.mapId = 28;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            } else if (player.quest.step == 1) {
                                // Sends an attack at every player listed in the current zone, then
                                // moves on to the next zone number. The return skips the rest of
                                // the switch.
                                for (int i = 0; i < Game.playerList.size(); ++i) {
                                    Player other = (Player) Game.playerList.elementAt(i);
                                    GameUi.getInstance().attackPlayer(other.playerId);
                                }

                                this.switchZone(GameMap.zone + 1);
                                return;
                            }
                            break;
                        case 12: {
                            if (player.quest.step == 0) {
                                this.mapId = 3;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                                break;
                            }
                            // 1 when the quest item is already worn, 0 when it is taken from the bag
                            int isEquipped = 0;
                            int itemId = -1;
                            Item2 item = null;
                            // The item to upgrade depends on the step: equipment slot 1 with a
                            // weapon id picked by class, slot 9 with item 174, or slot 8 with item
                            // 124 or 125 picked by sex. A worn item is used first, and the bag is
                            // searched only when the slot is empty.
                            if (player.quest.step == 1) {
                                isEquipped = 1;
                                // This table is indexed by class id and has 7 entries, so class
                                // ids must stay in the range 0 to 6.
                                itemId = new int[]{194, 94, 114, 99, 109, 105, 119}[player.classInfo.id];
                                if ((item = player.equipped[1]) == null) {
                                    isEquipped = 0;
                                    item = player.findItem(itemId);
                                }
                            } else if (player.quest.step == 2) {
                                isEquipped = 1;
                                itemId = 174;
                                if ((item = player.equipped[9]) == null) {
                                    isEquipped = 0;
                                    item = player.findItem(174);
                                }
                            } else if (player.quest.step == 3) {
                                isEquipped = 1;
                                itemId = player.sex == 1 ? 124 : 125;
                                if ((item = player.equipped[8]) == null) {
                                    isEquipped = 0;
                                    item = player.findItem(itemId);
                                }
                            }
                            // Without the item, the bot hunts on map 46 and passes the wanted item
                            // id to pickNearestMob.
                            if (item == null) {
                                this.mapId = 46;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(itemId);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                                break;
                            }
                            // Crystal and gold costs come from the tables for the item's group
                            // (weapon, armor or accessory), indexed by kind. An item in none of
                            // these groups keeps both costs at 0.
                            int crystalNeeded = 0;
                            int goldNeeded = 0;
                            if (item.isWeapon()) {
                                crystalNeeded = Game.slotW0[item.kind] / 2;
                                goldNeeded = Game.slotH0[item.kind];
                            } else if (item.isArmor()) {
                                crystalNeeded = Game.slotW1[item.kind] / 2;
                                goldNeeded = Game.slotH1[item.kind];
                            } else if (item.isAccessory()) {
                                crystalNeeded = Game.slotW2[item.kind] / 2;
                                goldNeeded = Game.slotH2[item.kind];
                            }
                            // The check asks for twice each cost. Example: slotW0[kind] = 41 gives
                            // crystalNeeded = 20 (integer halving), so a capacity of 40 or more is
                            // needed, and gold must be at least 2 × goldNeeded.
                            if (crystalNeeded << 1 <= player.getCapacity() && goldNeeded << 1 <= player.gold) {
                                // Merging is done only on map 22, so the bot goes there first and
                                // does nothing else on this call.
                                if (GameMap.state != 22) {
                                    this.mapId = 22;
                                    this.travelToTarget(false);
                                    break;
                                }

                                if (isEquipped != 0) {
                                    GameUi.getInstance().equipItem((short) item.info.id);
                                    sleepMillis(1000L);
                                    break;
                                }

                                // startKind is kept so that the loop and the final step check can
                                // tell whether the merge raised the item's kind.
                                int startKind = item.kind;
                                Game.clearPending();
                                Game.setState(6, 0, 0);
                                Game.selectedItem = item;

                                // At most two rounds are tried, and the loop stops as soon as the
                                // item's kind changes.
                                for (int attempt = 0; attempt < 2 && item.kind == startKind; ++attempt) {
                                    Game.itemBatch = new Item2[18];
                                    int batchCount = 0;
                                    int batchWeight = 0;

                                    // move crystals (id 26, tier <= 3) from the bag into the batch
                                    for (int slot = 0; slot < player.bag.length && batchWeight < crystalNeeded; ++slot) {
                                        Item2 crystal;
                                        if ((crystal = player.bag[slot]) != null && crystal.info.id == 26 && crystal.info.tier <= 3) {
                                            player.bag[slot] = null;
                                            Game.itemBatch[batchCount++] = crystal;
                                            batchWeight += Game.itemWeight[crystal.info.tier];
                                        }
                                    }

                                    // The loop itself never clears itemBatch, so it keeps sending
                                    // the merge every 2 seconds until something else sets
                                    // itemBatch[0] to null. An empty batch sends one merge and
                                    // then ends.
                                    do {
                                        sleepMillis(2000L);
                                        GameUi.getInstance().mergeItems(item, Game.itemBatch, false);
                                        Bot.pauseStep();
                                    } while (Game.itemBatch[0] != null);
                                }

                                // The selection is cleared before useItemSlot, and the step
                                // advances only when the item's kind went up.
                                Game.selectedItem = null;
                                GameUi.getInstance().useItemSlot(item.slot);
                                if (item.kind > startKind) {
                                    Bot.nextStep();
                                }
                                break;
                            }

                            // Not enough capacity or gold: the bot farms map 46, passing 1 to
                            // pickNearestMob.
                            this.mapId = 46;
                            if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                BotTask.pickNearestMob(1);
                                attackNearby(-1, 1);
                            } else {
                                this.travelToTarget(true);
                            }
                            break;
                        }
                        case 13: {
                            Item2 weapon;
                            // This branch runs only while the weapon in slot 1 has a kind below 2.
                            // Its costs come from that worn weapon, but the merge is done on the
                            // class weapon found in the bag.
                            if ((weapon = player.equipped[1]) != null && weapon.kind < 2) {
                                int crystalNeeded = Game.slotW0[weapon.kind] / 2;
                                int goldNeeded = Game.slotH0[weapon.kind];
                                if (crystalNeeded << 1 <= player.getCapacity() && goldNeeded << 1 <= player.gold) {
                                    if (GameMap.state != 22) {
                                        this.mapId = 22;
                                        this.travelToTarget(false);
                                        break;
                                    }

                                    GameUi.getInstance().equipItem((short) weapon.info.id);
                                    sleepMillis(1000L);
                                    // Same class-indexed weapon ids as in case 12. When the weapon
                                    // is not in the bag, this call ends right after the equip
                                    // request.
                                    Item2 classWeapon = player.findItem(new int[]{194, 94, 114, 99, 109, 105, 119}[player.classInfo.id]);
                                    if (classWeapon == null) {
                                        break;
                                    }
                                    int startKind = classWeapon.kind;
                                    Game.clearPending();
                                    Game.setState(6, 0, 0);
                                    Game.selectedItem = classWeapon;

                                    // Same two-round crystal merge as in case 12. Here the quest
                                    // step never advances after it.
                                    for (int attempt = 0; attempt < 2 && classWeapon.kind == startKind; ++attempt) {
                                        Game.itemBatch = new Item2[18];
                                        int batchCount = 0;
                                        int batchWeight = 0;

                                        for (int slot = 0; slot < player.bag.length && batchWeight < crystalNeeded; ++slot) {
                                            Item2 crystal;
                                            if ((crystal = player.bag[slot]) != null && crystal.info.id == 26 && crystal.info.tier <= 3) {
                                                player.bag[slot] = null;
                                                Game.itemBatch[batchCount++] = crystal;
                                                batchWeight += Game.itemWeight[crystal.info.tier];
                                            }
                                        }

                                        do {
                                            sleepMillis(2000L);
                                            GameUi.getInstance().mergeItems(classWeapon, Game.itemBatch, false);
                                            Bot.pauseStep();
                                        } while (Game.itemBatch[0] != null);
                                    }

                                    Game.selectedItem = null;
                                    GameUi.getInstance().useItemSlot(classWeapon.slot);
                                    break;
                                }

                                this.mapId = 46;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                                break;
                            }

                            if (player.quest.step == 0) {
                                this.mapId = 46;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                                break;
                            }

                            // Step 2 fights on map 0, step 1 on map 56 and any other step on map
                            // 73.
                            int questMap = player.quest.step == 2 ? 0 : (player.quest.step == 1 ? 56 : 73);
                            if (GameMap.state != questMap) {
                                if (GameMap.state != zoneId) {
                                    this.mapId = zoneId;
                                    this.travelToTarget(false);
                                } else if (Game.ascensions < 10 && player.gold >= 300 * (10 - Game.ascensions)) {
                                    Game.clearPending();
                                    Game.setState(3, 0, 0);
                                    GameUi.getInstance().sendCommand(7, 1, 10 - Game.ascensions);
                                } else {
                                    Game.clearPending();
                                    Game.setState(targetZone, 0, 0);
                                    GameUi.getInstance().enterZone(targetZone, 0);
                                    ActionHelper.resetAction();
                                }
                                break;
                            }

                            // Items 16 and 17 are used below half HP or half MP, and only while
                            // the character is alive. The halves use integer division.
                            if (player.hp < player.maxHp / 2 && player.hp > 0) {
                                player.useItem(16);
                            }

                            if (player.mp < player.maxMp / 2 && player.hp > 0) {
                                player.useItem(17);
                            }

                            Player target;
                            // Only the first listed player is fought. When a buff skill exists and
                            // the target is outside its range on either axis, the bot first moves
                            // toward it, and the x value is clamped to mapWidth - 50 when the
                            // target lies at or past the map width.
                            if (Game.playerList.size() > 0 && (target = (Player) Game.playerList.elementAt(0)) != null) {
                                BuffSkill buff = BotTask.buffSkill;
                                if (buff != null && (Player.abs(player.x - target.x) > buff.rangeX() || Player.abs(player.y - target.y) > buff.rangeY())) {
                                    player.moveTo(target.x < GameMap.mapWidth ? target.x : GameMap.mapWidth - 50, target.y);
                                }

                                // Both target lists are emptied before the attack, so the attack
                                // goes to this one player only.
                                BotTask.targetMonsters.removeAllElements();
                                BotTask.targetPlayers.removeAllElements();
                                BotTask.targetPlayers.addElement(target);
                                GameUi.getInstance().attackTargets(BotTask.targetMonsters, BotTask.targetPlayers, 1);
                                // The buff fires once its cooldown has passed since
                                // lastCastMillis. The cast time is stored first, and the bot moves
                                // to the x position that Game.zoneX holds for that skill.
                                if (buff != null && System.currentTimeMillis() - buff.lastCastMillis >= buff.cooldownMillis) {
                                    buff.lastCastMillis = System.currentTimeMillis();
                                    buff.pending = true;
                                    player.moveTo(Game.zoneX[buff.skill.id], 0);
                                }
                            }
                            break;
                        }
                        case 14: {
                            Item2 book;
                            // From level 15 the bot uses the book item whose id is picked by
                            // class. The table has one entry for each of the 7 class ids.
                            if (player.level >= 15 && (book = player.findItem(new int[]{-1, 41, 50, 59, 68, 77, 86}[player.classInfo.id])) != null) {
                                Game.showMessage("Học sách kĩ năng");
                                GameUi.getInstance().useItemSlot(book.slot);
                                sleepMillis(1000L);
                            }

                            if (player.quest.step == 0) {
                                this.mapId = 29;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            } else if (player.quest.step == 1) {
                                this.mapId = 29;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    // A negative Bot.searchRadius means no distance limit.
                                    // Otherwise squared distances are compared. Example: a radius
                                    // of 100 gives a limit of 10000, and a mob at dx 60, dy 70
                                    // (3600 + 4900 = 8500) qualifies.
                                    int bestDistance = Bot.searchRadius < 0 ? -1 : Bot.searchRadius * Bot.searchRadius;
                                    Mob nearest = null;

                                    for (int i = 0; i < Game.mobList.size(); ++i) {
                                        Mob mob;
                                        int dx = Math.abs((mob = (Mob) Game.mobList.elementAt(i)).x - player.x);
                                        int dy = Math.abs(mob.y - player.y);
                                        int distance = dx * dx + dy * dy;
                                        // Only living mobs of template 212 count, and only when
                                        // the player has more than 2 skills or has skill 212.
                                        if (!mob.dead && mob.template.id == 212 && (player.getSkillCount() > 2 || player.hasSkill(212))
                                                && (bestDistance < 0 || distance < bestDistance)) {
                                            bestDistance = distance;
                                            nearest = mob;
                                        }
                                    }

                                    if (nearest == null) {
                                        // With no matching mob, zoneIndex no longer equals
                                        // GameMap.zone, so the next call takes the travel branch
                                        // toward another zone.
                                        ++this.zoneIndex;
                                        return;
                                    }

                                    player.moveTo(nearest.x, GameMap.targetYFor(nearest.x, nearest.y));
                                    GameUi.getInstance().attackMob(nearest.mobId);
                                    Bot.markTarget();
                                    // The mob is marked dead locally, so the next search skips it
                                    // even before the game updates the mob.
                                    nearest.dead = true;
                                } else {
                                    this.travelToTarget(false);
                                }
                            } else if (player.quest.step == 2) {
                                this.mapId = 40;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    // In this step the attack comes before the mob is picked, and
                                    // mob 213 is passed in.
                                    attackNearby(15, 1);
                                    BotTask.pickNearestMob(213);
                                } else {
                                    this.travelToTarget(true);
                                }
                            }
                            break;
                        }
                        case 15:
                            if (player.quest.step == 0) {
                                this.mapId = 8;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            } else {
                                this.mapId = zoneId;
                                if (GameMap.state != zoneId) {
                                    this.travelToTarget(false);
                                } else {
                                    Game.clearPending();
                                    Game.setState(targetZone, 0, 0);
                                    Bot.nextStep();
                                    BotTask.fightInPlace();
                                }
                            }
                            break;
                        case 16:
                            // Only step 0 is handled. On any other step of this quest type the
                            // call does nothing.
                            if (player.quest.step == 0) {
                                this.mapId = 8;
                                if (this.mapId == GameMap.state && this.zoneIndex == GameMap.zone) {
                                    BotTask.pickNearestMob(-1);
                                    attackNearby(-1, 1);
                                } else {
                                    this.travelToTarget(true);
                                }
                            }
                    }

                }
            }
        }
    }

    /**
     * Label under which this task is shown.
     */
    public final String toString() {
        return "Auto Nhiệm Vụ 20";
    }

    /**
     * Resets the throttle timestamp. cinitclone calls it after NHQuyet.regClass.
     */
    public static void _cinitclone() {
        lastActionMillis = 0L;
    }

    public static void cinitclone() {
        NHQuyet.regClass(15);
        _cinitclone();
    }

    public static void _clears() {
        lastActionMillis = 0L;
    }

    public static void clears() {
        lastActionMillis = 0L;
    }
}
