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
    /** Account name to its character name; an account without one maps to "". */
    final Hashtable accounts = new Hashtable();
    private int sessions;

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

    static synchronized void log(String line) {
        System.out.println("[server] " + line);
        System.out.flush();
    }
}
