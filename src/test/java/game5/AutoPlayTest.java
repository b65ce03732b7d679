/*
 * Runs the first auto-play bot against the test server, in one world that enterTheWorld enters
 * once for both tests. The first test starts the bot at list index 0 through Program.startBot and
 * presses the start key again. It then checks that only one thread carries the bot's name, waits
 * for task and level to reach 2, and stops the bot with key -5. The second test opens the
 * auto-play overlay and kills the first monster until a drop appears. It waits for the drop to
 * land and checks that it is picked up while the overlay stays open.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;
import game5.nhquyet.main.Keys;

public class AutoPlayTest {

    /**
     * Key code of the right soft key; Program.startBot presses the same code to start the
     * highlighted bot.
     */
    static final int RIGHT_SOFT = -7;

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        Program.enterWorld("Tuan");
    }

    @Test
    public void auto1To20MovesTheTaskAndLevelOnAndStopsWhenTold() throws Exception {
        final Player self = Player.me();
        AutoScreen screen = Program.startBot(0);
        assertTrue(screen.bots[0] instanceof AutoPlay1To20);
        assertSame(screen.bots[0], AutoLogic.running());
        // started again while it runs: still one loop
        Keys.press(RIGHT_SOFT);
        // Counts live threads whose name equals the bot's toString; a second loop started by the
        // repeated press would make this 2.
        int loops = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            loops += t.getName().equals(screen.bots[0].toString()) ? 1 : 0;
        }
        assertEquals(1, loops);
        // The bot must finish task 1 and gain a level by itself, so this wait gets 120000 ms.
        StandIn.waitFor("task 2 and level 2", new Callable<Boolean>() {
            public Boolean call() {
                return self.taskId >= 2 && self.level >= 2;
            }
        }, 120000);
        Keys.press(-5);
        assertNull(AutoLogic.running());
    }

    @Test
    public void aBotPicksUpADropWhileTheAutoPlayScreenIsOpen() throws Exception {
        // The pound key opens the overlay, so it is pressed only when no overlay is shown, as in
        // Program.startBot.
        if (GameData.getInstance().overlay == null) {
            Keys.press('#');
        }
        final Monster m = (Monster) GameData.monsters.firstElement();
        StandIn.waitFor("a drop", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Attacks only while the monster has hp, pausing 50 ms between attacks.
                if (m.hp > 0) {
                    ActionSender.getInstance().attackServer(m.serverId);
                    Thread.sleep(50);
                }
                return GameData.drops.size() > 0 && !((Drop) GameData.drops.lastElement()).picked;
            }
        });
        final Drop drop = (Drop) GameData.drops.lastElement();
        StandIn.waitFor("its landing", new Callable<Boolean>() {
            public Boolean call() {
                return drop.y >= drop.limit;
            }
        });
        AutoBot.collectNearestDrop(-1);
        StandIn.waitFor("the pick-up", new Callable<Boolean>() {
            public Boolean call() {
                return !GameData.drops.contains(drop);
            }
        });
        // The pick-up must leave the auto-play overlay open.
        assertNotNull(GameData.getInstance().overlay);
    }
}
