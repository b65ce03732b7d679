/*
 * Scripts one character's progress from its first quests up to level 20. Each call to
 * performAction reads the character's stage, quest step, level and job index, picks one branch,
 * and takes a single small action: travel through moveToTarget, fight through the inherited attack
 * helpers, or send talk, slot, stat or command requests through ActionSender, usually followed by
 * BotConfig.advance. The branches share the inherited fields mapIndex, targetIndex, targetX and
 * targetY: performAction sets the wanted map and area, and moveToTarget and cycleArea act on them.
 * The static lastRunTime limits cycleArea to one real pass per ten seconds. resetState picks
 * Player.mode from the level before handing over to the base reset.
 */
package app.auto;

/**
 * Auto leveling routine for levels 1 to 20.
 */
public final class AutoLevel1To20 extends AutoTask
{
    /**
     * Wall-clock milliseconds of the last finished cycleArea pass, or of the last death handled
     * while stage is below 9. The init and clear helpers set it to 0, which makes the ten-second
     * check in cycleArea pass on the next call.
     */
    private static long lastRunTime;

    /**
     * Passes to the base cycleArea at most once per ten seconds. Example: a pass finished at 50000
     * ms and this is called at 56000; the gap of 6000 is under 10000, so only targetIndex is
     * synced. A call at 61000 gives a gap of 11000 and runs the base pass.
     */
    protected final void cycleArea(int index) {
        if (System.currentTimeMillis() - lastRunTime < 10000)
        {
            // During the wait, targetIndex is set to the current area. When mapIndex also equals
            // GameScreen.screenId, the "on map and in area" checks in performAction then succeed,
            // and the character fights where it stands instead of waiting.
            targetIndex = GameScreen.currentIndex;
            return;
        }

        super.cycleArea(index);

        // The time is stored after the base pass returns, so the ten seconds count from the end of
        // the pass, not from its start.
        lastRunTime = System.currentTimeMillis();
    }

    /**
     * Works in three steps: it switches screens if the character is off the wanted map, reloads
     * the area when nothing is targeted and the map is idle, and then walks to the stored
     * coordinate only when move is true. Callers pass false when they just want to reach a map and
     * true when they want to walk inside it.
     */
    protected final void moveToTarget(boolean move)
    {
        if (GameScreen.screenId != mapIndex)
        {
            // After a screen switch, targetIndex takes the current area index and targetX is reset
            // to -1. This drops any walk target that belonged to the old screen, so the move at
            // the end of this method does not use a stale point.
            GameScreen.switchScreen(mapIndex);
            targetIndex = GameScreen.currentIndex;
            targetX = -1;
        }

        // Runs only when no area is targeted, which the talk branches set up by storing -1 in
        // targetIndex, and the map is neither loaded nor busy. The four-second sleep blocks the
        // calling thread before the area cycle is tried.
        if (targetIndex == -1 && !GameScreen.isLoaded(mapIndex) && !GameScreen.isBusy(mapIndex))
        {
            sleepMillis(4000L);

            // Passes -1 on, and the call still goes through the ten-second limit in cycleArea.
            // Shortly after another pass, or after a death, it only syncs targetIndex.
            cycleArea(targetIndex);
        }

        // -1 is the "no target" value that the walk check below tests for. When move is false,
        // both coordinates are cleared, so a later call with move true does not walk until a new
        // coordinate has been stored.
        if (!move)
        {
            targetY = -1;
            targetX = -1;
            return;
        }

        // The walk happens only when targetX holds a coordinate. targetY is passed through as it
        // is, even if it is -1.
        if ((move) && (targetX != -1))
            Player.getInstance().moveTo(targetX, targetY);
    }

    /**
     * The two level tests together cover every int value, so exactly one branch runs. Level 9 or
     * below selects mode 1 and level 10 or above selects mode 10. Both branches clear the pause
     * and set the delay to 250 before calling the base reset.
     */
    public final void resetState()
    {
        if (Player.getInstance().level <= 9) {
            Player.mode = 1;
            Player.paused = false;
            BotConfig.delay = 250;
            super.resetState();
        }
        else if (Player.getInstance().level >= 10) {
            Player.mode = 10;
            Player.paused = false;
            BotConfig.delay = 250;

            super.resetState();
        }
    }

    /**
     * Blocks the calling thread for the given time. An interrupt just ends the pause early: the
     * exception is dropped and the script carries on with its next step.
     */
    private static void sleepMillis(long millis)
    {
        try
        {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Walks the inventory and sends one slot request for each slot whose item definition has the
     * given id. A null items array sends nothing, and two matching slots send two requests. The
     * local inventory array is not changed here.
     */
    private static void removeItemsById(int itemId)
    {
        Player player;
        if ((player = Player.getInstance()).items != null)
            for (int i = 0; i < player.items.length; i++)
                if ((player.items[i] != null) && (player.items[i].def.itemId == itemId))
                    ActionSender.getInstance().sendSlot(i);
    }

    /**
     * Runs in two sections. The first handles job index 0: at stage 9 or above it does the job
     * step on map 72, and below stage 9 it follows the early quest script, where most branches
     * return after one action. Any call that does not return then reaches the second section,
     * which checks level and job again for the end condition, stat and skill spending, and the
     * stage 9 to 14 script. Every branch assumes it runs again on the next call and reads fresh
     * state each time.
     */
    public final void performAction()
    {
        Player player;
        // At stage 9 or above with job index 0, the character first travels to map 72 and then
        // sends the fixed command sequence below.
        if (((player = Player.getInstance()).stage >= 9) && (Player.getInstance().job.index == 0))
        {
            mapIndex = 72;
            if (GameScreen.screenId != 72)
            {
                // Moves toward map 72 and returns. The command sequence is tried again on a later
                // call, once the screen matches.
                moveToTarget(false);
                sleepMillis(500L);
                return;
            }
            // After the commands and the two-second wait there is no return. The call goes on to
            // the second section, which reads the Player instance again and so sees any changes
            // these requests caused.
            ActionSender.getInstance().sendCommand(1);
            sleepMillis(500L);
            GameWorld.resetAction();
            GameWorld.setMap(10);
            ActionSender.getInstance().sendCommand(10, 1, 0);
            sleepMillis(2000L);
        }
        else {
            // Stage below 9: GameWorld.getNextA and getNextB give the map and NPC of the current
            // quest giver, and the NPC value is also used as the talk target below.
            if (player.stage < 9)
            {
                int questMap = GameWorld.getNextA();
                int questNpc = GameWorld.getNextB();
                // A dead character is handled before anything else. Setting lastRunTime here means
                // any cycleArea call in the next ten seconds only syncs targetIndex and does not
                // start a new pass.
                if (Player.getInstance().hp <= 0) {
                    prepareAttack();
                    sleepMillis(1000L);
                    lastRunTime = System.currentTimeMillis();
                }
                else if (player.quest == null) {
                    mapIndex = questMap;
                    if (GameScreen.screenId != questMap)
                        moveToTarget(false);
                    else {
                        GameWorld.resetAction();
                        GameWorld.setStep(questNpc, 0, 0);
                        ActionSender.getInstance().sendTalk(questNpc, 0);
                        BotConfig.advance();
                        targetIndex = -1;
                    }
                }
                else if (player.quest.step >= player.quest.steps.length - 1) {
                    mapIndex = questMap;
                    if (GameScreen.screenId != questMap)
                        moveToTarget(false);
                    else {
                        GameWorld.resetAction();
                        GameWorld.setStep(questNpc, 0, 0);
                        ActionSender.getInstance().sendTalk(questNpc, 0);
                        BotConfig.advance();
                        targetIndex = -1;
                    }
                }
                else {
                    // Each case sends one action and returns for the steps it knows about. A step
                    // it does not list reaches break, and the call goes on to the second section.
                    switch (player.stage) {
                        case 0:
                            // Looks for the first label whose first entry equals the given text,
                            // and uses its index m as the option passed to setStep. If no label
                            // matches, the call returns without acting.
                            ImageInfo npcInfo = MapObject.spriteInfos[questNpc];
                            for (int m = 0; m < npcInfo.labels.length; m++)
                                if (npcInfo.labels[m][0].equals("Nói chuyện")) {
                                    GameWorld.resetAction();
                                    GameWorld.setStep(questNpc, m, 0);
                                    BotConfig.advance();
                                    return;
                                }
                            return;
                        case 1:
                            // Talk options by step: 0→1, 1→0, 2→1, 3→2, 4→0. Only step 0 resets
                            // the action and sets the NPC step; the later steps send just the
                            // option index.
                            if (player.quest.step == 0)
                            {
                                GameWorld.resetAction();
                                GameWorld.setStep(questNpc, 0, 0);
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 0);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 2)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 3)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 4)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 0);
                                BotConfig.advance();
                                return;
                            }
                            break;
                        case 2:
                            // Uses inventory slot 0 if it holds an item. The quest is advanced
                            // either way.
                            if (player.quest.step == 0)
                            {
                                if (player.items[0] != null) {
                                    ActionSender.getInstance().sendSlot(0);
                                }
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                // Shows the fight pattern used by most steps below: when the
                                // screen is the wanted map and targetIndex equals the current
                                // area, it targets the nearest monster and runs one attack cycle;
                                // otherwise it travels. The first argument to runAttackCycle
                                // changes from step to step and is passed through unchanged.
                                mapIndex = 22;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(0, 1);
                                        return;
                                }
                                // This calls the base moveToTarget directly, so the screen switch
                                // and reload steps of this class's override are skipped for this
                                // step.
                                super.moveToTarget(true);
                                return;
                            }
                            break;
                        case 3:
                            if (player.quest.step == 0)
                            {
                                // Waits two seconds, resets the action, then sets the step and
                                // sends the action with fixed arguments, and advances without
                                // checking the result.
                                sleepMillis(2000L);
                                GameWorld.resetAction();
                                GameWorld.setStep(4, 0, 0);
                                ActionSender.getInstance().sendAction(9, 0, 3);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                // Same slot-0 use as stage 2 step 0.
                                if (player.items[0] != null)
                                    ActionSender.getInstance().sendSlot(0);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 2)
                            {
                                mapIndex = 23;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(1, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else if (player.quest.step == 3)
                            {
                                mapIndex = 23;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(2, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            break;
                        case 4:
                            if (player.quest.step == 0)
                            {
                                // Stage 4 fights on map 21 for steps 0 and 1 and on map 23 for
                                // step 2. Steps 1 and 2 name the monster ids 209 and 210; step 0
                                // passes -1.
                                mapIndex = 21;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(-1, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                mapIndex = 21;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(209);
                                        runAttackCycle(3, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else if (player.quest.step == 2)
                            {
                                mapIndex = 23;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex))
                                { AutoTask.attackNearestMonster(210);
                                    runAttackCycle(4, 1);
                                    return; }
                                moveToTarget(true);
                                return;
                            }
                            break;
                        case 5:
                            if (player.quest.step == 0)
                            {
                                // Stage 5 fights on map 20 in both steps, and step 1 names monster
                                // 211.
                                mapIndex = 20;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(3, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                mapIndex = 20;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(211);
                                        runAttackCycle(54, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            break;
                        case 6:
                            if (player.quest.step == 0)
                            {
                                // Step 0 fights on map 26. Steps 1 to 3 only travel, to maps 2, 71
                                // and 26: they clear targetIndex so the reload branch can run,
                                // then wait half a second. They send no request and do not
                                // advance.
                                mapIndex = 26;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(-1, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                mapIndex = 2;
                                targetIndex = -1;
                                moveToTarget(false);
                                sleepMillis(500L);
                                return;
                            }
                            else if (player.quest.step == 2)
                            {
                                mapIndex = 71;
                                targetIndex = -1;
                                moveToTarget(false);
                                sleepMillis(500L);
                                return;
                            }
                            else if (player.quest.step == 3)
                            {
                                mapIndex = 26;
                                targetIndex = -1;
                                moveToTarget(false);
                                sleepMillis(500L);
                                return;
                            }
                            break;
                        case 7:
                            if (player.quest.step == 0)
                            {
                                // Step 0 fights on map 71. The steps after it are a talk sequence
                                // with the quest NPC.
                                mapIndex = 71;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(-1, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else if (player.quest.step == 1)
                            {
                                // In the same call, the move request is followed at once by the
                                // reset, the NPC step and talk option 1, whether or not the screen
                                // has changed yet.
                                targetIndex = -1;
                                mapIndex = questMap;
                                moveToTarget(false);
                                GameWorld.resetAction();
                                GameWorld.setStep(questNpc, 0, 0);
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 2)
                            {
                                // Talk options by step: 2→0, 3→1, 4→1, 5→2, 6→2, 7→0, 8→2, 9→2,
                                // 10→1, 11→0, 12→1, 13→2, 14→2, 15→1. Steps 6 and 11 also reset
                                // the action and set the NPC step again before they talk.
                                ActionSender.getInstance().sendTalk(questNpc, 0);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 3)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 4)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 5)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 6)
                            {
                                GameWorld.resetAction();
                                GameWorld.setStep(questNpc, 0, 0);
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 7)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 0);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 8)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 9)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 10)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 11)
                            {
                                GameWorld.resetAction();
                                GameWorld.setStep(questNpc, 0, 0);
                                ActionSender.getInstance().sendTalk(questNpc, 0);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 12)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 13)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 14)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 2);
                                BotConfig.advance();
                                return;
                            }
                            else if (player.quest.step == 15)
                            {
                                ActionSender.getInstance().sendTalk(questNpc, 1);
                                BotConfig.advance();
                                return;
                            }
                            break;
                        case 8:
                            if (player.quest.step == 0)
                            {
                                // Step 0 fights on map 26. Any other step travels to the quest
                                // map, sets the map to the NPC value, then uses the same label
                                // search as stage 0 and sleeps one second after a match.
                                mapIndex = 26;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(-1, 1);
                                        return;
                                }
                                moveToTarget(true);
                                return;
                            }
                            else
                            {
                                targetIndex = -1;
                                mapIndex = questMap;
                                moveToTarget(false);
                                GameWorld.resetAction();
                                GameWorld.setMap(questNpc);
                                ImageInfo talkInfo = MapObject.spriteInfos[questNpc];
                                // If no label text matches, the loop ends, break is reached, and
                                // the call goes on to the second section.
                                for (int n = 0; n < talkInfo.labels.length; n++)
                                    if (talkInfo.labels[n][0].equals("Nói chuyện")) {
                                        GameWorld.resetAction();
                                        GameWorld.setStep(questNpc, n, 0);
                                        BotConfig.advance();
                                        sleepMillis(1000L);
                                        return;
                                    }
                            }
                            break;
                    }
                }
            }
        }
        // Second section. It reads the Player instance again, so effects of the first section's
        // requests are seen.
        Player character;
        // Level 20 or above with a job: the character travels to map 72, sends the fixed command
        // there, waits one second and calls BotConfig.halt.
        if (((character = Player.getInstance()).level >= 20) && (Player.getInstance().job.index > 0))
        {
            mapIndex = 72;
            if (GameScreen.screenId != 72)
            {
                moveToTarget(false);
                sleepMillis(500L);
            }
            else
            {
                GameWorld.resetAction();
                GameWorld.setMap(24);
                ActionSender.getInstance().sendCommand(24, 3, 1);
                sleepMillis(1000L);
                BotConfig.halt();
            }
        }
        else
        {
            // Runs only with a job and level 10 or above. A character that fails either test does
            // nothing more in this call.
            if ((character.job.index > 0) && (Player.getInstance().level >= 10))
            {
                // Spends the local expPool. statIndex is 3 when the character is mounted and 0
                // otherwise. A pool of 100 or more is split 30 to stat 2 and 70 to statIndex. At
                // levels 12 to 15, a pool of 90 or less goes entirely to statIndex. At 16 or
                // above, a pool of 90 or less sends 3 and 7 and is set to 0. A pool from 91 to 99,
                // or any pool under 100 at levels 10 and 11, is left as it is.
                if (character.expPool > 0)
                {
                    int statIndex = character.isMounted() ? 3 : 0;
                    if (character.expPool >= 100) {
                        ActionSender.getInstance().sendStat(2, 30);
                        ActionSender.getInstance().sendStat(statIndex, 70);
                        // Only the local copy is reduced. Example: a pool of 130 becomes 30 here,
                        // and at level 14 a later call sends those 30 to statIndex and sets the
                        // pool to 0.
                        character.expPool -= 100;
                        // Sends a slot request for every inventory slot holding one of these five
                        // item ids, then waits three seconds before the effect and the fixed
                        // command.
                        removeItemsById(887);
                        removeItemsById(186);
                        removeItemsById(1020);
                        removeItemsById(816);
                        removeItemsById(160);
                        sleepMillis(3000L);
                        GameScreen.showEffect(1);
                        sleepMillis(1000L);
                        GameWorld.resetAction();
                        GameWorld.setMap(5);
                        ActionSender.getInstance().sendCommand(5, 1, 0);
                        sleepMillis(1000L);
                        // Puts back the mode and unpaused state that resetState uses for level 10
                        // and above, then advances.
                        Player.mode = 10;
                        Player.paused = false;
                        BotConfig.advance();
                    } else if ((character.level <= 15) && (character.level >= 12) && (character.expPool <= 90)) {
                        ActionSender.getInstance().sendStat(statIndex, character.expPool);
                        character.expPool = 0;
                    } else if ((character.level >= 16) && (character.expPool <= 90)) {
                        ActionSender.getInstance().sendStat(2, 3);
                        ActionSender.getInstance().sendStat(statIndex, 7);
                        character.expPool = 0;
                    }
                }
                // A pool of exactly 10 can only reach this test at levels 10 and 11, because at 12
                // and above the block above sets any pool of 90 or less to 0. The skill must still
                // be below its maximum level, and points must be available.
                if ((Player.getInstance().level <= 11) && (character.expPool == 10) && (character.skillPoints > 0) && (pendingSkill != null) && (pendingSkill.level < pendingSkill.def.maxLevel)) {
                    final ItemDef skillDef = pendingSkill.def;
                    int points = 0;
                    // Example of the count: the skill is at level 2 with six level entries,
                    // entries 3, 4 and 5 need levels 10, 11 and 14, the character is level 11 and
                    // has 5 points. Entries 3 and 4 pass and entry 5 stops the loop, so points is
                    // 2.
                    int nextLevel = pendingSkill.level + 1;
                    // Count the levels the character may learn with the points it has
                    for (; (nextLevel < skillDef.levels.length) && (skillDef.levels[nextLevel].reqLevel <= character.level) && (points < character.skillPoints); points++) nextLevel++;
                    if (points > 0) {
                        // The message names the skill and the point count. The same count is sent
                        // in the skill-up request and taken off the local skillPoints.
                        GameWorld.showMessage(new StringBuffer().append("Cộng skill ").append(skillDef.name).append(" ").append(points).append(" điểm").toString());
                        ActionSender.getInstance().sendSkillUp(skillDef.index, points);
                        character.skillPoints -= points;
                    }
                    sleepMillis(1000L);
                    // Sent even when no points were spent. The local expPool is not changed here,
                    // so the value sent is the 10 that was tested above.
                    ActionSender.getInstance().sendStat(2, character.expPool);
                }
                int questMap = GameWorld.getNextA();
                int questNpc = GameWorld.getNextB();
                // Unlike the first section, death handling here does not sleep and does not touch
                // lastRunTime.
                if (Player.getInstance().hp <= 0)
                    prepareAttack();
                else if (character.quest == null)
                {
                    // -3 from either getter is treated as an error: a message is shown and the bot
                    // halts. Any other negative value fails the test below, and nothing happens
                    // until a later call.
                    if ((questMap == -3) || (questNpc == -3))
                    {
                        GameWorld.showMessage("Lỗi nhận NV!");
                        BotConfig.halt();
                    }
                    else if ((questNpc >= 0) && (questMap >= 0)) {
                        mapIndex = questMap;
                        if (GameScreen.screenId != questMap)
                            moveToTarget(false);
                        else {
                            GameWorld.resetAction();
                            GameWorld.setStep(questNpc, 0, 0);
                            ActionSender.getInstance().sendTalk(questNpc, 0);
                            BotConfig.advance();
                            targetIndex = -1;
                        }
                    }
                }
                else if (character.quest.step >= character.quest.steps.length - 1) {
                    mapIndex = questMap;
                    if (GameScreen.screenId != questMap)
                        moveToTarget(false);
                    else {
                        GameWorld.resetAction();
                        GameWorld.setStep(questNpc, 0, 0);
                        ActionSender.getInstance().sendTalk(questNpc, 0);
                        BotConfig.advance();
                        targetIndex = -1;
                    }
                }
                else {
                    // Stages 9 to 14. These branches end with break rather than return, which has
                    // the same effect because the method ends after the switch.
                    switch (character.stage) {
                        case 9:
                            // Stage 9 fights on map 28 whatever the step.
                            mapIndex = 28;
                            if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                AutoTask.attackNearestMonster(-1);
                                runAttackCycle(-1, 1);
                            }
                            else {
                                moveToTarget(true);
                            }
                            break;
                        case 10:
                            if (character.quest.step == 0)
                            {
                                // Stage 10 fights on maps 28, 4 and 46 for steps 0, 1 and 2,
                                // passing 5, 6 and 7 to runAttackCycle.
                                mapIndex = 28;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(5, 1);
                                }
                                else {
                                    moveToTarget(true);
                                }


                            }
                            else if (character.quest.step == 1)
                            {
                                mapIndex = 4;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(6, 1);
                                }
                                else {
                                    moveToTarget(true);
                                }


                            }
                            else if (character.quest.step == 2)
                            {
                                mapIndex = 46;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(7, 1);
                                }
                                else {
                                    moveToTarget(true);
                                }
                            }
                            break;
                        case 11:
                            if (character.quest.step == 0)
                            {
                                mapIndex = 28;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(-1, 1);
                                }
                                else {
                                    moveToTarget(true);
                                }


                            }
                            else if (character.quest.step == 1)
                            {
                                // For each entry in GameWorld.players, sends a stat request with
                                // that player's id. It then calls selectArea with the next area
                                // index, and does not advance here.
                                for (int n = 0; n < GameWorld.players.size(); n++) {
                                    Player other = (Player) GameWorld.players.elementAt(n);
                                    ActionSender.getInstance().sendStat(other.id);
                                }
                                selectArea(GameScreen.currentIndex + 1);
                            }
                            break;
                        case 12:
                            if (character.quest.step == 0)
                            {
                                // Step 0 fights on map 3. Steps 1 to 3 each name an item to work
                                // on: the table entry picked by job.index in slot 1, id 174 in
                                // slot 9, or id 124 or 125 in slot 8 depending on gender.
                                mapIndex = 3;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(-1, 1);
                                }
                                else {
                                    moveToTarget(true);
                                }


                            }
                            else
                            {
                                boolean equipped = false;
                                int itemId = -1;
                                Item item = null;
                                if (character.quest.step == 1) {
                                    equipped = true;
                                    // The table is indexed by job.index, from 0 to 6. The equipped
                                    // item is checked first and the inventory second, and equipped
                                    // records which of the two was found.
                                    itemId = new int[]{194, 94, 114, 99, 109, 105, 119}[character.job.index];
                                    if ((item = character.equips[1]) == null) {
                                        equipped = false;
                                        item = character.findItem(itemId);
                                    }
                                } else if (character.quest.step == 2) {
                                    equipped = true;
                                    itemId = 174;
                                    if ((item = character.equips[9]) == null) {
                                        equipped = false;
                                        item = character.findItem(174);
                                    }
                                } else if (character.quest.step == 3) {
                                    equipped = true;
                                    itemId = character.gender == 1 ? 124 : 125;
                                    if ((item = character.equips[8]) == null) {
                                        equipped = false;
                                        item = character.findItem(itemId);
                                    }
                                }
                                // No item found means the character farms on map 46 and targets
                                // the item id. A step above 3 leaves itemId at -1 and item at
                                // null, so it ends up here too and targets -1.
                                if (item == null)
                                {
                                    mapIndex = 46;
                                    if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(itemId);
                                        runAttackCycle(-1, 1);
                                    }
                                    else {
                                        moveToTarget(true);
                                    }
                                }
                                else
                                {
                                    // required is half of the table weight, using integer
                                    // division, and the test below doubles it again. Example: a
                                    // weight of 7 gives 3, which is checked as 6 against capacity.
                                    // The cost must be covered twice over: a price of 500 needs at
                                    // least 1000 gold. An item of none of the three types leaves
                                    // both values at 0, so both checks pass.
                                    int required = 0;
                                    int cost = 0;
                                    if (item.isTypeA()) {
                                        required = GameWorld.weightA[item.kind] / 2;
                                        cost = GameWorld.priceA[item.kind];
                                    } else if (item.isTypeB()) {
                                        required = GameWorld.weightB[item.kind] / 2;
                                        cost = GameWorld.priceB[item.kind];
                                    } else if (item.isTypeC()) {
                                        required = GameWorld.weightC[item.kind] / 2;
                                        cost = GameWorld.priceC[item.kind];
                                    }
                                    // If capacity or gold is short, the character farms on map 46
                                    // with target id 1 until both checks pass.
                                    if ((required << 1 > character.getCapacity()) || (cost << 1 > character.gold)) {
                                        mapIndex = 46;
                                        if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                            AutoTask.attackNearestMonster(1);
                                            runAttackCycle(-1, 1);
                                        }
                                        else {
                                            moveToTarget(true);
                                        }
                                    }
                                    else if (GameScreen.screenId != 22) {
                                        mapIndex = 22;
                                        moveToTarget(false);
                                    }
                                    else if (equipped) {
                                        ActionSender.getInstance().sendCommand((short) item.def.name);
                                        sleepMillis(1000L);
                                    }
                                    else
                                    {
                                        // The original kind is saved so the code can tell whether
                                        // the upgrade raised it.
                                        int kind = item.kind;
                                        GameWorld.resetAction();
                                        GameWorld.setStep(6, 0, 0);
                                        GameWorld.selectedItem = item;
                                        // Feed materials until the item kind changes, at most twice
                                        for (int n = 0; n < 2 && item.kind == kind; n++) {
                                            GameWorld.pickedItems = new Item[18];
                                            int picked = 0;
                                            int collected = 0;
                                            for (int slot = 0; slot < character.items.length && collected < required; slot++) {
                                                Item material;
                                                if (((material = character.items[slot]) != null) && (material.def.name == 26) && (material.def.index <= 3)) {
                                                    character.items[slot] = null;
                                                    GameWorld.pickedItems[(picked++)] = material;
                                                    collected += GameWorld.slotSize[material.def.index];
                                                }
                                            }
                                            // Sends the upgrade request every two seconds,
                                            // followed by confirmStep, until pickedItems[0]
                                            // becomes null. Nothing in this method clears that
                                            // entry.
                                            do {
                                                sleepMillis(2000L);
                                                ActionSender.getInstance().sendAction(item, GameWorld.pickedItems, false);
                                                BotConfig.confirmStep();
                                            }
                                            while (GameWorld.pickedItems[0] != null);
                                        }
                                        // Clears selectedItem and sends the item's slot. The quest
                                        // advances only if kind has grown. Example: kind 2
                                        // becoming 3 advances; if kind is still 2 after both
                                        // tries, a later call repeats the process.
                                        GameWorld.selectedItem = null;
                                        ActionSender.getInstance().sendSlot(item.slot);
                                        if (item.kind > kind)
                                            BotConfig.advance();
                                    }
                                }
                            }
                            break;
                        case 13:
                            Item equippedItem;
                            // An empty slot 1, or a weapon of kind 2 or above, follows the quest
                            // path. A weapon of kind 0 or 1 is upgraded first by the block further
                            // down.
                            if (((equippedItem = character.equips[1]) == null) || (equippedItem.kind >= 2))
                            {
                                if (character.quest.step == 0)
                                {
                                    mapIndex = 46;
                                    if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(-1);
                                        runAttackCycle(-1, 1);
                                    }
                                    else {
                                        moveToTarget(true);
                                    }


                                }
                                else {
                                    // Quest step 2 farms on map 0 and step 1 on map 56. Step 3 and
                                    // above use map 73, and step 0 was handled above.
                                    int farmMap = character.quest.step == 2 ? 0 : character.quest.step == 1 ? 56 : 73;


                                    if (GameScreen.screenId != farmMap)
                                    {
                                        if (GameScreen.screenId != questMap) {
                                            mapIndex = questMap;
                                            moveToTarget(false);
                                        }
                                        else if ((GameWorld.rebirths < 10) && (character.gold >= 300 * (10 - GameWorld.rebirths))) {
                                            GameWorld.resetAction();
                                            GameWorld.setStep(3, 0, 0);
                                            ActionSender.getInstance().sendAction(7, 1, 10 - GameWorld.rebirths);
                                        } else {
                                            GameWorld.resetAction();
                                            GameWorld.setStep(questNpc, 0, 0);
                                            ActionSender.getInstance().sendTalk(questNpc, 0);
                                            ImageLoader.reload();
                                        }
                                    }
                                    else
                                    {
                                        // Halves use integer division: maxHp 101 gives a threshold
                                        // of 50. The mana recovery also tests hp, not mp, so a
                                        // dead character is not healed.
                                        if ((character.hp < character.maxHp / 2) && (character.hp > 0))
                                            character.recover(16);
                                        if ((character.mp < character.maxMp / 2) && (character.hp > 0)) {
                                            character.recover(17);
                                        }
                                        if (GameWorld.players.size() > 0) {
                                            Player target;
                                            // Aims at the first entry of GameWorld.players. When
                                            // the target is outside the skill's x or y range, the
                                            // character moves to the target's x if the target is
                                            // left of the camera, and otherwise to 50 left of the
                                            // camera.
                                            if (((target = (Player)GameWorld.players.elementAt(0)) != null) && (pendingSkill != null)) {
                                                Skill skill = pendingSkill;
                                                if ((Player.absDiff(character.posX - target.posX) > skill.rangeX()) || (Player.absDiff(character.posY - target.posY) > skill.rangeY()))
                                                {
                                                    character.moveTo(target.posX < GameScreen.cameraX ? target.posX : GameScreen.cameraX - 50, target.posY);
                                                }
                                                skillTargets.removeAllElements();
                                                skillPlayers.removeAllElements();
                                                skillPlayers.addElement(target);
                                                // The action is sent on every call. The cooldown
                                                // check below only stamps lastCast, marks the skill
                                                // ready and moves the character to that skill's area
                                                // x.
                                                ActionSender.getInstance().sendAction(skillTargets, skillPlayers, 1);
                                                if (System.currentTimeMillis() - skill.lastCast >= skill.cooldown) {
                                                    skill.lastCast = System.currentTimeMillis();
                                                    skill.ready = true;
                                                    character.moveTo(GameWorld.areaX[skill.def.index], 0);
                                                }
                                            }
                                        }
                                    }


                                }


                            }
                            else
                            {
                                // The weapon upgrade uses only the C tables and follows the same
                                // capacity, gold and screen 22 rules as stage 12. No advance is
                                // sent; the next call rechecks the kind in slot 1.
                                int required = GameWorld.weightC[equippedItem.kind] / 2;
                                int cost = GameWorld.priceC[equippedItem.kind];
                                if ((required << 1 > character.getCapacity()) || (cost << 1 > character.gold))
                                {

                                    mapIndex = 46;
                                    if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                        AutoTask.attackNearestMonster(1);
                                        runAttackCycle(-1, 1);
                                    }
                                    else {
                                        moveToTarget(true);
                                    }
                                }
                                else if (GameScreen.screenId != 22)
                                {
                                    mapIndex = 22;
                                    moveToTarget(false);
                                }
                                else {
                                    ActionSender.getInstance().sendCommand((short) equippedItem.def.name);
                                    sleepMillis(1000L);
                                    // After the command, the job's item is looked up in the
                                    // inventory, and the same at-most-two-tries material loop as
                                    // stage 12 runs on it.
                                    Item upgradeItem = character.findItem(new int[]{194, 94, 114, 99, 109, 105, 119}[character.job.index]);



                                    int kind = upgradeItem.kind;
                                    GameWorld.resetAction();
                                    GameWorld.setStep(6, 0, 0);
                                    GameWorld.selectedItem = upgradeItem;
                                    for (int n = 0; n < 2 && upgradeItem.kind == kind; n++) {
                                        GameWorld.pickedItems = new Item[18];
                                        int picked = 0;
                                        int collected = 0;
                                        for (int slot = 0; slot < character.items.length && collected < required; slot++) {
                                            Item material;
                                            if (((material = character.items[slot]) != null) && (material.def.name == 26) && (material.def.index <= 3)) {
                                                character.items[slot] = null;
                                                GameWorld.pickedItems[(picked++)] = material;
                                                collected += GameWorld.slotSize[material.def.index];
                                            }
                                        }
                                        do {
                                            sleepMillis(2000L);
                                            ActionSender.getInstance().sendAction(upgradeItem, GameWorld.pickedItems, false);
                                            BotConfig.confirmStep();
                                        }
                                        while (GameWorld.pickedItems[0] != null);
                                    }

                                    GameWorld.selectedItem = null;
                                    ActionSender.getInstance().sendSlot(upgradeItem.slot);
                                }
                            }

                            break;
                        case 14:
                            Item skillBook;
                            // From level 15, if the job's book id is found in the inventory, its
                            // slot is sent on every call where it is still present. Job index 0
                            // maps to -1, but this section only runs with a job index above 0.
                            if ((character.level >= 15) && ((skillBook = character.findItem(new int[]{-1, 41, 50, 59, 68, 77, 86}[character.job.index])) != null)) {
                                GameWorld.showMessage("Học sách kĩ năng");
                                ActionSender.getInstance().sendSlot(skillBook.slot);
                                sleepMillis(1000L);
                            }
                            // All three steps of stage 14 fight on map 7. Step 2 passes 15 to the
                            // attack cycle and targets monster 213.
                            if (character.quest.step == 0)
                            {
                                mapIndex = 7;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(-1, 1);
                                }

                                else {
                                    moveToTarget(true);
                                }


                            }
                            else if (character.quest.step == 1)
                            {
                                mapIndex = 7;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    AutoTask.attackNearestMonster(-1);
                                    runAttackCycle(-1, 1);
                                }
                                else {
                                    moveToTarget(true);
                                }


                            }
                            else if (character.quest.step == 2)
                            {
                                mapIndex = 7;
                                if ((mapIndex == GameScreen.screenId) && (targetIndex == GameScreen.currentIndex)) {
                                    runAttackCycle(15, 1);
                                    AutoTask.attackNearestMonster(213);
                                }
                                else
                                {
                                    moveToTarget(true);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * This label identifies the routine, for example wherever the task is shown as a string.
     */
    public final String toString()
    {
        return "Auto 1-20";
    }

    /**
     * Resets the timer so the next cycleArea call runs its pass at once.
     */
    public static void _cinitclone() {
        lastRunTime = 0L;
    }

    /**
     * Calls NHQuyet.regClass(36) and then resets the timer.
     */
    public static void cinitclone()
    {
        NHQuyet.regClass(36);
        _cinitclone();
    }

    /**
     * Same timer reset as _cinitclone.
     */
    public static void _clears() {
        lastRunTime = 0L;
    }

    /**
     * Same timer reset, written out here rather than by calling _clears.
     */
    public static void clears()
    {
        lastRunTime = 0L;
    }

    /**
     * At class load, Static.regClass(44) runs first, then cinitclone, which registers with 36 and
     * zeroes the timer.
     */
    static
    {
        Static.regClass(44);
        cinitclone();
    }
}
