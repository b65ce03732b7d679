package game5;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The message service: every request of the client to the game server is one message, queued on
 * the session's sender thread.
 */
public final class ActionSender {

    static final byte LOGIN = 1;

    private static ActionSender instance;

    public static ActionSender getInstance() {
        if (instance == null) {
            instance = new ActionSender();
        }
        return instance;
    }

    /**
     * Connects to the server at host and port, then logs the device's account in.
     */
    public final void connect(String host, int port, String version) throws IOException {
        MessageBox box = MessageBox.getInstance();
        new ConnectTask(box, "socket://" + host + ":" + port).run();
        Packet packet = new Packet(LOGIN);
        DataOutputStream out = packet.getOutput();
        out.writeUTF(box.account);
        out.writeUTF(version);
        box.send(packet);
    }

    public final void setState(int state) {
        Connection.getInstance().state = state;
    }
}
