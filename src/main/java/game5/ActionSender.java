/*
 * Builds each request to the game server as a Packet tagged with one of the type codes below,
 * writes its fields into the packet's stream and hands it to the MessageBox singleton. Most
 * requests go through the private send, which writes every value as a four-byte int in order;
 * login, character creation and chat write UTF strings instead. connect has to run before any
 * other request, because it opens the connection and sends the login message first. A write error
 * drops that message entirely rather than sending part of it.
 */
package game5;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The message service: every request of the client to the game server is one message, queued on
 * the session's sender thread.
 */
public final class ActionSender {

    /**
     * Type codes given to Packet; each request method below uses exactly one of them.
     */
    static final byte LOGIN = 1;
    static final byte CREATE = 2;
    static final byte MOVE = 10;
    static final byte ATTACK = 11;
    static final byte PICK_UP = 12;
    static final byte CHANGE_MAP = 13;
    static final byte CHANGE_ZONE = 14;
    static final byte EFFECT_REQUEST = 15;
    static final byte CHAT = 16;
    static final byte TALK = 17;
    static final byte MENU = 18;
    static final byte USE_ITEM = 19;
    static final byte SPECIAL = 20;
    static final byte NPC_ACTION = 21;
    static final byte ACTION = 22;
    static final byte POTENTIAL = 23;
    static final byte SKILL_POINTS = 24;
    static final byte UPGRADE = 25;
    static final byte UNEQUIP = 26;
    static final byte ZONE_LIST = 27;
    static final byte REVIVE = 28;
    static final byte USE_SKILL = 29;
    static final byte CAST = 30;
    static final byte ATTACK_GROUP = 31;
    static final byte INTERACT = 32;
    static final byte FRIEND = 33;

    private static ActionSender instance;

    /**
     * Created on first use; synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ActionSender getInstance() {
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
        // run is called directly rather than on a thread, so the connect step finishes on the
        // calling thread before the login packet is built.
        new ConnectTask(box, "socket://" + host + ":" + port).run();
        Packet packet = new Packet(LOGIN);
        DataOutputStream out = packet.getOutput();
        // The login message carries the account held by the MessageBox and then the client
        // version, both as UTF strings.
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

    /**
     * Only records the state locally in Connection; no message goes to the server.
     */
    public final void setState(int state) {
        Connection.getInstance().state = state;
    }

    public final void move(int x, int y) {
        // x then y, each as a four-byte int.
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
        // kind and effectId are widened to int, so each takes four bytes in the message.
        send(EFFECT_REQUEST, new int[] {kind, effectId});
    }

    /** Answers the NPC with the option of its talk. */
    public final void talkToNpc(int npcId, int option) {
        send(TALK, new int[] {npcId, option});
    }

    /** Picks the row and choice of the NPC's menu. */
    public final void sendNpcMenu(int npcId, int row, int choice) {
        send(MENU, new int[] {npcId, row, choice});
    }

    /** Asks the NPC for one of its services, such as joining a school. */
    public final void openNpcMenu(int npcId, int service, int option) {
        send(NPC_ACTION, new int[] {npcId, service, option});
    }

    /** A request of a shop or a task: 7 buys count of item, 9 answers a task's question. */
    public final void sendMenu(int kind, int item, int count) {
        send(SPECIAL, new int[] {kind, item, count});
    }

    public final void sendAction(int action) {
        send(ACTION, new int[] {action});
    }

    /** Uses (or wears) the item in the bag's slot. */
    public final void useItem(int slot) {
        send(USE_ITEM, new int[] {slot});
    }

    /** Takes off the worn item of the type. */
    public final void unequip(int type) {
        send(UNEQUIP, new int[] {type});
    }

    /** Puts points into a stat: 0 strength, 1 agility, 2 vitality, 3 intelligence. */
    public final void addPotential(int stat, int points) {
        send(POTENTIAL, new int[] {stat, points});
    }

    public final void addSkillPoints(int skillId, int points) {
        send(SKILL_POINTS, new int[] {skillId, points});
    }

    /**
     * Upgrades the bag's item with the crystals given, which the bag no longer shows.
     */
    public final void upgradeItem(Item item, Item[] crystals, boolean protect) {
        // Null slots of crystals are skipped, so the count sent covers only the crystals actually
        // given.
        Loader slots = new Loader();
        for (int i = 0; i < crystals.length; i++) {
            if (crystals[i] != null) {
                slots.addElement(crystals[i]);
            }
        }
        // Layout is item index, protect flag, crystal count, then one index per crystal: crystals
        // {a, null, b} with protect set give {item.index, 1, 2, a.index, b.index}.
        int[] values = new int[slots.size() + 3];
        values[0] = item.index;
        values[1] = protect ? 1 : 0;
        values[2] = slots.size();
        for (int i = 0; i < slots.size(); i++) {
            values[3 + i] = ((Item) slots.elementAt(i)).index;
        }
        send(UPGRADE, values);
    }

    /** Asks how many players each zone of the map holds. */
    public final void requestZoneList() {
        // An empty array sends a message made of its type alone.
        send(ZONE_LIST, new int[0]);
    }

    /** Asks to be brought back to life. */
    public final void requestRevive() {
        send(REVIVE, new int[0]);
    }

    /** Takes up the skill for the next cast or attack. */
    public final void useSkill(int skillId) {
        send(USE_SKILL, new int[] {skillId});
    }

    /** Casts the skill taken up, a buff, on the character and its party. */
    public final void castSkill() {
        send(CAST, new int[0]);
    }

    /**
     * Strikes the monsters and players with the skill taken up.
     */
    public final void attackGroup(Loader monsters, Loader players, int kind) {
        // Layout is kind, monster count, monster server ids, player count, then player ids; the
        // three fixed slots plus one per target size the array exactly, so 2 monsters and 1 player
        // give 6 ints.
        int[] values = new int[monsters.size() + players.size() + 3];
        int n = 0;
        values[n++] = kind;
        values[n++] = monsters.size();
        for (int i = 0; i < monsters.size(); i++) {
            values[n++] = ((Monster) monsters.elementAt(i)).serverId;
        }
        values[n++] = players.size();
        for (int i = 0; i < players.size(); i++) {
            values[n++] = ((Player) players.elementAt(i)).id;
        }
        send(ATTACK_GROUP, values);
    }

    /** Brings the dead party member back to life with the character's revive skill. */
    public final void interact(int playerId) {
        send(INTERACT, new int[] {playerId});
    }

    public final void addFriend(int playerId) {
        send(FRIEND, new int[] {playerId});
    }

    /** Sends a message of whole numbers. */
    private static void send(byte type, int[] values) {
        // Values are written in array order through the packet's DataOutputStream; an exception
        // part way through abandons the whole packet.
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
