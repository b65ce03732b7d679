/*
 * Drives an automated play loop for levels 1 to 20. Each execute call reads the player's task
 * type, task step and quest map, performs one action such as travelling, fighting, talking to a
 * quest NPC, spending points or upgrading gear, and then returns. Travel goes through
 * stepTowardTarget, which loads maps through GameState and hands zone changes to moveToNextZone.
 * moveToNextZone uses the static lastActionTime to allow at most one zone move every ten seconds.
 * Most branches first set the inherited mapId, then fight only when mapId and zoneIndex match
 * GameState, so the caller must invoke execute repeatedly. Static registration and reset run when
 * the class loads.
 */
package app.core;

public
final class AutoTask2 extends AutoPlayer {

    /**
     * Time in milliseconds of the last allowed zone move, or of the last death seen in the
     * early-quest branch. Zero, which each reset helper sets, lets the next move through at once
     * because the elapsed time is then far above 10000.
     */
    private static long lastActionTime;

    /**
     * Runs the inherited zone move only when at least 10000 ms have passed since lastActionTime.
     * Otherwise zoneIndex is pinned to the current zone, so the map-and-zone checks in execute
     * pass and fighting continues where the player stands. Example: after a move at t=0, a request
     * at t=5000 is skipped and one at t=10000 goes through and restamps the time.
     */
    protected final void moveToNextZone(int i) {
        if (System.currentTimeMillis() - lastActionTime < 10000) {
          zoneIndex = GameState.currentZone;
          return;
        }
        super.moveToNextZone(i);
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Moves one step toward super.mapId. On a map mismatch it loads the map, adopts the current
     * zone as zoneIndex and clears targetX. When no zone is chosen and the map is neither known
     * nor loading, it waits four seconds and requests a zone, subject to the ten-second throttle.
     * With flag false both target coordinates become -1 and nothing walks. With flag true the
     * player walks only if a target X is set.
     */
    protected final void stepTowardTarget(boolean flag) {
        if (GameState.currentMap != super.mapId) {
            GameState.loadMap(super.mapId);
            zoneIndex = GameState.currentZone;
            targetX = -1;
        }
        if (zoneIndex == -1 && !GameState.hasMap(super.mapId) && !GameState.isLoading(super.mapId)) {
            sleepQuietly(4000L);
            moveToNextZone(zoneIndex);
        }
        if (!flag) {
            // Clearing both coordinates keeps a later call with flag true from walking to an old
            // point until targetX is assigned again.
            targetX = (targetY = -1);
            return;
        }
        if (flag && targetX != -1) Player.current().moveTo(targetX, targetY);
    }

    /**
     * Every level falls into one of the two branches. Levels up to 9 get speed 1 and levels 10 and
     * above get speed 10. Both branches clear the moving flag, set the HUD delay to 250 and then
     * run the inherited reset, so the order of these writes before super.resetState is the same in
     * each case.
     */
    public final void resetState() {
        if (Player.current().level <= 9) {
            Player.speed = 1;
            Player.moving = false;
            Hud.delay = 250;
            super.resetState();
        } else
        if (Player.current().level >= 10) {
            Player.speed = 10;
            Player.moving = false;
            Hud.delay = 250;
            super.resetState();
        }
    }

    /**
     * Sleeps for the given number of milliseconds. An interrupt ends the sleep early and is
     * swallowed, and since Thread.sleep clears the interrupt flag when it throws, callers cannot
     * see that the interrupt happened.
     */
    private static void sleepQuietly(long l) {
        try { Thread.sleep(l);
        } catch (InterruptedException ie) { }
    }

    /**
     * Walks every bag slot and sends one removal request for each slot whose item definition type
     * equals the argument. If several slots match, each gets its own request. Nothing happens when
     * the bag array is null, and empty slots are skipped.
     */
    private static void removeItemsByType(int i) {
        Player player;
        if ((player = Player.current()).bag != null)
            for (int j = 0; j < player.bag.length; j++) {
            short s;
            if (player.bag[j] != null && (s = player.bag[j].def.type) == i)
                GameController.instance().removeItem(j);
        }
    }

    /**
     * Makes one decision pass in three phases. First, task type 9 or more with quest stage 0 goes
     * to map 72 for a fixed action sequence. Next, task types below 9 use the early-quest switch.
     * Finally, level 20 with a stage goes to map 72 and stops the bot, while level 10 or more with
     * a stage spends points, raises a skill and runs the later-quest switch. Most branches return
     * right after their action; the others fall through to the later phases.
     */
    public final void execute() {
        Player player;
        if ((player = Player.current()).taskType >= 9 && Player.current().quest.stage == 0) {
            super.mapId = 72;
            // Until the player stands on map 72, each pass only travels and then waits half a
            // second before returning.
            if (GameState.currentMap != 72) {
                stepTowardTarget(false);
                sleepQuietly(500L);
                return;
            }
            // Once on map 72, it sends action 1, opens dialog 10 and sends action (10, 1, 0), with
            // waits between. The branch does not return, so the checks further down still run in
            // the same pass, though with stage 0 both of them fail.
            GameController.instance().doAction(1);
            sleepQuietly(500L);
            GameView.beginTask();
            GameView.openDialog(10);
            GameController.instance().doAction(10, 1, 0);
            sleepQuietly(2000L);
        } else
        if (player.taskType < 9) {
            // Quest map and NPC index reported by the view. Despite its name, zone is used as an
            // index into Unit.defs and as the first argument of selectTask and selectOption, not
            // as a map zone.
            byte map = GameView.questMap();
            byte zone = GameView.questZone();
            // A dead player only refreshes the target and waits a second. It also restamps
            // lastActionTime, so no zone move can follow for ten seconds after a death.
            if (Player.current().hp <= 0) {
                updateTarget();
                sleepQuietly(1000L);
                lastActionTime = System.currentTimeMillis();
            } else
            if (player.task == null) {
                super.mapId = map;
                if (GameState.currentMap != map) {
                    stepTowardTarget(false);
                } else {
                    GameView.beginTask();
                    GameView.selectTask(zone, 0, 0);
                    GameController.instance().selectOption(zone, 0);
                    Hud.pauseBot();
                    zoneIndex = -1;
                }
            } else if (player.task.step >= player.task.steps.length - 1) {
                super.mapId = map;
                if (GameState.currentMap != map) {
                    stepTowardTarget(false);
                } else {
                    GameView.beginTask();
                    GameView.selectTask(zone, 0, 0);
                    GameController.instance().selectOption(zone, 0);
                    Hud.pauseBot();
                    zoneIndex = -1;
                }
            } else {
                // Each task type maps its step number to one fixed action. A step not listed
                // breaks out of the switch and falls through to the later-phase checks below.
                switch (player.taskType) {
                case 0: {
                    // Scans the NPC's option rows for the first whose label equals "Nói chuyện"
                    // and selects that index. If no row matches, the case returns with no action
                    // at all.
                    ActorDef actorDef = Unit.defs[zone];
                    for (int i = 0; i < actorDef.options.length; i++) {
                        if (!actorDef.options[i][0].equals("Nói chuyện")) continue;
                        GameView.beginTask();
                        GameView.selectTask(zone, i, 0);
                        Hud.pauseBot();
                        return;
                    }
                    return;
                }

                case 1: // '\001'
                    // Steps 0 to 4 each pick one fixed option index. Only step 0 calls beginTask
                    // and selectTask first; the later steps send just the option choice, followed
                    // by a pause.
                    if (player.task.step == 0) {
                        GameView.beginTask();
                        GameView.selectTask(zone, 0, 0);
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 1) {
                        GameController.instance().selectOption(zone, 0);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 2) {
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 3) {
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 4) {
                        GameController.instance().selectOption(zone, 0);
                        Hud.pauseBot();
                        return;
                    }
                    break;

                case 2: // '\002'
                    if (player.task.step == 0) {
                        // Sends a removal for bag slot 0 when it holds anything, and pauses in
                        // either case.
                        if (player.bag[0] != null)
                            GameController.instance().removeItem(0);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 1) {
                        // Fighting starts only when both the map and the chosen zone equal the
                        // current ones; otherwise the player keeps travelling. This branch calls
                        // the inherited stepTowardTarget, so it skips the map loading and zone
                        // request done by the override.
                        super.mapId = 22;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(0, 1);
                            return;
                        }
                        super.stepTowardTarget(true);
                        return;
                    }
                    break;

                case 3: // '\003'
                    if (player.task.step == 0) {
                        // The two-second wait comes before dialog entry 4 is opened and action (9,
                        // 0, 3) is sent.
                        sleepQuietly(2000L);
                        GameView.beginTask();
                        GameView.selectTask(4, 0, 0);
                        GameController.instance().sendAction(9, 0, 3);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 1) {
                        if (player.bag[0] != null)
                            GameController.instance().removeItem(0);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 2) {
                        super.mapId = 23;
                        // Same fight pattern as the other steps: set the map, attack and tick when
                        // map and zone match, otherwise travel with a walk target.
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player.task.step == 3) {
                        super.mapId = 23;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(2, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    break;

                case 4: // '\004'
                    if (player.task.step == 0) {
                        super.mapId = 21;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player.task.step == 1) {
                        super.mapId = 21;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            // Unlike the plain fights, which pass -1, this attack call passes 209,
                            // and the tick uses 3.
                            attackNearest(209);
                            autoAttackTick(3, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player.task.step == 2) {
                        super.mapId = 23;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(210);
                            autoAttackTick(4, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    break;

                case 5: // '\005'
                    if (player.task.step == 0) {
                        super.mapId = 20;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(3, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player.task.step == 1) {
                        super.mapId = 20;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(211);
                            autoAttackTick(54, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    break;

                case 6: // '\006'
                    if (player.task.step == 0) {
                        super.mapId = 26;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player.task.step == 1) {
                        // Steps 1 to 3 only travel. zoneIndex is set to -1 and stepTowardTarget is
                        // called with false, so the map can change but no walk target is kept. The
                        // half-second sleep spaces out the passes.
                        super.mapId = 2;
                        zoneIndex = -1;
                        stepTowardTarget(false);
                        sleepQuietly(500L);
                        return;
                    }
                    if (player.task.step == 2) {
                        super.mapId = 71;
                        zoneIndex = -1;
                        stepTowardTarget(false);
                        sleepQuietly(500L);
                        return;
                    }
                    if (player.task.step == 3) {
                        super.mapId = 26;
                        zoneIndex = -1;
                        stepTowardTarget(false);
                        sleepQuietly(500L);
                        return;
                    }
                    break;

                case 7: // '\007'
                    if (player.task.step == 0) {
                        super.mapId = 71;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // Step 1 starts travel to the quest map and opens the NPC dialog in the same
                    // pass, without checking that the map already matches.
                    if (player.task.step == 1) {
                        zoneIndex = -1;
                        super.mapId = map;
                        stepTowardTarget(false);
                        GameView.beginTask();
                        GameView.selectTask(zone, 0, 0);
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 2) {
                        // Steps 2 to 15 each send one fixed option index and pause. Only steps 6
                        // and 11 call beginTask and selectTask before choosing.
                        GameController.instance().selectOption(zone, 0);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 3) {
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 4) {
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 5) {
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 6) {
                        GameView.beginTask();
                        GameView.selectTask(zone, 0, 0);
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 7) {
                        GameController.instance().selectOption(zone, 0);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 8) {
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 9) {
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 10) {
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 11) {
                        GameView.beginTask();
                        GameView.selectTask(zone, 0, 0);
                        GameController.instance().selectOption(zone, 0);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 12) {
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 13) {
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 14) {
                        GameController.instance().selectOption(zone, 2);
                        Hud.pauseBot();
                        return;
                    }
                    if (player.task.step == 15) {
                        GameController.instance().selectOption(zone, 1);
                        Hud.pauseBot();
                        return;
                    }
                    break;

                case 8: { // '\b'
                    // Step 0 fights on map 26. Every later step travels toward the quest map,
                    // opens the NPC's dialog and picks the option labelled "Nói chuyện", sleeping
                    // a second after choosing.
                    if (player.task.step == 0) {
                        super.mapId = 26;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    zoneIndex = -1;
                    super.mapId = map;
                    stepTowardTarget(false);
                    GameView.beginTask();
                    GameView.openDialog(zone);
                    ActorDef actorDef = Unit.defs[zone];
                    for (int i = 0; i < actorDef.options.length; i++) {
                        if (!actorDef.options[i][0].equals("Nói chuyện")) continue;
                        GameView.beginTask();
                        GameView.selectTask(zone, i, 0);
                        Hud.pauseBot();
                        sleepQuietly(1000L);
                        return;
                    }

                    // Reached when no option label matched, and leads to the later-phase checks.
                    break;
                }

                default:
                    break;
                }
            }
        }
        Player player1;
        // Level 20 or more with a quest stage sends the bot to map 72. There it runs dialog 24
        // with action (24, 3, 1) and calls stopBot rather than pauseBot, so this pass ends the
        // automation instead of pausing it.
        if ((player1 = Player.current()).level >= 20 && Player.current().quest.stage > 0) {
            super.mapId = 72;
            if (GameState.currentMap != 72) {
                stepTowardTarget(false);
                sleepQuietly(500L);
                return;
            }
            GameView.beginTask();
            GameView.openDialog(24);
            GameController.instance().doAction(24, 3, 1);
            sleepQuietly(1000L);
            Hud.stopBot();
            return;
        }
        if (player1.quest.stage > 0 && Player.current().level >= 10) {
            // Spends unassigned points. With 100 or more, it sends 30 through command 2 and 70 to
            // the slot (3 with a mount, else 0), removes five item types, enters zone 1 and runs
            // dialog 5. Otherwise, levels 12 to 15 with 90 or fewer send all points to the slot,
            // and level 16 and up sends 3 and 7. Levels 10 and 11 with fewer than 100 spend
            // nothing here.
            if (player1.points > 0) {
                int slot = player1.hasMount() ? 3 : 0;
                if (player1.points >= 100) {
                    GameController.instance().sendCommand(2, 30);
                    GameController.instance().sendCommand(slot, 70);
                    // Lowering the local count right away keeps the skill check below from reading
                    // the points that were just sent.
                    player1.points -= 100;
                    removeItemsByType(887);
                    removeItemsByType(186);
                    removeItemsByType(1020);
                    removeItemsByType(816);
                    removeItemsByType(160);
                    sleepQuietly(3000L);
                    GameState.enterZone(1);
                    sleepQuietly(1000L);
                    GameView.beginTask();
                    GameView.openDialog(5);
                    GameController.instance().doAction(5, 1, 0);
                    sleepQuietly(1000L);
                    Player.speed = 10;
                    Player.moving = false;
                    Hud.pauseBot();
                } else
                if (player1.level <= 15 && player1.level >= 12 && player1.points <= 90) {
                    GameController.instance().sendCommand(slot, player1.points);
                    player1.points = 0;
                } else
                if (player1.level >= 16 && player1.points <= 90) {
                    GameController.instance().sendCommand(2, 3);
                    GameController.instance().sendCommand(slot, 7);
                    player1.points = 0;
                }
            }
            // At level 10 or 11 with exactly 10 points and some bonus points, the active skill
            // rises as far as its level table allows. Example: skill level 2, bonusPoints 3, table
            // levels 3 and 4 need player level 8, level 5 needs 12, player level 10. The loop
            // counts levels 3 and 4 and stops at 5, so k = 2 and bonusPoints drops to 1.
            if (Player.current().level <= 11 && player1.points == 10 && player1.bonusPoints > 0 &&
                  AutoPlayer.activeSkill != null && AutoPlayer.activeSkill.level < AutoPlayer.activeSkill.part.maxLevel) {
                Part part = AutoPlayer.activeSkill.part;
                int k = 0;
                // count the skill levels reachable at the current player level with the available points
                for (int j = AutoPlayer.activeSkill.level + 1; j < part.levels.length && part.levels[j].minLevel <= player1.level &&
                                                               k < player1.bonusPoints; j++)
                    k++;
                if (k > 0) {
                    GameView.showMessage("Cộng skill " + part.name + " " + k + " điểm");
                    GameController.instance().levelSkill(part.id, k);
                    player1.bonusPoints -= k;
                }
                sleepQuietly(1000L);
                // Runs whether or not any skill level was raised, sending the whole remaining
                // point count through command 2.
                GameController.instance().sendCommand(2, player1.points);
            }
            byte map = GameView.questMap();
            byte zone = GameView.questZone();
            if (Player.current().hp <= 0)
                updateTarget();
            else
            if (player1.task == null) {
                // A value of -3 in either quest field stops the bot with an error message. Any
                // other negative value just ends the pass, so the next call tries again.
                if (map == -3 ||
                    zone == -3) {
                    GameView.showMessage("Lỗi nhận NV!");
                    Hud.stopBot();
                    return;
                }

                if (zone < 0 || map < 0)
                    return;
                super.mapId = map;

                if (GameState.currentMap != map) {
                    stepTowardTarget(false);
                    return;
                }
                GameView.beginTask();
                GameView.selectTask(zone, 0, 0);
                GameController.instance().selectOption(zone, 0);
                Hud.pauseBot();
                zoneIndex = -1;
                return;
            } else
            if (player1.task.step >= player1.task.steps.length - 1) {
                super.mapId = map;
                if (GameState.currentMap != map) {
                    stepTowardTarget(false);
                    return;
                }
                GameView.beginTask();
                GameView.selectTask(zone, 0, 0);
                GameController.instance().selectOption(zone, 0);
                Hud.pauseBot();
                zoneIndex = -1;
                return;
            } else {

                switch (player1.taskType) {
                  case 10:
                    // Type 10 fights on a different map for each of steps 0 to 2, with a different
                    // tick argument each time (5, 6 and 7).
                    if (player1.task.step == 0) {
                        super.mapId = 28;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(5, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player1.task.step == 1) {
                        super.mapId = 4;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(6, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player1.task.step == 2) {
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

                case 11: // '\013'
                    if (player1.task.step == 0) {
                        super.mapId = 28;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    if (player1.task.step == 1) {
                        // Sends one command carrying each visible player's id, then switches to
                        // the zone numbered one above the current one.
                        for (int j = 0; j < GameView.players.size(); j++) {
                            Player other = (Player)GameView.players.elementAt(j);
                            GameController.instance().sendCommand(other.id);
                        }
                        switchZone(GameState.currentZone + 1);
                        return;
                    }
                    break;

                case 12: { // '\f'
                    if (player1.task.step == 0) {
                        super.mapId = 3;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // eq records whether the item came from an equipment slot (true) or from the
                    // bag (false). tempid is the id looked up in the bag and passed to
                    // attackNearest when no item is found.
                    boolean eq = false;
                    int tempid = -1;
                    Item item = null;
                    if (player1.task.step == 1) {
                        eq = true;
                        // The id is chosen by quest stage from a seven-entry table, so this lookup
                        // needs stage 0 to 6.
                        tempid = (new int[]{
                                  194, 94, 114, 99, 109, 105, 119}
                                  )[player1.quest.stage];
                        if ((item = player1.equipped[1]) == null) {
                            eq = false;
                            item = player1.findItem(tempid);
                        }
                    } else
                    if (player1.task.step == 2) {
                        eq = true;
                        tempid = 174;
                        if ((item = player1.equipped[9]) == null) {
                            eq = false;
                            item = player1.findItem(174);
                        }
                    } else
                    if (player1.task.step == 3) {
                        eq = true;
                        tempid = player1.faction == 1 ? 124 : 125;
                        if ((item = player1.equipped[8]) == null) {
                            eq = false;
                            item = player1.findItem(tempid);
                        }
                    }
                    // With no item either equipped or in the bag, the bot keeps fighting on map
                    // 46, passing tempid to attackNearest.
                    if (item == null) {
                        super.mapId = 46;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(tempid);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // hp and mp come from the view's weapon, armor or ring tables, indexed by
                    // typeIndex, with hp halved. An item in none of those three categories leaves
                    // both at 0, which passes the check below.
                    int hp = 0;
                    int mp = 0;
                    if (item.isWeapon()) {
                        hp = GameView.weaponHp[item.typeIndex] / 2;
                        mp = GameView.weaponMp[item.typeIndex];
                    } else
                    if (item.isArmor()) {
                        hp = GameView.armorHp[item.typeIndex] / 2;
                        mp = GameView.armorMp[item.typeIndex];
                    } else
                    if (item.isRing()) {
                        hp = GameView.ringHp[item.typeIndex] / 2;
                        mp = GameView.ringMp[item.typeIndex];
                    }
                    // The halved hp is doubled back for the comparison, so an odd table value
                    // loses one. Example: table hp 301 gives hp 150, and 300 is compared with
                    // getMaxHp. If either value exceeds the player's max hp or current mp, the bot
                    // returns to fighting on map 46.
                    if (hp << 1 > player1.getMaxHp() || mp << 1 > player1.mp) {
                        super.mapId = 46;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;
                    }
                    // The upgrade is only done on map 22, so the bot travels there first without a
                    // walk target.
                    if (GameState.currentMap != 22) {
                        super.mapId = 22;
                        stepTowardTarget(false);
                        return;
                    }
                    // An equipped item is used by its definition id and the pass ends. A bag item
                    // goes on to the upgrade exchange below.
                    if (eq) {
                        GameController.instance().useItem((short)item.def.id);
                        sleepQuietly(1000L);
                        return;
                    }
                    // level keeps the starting typeIndex so the loop below can tell when the
                    // upgrade has raised it.
                    int level = item.typeIndex;
                    GameView.beginTask();
                    GameView.selectTask(6, 0, 0);
                    GameView.tradeItem = item;
                    // feed material items into the upgrade until the item level changes, at most twice
                    for (int j = 0; j < 2 && item.typeIndex == level; j++) {
                        // pending has 18 slots, so at most 18 items are taken per round.
                        GameView.pending = new Item[18];
                        // k counts items placed in pending and l sums their slotSize values.
                        // Collection stops once l reaches hp, the bag ends or pending is full.
                        // Example: hp 150 with materials of slotSize 50 takes three entries. Each
                        // item taken is set to null in the local bag array.
                        int k = 0;
                        int l = 0;
                        for (int j1 = 0; j1 < player1.bag.length && l < hp && k < GameView.pending.length;
                             j1++) {
                            Item item1;
                            if ((item1 = player1.bag[j1]) == null || item1.def.id != 26 || item1.def.kind > 3) continue;
                            player1.bag[j1] = null;
                            GameView.pending[k++] = item1;
                            l += GameView.slotSize[item1.def.kind];
                        }

                        // Resends the same pending array every two seconds, waiting for an
                        // acknowledgement each time, and repeats until pending[0] has been
                        // cleared.
                        do {
                            sleepQuietly(2000L);
                            GameController.instance().sendUse(item, GameView.pending, false);
                            Hud.waitAck();
                        } while (GameView.pending[0] != null);
                    }

                    // After at most two rounds, the trade item is cleared and a removal is sent
                    // for the item's slot. Only a raised typeIndex pauses the bot; otherwise the
                    // next pass starts the checks again.
                    GameView.tradeItem = null;
                    GameController.instance().removeItem(item.slot);
                    if (item.typeIndex > level)
                        Hud.pauseBot();
                    return;
                }

                    case 9: // '\t'
                        // Type 9 has no step split and always fights on map 28.
                        super.mapId = 28;
                        if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                            attackNearest(-1);
                            autoAttackTick(-1, 1);
                            return;
                        }
                        stepTowardTarget(true);
                        return;

                    case 13: { // '\r'
                        Item newring = null;
                        // When the slot-1 item has typeIndex 0 or 1, it is handled before any step
                        // logic. The weapon tables and the same hp, mp and map-22 checks as type
                        // 12 apply.
                        if ((newring = player1.equipped[1]) != null && newring.typeIndex < 2) {
                          int hp2 = GameView.weaponHp[newring.typeIndex] / 2;
                          int mp2 = GameView.weaponMp[newring.typeIndex];
                          if (hp2 << 1 > player1.getMaxHp() || mp2 << 1 > player1.mp) {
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
                          // The equipped item is used first. The upgrade target is then looked up
                          // in the bag by the stage-indexed id, and findItem must return an item
                          // here because its typeIndex is read at once.
                          GameController.instance().useItem((short)newring.def.id);
                          sleepQuietly(1000L);
                          int tempid = (new int[]{
                                   194, 94, 114, 99, 109, 105, 119}
                                    )[player1.quest.stage];
                          Item item;
                          int level = (item = player1.findItem(tempid)).typeIndex;
                          GameView.beginTask();
                          GameView.selectTask(6, 0, 0);
                          GameView.tradeItem = item;
                          for (int j = 0; j < 2 && item.typeIndex == level; j++) {
                            GameView.pending = new Item[18];
                            int k = 0;
                            int l = 0;
                            for (int j1 = 0; j1 < player1.bag.length && l < hp2; j1++) {
                                Item item1;
                                if ((item1 = player1.bag[j1]) == null || item1.def.id != 26 || item1.def.kind > 3) continue;
                                player1.bag[j1] = null;
                                GameView.pending[k++] = item1;
                                l += GameView.slotSize[item1.def.kind];
                            }
                            do {
                                sleepQuietly(2000L);
                                GameController.instance().sendUse(item, GameView.pending, false);
                                Hud.waitAck();
                            } while (GameView.pending[0] != null);
                          }
                          GameView.tradeItem = null;
                          GameController.instance().removeItem(item.slot);
                          return;
                        }

                        if (player1.task.step == 0) {
                            super.mapId = 46;
                            if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                                attackNearest(-1);
                                autoAttackTick(-1, 1);
                                return;
                            }
                            stepTowardTarget(true);
                            return;
                        }
                        // tempzone is the map the fight phase needs: 0 at step 2, 56 at step 1,
                        // and 73 at step 3 or higher, since step 0 has already returned.
                        int tempzone = 0;
                        if (player1.task.step == 2)
                          tempzone = 0;
                        else if (player1.task.step == 1) {
                          tempzone = 56;
                        } else {
                          tempzone = 73;
                        }
                        if (GameState.currentMap != tempzone) {
                          if (GameState.currentMap != map) {
                              super.mapId = map;
                              stepTowardTarget(false);
                              return;
                          }

                          // On the quest map, if stage is under 10 and mp covers 300 per missing
                          // stage, the action sends 10 - stage as its count. Example: stage 7
                          // needs mp 900 and sends 3. Otherwise, the NPC's first option is chosen
                          // and the UI is refreshed.
                          if (GameView.stage < 10 && player1.mp >= 300 * (10 - GameView.stage)) {
                              GameView.beginTask();
                              GameView.selectTask(3, 0, 0);
                              GameController.instance().sendAction(7, 1, 10 - GameView.stage);
                              return;
                          }

                          GameView.beginTask();
                          GameView.selectTask(zone, 0, 0);
                          GameController.instance().selectOption(zone, 0);
                          UiState.refresh();
                          return;
                        }
                        // On the fight map, potion 16 is applied when hp is below half and potion
                        // 17 when mana is below half. Both checks require hp above zero.
                        if (player1.hp < player1.maxHp / 2 && player1.hp > 0)
                          player1.applyPotion(16);
                        if (player1.mana < player1.maxMana / 2 && player1.hp > 0)
                          player1.applyPotion(17);
                        Player target;
                        // Targets the first listed player. If either axis exceeds the skill's
                        // range, the player walks closer, with x clamped to mapWidth - 50 when the
                        // target sits at or past the map width. The selections are then replaced
                        // by that single player and sent.
                        if (AutoPlayer.activeSkill != null && GameView.players.size() > 0 && (target = (Player)GameView.players.elementAt(0)) != null) {
                            Skill skill = AutoPlayer.activeSkill;
                            if (Player.abs(player1.x - target.x) > skill.rangeX() || Player.abs(player1.y - target.y) > skill.rangeY())
                              player1.moveTo(target.x < GameState.mapWidth ? target.x : GameState.mapWidth - 50, target.y);
                            AutoPlayer.selectedMobs.removeAllElements();
                            AutoPlayer.selectedPlayers.removeAllElements();
                            AutoPlayer.selectedPlayers.addElement(target);
                            GameController.instance().sendTargets(AutoPlayer.selectedMobs, AutoPlayer.selectedPlayers, 1);
                            // The cooldown is measured from lastCast. Once it has passed, the cast
                            // is stamped and flagged, and the player moves to the zonew entry for
                            // the skill's part at y 0.
                            if (System.currentTimeMillis() - skill.lastCast >= skill.cooldown) {
                              skill.lastCast = System.currentTimeMillis();
                              skill.casting = true;
                              player1.moveTo(GameView.zonew[skill.part.id], 0);
                            }
                            return;
                        }
                        break;
                    }

                    case 14: { // '\016'
                        Item item;
                        // At level 15 or more, if the bag holds the stage's item, a removal is
                        // sent for its slot. Stage 0 maps to -1 in this table.
                        if (player1.level >= 15 && (item = player1.findItem((new int[]{
                            -1, 41, 50, 59, 68, 77, 86
                        })[player1.quest.stage])) != null) {
                            GameView.showMessage("Học sách kĩ năng");
                            GameController.instance().removeItem(item.slot);
                            sleepQuietly(1000L);
                        }
                        if (player1.task.step == 0) {
                            super.mapId = 7;
                            if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                                attackNearest(-1);
                                autoAttackTick(-1, 1);
                                return;
                            }
                            stepTowardTarget(true);
                            return;
                        }
                        if (player1.task.step == 1) {
                            super.mapId = 7;
                            if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                                attackNearest(-1);
                                autoAttackTick(-1, 1);
                                return;
                            }
                            stepTowardTarget(true);
                            return;
                        }
                        if (player1.task.step == 2) {
                            super.mapId = 7;
                            if (super.mapId == GameState.currentMap && zoneIndex == GameState.currentZone) {
                                // Step 2 calls the tick before the attack, the reverse of the
                                // other fights. After travelling it does not return, so control
                                // reaches the break.
                                autoAttackTick(15, 1);
                                attackNearest(213);
                                return;
                            }
                            stepTowardTarget(true);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Label returned for this automation mode.
     */
    public final String toString() {
        return "Auto 1-20";
    }

    /**
     * Resets the throttle so the next zone move is allowed at once.
     */
    public static void _cinitclone() {
        lastActionTime = 0L;
    }

    /**
     * Registers the class, then resets lastActionTime through the helper.
     */
    public static void cinitclone() {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Same reset as the helper above: the zone-move throttle returns to zero.
     */
    public static void _clears() {
        lastActionTime = 0L;
    }

    /**
     * Clears the throttle timestamp so the next zone move is not delayed.
     */
    public static void clears() {
        lastActionTime = 0L;
    }

    public AutoTask2() {}

    static {
        // Runs registration and the throttle reset when the class is first loaded.
        Static.regClass(44);
        cinitclone();
    }
}
