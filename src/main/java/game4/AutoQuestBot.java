/*
 * Drives the current character through a fixed series of quests until it reaches level 22, calling
 * tick() again and again. Each call looks at the character's death, quest step and state, then
 * does one of these things: travels toward a map, attacks monsters, spends skill or attribute
 * points, upgrades an item, or follows a party leader. Most branches set the inherited targetMap
 * or targetZone, send one request and return, so progress carries over between calls through that
 * inherited target state and the shared GameState and GameInfo values. Zone changes are throttled
 * through the static lastActionTime, which a death also restarts.
 */
package game4;

import game4.nhquyet.main.GameCanvas;

public final class AutoQuestBot extends AutoBot {
    /**
     * Time in milliseconds of the last allowed zone switch or the last tick spent dead. It is
     * static, so every instance shares one cooldown. It starts at 0, so the first switch after
     * class setup is never throttled.
     */
    private static long lastActionTime;

    /**
     * Within 10000 ms of lastActionTime, the request is dropped and targetZone is pinned to the
     * current zone. Otherwise the base class switches and the timer restarts. For example, a call
     * 4 s after the last switch leaves the zone unchanged, and a call 11 s after it goes through.
     */
    protected final void switchZone(final int zone) {
        if (System.currentTimeMillis() - AutoQuestBot.lastActionTime < 10000L) {
            super.targetZone = GameInfo.currentZone;
            return;
        }
        super.switchZone(zone);
        AutoQuestBot.lastActionTime = System.currentTimeMillis();
    }

    /**
     * Blocks the calling thread, which is the one running tick(). An interrupt only ends the wait
     * early and is swallowed.
     */
    private static void pause(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }

    public final void tick() {
        final Character player;
        // A classId of 0 stops the bot before any quest logic runs. Later branches index per-class
        // tables by classId, and those tables hold seven entries (indexes 0 to 6).
        if ((player = Character.getCurrent()).job.classId == 0) {
            GameState.showMessage("H\u00e3y v\u00e0o m\u1ed9t l\u1edbp!");
            BotController.notifyStopBot();
            return;
        }
        // Level 22 or higher is the finish condition, and the bot reports and stops.
        if (player.level >= 22) {
            GameState.showMessage("Xong!");
            BotController.notifyStopBot();
            return;
        }
        // These map and zone ids are the destination used when there is no quest, on the last
        // step, and in some state 13 and 15 steps. A value of -3 in either one is handled as an
        // error below.
        final byte mapId = GameState.getMapId();
        final byte zoneId = GameState.getZoneId();
        // While dead, only the target is refreshed and the zone cooldown restarts, so switchZone
        // refuses changes for 10 s after each tick spent dead.
        if (Character.getCurrent().hp <= 0) {
            refreshTarget();
            AutoQuestBot.lastActionTime = System.currentTimeMillis();
            return;
        }
        // Labelled block so that quest branches with nothing to do can break out and end the tick
        // without any action.
        questSteps: {
            if (player.quest == null) {
                // Any -3 shows an error and stops the bot. Other negative ids make this tick do
                // nothing.
                if (mapId != -3 && zoneId != -3) {
                    if (zoneId >= 0 && mapId >= 0) {
                        super.targetMap = mapId;
                        if (GameInfo.currentMap != mapId) {
                            super.travel(false);
                            return;
                        }
                        // Once on the map, the state is reset, the zone is joined and the bot
                        // state is saved. targetZone -1 clears the zone target.
                        GameState.reset();
                        GameState.setState(zoneId, 0, 0);
                        NetSender.getInstance().sendJoinZone(zoneId, 0);
                        BotController.save();
                        super.targetZone = -1;
                        return;
                    }
                }
                else {
                    GameState.showMessage("L\u1ed7i nh\u1eadn NV!");
                    BotController.notifyStopBot();
                }
            }
            else {
                // The last step of a quest (step >= steps.length - 1) takes the same hand-in route
                // as having no quest.
                if (player.quest.step >= player.quest.steps.length - 1) {
                    super.targetMap = mapId;
                    if (GameInfo.currentMap != mapId) {
                        super.travel(false);
                        return;
                    }
                    GameState.reset();
                    GameState.setState(zoneId, 0, 0);
                    NetSender.getInstance().sendJoinZone(zoneId, 0);
                    BotController.save();
                    super.targetZone = -1;
                    return;
                }
                else {
                    // spend free skill points on the next levels of the active skill
                    if (player.skillPoints > 0 && AutoBot.activeBuff != null && AutoBot.activeBuff.index < AutoBot.activeBuff.template.maxLevel) {
                        final ItemTemplate template;
                        final ItemTemplate itemTemplate = template = AutoBot.activeBuff.template;
                        int points = 0;
                        // The loop counts how many further skill levels can be bought. It starts
                        // one past the current index and stops at the end of the steps, at a step
                        // whose level is above the player's, or when points reaches skillPoints.
                        // For example, with index 2 and player level 12, if steps 3 and 4 require
                        // levels 10 and 12 and step 5 requires 15, points ends at 2 when
                        // skillPoints is 5, or at 1 when skillPoints is 1.
                        for (int step = AutoBot.activeBuff.index + 1; step < itemTemplate.steps.length && itemTemplate.steps[step].level <= player.level && points < player.skillPoints; ++points, ++step) {}
                        if (points > 0) {
                            GameState.showMessage("C\u1ed9ng skill " + template.typeId + " " + points + " \u0111i\u1ec3m");
                            NetSender.getInstance().sendSkillUp(template.subType, points);
                            // The local count drops at once, so the next tick does not count the
                            // same points again.
                            player.skillPoints -= points;
                            pause(2000L);
                            if (Character.hintEnabled) {
                                HintDialog.getInstance().show();
                            }
                            else {
                                GameCanvas.openHint();
                            }
                        }
                    }
                    // Attribute 2 or the attribute held in gender (0, or 3 when hasTalent is true)
                    // receives the points. With 100 or more, 40 go to attribute 2 and 60 to the
                    // other, and 100 are taken off per tick. From 10 to 90 inclusive, everything
                    // goes to the other attribute. Counts of 1 to 9 and 91 to 99 are left as they
                    // are.
                    if (player.pendingPoints > 0) {
                        int gender = 0;
                        if (player.hasTalent()) {
                            gender = 3;
                        }
                        if (player.pendingPoints >= 100) {
                            NetSender.getInstance().sendAllocate(2, 40);
                            NetSender.getInstance().sendAllocate(gender, 60);
                            player.pendingPoints -= 100;
                        }
                        else if (player.pendingPoints >= 10 && player.pendingPoints <= 90) {
                            pause(1000L);
                            NetSender.getInstance().sendAllocate(gender, player.pendingPoints);
                            player.pendingPoints = 0;
                        }
                    }
                    // player.state picks the quest and quest.step picks the task. The common
                    // pattern sets targetMap and calls travel until both map and zone match, then
                    // attacks. A state or step with no branch leaves questSteps and does nothing
                    // this tick.
                    switch (player.state) {
                        case 9: {
                            super.targetMap = 28;
                            if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                super.travel(true);
                                return;
                            }
                            // With -1, no particular monster filter is passed. performAttack's
                            // first argument differs per branch (for example -1, 5, 6, 7 or 15).
                            AutoBot.attackNearestMonster(-1);
                            this.performAttack(-1, 1);
                            return;
                        }
                        case 10: {
                            if (player.quest.step == 0) {
                                super.targetMap = 28;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(5, 1);
                                return;
                            }
                            else if (player.quest.step == 1) {
                                super.targetMap = 4;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(6, 1);
                                return;
                            }
                            else if (player.quest.step == 2) {
                                super.targetMap = 46;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(7, 1);
                                return;
                            }
                            break questSteps;
                        }
                        case 11: {
                            if (player.quest.step == 0) {
                                super.targetMap = 28;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(-1, 1);
                                return;
                            }
                            else if (player.quest.step == 1) {
                                // Every party member is invited by id, then changeMap moves one
                                // zone number up from the current zone.
                                for (int i = 0; i < GameState.party.size(); ++i) {
                                    NetSender.getInstance().sendInvite(((Character)GameState.party.elementAt(i)).id);
                                }
                                this.changeMap(GameInfo.currentZone + 1);
                                return;
                            }
                            break questSteps;
                        }
                        case 12: {
                            if (player.quest.step == 0) {
                                super.targetMap = 3;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(-1, 1);
                                return;
                            }
                            else {
                                // inSlot records where the quest item was found: 1 means an
                                // equipment slot, 0 means the bag. itemId is also used as the
                                // attack filter when the item is missing.
                                int inSlot = 0;
                                int itemId = -1;
                                Item item = null;
                                if (player.quest.step == 1) {
                                    inSlot = 1;
                                    // The class weapon id is taken by classId. The table covers
                                    // classIds 0 to 6.
                                    itemId = new int[] { 194, 94, 114, 99, 109, 105, 119 }[player.job.classId];
                                    item = (player.equipped[1]);
                                    if (item == null) {
                                        inSlot = 0;
                                        item = player.findItem(itemId);
                                    }
                                }
                                else if (player.quest.step == 2) {
                                    inSlot = 1;
                                    itemId = 174;
                                    item = (player.equipped[9]);
                                    if (item == null) {
                                        inSlot = 0;
                                        item = player.findItem(174);
                                    }
                                }
                                else if (player.quest.step == 3) {
                                    inSlot = 1;
                                    // Gender 1 selects item 124, and any other gender selects 125.
                                    itemId = ((player.gender == 1) ? 124 : 125);
                                    item = player.equipped[8];
                                    if (item == null) {
                                        inSlot = 0;
                                        item = player.findItem(itemId);
                                    }
                                }
                                // If the item is in neither place (or the step is above 3, where
                                // item stays null), the bot farms on map 46 and passes itemId to
                                // attackNearestMonster.
                                if (item == null) {
                                    super.targetMap = 46;
                                    if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                        super.travel(true);
                                        return;
                                    }
                                    AutoBot.attackNearestMonster(itemId);
                                    this.performAttack(-1, 1);
                                    return;
                                }
                                else {
                                    // Only one of the three kind tables applies, chosen by
                                    // isKindA, isKindB or isKindC. If none matches, both values
                                    // stay 0, so the size check below passes.
                                    int halfWidth = 0;
                                    int height = 0;
                                    if (item.isKindA()) {
                                        halfWidth = GameState.widthL[item.kind] / 2;
                                        height = GameState.heightL[item.kind];
                                    }
                                    else if (item.isKindB()) {
                                        halfWidth = GameState.widthM[item.kind] / 2;
                                        height = GameState.heightM[item.kind];
                                    }
                                    else if (item.isKindC()) {
                                        halfWidth = GameState.widthN[item.kind] / 2;
                                        height = GameState.heightN[item.kind];
                                    }
                                    // The halved width is doubled again before the comparison, so
                                    // odd widths lose 1. For example, widthL 31 gives halfWidth
                                    // 15, which is compared as 30. If either size is too large,
                                    // the bot farms on map 46 instead of upgrading.
                                    if (halfWidth << 1 > player.maxWidth() || height << 1 > player.maxHeight) {
                                        super.targetMap = 46;
                                        if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                            super.travel(true);
                                            return;
                                        }
                                        AutoBot.attackNearestMonster(1);
                                        this.performAttack(-1, 1);
                                        return;
                                    }
                                    else {
                                        // All upgrading is done on map 22.
                                        if (GameInfo.currentMap != 22) {
                                            super.targetMap = 22;
                                            super.travel(false);
                                            return;
                                        }
                                        // An equipped item first gets a use-by-type request, then
                                        // the tick ends. Later ticks repeat the lookup from
                                        // scratch.
                                        if (inSlot != 0) {
                                            NetSender.getInstance().sendUseItemType((short)item.template.typeId);
                                            pause(1000L);
                                            return;
                                        }
                                        // The starting kind is saved so the rounds can stop once
                                        // the item's kind changes.
                                        final int kind = item.kind;
                                        GameState.reset();
                                        GameState.setState(6, 0, 0);
                                        GameState.pendingItem = item;
                                        // At most two rounds run, and they stop early as soon as
                                        // item.kind differs from the saved kind.
                                        for (int round = 0; round < 2 && item.kind == kind; ++round) {
                                            GameState.craftSlots = new Item[18];
                                            int slot = 0;
                                            int filled = 0;
                                            // move upgrade materials from the bag into the craft slots
                                            for (int j = 0; j < player.bag.length && filled < halfWidth; ++j) {
                                                final Item item2;
                                                if ((item2 = player.bag[j]) != null && item2.template.typeId == 26 && item2.template.subType <= 3) {
                                                    player.bag[j] = null;
                                                    GameState.craftSlots[slot++] = item2;
                                                    filled += GameState.slotSizes[item2.template.subType];
                                                }
                                            }
                                            // The craft request is resent every 2 s. The loop only
                                            // ends once craftSlots[0] becomes null, which must
                                            // happen through refresh or a response.
                                            do {
                                                pause(2000L);
                                                NetSender.getInstance().sendCraft(item, GameState.craftSlots, false);
                                                BotController.refresh();
                                            } while (GameState.craftSlots[0] != null);
                                        }
                                        // The item is used by uid after crafting. The state is
                                        // saved only if its kind went up.
                                        GameState.pendingItem = null;
                                        NetSender.getInstance().sendUseItem(item.uid);
                                        if (item.kind > kind) {
                                            BotController.save();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        case 13: {
                            Item equipped;
                            // An equipped weapon in slot 1 below kind 2 is upgraded first, against
                            // the widthL/heightL limits.
                            if ((equipped = player.equipped[1]) != null && equipped.kind < 2) {
                                // Slot 1 items are always checked against the L tables, whatever
                                // their kind group.
                                final int halfWidth = GameState.widthL[equipped.kind] / 2;
                                final int height = GameState.heightL[equipped.kind];
                                if (halfWidth << 1 > player.maxWidth() || height << 1 > player.maxHeight) {
                                    super.targetMap = 46;
                                    if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                        super.travel(true);
                                        return;
                                    }
                                    AutoBot.attackNearestMonster(1);
                                    this.performAttack(-1, 1);
                                    return;
                                }
                                else {
                                    if (GameInfo.currentMap != 22) {
                                        super.targetMap = 22;
                                        super.travel(false);
                                        return;
                                    }
                                    // The equipped weapon is used by type. The class weapon is
                                    // then looked up in the bag, and if it is absent the tick ends
                                    // and later ticks try again.
                                    NetSender.getInstance().sendUseItemType((short)equipped.template.typeId);
                                    pause(1000L);
                                    final Item upgraded;
                                    if ((upgraded = player.findItem(new int[] { 194, 94, 114, 99, 109, 105, 119 }[player.job.classId])) == null) {
                                        return;
                                    }
                                    final int kind = upgraded.kind;
                                    GameState.reset();
                                    GameState.setState(6, 0, 0);
                                    GameState.pendingItem = upgraded;
                                    for (int round = 0; round < 2 && upgraded.kind == kind; ++round) {
                                        GameState.craftSlots = new Item[18];
                                        int slot = 0;
                                        int filled = 0;
                                        for (int j = 0; j < player.bag.length && filled < halfWidth; ++j) {
                                            final Item item3;
                                            if ((item3 = player.bag[j]) != null && item3.template.typeId == 26 && item3.template.subType <= 3) {
                                                player.bag[j] = null;
                                                GameState.craftSlots[slot++] = item3;
                                                filled += GameState.slotSizes[item3.template.subType];
                                            }
                                        }
                                        do {
                                            pause(2000L);
                                            NetSender.getInstance().sendCraft(upgraded, GameState.craftSlots, false);
                                            BotController.refresh();
                                        } while (GameState.craftSlots[0] != null);
                                    }
                                    GameState.pendingItem = null;
                                    // Unlike the state 12 upgrade, this path never saves
                                    // afterwards.
                                    NetSender.getInstance().sendUseItem(upgraded.uid);
                                    return;
                                }
                            }
                            else {
                                if (player.quest.step == 0) {
                                    super.targetMap = 46;
                                    if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                        super.travel(true);
                                        return;
                                    }
                                    AutoBot.attackNearestMonster(-1);
                                    this.performAttack(-1, 1);
                                    return;
                                }
                                else {
                                    // Step 1 targets map 56, step 2 targets map 0, and any other
                                    // non-zero step targets map 73.
                                    final int questMap = (player.quest.step == 2) ? 0 : ((player.quest.step == 1) ? 56 : 73);
                                    if (GameInfo.currentMap != questMap) {
                                        // Off the quest map, the bot first goes to mapId. There it
                                        // tops up supplies, or else joins zoneId.
                                        if (GameInfo.currentMap != mapId) {
                                            super.targetMap = mapId;
                                            super.travel(false);
                                            return;
                                        }
                                        // This branch asks for the missing supplies only when
                                        // maxHeight covers 300 per missing unit. For example,
                                        // supplyCount 7 needs 3 units and so needs maxHeight at
                                        // least 900, and then sends command 7 with count 3.
                                        if (GameState.supplyCount < 10 && player.maxHeight >= 300 * (10 - GameState.supplyCount)) {
                                            GameState.reset();
                                            GameState.setState(3, 0, 0);
                                            NetSender.getInstance().sendCommand(7, 1, 10 - GameState.supplyCount);
                                            return;
                                        }
                                        GameState.reset();
                                        GameState.setState(zoneId, 0, 0);
                                        NetSender.getInstance().sendJoinZone(zoneId, 0);
                                        Refresher.refresh();
                                        return;
                                    }
                                    else {
                                        // Slot 16 is used below half HP and slot 17 below half MP,
                                        // only while alive. Integer division means a maxHp of 101
                                        // gives a threshold of 50.
                                        if (player.hp < player.maxHp / 2 && player.hp > 0) {
                                            player.useSlot(16);
                                        }
                                        if (player.mp < player.maxMp / 2 && player.hp > 0) {
                                            player.useSlot(17);
                                        }
                                        // This step needs a leader at party index 0. With an empty
                                        // party or a null first entry, the tick ends.
                                        if (GameState.party.size() <= 0) {
                                            break questSteps;
                                        }
                                        final Character leader;
                                        if ((leader = (Character)GameState.party.elementAt(0)) == null) {
                                            break questSteps;
                                        }
                                        final ViewBounds activeBuff;
                                        // The bot moves to the leader when either axis gap is
                                        // larger than activeBuff's width or height. The x is
                                        // clamped to mapWidth - 50 when the leader stands at or
                                        // past the map width. activeBuff must be non-null here.
                                        if (Character.distance(player.x - leader.x) > (activeBuff = AutoBot.activeBuff).width() || Character.distance(player.y - leader.y) > activeBuff.height()) {
                                            player.moveTo((leader.x < GameInfo.mapWidth) ? leader.x : (GameInfo.mapWidth - 50), leader.y);
                                        }
                                        // The attack request names only the leader as a player
                                        // target and has no object targets.
                                        AutoBot.selectedObjects.removeAllElements();
                                        AutoBot.selectedPlayers.removeAllElements();
                                        AutoBot.selectedPlayers.addElement(leader);
                                        NetSender.getInstance().sendAttack(AutoBot.selectedObjects, AutoBot.selectedPlayers, 1);
                                        // Once activeBuff.interval has passed since lastTime, the
                                        // timer restarts, flag is set and moveTo uses the idMap
                                        // entry for the template's subType.
                                        if (System.currentTimeMillis() - activeBuff.lastTime >= activeBuff.interval) {
                                            activeBuff.lastTime = System.currentTimeMillis();
                                            activeBuff.flag = true;
                                            player.moveTo(GameState.idMap[activeBuff.template.subType], 0);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        case 14: {
                            // From level 15, the class's skill book is used if it is in the bag.
                            // ClassId 0 maps to -1 in the table.
                            if (player.level >= 15) {
                                final Item book;
                                if ((book = player.findItem(new int[] { -1, 41, 50, 59, 68, 77, 86 }[player.job.classId])) != null) {
                                    GameState.showMessage("H\u1ecdc s\u00e1ch k\u0129 n\u0103ng");
                                    NetSender.getInstance().sendUseItem(book.uid);
                                    pause(1000L);
                                }
                            }
                            if (player.quest.step == 0) {
                                super.targetMap = 29;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(-1, 1);
                                return;
                            }
                            else {
                                if (player.quest.step != 1) {
                                    if (player.quest.step == 2) {
                                        super.targetMap = 40;
                                        if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                            super.travel(true);
                                            return;
                                        }
                                        // Here the attack runs before the monster selection, the
                                        // reverse of the other branches.
                                        this.performAttack(15, 1);
                                        AutoBot.attackNearestMonster(213);
                                        return;
                                    }
                                    break questSteps;
                                }
                                super.targetMap = 29;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(false);
                                    return;
                                }
                                // Distances are compared squared, so no square root is needed. A
                                // negative range leaves bestDist at -1, which means no limit. For
                                // example, with range 10 the limit is 100, and a monster at dx 6,
                                // dy 7 (36 + 49 = 85) qualifies.
                                int bestDist = -1;
                                if (BotController.range >= 0) {
                                    bestDist = BotController.range * BotController.range;
                                }
                                Monster nearest = null;
                                for (int i = 0; i < GameState.monsters.size(); ++i) {
                                    final Monster monster;
                                    final int abs;
                                    final int dist = (abs = Math.abs((monster = (Monster)GameState.monsters.elementAt(i)).x - player.x)) * abs + (Math.abs(monster.y - player.y) * Math.abs(monster.y - player.y));
                                    // A candidate must be untaken, have template subType 212, and
                                    // the player must have more than 2 nearby or skill 212. It
                                    // must also be the closest so far within the range.
                                    if (!monster.taken && monster.template.subType == 212 && (player.nearbyCount() > 2 || player.hasSkill(212)) && (bestDist < 0 || dist < bestDist)) {
                                        bestDist = dist;
                                        nearest = monster;
                                    }
                                }
                                // If no monster qualifies, the bot aims at the next zone number,
                                // which switchZone may throttle.
                                if (nearest == null) {
                                    super.targetZone++;
                                    return;
                                }
                                player.moveTo(nearest.x, GameInfo.zoneAt(nearest.x, nearest.y));
                                NetSender.getInstance().sendPickMonster(nearest.id);
                                BotController.attack();
                                // Marking the monster taken stops it from being picked again on
                                // later ticks.
                                nearest.taken = true;
                                return;
                            }
                        }
                        case 15: {
                            if (player.quest.step == 0) {
                                super.targetMap = 8;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(-1, 1);
                                return;
                            }
                            else {
                                // Later steps of state 15 go to mapId, set the zone state and
                                // save, then wait for combat to end. No join request is sent here.
                                super.targetMap = mapId;
                                if (GameInfo.currentMap != mapId) {
                                    super.travel(false);
                                    return;
                                }
                                GameState.reset();
                                GameState.setState(zoneId, 0, 0);
                                BotController.save();
                                AutoBot.waitForCombatEnd();
                                return;
                            }
                        }
                        case 16: {
                            if (player.quest.step == 0) {
                                super.targetMap = 8;
                                if (super.targetMap != GameInfo.currentMap || super.targetZone != GameInfo.currentZone) {
                                    super.travel(true);
                                    return;
                                }
                                AutoBot.attackNearestMonster(-1);
                                this.performAttack(-1, 1);
                                return;
                            }
                            // Other steps of state 16 fall out of the switch and do nothing.
                            break;
                        }
                    }
                }
            }
        }
    }

    public final String toString() {
        return "Auto Nhi\u1ec7m V\u1ee5 20";
    }

    /**
     * Resets the shared cooldown so the next switch is not throttled.
     */
    public static void _cinitclone() {
        AutoQuestBot.lastActionTime = 0L;
    }

    /**
     * Registers the class with NHQuyet under id 15, then resets its static state.
     */
    public static void cinitclone() {
        NHQuyet.regClass(15);
        _cinitclone();
    }

    public static void _clears() {
        AutoQuestBot.lastActionTime = 0L;
    }

    /**
     * Sets the cooldown back to 0, as _clears does.
     */
    public static void clears() {
        AutoQuestBot.lastActionTime = 0L;
    }

    static {
        // Runs at class load: registers with Static under id 13, then calls cinitclone.
        Static.regClass(13);
        cinitclone();
    }
}
