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

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoQuestTest {

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        Program.enterWorld("Quang");
        Heroes.prepare(Program.server, "Quang", 1, 9, 10);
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
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is captured so the bot's log lines can be searched; the finally block puts
        // System.out back even when the update throws.
        System.setOut(new PrintStream(log, true));
        try {
            AutoQuest bot = new AutoQuest();
            bot.resetState();
            bot.update();
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        assertEquals(22, GameState.currentMapId);
        assertNull(Player.me().task);
        assertTrue(log.toString().contains("goes to map 22"));
        assertFalse(log.toString().contains("task"));
    }

    @Test
    public void b_startedFromTheMenuItDoesTheTask() throws Exception {
        Program.startBot(1);
        assertTrue(AutoLogic.running() instanceof AutoQuest);
        StandIn.waitFor("task 10", new Callable<Boolean>() {
            public Boolean call() {
                return Player.me().taskId >= 10;
            }
        }, 120000);
        Keys.press(-5);
        assertNull(AutoLogic.running());
    }
}
