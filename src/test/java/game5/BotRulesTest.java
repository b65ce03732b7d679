/*
 * Checks the rules the bots rest on: which monsters are targets, which drops are picked up, and
 * which zone a bot moves to. Each test gets a fresh character, logged in through a StandIn in
 * logIn and closed in close. kill attacks a monster until its state reads 0. The drop tests let
 * drops fall with GameCanvas.updateScene before asking AutoBot.collectNearestDrop to pick one.
 * BotConfig.dropRange is changed in one test and set back to -1 at its end.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;
import server.Heroes;

/**
 * The target, drop and zone rules the bots rest on, read from the world as the handler fills it.
 */
public class BotRulesTest {

    private StandIn standIn;
    /**
     * JUnit builds a new instance for each test, so every test's character gets its own name from
     * the clock.
     */
    private final String name = "Rule" + System.nanoTime() % 100000;

    @Before
    public void logIn() throws Exception {
        standIn = new StandIn().create(name, 0, 11);
    }

    @After
    public void close() throws Exception {
        standIn.close();
    }

    /**
     * Attacks stop once hp reaches 0, after which the loop only waits for the monster's state to
     * become 0.
     */
    private static void kill(final Monster m) throws Exception {
        StandIn.waitFor("the death of " + m.name, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (m.hp > 0) {
                    ActionSender.getInstance().attackServer(m.serverId);
                    Thread.sleep(30);
                }
                return m.state == 0;
            }
        });
    }

    @Test
    public void onlyLivingMonstersAboveTheCommonAreTargets() throws Exception {
        GameState.changeMap(90);
        StandIn.waitFor("the event map's monsters", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.currentMapId == 90 && GameData.monsters.size() > 0;
            }
        });
        Monster boss = null;
        // Keeps the last monster with type above 0 as the boss; the list refreshTargets builds
        // must include it and hold nothing of type 0 or below.
        for (int i = 0; i < GameData.monsters.size(); i++) {
            Monster m = (Monster) GameData.monsters.elementAt(i);
            if (m.type > 0) {
                boss = m;
            }
        }
        AutoBot.refreshTargets();
        assertTrue(AutoBot.targets.contains(boss));
        for (int i = 0; i < AutoBot.targets.size(); i++) {
            assertTrue(((Monster) AutoBot.targets.elementAt(i)).type > 0);
        }
        // After the kill, the same object must be missing from a refreshed list, so dead monsters
        // are never targets.
        kill(boss);
        AutoBot.refreshTargets();
        assertFalse(AutoBot.targets.contains(boss));
    }

    @Test
    public void aBotHuntingCommonMonstersLeavesTheZoneOfABoss() throws Exception {
        GameState.changeMap(90);
        StandIn.waitFor("the event map's boss", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.currentMapId == 90 && AutoBot.bossPresent;
            }
        });
        final int zone = GameState.currentZoneId;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captured as UTF-8 so the accented log line can be matched byte for byte.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            new AutoPlay1To20().runAutoLogic(-1, 1);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString("UTF-8").contains("N\u00e9 boss"));
        // After logging that it avoids the boss, the bot must change zone by itself.
        StandIn.waitFor("another zone", new Callable<Boolean>() {
            public Boolean call() {
                return GameState.currentZoneId != zone;
            }
        });
    }

    @Test
    public void theNearestLandedDropWithinRangeIsPickedUp() throws Exception {
        Monster near = (Monster) GameData.monsters.elementAt(0);
        Monster far = (Monster) GameData.monsters.elementAt(GameData.monsters.size() - 1);
        kill(near);
        kill(far);
        StandIn.waitFor("two drops", new Callable<Boolean>() {
            public Boolean call() {
                return GameData.drops.size() == 2;
            }
        });
        final Drop farDrop = GameData.findDrop(((Drop) GameData.drops.elementAt(1)).dropId);
        // not landed yet: nothing is picked up
        AutoBot.collectNearestDrop(-1);
        assertEquals(2, GameData.drops.size());
        // Twenty scene updates let both drops fall and land before the next pick-up try.
        for (int i = 0; i < 20; i++) {
            GameCanvas.updateScene();
        }
        // Standing by the far monster with a range of 10, only the far drop is within reach, and
        // the player's x must be unchanged after the call.
        Player.me().moveTo(far.x, Player.me().y);
        BotConfig.dropRange = 10;
        int x = Player.me().x;
        AutoBot.collectNearestDrop(-1);
        assertEquals("the player goes back", x, Player.me().x);
        StandIn.waitFor("the pick-up", new Callable<Boolean>() {
            public Boolean call() {
                return GameData.drops.size() == 1;
            }
        });
        assertFalse(GameData.drops.contains(farDrop));
        assertTrue(farDrop.picked);
        // After 600 ms a second try is made; the near drop must remain because it lies outside the
        // range of 10.
        Thread.sleep(600);
        AutoBot.collectNearestDrop(-1);
        Thread.sleep(300);
        assertEquals("the near drop lies out of range", 1, GameData.drops.size());
        BotConfig.dropRange = -1;
    }

    @Test
    public void aNearlyFullBagTakesOnlyADropThatGoesOntoAnItemCarried() throws Exception {
        // five items from the start, a crystal and twelve potions: two slots are left
        Heroes.give(standIn.server, name, new int[] {1, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16});
        StandIn.waitFor("the nearly full bag", new Callable<Boolean>() {
            public Boolean call() {
                return Player.me().freeSlots() == 2;
            }
        });
        // of two monsters side by side, one drops a crystal and the other item 200, which it lacks
        kill((Monster) GameData.monsters.elementAt(0));
        kill((Monster) GameData.monsters.elementAt(1));
        StandIn.waitFor("two drops", new Callable<Boolean>() {
            public Boolean call() {
                return GameData.drops.size() == 2;
            }
        });
        for (int i = 0; i < 20; i++) {
            GameCanvas.updateScene();
        }
        // Takes whichever of the two drops holds item 1, the crystal; the other one sits at index
        // 1 minus the crystal's index.
        final Drop crystal = (Drop) GameData.drops.elementAt(((Drop) GameData.drops.elementAt(0)).item.id == 1 ? 0 : 1);
        Drop other = (Drop) GameData.drops.elementAt(1 - GameData.drops.indexOf(crystal));
        assertEquals(1, crystal.item.id);
        AutoBot.collectNearestDrop(-1);
        StandIn.waitFor("the crystal's pick-up", new Callable<Boolean>() {
            public Boolean call() {
                return !GameData.drops.contains(crystal);
            }
        });
        Thread.sleep(600);
        // Even with two free slots, item 200, which the bag does not hold, must be neither picked
        // up nor removed.
        AutoBot.collectNearestDrop(-1);
        Thread.sleep(300);
        assertFalse(other.picked);
        assertTrue(GameData.drops.contains(other));
    }

    @Test
    public void aBotMovesToTheLeastLoadedOtherZoneAndTheEventBotFiveZonesOn() throws Exception {
        AutoBot bot = new BuffBot();
        // zone 0 holds 3 players and this one, zone 1 one, zone 2 four
        bot.selectZone(0);
        assertEquals(1, GameState.currentZoneId);
        bot.selectZone(1);
        assertEquals(0, GameState.currentZoneId);
        AutoBot event = new AutoTaThu();
        event.selectZone(0);
        assertEquals("(0 + 5) % 3 zones", 2, GameState.currentZoneId);
    }
}
