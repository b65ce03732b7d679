package game5;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The message service: every request of the client to the game server is one message, queued on
 * the session's sender thread.
 */
public final class ActionSender {

    static final byte LOGIN = 1;
    static final byte CREATE = 2;
    static final byte MOVE = 10;
    static final byte ATTACK = 11;
    static final byte PICK_UP = 12;
    static final byte CHANGE_MAP = 13;
    static final byte CHANGE_ZONE = 14;
    static final byte EFFECT_REQUEST = 15;
    static final byte CHAT = 16;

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

    /**
     * Creates the account's character with its name, class and look.
     */
    public final void sendCreateChar(String name, int classIndex, int look) {
        Packet packet = new Packet(CREATE);
        try {
            packet.getOutput().writeUTF(name);
            packet.getOutput().writeByte(classIndex);
            packet.getOutput().writeByte(look);
        } catch (IOException e) {
            return;
        }
        MessageBox.getInstance().send(packet);
    }

    /** Says the line to everyone on the map. */
    public final void chat(String text) {
        Packet packet = new Packet(CHAT);
        try {
            packet.getOutput().writeUTF(text);
        } catch (IOException e) {
            return;
        }
        MessageBox.getInstance().send(packet);
    }

    public final void setState(int state) {
        Connection.getInstance().state = state;
    }

    public final void move(int x, int y) {
        send(MOVE, new int[] {x, y});
    }

    /** Attacks the monster with this server id. */
    public final void attackServer(int serverId) {
        send(ATTACK, new int[] {serverId});
    }

    public final void pickUp(int dropId) {
        send(PICK_UP, new int[] {dropId});
    }

    public final void changeMap(int mapId) {
        send(CHANGE_MAP, new int[] {mapId});
    }

    /**
     * Asks to change to the zone, on the map given, or on this map for -1.
     */
    public final void jumpZone(int zone, int mapId) {
        send(CHANGE_ZONE, new int[] {zone, mapId});
    }

    /**
     * Asks for an effect's image (kind 0) or frame data (kind 1).
     */
    public final void requestEffect(byte kind, short effectId) {
        send(EFFECT_REQUEST, new int[] {kind, effectId});
    }

    /** Sends a message of whole numbers. */
    private static void send(byte type, int[] values) {
        Packet packet = new Packet(type);
        try {
            for (int i = 0; i < values.length; i++) {
                packet.getOutput().writeInt(values[i]);
            }
        } catch (IOException e) {
            return;
        }
        MessageBox.getInstance().send(packet);
    }
}
