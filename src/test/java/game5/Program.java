/*
 * Shared start-up for the tests. start launches the game server once per JVM, then runs the MIDlet
 * in MicroEmulator's headless launcher and waits until the canvas has drawn a frame. enterWorld
 * calls start and creates a character on the creation screen. startBot needs a world already
 * entered, because it opens the auto-play overlay from the game screen. Because server is static
 * and start returns early once it is set, every test class in the JVM shares one server and one
 * program.
 */
package game5;

import java.util.concurrent.Callable;

import game5.nhquyet.main.GameCanvas;
import game5.nhquyet.main.Keys;
import server.GameServer;

/**
 * Starts the stand-in server, then the MIDlet in MicroEmulator's headless launcher, in this JVM,
 * as the README's start command starts them.
 */
final class Program {

    static GameServer server;

    private Program() {
    }

    /**
     * Synchronized so that two classes starting together cannot create two servers.
     */
    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new GameServer(0).start();
        // The port the server reports goes into the system property and into Config.port before
        // the MIDlet starts, so the client connects to this server.
        System.setProperty("port", String.valueOf(server.port()));
        Config.port = server.port();
        Thread midlet = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "game5.nhquyet.main.Chip_main_GameMidlet"});
            }
        });
        // As a daemon, the emulator thread does not keep the JVM running after the tests end.
        midlet.setDaemon(true);
        midlet.start();
        StandIn.waitFor("the canvas", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.instance != null && GameCanvas.frame > 0;
            }
        });
    }

    /** Creates a character of this name on the creation screen and waits until it is on its map. */
    static void enterWorld(String name) throws Exception {
        start();
        StandIn.waitFor("the creation screen", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.screen instanceof CharCreateScreen;
            }
        });
        Keys.type(name);
        Keys.press(-5);
        StandIn.waitFor("the world", new Callable<Boolean>() {
            public Boolean call() {
                // The world counts as entered only once the map, the default skill and a non-empty
                // party have all arrived.
                return GameCanvas.screen == GameData.getInstance() && GameState.currentMapId >= 0
                        && Player.me().defaultSkill != null && GameData.party.size() > 0;
            }
        });
    }

    /** Opens the auto-play screen with the pound key and starts the bot listed at index. */
    static AutoScreen startBot(int index) throws Exception {
        if (GameData.getInstance().overlay == null) {
            Keys.press('#');
        }
        AutoScreen screen = (AutoScreen) GameData.getInstance().overlay;
        // Each down press moves the selection one row until it reaches index.
        while (screen.selected != index) {
            Keys.press(-2);
        }
        Keys.press(-7);
        return screen;
    }
}
