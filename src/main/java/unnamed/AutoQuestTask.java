/*
 * Runs one tick of automated questing for the current character: it stops the task when the
 * character has no class or is at the level cap, and hands in finished or missing quests by
 * re-entering the saved zone. Otherwise it spends skill points on the active buff skill, sends the
 * pending recover count, and switches on the quest stage, from 9 to 16. Each stage sets
 * super.mapId and either fights there or calls navigate. Fighting happens only when the map id and
 * zoneIndex both match ScreenState. The static lastActionTime is shared with selectZone to hold a
 * zone for 10 s after a selection or a death. All waits use blocking sleeps on the calling thread.
 */
package unnamed;

import nhquyet.main.GameCanvas;

public final class AutoQuestTask extends AutoTask
{
    /**
     * Static, so every instance shares one timestamp. It is written by selectZone and by the
     * zero-HP branch, and reset to 0 by the static reset helpers.
     */
    private static long lastActionTime;

    /**
     * Example: the last selection was at 1 000 ms and now is 9 000 ms, so the difference of 8 000
     * is under 10 000. The current zone is reused and the timestamp is not refreshed, so the
     * window still runs from the last real selection.
     */
    protected final void selectZone(final int zoneId) {
        // Within 10 s of the last selection keep the current zone
        if (System.currentTimeMillis() - AutoQuestTask.lastActionTime < 10000L) {
            this.zoneIndex = ScreenState.currentZone;
        }
        else {
            super.selectZone(zoneId);
            AutoQuestTask.lastActionTime = System.currentTimeMillis();
        }
    }

    /**
     * Thread.sleep clears the interrupt flag when it throws, and the empty catch lets the tick
     * carry on after an interrupt as if the wait had finished.
     */
    private static void sleepMillis(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }
    
    /**
     * The guards run in a fixed order and each returns on its own, so a character with no class
     * never reaches the level or HP checks.
     */
    public final void performAction() {
        // 1. VALIDATION: Check if player has a job
        final PlayerChar currentPlayer = PlayerChar.current();
        // Index 0 must be excluded here because the job index later selects from tables where slot
        // 0 is either a real weapon id or the -1 skill-book entry.
        if (currentPlayer.job.index == 0) {
            GameWorld.showMessage("H\u00e3y v\u00e0o m\u1ed9t l\u1edbp!");
            UiHelper.stopTask();
            return;
        }

        // 2. VALIDATION: Check level cap
        if (currentPlayer.level >= 22) {
            GameWorld.showMessage("Xong!");
            UiHelper.stopTask();
            return;
        }

        // These ids are the saved quest-giver location: -3 in either one counts as a failed quest
        // pickup, and other negative values make the no-quest branch do nothing this tick.
        final byte curMapId = GameWorld.getMapId();
        final byte curZone = GameWorld.getZoneId();

        // 3. PRIORITY: Player has no HP left
        if (PlayerChar.current().hp <= 0) {
            super.updateTarget();
            AutoQuestTask.lastActionTime = System.currentTimeMillis();
            return;
        }

        PlayerChar p = currentPlayer;

        // 4. ROUTING: Handle different quest stages
        if (p.quest == null) {
            // Case: No quest yet - Receive new quest
            if (curMapId == -3 || curZone == -3) {
                GameWorld.showMessage("L\u1ed7i nh\u1eadn NV!"); // Error: Cannot receive quest
                UiHelper.stopTask();
                return;
            }
            // When either id is negative but neither is -3, no branch fires and the method simply
            // ends this tick.
            if (curZone >= 0 && curMapId >= 0) {
                super.mapId = curMapId;
                // Already on the right map: the character enters the saved zone directly.
                // zoneIndex is set to -1 so the stage checks against ScreenState.currentZone do
                // not treat the character as already in a fighting zone.
                if (ScreenState.currentMapId == curMapId) {
                    GameWorld.resetPending();
                    GameWorld.setMode(curZone, 0, 0);
                    ActionSender.instance().sendEnterZone(curZone, 0);
                    UiHelper.closeDialog();
                    this.zoneIndex = -1;
                    return;
                }
                super.navigate(false);
                return;
            }
        }
        else {
            // Case: Quest on its last step - Setup next quest
            if (p.quest.step >= p.quest.steps.length - 1) {
                super.mapId = curMapId;
                if (ScreenState.currentMapId == curMapId) {
                    GameWorld.resetPending();
                    GameWorld.setMode(curZone, 0, 0);
                    ActionSender.instance().sendEnterZone(curZone, 0);
                    UiHelper.closeDialog();
                    this.zoneIndex = -1;
                    return;
                }
                super.navigate(false);
                return;
            }

            // 5. UTILITY: Allocate skill points for active buff
            if (p.skillPoints > 0 && AutoTask.activeBuff != null && AutoTask.activeBuff.skillIndex < AutoTask.activeBuff.skill.maxLevel) {
                final SkillInfo skill = AutoTask.activeBuff.skill;
                int addAmount = 0;
                // The loop counts consecutive next levels the character may take. Example:
                // skillIndex 2, reqLevel of levels 3, 4 and 5 is 10, 12 and 15, character level
                // 12, 5 points. Levels 3 and 4 pass, level 5 stops the loop, so addAmount is 2.
                for (int nextIdx = AutoTask.activeBuff.skillIndex + 1; nextIdx < skill.levels.length && skill.levels[nextIdx].reqLevel <= p.level && addAmount < p.skillPoints; ++addAmount, ++nextIdx) {}
                
                if (addAmount > 0) {
                    GameWorld.showMessage("C\u1ed9ng skill " + skill.name + " " + addAmount + " \u0111i\u1ec3m"); // Info: Adding X points to Y
                    ActionSender.instance().sendAddSkill(skill.id, addAmount);
                    // The points are deducted locally so the next tick does not resend the same
                    // allocation before the server reports the new total.
                    p.skillPoints -= addAmount;
                    // Waits 2 s for the server to apply the points, then redraws through
                    // MapManager or GameCanvas depending on the static useMapManager flag.
                    sleepMillis(2000L);
                    if (PlayerChar.useMapManager) {
                        MapManager.instance().reload();
                    }
                    else {
                        GameCanvas.refreshView();
                    }
                }
            }

            // 6. UTILITY: Send the pending count, 100 at a time or a remainder of 10..90
            if (p.pendingCount > 0) {
                final int slot = p.isMounted() ? 3 : 0;
                if (p.pendingCount >= 100) {
                    ActionSender.instance().sendRecover(2, 40);
                    ActionSender.instance().sendRecover(slot, 60);
                    p.pendingCount -= 100;
                }
                else if (p.pendingCount >= 10 && p.pendingCount <= 90) {
                    sleepMillis(1000L);
                    ActionSender.instance().sendRecover(slot, p.pendingCount);
                    p.pendingCount = 0;
                }
            }

            // 7. QUEST ROUTING: Map and combat based on stage and step
            switch (p.stage) {
                case 9:
                    super.mapId = 28;
                    if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                        AutoTask.attackNearest(-1);
                        this.runCombat(-1, 1);
                    }
                    else {
                        this.navigate(true);
                    }
                    break;
                case 10:
                    // Stage 10 uses steps 0, 1 and 2, which map to maps 28, 4 and 46 with 5, 6 and
                    // 7 as the first runCombat argument; other steps do nothing.
                    if (p.quest.step == 0) {
                        super.mapId = 28;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            this.runCombat(5, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                    }
                    else {
                        if (p.quest.step == 1) {
                            super.mapId = 4;
                            if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                this.runCombat(6, 1);
                            }
                            else {
                                this.navigate(true);
                            }
                            break;
                        }
                        if (p.quest.step == 2) {
                            super.mapId = 46;
                            if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                this.runCombat(7, 1);
                            }
                            else {
                                this.navigate(true);
                            }
                        }
                        break;
                    }
                    break;
                case 11:
                    if (p.quest.step == 0) {
                        super.mapId = 28;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                        break;
                    }
                    // On step 1, every tick sends a target request for each player in
                    // GameWorld.players and then moves to the next zone number.
                    if (p.quest.step == 1) {
                        for (int i = 0; i < GameWorld.players.size(); ++i) {
                            final PlayerChar pc = (PlayerChar)GameWorld.players.elementAt(i);
                            ActionSender.instance().sendTarget(pc.id);
                        }
                        this.switchZone(ScreenState.currentZone + 1);
                    }
                    break;
                case 12:
                    if (p.quest.step == 0) {
                        super.mapId = 3;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                        break;
                    }
                    // Steps 1–3 each name one item and look first in an equipped slot (1, 9 or 8).
                    // isEquippable is true only when the item came from that slot; when it came
                    // from the bag through itemAt it is false.
                    boolean isEquippable = false;
                    int targetItemId = -1;
                    ItemInstance item = null;
                    if (p.quest.step == 1) {
                        isEquippable = true;
                        final int[] weapons = {194, 94, 114, 99, 109, 105, 119};
                        // The table has 7 entries indexed by job, so the job index must be 0–6.
                        targetItemId = weapons[p.job.index];
                        item = p.equipped[1];
                        if (item == null) {
                            isEquippable = false;
                            item = p.itemAt(targetItemId);
                        }
                    }
                    else if (p.quest.step == 2) {
                        isEquippable = true;
                        targetItemId = 174;
                        item = p.equipped[9];
                        if (item == null) {
                            isEquippable = false;
                            item = p.itemAt(174);
                        }
                    }
                    else if (p.quest.step == 3) {
                        isEquippable = true;
                        // Gender 1 selects template 124; any other gender value selects 125.
                        targetItemId = ((p.gender == 1) ? 124 : 125);
                        item = p.equipped[8];
                        if (item == null) {
                            isEquippable = false;
                            item = p.itemAt(targetItemId);
                        }
                    }

                    // With no such item either worn or in the bag, the character farms map 46,
                    // passing the wanted template id to attackNearest.
                    if (item == null) {
                        super.mapId = 46;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(targetItemId);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                        break;
                    }

                    // Both values stay 0 when the item is not a weapon, armor or hat, which always
                    // passes the energy check below.
                    int levelApprox = 0;
                    int refreshApprox = 0;
                    if (item.isWeapon()) {
                        levelApprox = GameWorld.weaponAtk[item.slot] / 2;
                        refreshApprox = GameWorld.weaponDef[item.slot];
                    }
                    else if (item.isArmor()) {
                        levelApprox = GameWorld.armorAtk[item.slot] / 2;
                        refreshApprox = GameWorld.armorDef[item.slot];
                    }
                    else if (item.isHat()) {
                        levelApprox = GameWorld.hatAtk[item.slot] / 2;
                        refreshApprox = GameWorld.hatDef[item.slot];
                    }

                    // Halving and then doubling rounds odd table values down. Example: a weaponAtk
                    // of 31 gives levelApprox 15 and compares 30 against maxEnergy. If either
                    // limit fails, the character farms map 46.
                    if (levelApprox << 1 > p.maxEnergy() || refreshApprox << 1 > p.energy) {
                        super.mapId = 46;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                    }
                    else {
                        // The item is only used once the character is on map 22; until then each
                        // tick navigates there.
                        if (ScreenState.currentMapId != 22) {
                            super.mapId = 22;
                            this.navigate(false);
                            break;
                        }
                        if (isEquippable) {
                            ActionSender.instance().sendUseItem((short)item.template.id);
                            sleepMillis(1000L);
                        }
                        else {
                            // The item's slot before the upgrade is kept so the loop can tell when
                            // the server has raised it. tradeItem stays set while mode 6 is active
                            // and is cleared afterwards.
                            final int oldSlot = item.slot;
                            GameWorld.resetPending();
                            GameWorld.setMode(6, 0, 0);
                            GameWorld.tradeItem = item;
                            
                            // There are at most two attempts, and they stop early once item.slot
                            // changes.
                            for (int attempt = 0; attempt < 2 && item.slot == oldSlot; ++attempt) {
                                GameWorld.tempItems = new ItemInstance[18];
                                int itemCount = 0;
                                int collected = 0;
                                
                                // Collect template-26 items from the bag
                                for (int bi = 0; bi < p.bag.length && collected < levelApprox; ++bi) {
                                    final ItemInstance bagItem = p.bag[bi];
                                    if (bagItem != null && bagItem.template.id == 26 && bagItem.template.kind <= 3) {
                                        p.bag[bi] = null;
                                        GameWorld.tempItems[itemCount++] = bagItem;
                                        collected += GameWorld.slotWeight[bagItem.template.kind];
                                    }
                                }
                                
                                // Resend until the list is consumed
                                do {
                                    sleepMillis(2000L);
                                    ActionSender.instance().sendItemAction(item, GameWorld.tempItems, false);
                                    UiHelper.confirm();
                                } while (GameWorld.tempItems[0] != null);
                            }
                            
                            GameWorld.tradeItem = null;
                            ActionSender.instance().sendUseItemUid(item.uid);
                            
                            // A higher slot than before means the upgrade took effect, and only
                            // then is the dialog closed.
                            if (item.slot > oldSlot) {
                                UiHelper.closeDialog();
                            }
                        }
                    }
                    break;
                case 13:
                    // Equipped weapon first
                    ItemInstance weapon = p.equipped[1];
                    if (weapon == null || weapon.slot >= 2) {
                        if (p.quest.step == 0) {
                            super.mapId = 46;
                            if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                                AutoTask.attackNearest(-1);
                                this.runCombat(-1, 1);
                            }
                            else {
                                this.navigate(true);
                            }
                        }
                        else {
                            // Step 2 targets map 0, step 1 map 56, and every other nonzero step
                            // map 73.
                            final int targetMap = (p.quest.step == 2) ? 0 : ((p.quest.step == 1) ? 56 : 73);
                            if (ScreenState.currentMapId != targetMap) {
                                if (ScreenState.currentMapId != curMapId) {
                                    super.mapId = curMapId;
                                    this.navigate(false);
                                }
                                else {
                                    // Tops the potions up to 10 only if energy covers 300 each.
                                    // Example: 4 potions need 6 more and 1 800 energy, then
                                    // sendRequest(7, 1, 6). Otherwise the character re-enters the
                                    // saved zone.
                                    if (GameWorld.potionCount < 10 && p.energy >= 300 * (10 - GameWorld.potionCount)) {
                                        GameWorld.resetPending();
                                        GameWorld.setMode(3, 0, 0);
                                        int buyCount = 10 - GameWorld.potionCount;
                                        ActionSender.instance().sendRequest(7, 1, buyCount);
                                    }
                                    else {
                                        GameWorld.resetPending();
                                        GameWorld.setMode(curZone, 0, 0);
                                        ActionSender.instance().sendEnterZone(curZone, 0);
                                        ActionUtil.refreshState();
                                    }
                                }
                            }
                            else {
                                // Items 16 and 17 are used when HP or MP is below half, and only
                                // while HP is still above 0.
                                if (p.hp < p.maxHp / 2 && p.hp > 0) p.useItem(16);
                                if (p.mp < p.maxMp / 2 && p.hp > 0) p.useItem(17);
                                
                                if (GameWorld.players.size() > 0) {
                                    final PlayerChar leader = (PlayerChar)GameWorld.players.elementAt(0);
                                    // This returns from performAction itself, not just from the
                                    // switch.
                                    if (leader == null || AutoTask.activeBuff == null) return;
                                    
                                    final ScrollTracker tracker = AutoTask.activeBuff;
                                    if (PlayerChar.absDiff(p.x - leader.x) > tracker.rangeX() || PlayerChar.absDiff(p.y - leader.y) > tracker.rangeY()) {
                                        // When the leader's x is at or past ScreenState.maxX, the
                                        // move target is clamped to maxX - 50.
                                        p.moveTo((leader.x < ScreenState.maxX) ? leader.x : (ScreenState.maxX - 50), leader.y);
                                    }
                                    
                                    // The target list is sent empty, with the leader as the only
                                    // ally.
                                    AutoTask.buffTargets.removeAllElements();
                                    AutoTask.buffAllies.removeAllElements();
                                    AutoTask.buffAllies.addElement(leader);
                                    ActionSender.instance().sendAttackList(AutoTask.buffTargets, AutoTask.buffAllies, 1);
                                    
                                    // Every refreshInterval milliseconds the tracker is marked
                                    // pending and the character walks to the spawn x for the buff
                                    // skill's id, at y 0.
                                    if (System.currentTimeMillis() - tracker.lastRefresh >= tracker.refreshInterval) {
                                        tracker.lastRefresh = System.currentTimeMillis();
                                        tracker.refreshPending = true;
                                        p.moveTo(GameWorld.spawnX[tracker.skill.id], 0);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    
                    // Same doubled energy test as stage 12, using the worn weapon's slot.
                    final int levelApprox2 = GameWorld.weaponAtk[weapon.slot] / 2;
                    final int refreshApprox2 = GameWorld.weaponDef[weapon.slot];
                    if (levelApprox2 << 1 > p.maxEnergy() || refreshApprox2 << 1 > p.energy) {
                        super.mapId = 46;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                        return;
                    }
                    if (ScreenState.currentMapId != 22) {
                        super.mapId = 22;
                        this.navigate(false);
                        return;
                    }
                    
                    // The worn weapon is used by template id first. The weapon named by the job
                    // table is then looked up in the bag and upgraded with the same
                    // collect-and-resend loop as stage 12.
                    ActionSender.instance().sendUseItem((short)weapon.template.id);
                    sleepMillis(1000L);
                    
                    final int bagWeaponId = new int[]{194, 94, 114, 99, 109, 105, 119}[p.job.index];
                    final ItemInstance bagWeapon = p.itemAt(bagWeaponId);
                    final int oldSlot2 = bagWeapon.slot;
                    GameWorld.resetPending();
                    GameWorld.setMode(6, 0, 0);
                    GameWorld.tradeItem = bagWeapon;
                    
                    for (int attempt2 = 0; attempt2 < 2 && bagWeapon.slot == oldSlot2; ++attempt2) {
                        GameWorld.tempItems = new ItemInstance[18];
                        int itemCount2 = 0;
                        int collected2 = 0;
                        for (int bi = 0; bi < p.bag.length && collected2 < levelApprox2; ++bi) {
                            final ItemInstance bagItem2 = p.bag[bi];
                            if (bagItem2 != null && bagItem2.template.id == 26 && bagItem2.template.kind <= 3) {
                                p.bag[bi] = null;
                                GameWorld.tempItems[itemCount2++] = bagItem2;
                                collected2 += GameWorld.slotWeight[bagItem2.template.kind];
                            }
                        }
                        
                        do {
                            sleepMillis(2000L);
                            ActionSender.instance().sendItemAction(bagWeapon, GameWorld.tempItems, false);
                            UiHelper.confirm();
                        } while (GameWorld.tempItems[0] != null);
                    }
                    GameWorld.tradeItem = null;
                    ActionSender.instance().sendUseItemUid(bagWeapon.uid);
                    break;
                case 14:
                    // Skill learning book logic
                    if (p.level >= 15) {
                        final int[] classSkillBasis = {-1, 41, 50, 59, 68, 77, 86};
                        final ItemInstance skillBook = p.itemAt(classSkillBasis[p.job.index]);
                        if (skillBook != null) {
                            GameWorld.showMessage("H\u1ecdc s\u00e1ch k\u0129 n\u0103ng");
                            ActionSender.instance().sendUseItemUid(skillBook.uid);
                            sleepMillis(1000L);
                        }
                    }
                    
                    if (p.quest.step == 0) {
                        super.mapId = 29;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                    }
                    else if (p.quest.step == 1) {
                        super.mapId = 29;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            // A negative aimRange means no distance limit; otherwise the limit is
                            // its square. Example: aimRange 10 gives 100, and a drop at dx 6, dy 7
                            // (85) qualifies.
                            int closestDist = (UiHelper.aimRange < 0) ? -1 : (UiHelper.aimRange * UiHelper.aimRange);
                            ItemDrop closestDrop = null;
                            for (int i = 0; i < GameWorld.drops.size(); ++i) {
                                final ItemDrop drop = (ItemDrop)GameWorld.drops.elementAt(i);
                                final int distX = Math.abs(drop.x - p.x);
                                final int distY = Math.abs(drop.y - p.y);
                                final int dist = distX * distX + distY * distY;
                                // Only untaken drops of template 212 count, and only when the
                                // character has more than 2 skills or already has skill 212.
                                if (!drop.taken && drop.template.id == 212 && (p.skillCount() > 2 || p.hasSkill(212)) && (closestDist < 0 || dist < closestDist)) {
                                    closestDist = dist;
                                    closestDrop = drop;
                                }
                            }
                            if (closestDrop == null) {
                                // Changing zoneIndex makes the zone check fail on the next tick,
                                // so the else branch calls navigate(false).
                                ++this.zoneIndex;
                            }
                            else {
                                p.moveTo(closestDrop.x, ScreenState.fixY(closestDrop.x, closestDrop.y));
                                ActionSender.instance().sendPickDrop(closestDrop.dropId);
                                UiHelper.useScroll();
                                // The drop is marked taken locally so later scans skip it even
                                // before the server removes it.
                                closestDrop.taken = true;
                            }
                        }
                        else {
                            this.navigate(false);
                        }
                    }
                    else if (p.quest.step == 2) {
                        super.mapId = 40;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            // Unlike the other stages, combat starts before attackNearest is
                            // called here.
                            this.runCombat(15, 1);
                            AutoTask.attackNearest(213);
                        }
                        else {
                            this.navigate(true);
                        }
                    }
                    break;
                case 15:
                    if (p.quest.step == 0) {
                        super.mapId = 8;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                    }
                    else {
                        // Unlike the other hand-in paths, this one sends no enter-zone request; it
                        // calls recallToSafeSpot instead.
                        super.mapId = curMapId;
                        if (ScreenState.currentMapId == curMapId) {
                            GameWorld.resetPending();
                            GameWorld.setMode(curZone, 0, 0);
                            UiHelper.closeDialog();
                            AutoTask.recallToSafeSpot();
                        }
                        else {
                            this.navigate(false);
                        }
                    }
                    break;
                case 16:
                    // Only step 0 has an action in stage 16.
                    if (p.quest.step == 0) {
                        super.mapId = 8;
                        if (super.mapId == ScreenState.currentMapId && this.zoneIndex == ScreenState.currentZone) {
                            AutoTask.attackNearest(-1);
                            this.runCombat(-1, 1);
                        }
                        else {
                            this.navigate(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    public final String toString() {
        return "Auto Nhi\u1ec7m V\u1ee5 20";
    }

    /**
     * Resetting the timestamp to 0 lets the next selectZone call go through, since the current
     * time is far more than 10 s past 0.
     */
    public static void _cinitclone() {
        AutoQuestTask.lastActionTime = 0L;
    }

    public static void cinitclone() {
        NHQuyet.regClass(15);
        _cinitclone();
    }

    public static void _clears() {
        AutoQuestTask.lastActionTime = 0L;
    }

    public static void clears() {
        _clears();
    }

    static {
        // The static initializer runs cinitclone once on class load, so registration and the
        // timestamp reset happen before first use.
        Static.regClass(13);
        cinitclone();
    }
}
