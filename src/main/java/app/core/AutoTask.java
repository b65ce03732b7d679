/*
 * Runs an automated quest routine one action per call to execute, reading the local player's state
 * each time. It stops the bot when no job is chosen or level 22 is reached, and waits while hp is
 * zero. Otherwise it either walks to the target map and zone that GameView reports and hands the
 * quest in, or it spends skill points and energy and then dispatches on taskType to per-step
 * routines. Each routine sets the inherited mapId, calls stepTowardTarget until the current map
 * and zoneIndex match, and then attacks. The static lastActionTime is shared between execute and
 * moveToNextZone: a death stamps it, and so does each accepted zone move, and moveToNextZone
 * refuses another zone change within 10 seconds of the stamp.
 */
package app.core;

import app.core.nhquyet.main.GameCanvas;

public final class AutoTask extends AutoPlayer {
    /**
     * Millisecond timestamp of the last accepted zone move or death. It is zero after class setup
     * or clears, so the first zone move is never held back, because the current time minus 0 is
     * far above 10000.
     */
    private static long lastActionTime;

    /**
     * Overrides the parent's zone move with a 10-second cooldown. Inside the window it only copies
     * the player's current zone into zoneIndex, so the map-and-zone checks in execute match and
     * the bot fights where it stands. For example, a move stamped at t=0 followed by a call at
     * t=4000 ms keeps the player in place, while a call at t=10000 ms moves and stamps again.
     */
    protected final void moveToNextZone(int targetZone) {
        if (System.currentTimeMillis() - lastActionTime < 10000) {
            zoneIndex = GameState.currentZone;
        } else {
            super.moveToNextZone(targetZone);
            lastActionTime = System.currentTimeMillis();
        }
    }

    /**
     * Blocks the calling thread. An interrupt just ends the wait early and is not re-raised.
     */
    private static void sleepFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {}
    }

    /**
     * One tick of the bot. Nearly every branch performs a single action and returns, so the next
     * call re-reads the player and picks up where the game state now stands.
     */
    public final void execute() {
        Player player = Player.getLocal();

        // A job id of 0 ends the run with a message. Later tables in this method are indexed by
        // job.id.
        if (player.job.id == 0) {
            GameView.showMessage("Hãy vào một lớp!");
            Hud.stopBot();
            return;
        }

        if (player.level >= 22) {
            GameView.showMessage("Xong!");
            Hud.stopBot();
            return;
        }

        // The target map and zone come from GameView. With no quest held, -3 in either one is
        // treated as a failed quest pickup, and other negative values fall through without any
        // action.
        byte mapId = GameView.getTargetMap();
        byte zone = GameView.getTargetZone();
        // While dead, the target is refreshed and lastActionTime is stamped, so after revival
        // moveToNextZone holds the zone for 10 more seconds.
        if (Player.getLocal().hp <= 0) {
            updateTarget();
            lastActionTime = System.currentTimeMillis();
            return;
        }

        if (player.quest == null) {
            if (mapId == -3 || zone == -3) {
                GameView.showMessage("Lỗi nhận NV!");
                Hud.stopBot();
                return;
            }

            // Hand-in path for a player without a quest: walk to the target map first, then clear
            // the queued actions, set the zone action, request the move and advance the Hud task.
            // zoneIndex is reset to -1 afterwards.
            if (zone >= 0 && mapId >= 0) {
                super.mapId = mapId;
                if (GameState.currentMap != mapId) {
                    stepTowardTarget(false);
                    return;
                }

                GameView.clearActions();
                GameView.setAction(zone, 0, 0);
                GameController.getInstance().moveToZone(zone, 0);
                Hud.advanceTask();
                zoneIndex = -1;
                return;
            }
        } else {
            // On the last quest step the same hand-in sequence runs as when no quest is held. For
            // example, with 3 steps it runs once step is 2.
            if (player.quest.step >= player.quest.steps.length - 1) {
                super.mapId = mapId;
                if (GameState.currentMap != mapId) {
                    stepTowardTarget(false);
                    return;
                }

                GameView.clearActions();
                GameView.setAction(zone, 0, 0);
                GameController.getInstance().moveToZone(zone, 0);
                Hud.advanceTask();
                zoneIndex = -1;
                return;
            }

            // Counts how many skill levels above the current one can be bought now. Counting stops
            // at the end of the levels array, at the first level whose requiredLevel exceeds the
            // player's level, or when the points run out. Example: skill level 2, six levels,
            // levels 3/4/5 requiring 10/12/20, a player at level 13 with 5 points gives i=3 and
            // i=4, then i=5 fails, so 2 points are spent.
            if (player.skillPoints > 0 && activeSkill != null && activeSkill.level < activeSkill.part.maxLevel) {
                Part part = activeSkill.part;
                int pointsToUse = 0;
                for (int i = activeSkill.level + 1;
                     i < part.levels.length
                             && part.levels[i].requiredLevel <= player.level
                             && pointsToUse < player.skillPoints;
                     ++pointsToUse, ++i) {
                    // empty
                }
                if (pointsToUse > 0) {
                    GameView.showMessage(new StringBuffer().append("Cộng skill ").append(part.name).append(" ").append(pointsToUse).append(" điểm").toString());
                    GameController.getInstance().upgradeSkill(part.id, pointsToUse);
                    // Points are deducted locally so the next tick does not spend the same points
                    // again before the screen or map reload.
                    player.skillPoints -= pointsToUse;
                    sleepFor(2000L);
                    if (Player.mapReloadMode) MapManager.getInstance().reload();
                    else GameCanvas.refreshScreen();
                }
            }


            // Energy is spent in two ways. At 100 or more, two potion calls of 40 and 60 are made
            // and 100 is subtracted. From 10 to 90, the whole amount goes through one call. Values
            // 1–9 and 91–99 are left untouched. The second call uses source 3 when the player has
            // the energy buff and 0 otherwise.
            if (player.energy > 0) {
                int energySource = player.hasEnergyBuff() ? 3 : 0;
                if (player.energy >= 100) {
                    GameController.getInstance().usePotion(2, 40);
                    GameController.getInstance().usePotion(energySource, 60);
                    player.energy -= 100;
                } else if (player.energy >= 10 && player.energy <= 90) {
                    sleepFor(1000L);
                    GameController.getInstance().usePotion(energySource, player.energy);
                    player.energy = 0;
                }
            }

            // Dispatch on the quest's task type. Values outside 9–16 do nothing this tick.
            switch (player.taskType) {
                // Hunt-in-place pattern used throughout the switch: set mapId, attack when both
                // the current map and zoneIndex match, otherwise walk toward them.
                case 9: {
                    super.mapId = 28;
                    if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                        attackNearest(-1);
                        autoAttackTick(-1, 1);
                    } else {
                        stepTowardTarget(true);
                    }
                    return;
                }
                case 10: {
                    // Each of steps 0, 1 and 2 hunts on its own map (28, 4 and 46), with a
                    // different first argument to autoAttackTick.
                    if (player.quest.step == 0) {
                        super.mapId = 28;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(5, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }

                    if (player.quest.step == 1) {
                        super.mapId = 4;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(6, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }

                    if (player.quest.step == 2) {
                        super.mapId = 46;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(7, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    break;
                }
                case 11: {
                    if (player.quest.step == 0) {
                        super.mapId = 28;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }

                    if (player.quest.step == 1) {
                        // Step 1 invites every player listed in GameView.players, then moves to
                        // the next zone number.
                        for (int i = 0; i < GameView.players.size(); i++) {
                            Player member = (Player)GameView.players.elementAt(i);
                            GameController.getInstance().inviteMember(member.id);
                        }
                        switchZone(GameState.currentZone + 1);
                        return;
                    }
                    break;
                }
                case 12: {
                    if (player.quest.step == 0) {
                        super.mapId = 3;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }

                    // useWeapon 1 means an item in the step's equipment slot is used directly.
                    // useWeapon 0 means a matching item was taken from the inventory and is
                    // upgraded by feeding it materials. Step 1 checks slot 1 for the job's item,
                    // step 2 checks slot 9 for id 174, and step 3 checks slot 8 for an id chosen
                    // by gender.
                    int useWeapon = 0;
                    int targetId = -1;
                    Item weapon = null;
                    if (player.quest.step == 1) {
                        useWeapon = 1;
                        // Seven entries indexed by job.id, so a job id above 6 throws
                        // ArrayIndexOutOfBoundsException.
                        targetId = new int[]{194, 94, 114, 99, 109, 105, 119}[player.job.id];
                        if ((weapon = player.equipped[1]) == null) {
                            useWeapon = 0;
                            weapon = player.findItem(targetId);
                        }
                    } else if (player.quest.step == 2) {
                        useWeapon = 1;
                        targetId = 174;
                        if ((weapon = player.equipped[9]) == null) {
                            useWeapon = 0;
                            weapon = player.findItem(174);
                        }
                    } else if (player.quest.step == 3) {
                        useWeapon = 1;
                        targetId = player.gender == 1 ? 124 : 125;
                        if ((weapon = player.equipped[8]) == null) {
                            useWeapon = 0;
                            weapon = player.findItem(targetId);
                        }
                    }
                    // With no such item in the slot or inventory, the bot hunts on map 46 for
                    // targetId. On steps other than 1–3, targetId stays -1.
                    if (weapon == null) {
                        super.mapId = 46;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(targetId);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // strReq is half the table value and dexReq the full value, and the check
                    // below doubles both. Example: a strength entry of 15 gives strReq 7 and needs
                    // strength 14, and a dexterity entry of 20 needs dexterity 40. An item of none
                    // of the three types keeps both at zero and passes. strReq also caps how many
                    // materials are gathered.
                    int strReq = 0;
                    int dexReq = 0;
                    if (weapon.isTypeA()) {
                        strReq = GameView.strReqA[weapon.typeIndex] / 2;
                        dexReq = GameView.dexReqA[weapon.typeIndex];
                    } else if (weapon.isTypeB()) {
                        strReq = GameView.strReqB[weapon.typeIndex] / 2;
                        dexReq = GameView.dexReqB[weapon.typeIndex];
                    } else if (weapon.isTypeC()) {
                        strReq = GameView.strReqC[weapon.typeIndex] / 2;
                        dexReq = GameView.dexReqC[weapon.typeIndex];
                    }
                    // When the stats are short, the bot farms on map 46 instead of upgrading.
                    if (strReq * 2 > player.getStrength() || dexReq * 2 > player.dexterity) {
                        super.mapId = 46;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // Using or upgrading the item happens only on map 22.
                    if (GameState.currentMap != 22) {
                        super.mapId = 22;
                        stepTowardTarget(false);
                        return;
                    }
                    if (useWeapon != 0) {
                        GameController.getInstance().useItemType((short)weapon.template.label);
                        sleepFor(1000L);
                    } else {
                        // The upgrade runs at most two passes and stops early once typeIndex
                        // changes. Each pass pulls inventory items with template label 26 and
                        // category up to 3 out of the inventory array into an 18-slot pending
                        // array, summing their stackSizes until the sum reaches strReq. It then
                        // resends the move every 2 seconds until pendingItems[0] is cleared.
                        int typeIdx = weapon.typeIndex;
                        GameView.clearActions();
                        GameView.setAction(6, 0, 0);
                        GameView.currentItem = weapon;
                        for (int pass = 0; pass < 2 && weapon.typeIndex == typeIdx; pass++) {
                            GameView.pendingItems = new Item[18];
                            int slot = 0;
                            int total = 0;
                            for (int k = 0; k < player.inventory.length && total < strReq; k++) {
                                Item item;
                                if ((item = player.inventory[k]) != null && item.template.label == 26 && item.template.category <= 3) {
                                    player.inventory[k] = null;
                                    GameView.pendingItems[slot++] = item;
                                    total += GameView.stackSizes[item.template.category];
                                }
                            }
                            do {
                                sleepFor(2000L);
                                GameController.getInstance().moveItems(weapon, GameView.pendingItems, false);
                                Hud.waitTick();
                            } while (GameView.pendingItems[0] != null);
                        }
                        GameView.currentItem = null;
                        GameController.getInstance().consumeItem(weapon.slot);
                        // The task advances only if the item's typeIndex actually rose.
                        if (weapon.typeIndex > typeIdx) Hud.advanceTask();
                        return;
                    }
                    break;
                }
                case 13: {
                    Item weapon;
                    // An equipped slot-1 weapon with typeIndex 0 or 1 is upgraded first, using the
                    // A requirement tables, as case 12 does for a weapon.
                    if ((weapon = player.equipped[1]) != null && weapon.typeIndex < 2) {
                        int strReq = GameView.strReqA[weapon.typeIndex] / 2;
                        int dexReq = GameView.dexReqA[weapon.typeIndex];
                        if (strReq * 2 > player.getStrength() || dexReq * 2 > player.dexterity) {
                            super.mapId = 46;
                            if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                                attackNearest(1);
                                autoAttackTick(-1, 1);
                                return;
                            }
                            stepTowardTarget(true);
                            return;
                        }
                        if (GameState.currentMap != 22) {
                            super.mapId = 22;
                            stepTowardTarget(false);
                            return;
                        }
                        // The equipped item is used first, then the job's item from the table is
                        // looked up in the inventory. If that item is missing, the tick ends and
                        // the next tick runs this branch again.
                        GameController.getInstance().useItemType((short)weapon.template.label);
                        sleepFor(1000L);
                        int targetId = new int[]{194, 94, 114, 99, 109, 105, 119}[player.job.id];
                        Item targetWeapon = player.findItem(targetId);
                        if (targetWeapon == null) {
                            return;
                        }
                        int typeIdx = targetWeapon.typeIndex;
                        GameView.clearActions();
                        GameView.setAction(6, 0, 0);
                        GameView.currentItem = targetWeapon;
                        for (int pass = 0; pass < 2 && targetWeapon.typeIndex == typeIdx; pass++) {
                            GameView.pendingItems = new Item[18];
                            int slot = 0;
                            int total = 0;
                            for (int k = 0; k < player.inventory.length && total < strReq; k++) {
                                Item item;
                                if ((item = player.inventory[k]) != null && item.template.label == 26 && item.template.category <= 3) {
                                    player.inventory[k] = null;
                                    GameView.pendingItems[slot++] = item;
                                    total += GameView.stackSizes[item.template.category];
                                }
                            }
                            do {
                                sleepFor(2000L);
                                GameController.getInstance().moveItems(targetWeapon, GameView.pendingItems, false);
                                Hud.waitTick();
                            } while (GameView.pendingItems[0] != null);
                        }
                        GameView.currentItem = null;
                        GameController.getInstance().consumeItem(targetWeapon.slot);
                        return;
                    }
                    if (player.quest.step == 0) {
                        super.mapId = 46;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // Step 2 targets map 0, step 1 targets map 56, and every other step above 0
                    // targets map 73.
                    int targetMapId = player.quest.step == 2 ? 0 : (player.quest.step == 1 ? 56 : 73);
                    if (GameState.currentMap != targetMapId) {
                        if (GameState.currentMap != mapId) {
                            super.mapId = mapId;
                            stepTowardTarget(false);
                            return;
                        }
                        // Purchases are made only while fewer than 10 have been bought and
                        // dexterity covers 300 per remaining purchase. For example, with 4 bought,
                        // 1800 dexterity buys the remaining 6. Otherwise the bot moves to the
                        // target zone and resets ActionHelper.
                        if (GameView.purchased < 10 && player.dexterity >= 300 * (10 - GameView.purchased)) {
                            GameView.clearActions();
                            GameView.setAction(3, 0, 0);
                            GameController.getInstance().buyItems(7, 1, 10 - GameView.purchased);
                        } else {
                            GameView.clearActions();
                            GameView.setAction(zone, 0, 0);
                            GameController.getInstance().moveToZone(zone, 0);
                            ActionHelper.reset();
                        }
                        return;
                    }
                    // Potions are used below half hp or half mp, and only while alive.
                    if (player.hp < player.maxHp / 2 && player.hp > 0) {
                        player.usePotion(16);
                    }
                    if (player.mp < player.maxMp / 2 && player.hp > 0) {
                        player.usePotion(17);
                    }
                    // Fights the first listed player. If the target is outside the skill's x or y
                    // range, the bot walks to it, clamping x to mapWidth - 50 when the target lies
                    // past the map width. It then sends an attack with only that player selected,
                    // and once the cooldown has elapsed it stamps the cast time, marks the skill
                    // pending and moves to the skill's part position.
                    if (GameView.players.size() > 0) {
                        Player target = (Player)GameView.players.elementAt(0);
                        if (target == null) {
                            return;
                        }
                        Skill skill = activeSkill;
                        if (skill == null) {
                            return;
                        }
                        if (Player.absValue(player.x - target.x) > skill.getRangeX() || Player.absValue(player.y - target.y) > skill.getRangeY()) {
                            player.moveTo(target.x < GameState.mapWidth ? target.x : GameState.mapWidth - 50, target.y);
                        }
                        selectedMobs.removeAllElements();
                        selectedPlayers.removeAllElements();
                        selectedPlayers.addElement(target);
                        GameController.getInstance().sendAttack(selectedMobs, selectedPlayers, 1);
                        if (System.currentTimeMillis() - skill.lastCastTime >= skill.cooldown) {
                            skill.lastCastTime = System.currentTimeMillis();
                            skill.pending = true;
                            player.moveTo(GameView.partPositions[skill.part.id], 0);
                        }
                        return;
                    }
                    break;
                }
                case 14: {
                    if (player.level >= 15) {
                        // From level 15, the job's book is used if the player holds it. Index 0 of
                        // the table is -1.
                        int bookId = new int[]{-1, 41, 50, 59, 68, 77, 86}[player.job.id];
                        Item book = player.findItem(bookId);
                        if (book != null) {
                            GameView.showMessage("Học sách kĩ năng");
                            GameController.getInstance().consumeItem(book.slot);
                            sleepFor(1000L);
                        }
                    }

                    if (player.quest.step == 0) {
                        super.mapId = 29;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }

                    if (player.quest.step == 1) {
                        super.mapId = 29;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            // Picks the nearest untargeted enemy with info id 212, and only if the
                            // player has more than two skills or skill 212. Distances are compared
                            // squared, so no square root is needed. A search radius of 100 gives a
                            // limit of 10000, and an enemy at dx 30 and dy 40 scores 2500. A
                            // negative radius means no limit. On a tie, the enemy found first
                            // wins.
                            int bestDist = Hud.searchRadius < 0 ? -1 : Hud.searchRadius * Hud.searchRadius;
                            Enemy target = null;
                            for (int i = 0; i < GameView.enemies.size(); i++) {
                                Enemy enemy;
                                int dx = Math.abs((enemy = (Enemy)GameView.enemies.elementAt(i)).x - player.x);
                                int dy = Math.abs(enemy.y - player.y);
                                int distSq = dx * dx + dy * dy;
                                if (!enemy.targeted && enemy.info.id == 212 && (player.getSkillCount() > 2 || player.hasSkill(212))
                                        && (bestDist < 0 || distSq < bestDist)) {
                                    bestDist = distSq;
                                    target = enemy;
                                }
                            }
                            // With no candidate, zoneIndex is bumped so the next tick's zone check
                            // fails and stepTowardTarget runs.
                            if (target == null) {
                                zoneIndex++;
                                return;
                            }
                            player.moveTo(target.x, GameState.findFloor(target.x, target.y));
                            GameController.getInstance().attackMob(target.spawnId);
                            Hud.attackTarget();
                            // Marking the enemy as targeted keeps later ticks from choosing it
                            // again.
                            target.targeted = true;
                            return;
                        }
                        stepTowardTarget(false);
                        return;
                    }

                    if (player.quest.step == 2) {
                        super.mapId = 40;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            autoAttackTick(15, 1);
                            attackNearest(213);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }

                    break;
                }
                case 15: {
                    if (player.quest.step == 0) {
                        super.mapId = 8;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                        } else {
                            stepTowardTarget(true);
                        }
                        return;
                    }
                    // After step 0, the bot walks to GameView's target map, sets the zone action,
                    // advances the task and prepares a route, without requesting a zone move.
                    super.mapId = mapId;
                    if (GameState.currentMap != mapId) {
                        stepTowardTarget(false);
                        return;
                    }
                    GameView.clearActions();
                    GameView.setAction(zone, 0, 0);
                    Hud.advanceTask();
                    prepareRoute();
                    return;
                }
                case 16: {
                    // Only step 0 acts. Later steps fall through to the break and do nothing.
                    if (player.quest.step == 0) {
                        super.mapId = 8;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                        } else {
                            stepTowardTarget(true);
                        }
                    }
                    break;
                }
            }
        }
    }


    public final String toString() {
        return "Auto Nhiệm Vụ 20";
    }

    /**
     * Resetting to zero lifts the zone-move cooldown immediately. This does the same as clears.
     */
    public static void _clears() { lastActionTime = 0L; }

    public static void clears() { lastActionTime = 0L; }

    public AutoTask() {
    }

    static {
        // Class setup registers the class with Static and NHQuyet and resets the cooldown stamp.
        Static.regClass(13);
        cinitclone();
    }

    public static void cinitclone() {
        NHQuyet.regClass(15);
        _cinitclone();
    }

    public static void _cinitclone() {
        lastActionTime = 0L;
    }
}
