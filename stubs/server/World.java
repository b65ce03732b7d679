/*
 * Part of the stand-in game server (see GameServer): the plainest world that lets the client run.
 * Its numbers are the data at the top of this file; everything it sends follows from them and
 * from what the clients sent.
 */
package server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class World implements Runnable {

    // ---- the world's data ----

    /** Maps: id, zones, width, flags (1 boss, 2 offline), name. */
    static final Object[][] MAPS = {
        {0, 3, 600, 0, "Thon Dau"}, {2, 3, 600, 0, "Rung Xanh"}, {3, 3, 600, 0, "Doi Cat"},
        {4, 3, 600, 0, "Suoi Da"}, {7, 3, 600, 0, "Hang Toi"}, {8, 3, 600, 0, "Nui Lua"},
        {20, 3, 600, 0, "Dong Co"}, {21, 3, 600, 0, "Bo Song"}, {22, 3, 600, 0, "Lang Moi"},
        {23, 3, 600, 0, "Canh Dong"}, {26, 3, 600, 0, "Rung Tre"}, {28, 3, 600, 0, "Thung Lung"},
        {29, 3, 600, 0, "Vuc Sau"}, {40, 3, 600, 0, "Dat Hoang"}, {46, 3, 600, 0, "Mo Quang"},
        {56, 1, 600, 0, "Dao Xa"}, {71, 3, 600, 0, "Cong Thanh"}, {72, 1, 480, 0, "Truong Hoc"},
        {73, 1, 600, 0, "Dao Gan"}, {90, 5, 600, 1, "Hang Ta Thu"},
    };
    static final int GROUND = 200;
    /** Monster kinds: name, rank (0 common .. 3 boss), level, hp. A kind's id is its index. */
    static final Object[][] KINDS = {
        {"Soc", 0, 1, 30}, {"Tho", 0, 2, 45}, {"Ga", 0, 3, 60}, {"Heo", 0, 4, 80},
        {"Soi", 0, 6, 110}, {"Gau", 0, 8, 150}, {"Ran", 0, 10, 190}, {"Doi", 0, 12, 240},
    };
    /** The monster kinds of a map, by map id; maps not listed have kinds 0 and 1. */
    static final int[][] MAP_KINDS = {
        {22, 0, 1}, {23, 1, 2}, {21, 3, 2}, {20, 3, 4}, {26, 4, 5}, {28, 5, 6}, {46, 6, 7},
    };
    static final int MONSTERS_PER_ZONE = 4;
    static final int RESPAWN_MILLIS = 5000;
    /** Experience a level needs: level * this. */
    static final int EXP_PER_LEVEL = 40;
    /** NPCs: id, type, map (-1: on every map), x, name, menu rows ("label|choice|choice"). */
    static final Object[][] NPCS = {
        {13, 0, -1, 60, "Truyen Tong", new String[] {"Doi khu"}},
        {5, 1, 72, 200, "Truong Lang", new String[] {"Noi chuyen", "Nhiem vu"}},
        {10, 2, 72, 300, "Su Phu", new String[] {"Vao lop|Kiem|Dao|Quyen"}},
        {24, 3, 72, 400, "Quan Gia", new String[] {"Noi chuyen"}},
    };
    static final int COMPANIONS = 2;
    static final int START_MAP = 22;
    static final int START_X = 120;

    // ---- the world's state ----

    private final Vector sessions = new Vector();
    /** "map:zone" to the monsters there. */
    private final Hashtable monsters = new Hashtable();
    private final Hashtable drops = new Hashtable();
    private int nextId = 1000;
    private int nextDrop = 1;

    World() {
        for (int m = 0; m < MAPS.length; m++) {
            int map = ((Integer) MAPS[m][0]).intValue();
            int zones = ((Integer) MAPS[m][1]).intValue();
            int width = ((Integer) MAPS[m][2]).intValue();
            int[] kinds = kindsOf(map);
            for (int z = 0; z < zones; z++) {
                Vector list = new Vector();
                for (int i = 0; i < MONSTERS_PER_ZONE; i++) {
                    Mob mob = new Mob();
                    mob.id = nextId++;
                    mob.kind = kinds[i % kinds.length];
                    mob.x = 200 + i * (width - 250) / MONSTERS_PER_ZONE;
                    mob.hp = mob.maxHp();
                    list.addElement(mob);
                }
                monsters.put(map + ":" + z, list);
                drops.put(map + ":" + z, new Vector());
            }
        }
        Thread t = new Thread(this, "stand-in world");
        t.setDaemon(true);
        t.start();
    }

    static int[] kindsOf(int map) {
        for (int i = 0; i < MAP_KINDS.length; i++) {
            if (MAP_KINDS[i][0] == map) {
                int[] kinds = new int[MAP_KINDS[i].length - 1];
                System.arraycopy(MAP_KINDS[i], 1, kinds, 0, kinds.length);
                return kinds;
            }
        }
        return new int[] {0, 1};
    }

    static Object[] map(int id) {
        for (int m = 0; m < MAPS.length; m++) {
            if (((Integer) MAPS[m][0]).intValue() == id) {
                return MAPS[m];
            }
        }
        return null;
    }

    static int expToLevel(int level) {
        return level * EXP_PER_LEVEL;
    }

    synchronized void join(Session s) {
        sessions.addElement(s);
    }

    synchronized void leave(Session s) {
        sessions.removeElement(s);
    }

    Vector monstersAt(int map, int zone) {
        Vector v = (Vector) monsters.get(map + ":" + zone);
        return v != null ? v : new Vector();
    }

    Vector dropsAt(int map, int zone) {
        Vector v = (Vector) drops.get(map + ":" + zone);
        return v != null ? v : new Vector();
    }

    /** How many players stand in each zone of the map. */
    synchronized int[] loads(int map) {
        int[] loads = new int[((Integer) map(map)[1]).intValue()];
        for (int i = 0; i < sessions.size(); i++) {
            Hero h = ((Session) sessions.elementAt(i)).hero;
            if (h != null && h.map == map && h.zone < loads.length) {
                loads[h.zone]++;
            }
        }
        return loads;
    }

    /** Sends a message to every player on the map and zone. */
    synchronized void broadcast(int map, int zone, int type, Session.Message m) {
        for (int i = 0; i < sessions.size(); i++) {
            Session s = (Session) sessions.elementAt(i);
            if (s.hero != null && s.hero.map == map && s.hero.zone == zone) {
                try {
                    s.send(type, m);
                } catch (IOException e) {
                    // that client is gone; its reader ends its session
                }
            }
        }
    }

    /**
     * A hit of the hero on the monster: its hp falls, and at 0 it dies, gives experience and
     * drops an item; it comes back later.
     */
    synchronized void attack(Session s, int mobId) throws IOException {
        Hero h = s.hero;
        Mob mob = find(monstersAt(h.map, h.zone), mobId);
        if (mob == null || mob.hp <= 0) {
            return;
        }
        mob.hp = Math.max(0, mob.hp - h.damage());
        s.log("hits " + mob.name() + " " + mob.id + ": hp " + mob.hp);
        broadcast(h.map, h.zone, Session.MONSTER_HP, new Session.Message().i(mob.id).i(mob.hp));
        if (mob.hp == 0) {
            mob.respawnAt = System.currentTimeMillis() + RESPAWN_MILLIS;
            Drop drop = new Drop();
            drop.id = nextDrop++;
            drop.itemId = 200 + mob.kind;
            drop.x = mob.x;
            dropsAt(h.map, h.zone).addElement(drop);
            s.log(mob.name() + " " + mob.id + " dies and drops item " + drop.itemId);
            broadcast(h.map, h.zone, Session.DROP, drop.message());
            broadcast(h.map, h.zone, Session.EFFECT, new Session.Message().s(Effects.DEATH).s(mob.x).s(GROUND - 8).b(2).s(0).b(1));
            broadcast(h.map, h.zone, Session.ANIMATION, new Session.Message().b(Effects.DEATH_ANIMATION).s(mob.x).s(GROUND).b(1));
            s.killed(mob);
        }
    }

    synchronized boolean pickUp(Session s, int dropId) throws IOException {
        Hero h = s.hero;
        Vector list = dropsAt(h.map, h.zone);
        for (int i = 0; i < list.size(); i++) {
            Drop d = (Drop) list.elementAt(i);
            if (d.id == dropId) {
                list.removeElementAt(i);
                broadcast(h.map, h.zone, Session.DROP_GONE, new Session.Message().i(dropId));
                s.log("picks up item " + d.itemId);
                return true;
            }
        }
        return false;
    }

    static Mob find(Vector list, int id) {
        for (int i = 0; i < list.size(); i++) {
            Mob m = (Mob) list.elementAt(i);
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** Brings dead monsters back. */
    public void run() {
        while (true) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                long now = System.currentTimeMillis();
                for (Enumeration keys = monsters.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    Vector list = (Vector) monsters.get(key);
                    for (int i = 0; i < list.size(); i++) {
                        Mob m = (Mob) list.elementAt(i);
                        if (m.hp == 0 && now >= m.respawnAt) {
                            m.hp = m.maxHp();
                            int colon = key.indexOf(':');
                            try {
                                broadcast(Integer.parseInt(key.substring(0, colon)), Integer.parseInt(key.substring(colon + 1)),
                                        Session.MONSTER_SPAWN, new Session.Message().i(m.id).s(m.x).i(m.hp));
                            } catch (IOException e) {
                                // a message of numbers always writes
                            }
                        }
                    }
                }
            }
        }
    }

    /** A monster. */
    static final class Mob {
        int id;
        int kind;
        int x;
        int hp;
        long respawnAt;

        String name() {
            return (String) KINDS[kind][0];
        }

        int rank() {
            return ((Integer) KINDS[kind][1]).intValue();
        }

        int level() {
            return ((Integer) KINDS[kind][2]).intValue();
        }

        int maxHp() {
            return ((Integer) KINDS[kind][3]).intValue();
        }
    }

    /** An item lying on the map. */
    static final class Drop {
        int id;
        int itemId;
        int x;

        Session.Message message() throws IOException {
            return new Session.Message().i(id).s(itemId).b(itemId / 100).b(0).utf("Item " + itemId).s(x).s(GROUND - 40).s(GROUND);
        }
    }
}
