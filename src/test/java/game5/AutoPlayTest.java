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

    static final int FIRE = -5;
    static final int POUND = '#';
    static final int RIGHT_SOFT = -7;

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        Program.start();
        StandIn.waitFor("the creation screen", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.screen instanceof CharCreateScreen;
            }
        });
        Keys.type("Tuan");
        Keys.press(FIRE);
        StandIn.waitFor("the world", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.screen == GameData.getInstance() && GameState.currentMapId >= 0 && Player.me().pendingBuff != null;
            }
        });
    }

    @Test
    public void auto1To20MovesTheTaskAndLevelOnAndStopsWhenTold() throws Exception {
        final Player self = Player.me();
        Keys.press(POUND);
        AutoScreen screen = (AutoScreen) GameData.getInstance().overlay;
        assertTrue(screen.bots[screen.selected] instanceof AutoPlay1To20);
        Keys.press(FIRE);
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
