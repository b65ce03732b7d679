/*
 * Tests drive the quest bot against a live server, starting from a character that the one-time
 * setup logs in and prepares. Every test works on shared global state (Player.me(), GameState,
 * Program), so each one sees whatever the earlier tests left behind. The last test drops the
 * connection and checks that stopping the bot still ends its thread while an upgrade gets no
 * answer.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game5.nhquyet.main.Keys;
import server.Heroes;

/**
 * Name order runs a, b, then c, so the disconnect in c comes after the tests that need the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoQuestTest {

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        Program.enterWorld("Quang");
        Heroes.prepare(Program.server, "Quang", 1, 9, 10);
        // Waits until school, task and level match the values given to prepare, so every test
        // starts from a known character.
        StandIn.waitFor("school and task 9", new Callable<Boolean>() {
            public Boolean call() {
                return Player.me().school.id == 1 && Player.me().taskId == 9 && Player.me().level == 10;
            }
        });
    }

    @Test
    public void a_onTheWrongMapItTravelsAndSaysNothingToTheNpc() throws Exception {
        GameState.changeMap(23);
        assertEquals(23, GameState.currentMapId);
        // Output is captured so the test can check what the bot printed, and finally restores it
        // even if the bot throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            AutoQuest bot = new AutoQuest();
            bot.resetState();
            bot.update();
            // Gives the travel that update started half a second to land before the map is
            // checked.
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        assertEquals(22, GameState.currentMapId);
        assertNull(Player.me().task);
        assertTrue(log.toString().contains("goes to map 22"));
        // No "task" in the log means the bot never talked to the NPC while it was on the wrong
        // map.
        assertFalse(log.toString().contains("task"));
    }

    @Test
    public void b_startedFromTheMenuItDoesTheTask() throws Exception {
        Program.startBot(1);
        // Menu entry 1 must start the quest bot; key -5 stops it, and running() then returns null.
        assertTrue(AutoLogic.running() instanceof AutoQuest);
        StandIn.waitFor("task 10", new Callable<Boolean>() {
            public Boolean call() {
                return Player.me().taskId >= 10;
            }
        }, 120000);
        Keys.press(-5);
        assertNull(AutoLogic.running());
    }

    @Test
    public void c_stoppedWhileAnUpgradeGetsNoAnswerItsThreadEnds() throws Exception {
        // the connection drops: no upgrade is answered
        Connection.getInstance().disconnect();
        // This hand-built state (task 12 at step 1, equipment slot 1 empty, a full bag and coins,
        // on map 22) leads the bot into an upgrade, which the wait below confirms.
        Player self = Player.me();
        self.taskId = 12;
        self.task = new Task();
        self.task.steps = new int[4];
        self.task.step = 1;
        self.equips[1] = null;
        self.items = new Item[] {item(94, 1, 0), item(500, 26, 1), item(501, 26, 1)};
        self.coins = 1000;
        GameState.currentMapId = 22;
        final AutoScreen screen = Program.startBot(1);
        StandIn.waitFor("the upgrade", new Callable<Boolean>() {
            public Boolean call() {
                return GameData.upgradingItem != null;
            }
        });
        Keys.press(-5);
        // Passes once no live thread has the name of bot 1, and allows up to 15 seconds for that.
        StandIn.waitFor("the bot's thread to end", new Callable<Boolean>() {
            public Boolean call() {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.getName().equals(screen.bots[1].toString())) {
                        return false;
                    }
                }
                return true;
            }
        }, 15000);
    }

    /**
     * Only the template id, template type and bag index are set; every other field keeps its
     * default.
     */
    private static Item item(int templateId, int type, int index) {
        Item item = new Item();
        item.template = new ItemTemplate();
        item.template.id = templateId;
        item.template.type = type;
        item.index = index;
        return item;
    }
}
