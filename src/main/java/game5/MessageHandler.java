package game5;

import java.io.DataInputStream;
import java.io.IOException;

import game5.nhquyet.main.GameCanvas;

/**
 * The client's one place that handles what the server sends: each received message, by its type,
 * and the state of the connection.
 */
public final class MessageHandler {

    static final int LOGIN_OK = 0;
    static final int LOGIN_NO_CHARACTER = 1;

    /** The connection is up. */
    public final void clearQueue() {
        Connection.getInstance().connected = true;
    }

    /** The connection could not be made, or broke at once. */
    public final void flush() {
        Connection.getInstance().connected = false;
        GameCanvas.endLoading();
        GameCanvas.dialog = "Cannot connect to " + Config.host + ":" + Config.port;
    }

    /** The connection was lost. */
    public final void shutdown() {
        Connection.getInstance().connected = false;
        GameCanvas.dialog = "Connection lost";
    }

    /**
     * Applies one received message. A message that cannot be read is dropped.
     */
    public final synchronized void enqueue(Packet packet) {
        try {
            DataInputStream in = packet.reader();
            switch (packet.type) {
                case ActionSender.LOGIN:
                    onLogin(in);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            packet.close();
        }
    }

    private void onLogin(DataInputStream in) throws IOException {
        int status = in.readByte();
        GameCanvas.endLoading();
        if (status == LOGIN_OK) {
            ActionSender.getInstance().setState(Connection.STATE_GAME);
        } else if (status == LOGIN_NO_CHARACTER) {
            ActionSender.getInstance().setState(Connection.STATE_CREATE);
        } else {
            GameCanvas.dialog = in.readUTF();
        }
    }
}
