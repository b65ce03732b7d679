package game5;

import java.util.concurrent.Callable;

import game5.nhquyet.main.GameCanvas;
import server.GameServer;

/**
 * Starts the stand-in server, then the MIDlet in MicroEmulator's headless launcher, in this JVM,
 * as the README's start command starts them.
 */
final class Program {

    static GameServer server;

    private Program() {
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new GameServer(0).start();
        System.setProperty("port", String.valueOf(server.port()));
        Config.port = server.port();
        Thread midlet = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "game5.nhquyet.main.Chip_main_GameMidlet"});
            }
        });
        midlet.setDaemon(true);
        midlet.start();
        StandIn.waitFor("the canvas", new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.instance != null && GameCanvas.frame > 0;
            }
        });
    }
}
