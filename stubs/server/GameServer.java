/*
 * Stand-in for the game's server, which this project does not hold: a small TCP server on
 * 127.0.0.1 that speaks the client's framing and key exchange and answers the client's messages
 * with the plainest world that lets the client run. It is not the real game server.
 *
 * usage: java server.GameServer [port]   (default 19129)
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public final class GameServer implements Runnable {

    private final ServerSocket listener;
    /** Account name to its character; an account without one is not listed. */
    final Hashtable heroes = new Hashtable();
    final World world = new World();
    private int sessions;
    private int nextHero = 1;

    public GameServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 19129);
        log("stand-in game server on 127.0.0.1:" + server.port());
        server.run();
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** Serves on a thread of its own. */
    public GameServer start() {
        Thread t = new Thread(this, "stand-in server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        listener.close();
    }

    public void run() {
        try {
            while (true) {
                Socket socket = listener.accept();
                Thread t = new Thread(new Session(this, socket, ++sessions));
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Creates the account's character, or says why not: an empty or taken name is refused.
     */
    synchronized String create(String account, String name, int school, int look) {
        if (name.trim().length() == 0) {
            return "Name is empty";
        }
        for (java.util.Enumeration e = heroes.elements(); e.hasMoreElements();) {
            if (((Hero) e.nextElement()).name.equalsIgnoreCase(name)) {
                return "Name is taken";
            }
        }
        heroes.put(account, new Hero(nextHero++, name, school, look));
        return null;
    }

    static synchronized void log(String line) {
        System.out.println("[server] " + line);
        System.out.flush();
    }
}
