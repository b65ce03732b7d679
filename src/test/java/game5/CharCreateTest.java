/*
 * Drives the character creation screen by key presses in a freshly started program. An empty name
 * must bring up a dialog and leave the screen in place. A typed name with the class moved one step
 * right must enter the world with that name and class. Cancelling after a disconnect must log in
 * again. chosenClass reads the screen's static classIndex by reflection, so the check compares
 * with the class the screen actually chose.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;
import game5.nhquyet.main.Keys;

public class CharCreateTest {

    /**
     * Key codes the emulated keypad sends for fire, down and right.
     */
    private static final int FIRE = -5;
    private static final int DOWN = -2;
    private static final int RIGHT = -4;

    @BeforeClass
    public static void startProgram() throws Exception {
        Program.start();
        StandIn.waitFor("the creation screen", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.screen instanceof CharCreateScreen;
            }
        });
    }

    private static int chosenClass() throws Exception {
        Field f = CharCreateScreen.class.getDeclaredField("classIndex");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void aCharacterIsCreatedWithItsNameAndClassOrRefused() throws Exception {
        final CharCreateScreen screen = (CharCreateScreen) GameCanvas.screen;
        // an empty name is refused and the screen stays
        Keys.press(FIRE);
        StandIn.waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.dialog != null;
            }
        });
        assertSame(screen, GameCanvas.screen);
        Keys.press(FIRE);
        Keys.type("Lan");
        Keys.press(DOWN);
        Keys.press(RIGHT);
        // Read before confirming, so the player's job can be compared with the class the screen
        // held at that moment.
        int classIndex = chosenClass();
        Keys.press(FIRE);
        StandIn.waitFor("the world", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.screen == GameData.getInstance() && GameState.currentMapId >= 0;
            }
        });
        assertEquals("Lan", Player.me().name);
        assertEquals(classIndex, Player.me().job);

        // cancel with no connection logs in again
        Connection.getInstance().disconnect();
        GameCanvas.setScreen(screen);
        // With the connection dropped, the cancel action must reconnect and bring the world screen
        // back.
        screen.onAction(8001, null);
        StandIn.waitFor("the log-in again", new Callable<Boolean>() {
            public Boolean call() {
                return Connection.getInstance().connected && GameCanvas.screen == GameData.getInstance();
            }
        });
    }
}
