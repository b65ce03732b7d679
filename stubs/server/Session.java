/*
 * Part of the stand-in game server (see GameServer): one client's connection, its framing and its
 * key, and the answers to its messages.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

final class Session implements Runnable {

    static final int KEY = -27;
    // client to server
    static final int LOGIN = 1;
    static final int CREATE = 2;
    static final int MOVE = 10;
    static final int ATTACK = 11;
    static final int PICK_UP = 12;
    static final int CHANGE_MAP = 13;
    static final int CHANGE_ZONE = 14;
    static final int EFFECT_REQUEST = 15;
    static final int SAY = 16;
    // server to client
    static final int CHARACTER = 2;
    static final int MAP_LIST = 3;
    static final int MAP_ENTER = 4;
    static final int MONSTERS = 5;
    static final int NPCS = 6;
    static final int NPC_DEFS = 7;
    static final int PLAYERS = 8;
    static final int PLAYER_HP = 9;
    static final int MONSTER_HP = 10;
    static final int MONSTER_SPAWN = 11;
    static final int DROP = 12;
    static final int DROP_GONE = 13;
    static final int STATS = 14;
    static final int PARTY = 15;
    static final int NOTICE = 16;
    static final int EFFECT = 17;
    static final int ANIMATION = 18;
    static final int BUBBLE = 19;
    static final int EFFECT_DATA = 20;
    static final int CHAT = 21;

    final GameServer server;
    private final Socket socket;
    private final int id;
    private final DataInputStream in;
    private final DataOutputStream out;
    private byte[] key;
    private int readIndex;
    private int writeIndex;
    String account;
    Hero hero;

    Session(GameServer server, Socket socket, int id) throws IOException {
        this.server = server;
        this.socket = socket;
        this.id = id;
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    void log(String line) {
        GameServer.log("client " + id + ": " + line);
    }

    public void run() {
        log("connected");
        try {
            while (true) {
                int type = read();
                int length;
                if (type == -32) {
                    type = read();
                    length = (read() & 255) << 24 | (read() & 255) << 16 | (read() & 255) << 8 | read() & 255;
                } else {
                    length = (read() & 255) << 8 | read() & 255;
                }
                byte[] data = new byte[length];
                in.readFully(data);
                for (int i = 0; i < length; i++) {
                    data[i] = decrypt(data[i]);
                }
                handle((byte) type, new DataInputStream(new ByteArrayInputStream(data)));
            }
        } catch (IOException e) {
            log("disconnected");
        } finally {
            server.world.leave(this);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private byte read() throws IOException {
        return decrypt(in.readByte());
    }

    private byte decrypt(byte b) {
        if (key == null) {
            return b;
        }
        byte plain = (byte) (b ^ key[readIndex]);
        readIndex = (readIndex + 1) % key.length;
        return plain;
    }

    private byte encrypt(byte b) {
        if (key == null) {
            return b;
        }
        byte coded = (byte) (b ^ key[writeIndex]);
        writeIndex = (writeIndex + 1) % key.length;
        return coded;
    }

    /** Sends one message in the client's framing. */
    synchronized void send(int type, Message message) throws IOException {
        byte[] data = message.bytes();
        if (data.length > 65535) {
            out.writeByte(encrypt((byte) -32));
            out.writeByte(encrypt((byte) type));
            for (int shift = 24; shift >= 0; shift -= 8) {
                out.writeByte(encrypt((byte) (data.length >>> shift)));
            }
        } else {
            out.writeByte(encrypt((byte) type));
            out.writeByte(encrypt((byte) (data.length >>> 8)));
            out.writeByte(encrypt((byte) data.length));
        }
        for (int i = 0; i < data.length; i++) {
            out.writeByte(encrypt(data[i]));
        }
        out.flush();
    }

    private void handle(byte type, DataInputStream data) throws IOException {
        if (type != KEY && type != LOGIN && type != CREATE && type != EFFECT_REQUEST && hero == null) {
            log("message " + type + " before log-in");
            return;
        }
        World world = server.world;
        switch (type) {
            case KEY:
                sendKey();
                break;
            case LOGIN:
                login(data.readUTF(), data.readUTF());
                break;
            case CREATE:
                create(data.readUTF(), data.readByte(), data.readByte());
                break;
            case MOVE:
                hero.x = data.readInt();
                break;
            case ATTACK:
                world.attack(this, data.readInt());
                break;
            case PICK_UP:
                world.pickUp(this, data.readInt());
                break;
            case CHANGE_MAP:
                int map = data.readInt();
                if (World.map(map) != null) {
                    log("goes to map " + map);
                    enterMap(map, 0, World.START_X);
                }
                break;
            case CHANGE_ZONE:
                int zone = data.readInt();
                int toMap = data.readInt();
                Object[] m = World.map(toMap >= 0 ? toMap : hero.map);
                if (m != null && zone >= 0 && zone < ((Integer) m[1]).intValue()) {
                    log("goes to zone " + zone);
                    enterMap(((Integer) m[0]).intValue(), zone, hero.x);
                }
                break;
            case SAY:
                String line = data.readUTF();
                log(hero.name + " says: " + line);
                world.broadcast(hero.map, hero.zone, CHAT, new Message().i(hero.id).utf(line));
                break;
            case EFFECT_REQUEST:
                int kind = data.readInt();
                int effect = data.readInt();
                byte[] bytes = kind == 0 ? Effects.image(effect) : Effects.data(effect);
                send(EFFECT_DATA, new Message().b(kind).s(effect).i(bytes.length).raw(bytes));
                log("sends effect " + effect + (kind == 0 ? " image" : " data"));
                break;
            default:
                if (!Play.handle(this, type, data)) {
                    log("message " + type + " not handled");
                }
        }
    }

    /**
     * Sends a new key, each byte after the first XORed with the one before it, then codes every
     * later byte both ways.
     */
    private void sendKey() throws IOException {
        byte[] fresh = new byte[8];
        new Random().nextBytes(fresh);
        Message m = new Message().b(fresh.length);
        for (int i = 0; i < fresh.length; i++) {
            m.b(i == 0 ? fresh[0] : fresh[i] ^ fresh[i - 1]);
        }
        send(KEY, m);
        key = fresh;
        log("key sent");
    }

    private void login(String account, String version) throws IOException {
        this.account = account;
        Hero known = (Hero) server.heroes.get(account);
        if (known == null) {
            log("log-in of " + account + " (version " + version + "): no character");
            send(LOGIN, new Message().b(1));
        } else {
            log("log-in of " + account + " (version " + version + "): " + known.name);
            enterWorld(known);
        }
    }

    private void create(String name, int school, int look) throws IOException {
        String refused = account == null ? "Not logged in" : server.create(account, name, school, look);
        if (refused != null) {
            log("character " + name + " refused: " + refused);
            send(NOTICE, new Message().utf(refused));
        } else {
            Hero created = (Hero) server.heroes.get(account);
            log("character " + name + " created, class " + school + ", look " + look);
            enterWorld(created);
        }
    }

    /** Logs the character in: itself, the world's maps and NPCs, then its map. */
    private void enterWorld(Hero h) throws IOException {
        hero = h;
        send(LOGIN, new Message().b(0));
        send(CHARACTER, h.stats(new Message().i(h.id).utf(h.name).b(h.job).b(h.look).b(h.body()).b(h.leg())));
        Play.items(this);
        Play.skills(this);
        Play.sendTask(this);
        Play.event(this);
        Message maps = new Message().s(World.MAPS.length);
        for (int i = 0; i < World.MAPS.length; i++) {
            Object[] m = World.MAPS[i];
            maps.s(((Integer) m[0]).intValue()).utf((String) m[4]).s(((Integer) m[2]).intValue()).s(World.GROUND)
                    .b(((Integer) m[1]).intValue()).b(((Integer) m[3]).intValue());
        }
        send(MAP_LIST, maps);
        int count = 0;
        for (int i = 0; i < World.NPCS.length; i++) {
            count = Math.max(count, ((Integer) World.NPCS[i][0]).intValue() + 1);
        }
        Message defs = new Message().s(count);
        for (int id = 0; id < count; id++) {
            Object[] npc = npc(id);
            String[] rows = npc == null ? new String[0] : (String[]) npc[5];
            defs.utf(npc == null ? "" : (String) npc[4]).b(npc == null ? 0 : ((Integer) npc[1]).intValue()).b(id % 60).b(id % 60 + 1).b(id % 60 + 2);
            defs.b(rows.length);
            for (int r = 0; r < rows.length; r++) {
                String[] cells = split(rows[r]);
                defs.b(cells.length);
                for (int c = 0; c < cells.length; c++) {
                    defs.utf(cells[c]);
                }
            }
        }
        send(NPC_DEFS, defs);
        server.world.join(this);
        enterMap(h.map, h.zone, h.x);
    }

    static Object[] npc(int id) {
        for (int i = 0; i < World.NPCS.length; i++) {
            if (((Integer) World.NPCS[i][0]).intValue() == id) {
                return World.NPCS[i];
            }
        }
        return null;
    }

    static String[] split(String row) {
        java.util.Vector parts = new java.util.Vector();
        int from = 0;
        for (int bar = row.indexOf('|'); bar >= 0; bar = row.indexOf('|', from)) {
            parts.addElement(row.substring(from, bar));
            from = bar + 1;
        }
        parts.addElement(row.substring(from));
        String[] cells = new String[parts.size()];
        parts.copyInto(cells);
        return cells;
    }

    /** Puts the character on the map and zone and sends what stands there. */
    void enterMap(int map, int zone, int x) throws IOException {
        World world = server.world;
        hero.map = map;
        hero.zone = zone;
        hero.x = x;
        int[] loads = world.loads(map);
        Message enter = new Message().s(map).b(zone).s(x).s(World.GROUND).b(loads.length);
        for (int i = 0; i < loads.length; i++) {
            enter.s(loads[i]);
        }
        send(MAP_ENTER, enter);
        java.util.Vector mobs = world.monstersAt(map, zone);
        Message list = new Message().s(mobs.size());
        for (int i = 0; i < mobs.size(); i++) {
            World.Mob m = (World.Mob) mobs.elementAt(i);
            list.i(m.id).s(m.kind).b(m.rank()).utf(m.name()).s(m.level()).s(m.x).s(World.GROUND).i(m.hp).i(m.maxHp());
        }
        send(MONSTERS, list);
        Message npcs = new Message();
        int count = 0;
        for (int i = 0; i < World.NPCS.length; i++) {
            int on = ((Integer) World.NPCS[i][2]).intValue();
            if (on == -1 || on == map) {
                npcs.s(((Integer) World.NPCS[i][0]).intValue()).b(2).s(((Integer) World.NPCS[i][3]).intValue()).s(World.GROUND);
                count++;
            }
        }
        send(NPCS, new Message().s(count).raw(npcs.bytes()));
        Message players = new Message().s(hero.companions.length);
        Message party = new Message().b(hero.companions.length + 1);
        for (int i = 0; i < hero.companions.length; i++) {
            hero.companions[i].player(players, x - 25 * (i + 1));
            party.i(hero.companions[i].id).b(i == 0 ? 0 : 1).utf(hero.companions[i].name).bool(true);
        }
        party.i(hero.id).b(1).utf(hero.name).bool(true);
        send(PLAYERS, players);
        send(PARTY, party);
        java.util.Vector drops = world.dropsAt(map, zone);
        for (int i = 0; i < drops.size(); i++) {
            send(DROP, ((World.Drop) drops.elementAt(i)).message());
        }
        log("enters map " + map + " zone " + zone);
        Play.advance(this, World.TRAVEL, map);
    }

    /** The character killed the monster: experience, and the task's count. */
    void killed(World.Mob mob) throws IOException {
        Play.gain(this, mob.level() * 10);
        Play.advance(this, World.KILL, mob.kind);
        if (hero.map == World.EVENT_MAP && mob.kind == World.EVENT_LEVEL && hero.eventKills < World.EVENT_KILLS) {
            hero.eventKills++;
            log(hero.name + " event kills " + hero.eventKills + "/" + World.EVENT_KILLS);
            Play.event(this);
        }
    }

    /** A message's data, written field by field. */
    static final class Message {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream data = new DataOutputStream(bytes);

        Message b(int v) throws IOException {
            data.writeByte(v);
            return this;
        }

        Message s(int v) throws IOException {
            data.writeShort(v);
            return this;
        }

        Message i(int v) throws IOException {
            data.writeInt(v);
            return this;
        }

        Message utf(String v) throws IOException {
            data.writeUTF(v);
            return this;
        }

        Message bool(boolean v) throws IOException {
            data.writeBoolean(v);
            return this;
        }

        Message raw(byte[] v) throws IOException {
            data.write(v);
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
