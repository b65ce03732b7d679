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
    /**
     * Monster kinds: a kind's level is 1 + kind / 2, its hp 30 + 15 * kind, and its name is picked
     * from these by the kind; the kinds of BOSS_KINDS are bosses.
     */
    static final String[] KIND_NAMES = {"Soc", "Tho", "Ga", "Heo", "Soi", "Gau", "Ran", "Doi", "Cao", "Ho"};
    static final int[] BOSS_KINDS = {20};
    /** The monster kinds of a map, by map id; maps not listed have kinds 0 and 1. */
    static final int[][] MAP_KINDS = {
        {22, 0}, {23, 1, 2, 4}, {21, 3}, {20, 3, 54}, {26, 4, 5}, {28, 5}, {4, 6}, {46, 7},
        {3, 8}, {7, 15}, {40, 15}, {29, 9}, {8, 10}, {71, 6}, {2, 2}, {90, 12, 20},
    };
    /** The item a kind drops beside crystals, by kind; other kinds drop item 200 + kind. */
    static final int[][] KIND_DROPS = {{3, 209}, {4, 210}, {54, 211}, {15, 213}};
    /**
     * Items: id, type (1 weapon, 8 and 9 jewels, 16 and 17 potions, 19 quest, 26 crystal), level,
     * and 1 where a second one goes onto the one carried: the crystals and what the monster kinds
     * drop, which the tasks collect (any id not listed is such an item).
     */
    static final int[][] ITEMS = {
        {1, 26, 0, 1}, {2, 19, 0, 0}, {16, 16, 0, 0}, {17, 17, 0, 0}, {209, 19, 0, 1}, {210, 19, 0, 1},
        {211, 19, 0, 1}, {212, 19, 0, 1}, {213, 19, 0, 1}, {194, 1, 0, 0}, {94, 1, 0, 0}, {114, 1, 0, 0},
        {99, 1, 0, 0}, {109, 1, 0, 0}, {105, 1, 0, 0}, {119, 1, 0, 0}, {174, 9, 0, 0}, {124, 8, 0, 0},
        {125, 8, 0, 0},
    };
    static final int[] START_ITEMS = {2, 16, 16, 16, 17};
    static final int POTION_PRICE = 300;
    /**
     * Skills: id, name, kind (1 strikes, 2 buffs, 3 strikes from afar, 4 revives), effect id,
     * cooldown, reach across and up, targets, animation, then the level each skill level needs.
     */
    static final Object[][] SKILLS = {
        {1, "Danh", 1, 0, 400, 60, 40, 2, 7, new int[] {1, 2, 4, 6, 8}},
        {40, "Hoi sinh", 4, 0, 2000, 80, 60, 1, 8, new int[] {1, 10}},
        {41, "Gia tri", 2, 3, 3000, 120, 80, 1, 9, new int[] {1, 5, 10}},
        {42, "Kien cuong", 2, 4, 3000, 120, 80, 1, 9, new int[] {1, 5, 10}},
    };
    static final int BASIC_SKILL = 1;
    /** The school each class (0 or 1) joins when it asks for none in particular. */
    static final int[] CLASS_SCHOOLS = {1, 6};
    /** The skills a school teaches, by school id (0 none, 1 to 6). */
    static final int[][] SCHOOL_SKILLS = {{}, {42}, {42}, {42}, {42}, {42}, {40, 41, 42}};
    static final int MONSTERS_PER_ZONE = 4;
    /** Items lying on a map until picked up, coming back later: map, item id, how many a zone. */
    static final int[][] GROUND_ITEMS = {{29, 212, 2}};
    /** Players the server counts in each zone beside the clients, by the zone's number. */
    static final int[] ZONE_CROWD = {3, 1, 4, 2, 5};
    /** Party members fighting lose this share of their hp (percent) every two seconds. */
    static final int COMPANION_WEAR = 10;
    /** A dead party member nobody revives gets up by itself after this long. */
    static final int COMPANION_REST_MILLIS = 30000;
    static final int RESPAWN_MILLIS = 5000;
    /** Experience a level needs: level * this. */
    static final int EXP_PER_LEVEL = 40;
    /** NPCs: id, type, map (-1: on every map), x, name, menu rows ("label|choice|choice"). */
    static final Object[][] NPCS = {
        {13, 0, -1, 40, "Truyen Tong", new String[] {"Đổi khu"}},
        {5, 1, 22, 260, "Truong Lang", new String[] {"Nhiệm vụ", "Nói chuyện"}},
        {4, 1, 22, 330, "Ba Lao", new String[] {"Hỏi", "Nói chuyện"}},
        {3, 2, 22, 380, "Tiem Thuoc", new String[] {"Mua", "Nói chuyện"}},
        {6, 2, 22, 430, "Tho Ren", new String[] {"Nâng cấp", "Nói chuyện"}},
        {10, 3, 72, 200, "Su Phu", new String[] {"Vào lớp|Kiếm|Đao|Quyền|Thương|Cung|Y"}},
        {24, 3, 72, 320, "Quan Gia", new String[] {"Nói chuyện"}},
    };
    /** The task NPC, on the start map: it gives and takes every task. */
    static final int TASK_NPC = 5;
    /** Kinds of task steps, and what advances them. */
    static final int TALK = 0;
    static final int USE = 1;
    static final int ASK = 2;
    static final int KILL = 3;
    static final int TRAVEL = 4;
    static final int PICK = 5;
    /**
     * Tasks, by id: each step is {kind, monster kind (-1 any), map or item, count}; the last step
     * of each is handed in by talking to the task NPC.
     */
    static final int[][][] TASKS = {
        {{TALK, 0, 1}, {TALK, 0, 1}},
        {{TALK, 0, 1}, {TALK, 0, 1}, {TALK, 0, 1}, {TALK, 0, 1}, {TALK, 0, 1}, {TALK, 0, 1}},
        {{USE, 0, 1}, {KILL, 0, 4}, {TALK, 0, 1}},
        {{ASK, 0, 1}, {USE, 0, 1}, {KILL, 1, 4}, {KILL, 2, 4}, {TALK, 0, 1}},
        {{KILL, -1, 4}, {KILL, 3, 4}, {KILL, 4, 4}, {TALK, 0, 1}},
        {{KILL, 3, 4}, {KILL, 54, 4}, {TALK, 0, 1}},
        {{KILL, -1, 4}, {TRAVEL, 2, 1}, {TRAVEL, 71, 1}, {TRAVEL, 26, 1}, {TALK, 0, 1}},
        {{KILL, -1, 4}, {TALK, 0, 15}, {TALK, 0, 1}},
        {{KILL, -1, 4}, {TALK, 0, 1}, {TALK, 0, 1}},
        {{KILL, 5, 6}, {TALK, 0, 1}},
        {{KILL, 5, 6}, {KILL, 6, 6}, {KILL, 7, 6}, {TALK, 0, 1}},
        {{KILL, -1, 6}, {TALK, 0, 1}},
        {{KILL, 8, 6}, {TALK, 0, 1}},
        {{KILL, -1, 6}, {TALK, 0, 1}},
        {{KILL, -1, 6}, {PICK, 212, 2}, {KILL, 15, 6}, {TALK, 0, 1}},
        {{KILL, 10, 6}, {TALK, 0, 1}},
        {{KILL, 10, 6}, {TALK, 0, 1}},
    };
    /** The event of kind 1: its map, level (the monster kind fought) and the kills it needs. */
    static final int EVENT_MAP = 90;
    static final int EVENT_LEVEL = 20;
    static final int EVENT_KILLS = 3;
    static final int COMPANIONS = 2;
    static final int START_MAP = 22;
    static final int START_X = 120;

    // ---- the world's state ----

    final Vector sessions = new Vector();
    /** "map:zone" to the monsters there. */
    private final Hashtable monsters = new Hashtable();
    private final Hashtable drops = new Hashtable();
    private int nextId = 1000;
    private int nextDrop = 1;
    /** Ground items picked up, waiting to come back. */
    private final Vector fallen = new Vector();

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
                    mob.map = map;
                    mob.zone = z;
                    mob.x = 200 + i * (width - 250) / MONSTERS_PER_ZONE;
                    mob.hp = mob.maxHp();
                    list.addElement(mob);
                }
                monsters.put(map + ":" + z, list);
                Vector onGround = new Vector();
                for (int g = 0; g < GROUND_ITEMS.length; g++) {
                    for (int i = 0; GROUND_ITEMS[g][0] == map && i < GROUND_ITEMS[g][2]; i++) {
                        Drop d = new Drop();
                        d.id = nextDrop++;
                        d.itemId = GROUND_ITEMS[g][1];
                        d.x = 150 + i * 150;
                        d.ground = true;
                        onGround.addElement(d);
                    }
                }
                drops.put(map + ":" + z, onGround);
            }
        }
        Thread t = new Thread(this, "stand-in world");
        t.setDaemon(true);
        t.start();
    }

    /** Every other kill drops a crystal, the others the kind's own item. */
    static int dropOf(int kind, int mobId) {
        if (mobId % 2 == 0) {
            return 1;
        }
        for (int i = 0; i < KIND_DROPS.length; i++) {
            if (KIND_DROPS[i][0] == kind) {
                return KIND_DROPS[i][1];
            }
        }
        return 200 + kind;
    }

    static int[] item(int id) {
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i][0] == id) {
                return ITEMS[i];
            }
        }
        return new int[] {id, 20, 0, 1};
    }

    /** An item's template as the client reads it: id, type, level, name and whether it stacks. */
    static Session.Message template(Session.Message m, int id) throws IOException {
        int[] def = item(id);
        return m.s(id).b(def[1]).b(def[2]).utf("Item " + id).bool(def[3] != 0);
    }

    static Object[] skillRow(int id) {
        for (int i = 0; i < SKILLS.length; i++) {
            if (((Integer) SKILLS[i][0]).intValue() == id) {
                return SKILLS[i];
            }
        }
        return null;
    }

    /** A skill's numbers: id, kind at 2, effect at 3, cooldown, reach x, reach y, targets, animation. */
    static int[] skill(int id) {
        Object[] row = skillRow(id);
        int[] v = new int[9];
        for (int i = 0; i < 9; i++) {
            v[i] = i == 1 ? 0 : ((Integer) row[i]).intValue();
        }
        return v;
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
        for (int z = 0; z < loads.length; z++) {
            loads[z] = ZONE_CROWD[z % ZONE_CROWD.length];
        }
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
            drop.itemId = dropOf(mob.kind, mob.id);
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
                if (h.give(new Hero.Item(d.itemId))) {
                    Play.items(s);
                }
                if (d.ground) {
                    d.respawnAt = System.currentTimeMillis() + RESPAWN_MILLIS;
                    d.map = h.map;
                    d.zone = h.zone;
                    fallen.addElement(d);
                }
                Play.advance(s, PICK, d.itemId);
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

    /** Brings dead monsters back, and wears down the party members who fight. */
    public void run() {
        for (int tick = 1; true; tick++) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (tick % 8 == 0) {
                    wear(now);
                }
                for (int i = fallen.size() - 1; i >= 0; i--) {
                    Drop d = (Drop) fallen.elementAt(i);
                    if (now >= d.respawnAt) {
                        fallen.removeElementAt(i);
                        d.id = nextDrop++;
                        dropsAt(d.map, d.zone).addElement(d);
                        try {
                            broadcast(d.map, d.zone, Session.DROP, d.message());
                        } catch (IOException e) {
                            // a message of numbers always writes
                        }
                    }
                }
                for (Enumeration lists = monsters.elements(); lists.hasMoreElements();) {
                    Vector list = (Vector) lists.nextElement();
                    for (int i = 0; i < list.size(); i++) {
                        Mob m = (Mob) list.elementAt(i);
                        if (m.hp == 0 && now >= m.respawnAt) {
                            m.hp = m.maxHp();
                            try {
                                broadcast(m.map, m.zone, Session.MONSTER_SPAWN, new Session.Message().i(m.id).s(m.x).i(m.hp));
                            } catch (IOException e) {
                                // a message of numbers always writes
                            }
                        }
                    }
                }
            }
        }
    }

    private void wear(long now) {
        for (int i = 0; i < sessions.size(); i++) {
            Session s = (Session) sessions.elementAt(i);
            Hero h = s.hero;
            for (int c = 0; h != null && c < h.companions.length; c++) {
                Hero member = h.companions[c];
                int before = member.hp;
                if (member.hp > 0 && monstersAt(h.map, h.zone).size() > 0) {
                    member.hp = Math.max(0, member.hp - member.maxHp() * COMPANION_WEAR / 100);
                    member.diedAt = now;
                } else if (member.hp <= 0 && now - member.diedAt > COMPANION_REST_MILLIS) {
                    member.hp = member.maxHp();
                }
                if (member.hp != before) {
                    if (member.hp == 0) {
                        s.log(member.name + " dies");
                    }
                    try {
                        s.send(Session.PLAYER_HP, new Session.Message().i(member.id).i(member.hp));
                    } catch (IOException e) {
                        // that client is gone
                    }
                }
            }
        }
    }

    /** A monster. */
    static final class Mob {
        int id;
        int kind;
        int map;
        int zone;
        int x;
        int hp;
        long respawnAt;

        String name() {
            return KIND_NAMES[kind % KIND_NAMES.length] + " " + kind;
        }

        int rank() {
            for (int i = 0; i < BOSS_KINDS.length; i++) {
                if (BOSS_KINDS[i] == kind) {
                    return 3;
                }
            }
            return 0;
        }

        int level() {
            return 1 + kind / 2;
        }

        int maxHp() {
            return 30 + 15 * kind;
        }
    }

    /** An item lying on the map. */
    static final class Drop {
        int id;
        int itemId;
        int x;
        boolean ground;
        long respawnAt;
        int map;
        int zone;

        Session.Message message() throws IOException {
            return template(new Session.Message().i(id), itemId).s(x).s(GROUND - 40).s(GROUND);
        }
    }
}
