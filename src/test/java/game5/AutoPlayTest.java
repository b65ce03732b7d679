package game5;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;
import game5.nhquyet.main.Keys;

public class AutoPlayTest {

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
        StandIn.waitFor("task 2 and level 2", new Callable<Boolean>() {
            public Boolean call() {
                return self.taskId >= 2 && self.level >= 2;
            }
        }, 120000);
        Keys.press(RIGHT_SOFT);
        assertNull(AutoLogic.running());
    }
}
