/*
 * Sets up a logged-in client for a test. The constructor starts a GameServer on a free port,
 * points Config.port at it, clears the map id and the party, resets the connection state, runs
 * InitTask and waits for a log-in answer. create() then sends a new character and waits until its
 * map, monsters and party have all arrived. Call the constructor, then create(), then close(),
 * which shuts the MessageBox streams before the server. waitFor is a polling helper that the test
 * classes also use on their own.
 */
package game5;

import java.util.concurrent.Callable;

import server.GameServer;

/**
 * Starts the stand-in server on a free port and logs the client in as the program does.
 */
final class StandIn {

    final GameServer server;

    StandIn() throws Exception {
        server = new GameServer(0).start();
        Config.port = server.port();
        // A map id of -1 makes create() wait for a map message from this session; any real map id
        // is 0 or more.
        GameState.currentMapId = -1;
        // the party comes last on entering a map: create() waits for it, not for the last test's
        GameData.party.removeAllElements();
        Connection.getInstance().state = 0;
        new InitTask(MessageBox.getInstance()).run();
        waitFor("the log-in answer", new Callable<Boolean>() {
            public Boolean call() {
                // Any state other than 0 and STATE_LOGIN counts as an answer, so the wait passes
                // both for an account that has a character and for one that must create it.
                return Connection.getInstance().state != 0 && Connection.getInstance().state != Connection.STATE_LOGIN;
            }
        });
    }

    /** Creates a character and waits until it stands on its map with what is there. */
    StandIn create(String name, int classIndex, int look) throws Exception {
        ActionSender.getInstance().sendCreateChar(name, classIndex, look);
        waitFor("the world", new Callable<Boolean>() {
            public Boolean call() {
                // All three are needed because they arrive in separate messages. The party was
                // cleared in the constructor, so only this session's party can satisfy the check.
                return GameState.currentMapId >= 0 && GameData.monsters.size() > 0 && GameData.party.size() > 0;
            }
        });
        return this;
    }

    void close() throws Exception {
        MessageBox.getInstance().closeStreams();
        server.close();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The default wait is 15 s.
        waitFor(what, condition, 15000);
    }

    static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        // The deadline is fixed once. The condition is checked before any sleep, so one that is
        // already true returns at once. An exception thrown by the condition propagates to the
        // caller, and a timeout can overrun by one 20 ms sleep plus the time of one call.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
