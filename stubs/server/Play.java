/*
 * Part of the stand-in game server (see GameServer): the answers to what a character does besides
 * moving and fighting: talks and menus of NPCs and the tasks they move on, items, stats, skills,
 * zones, revives and buffs.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

final class Play {

    // client to server
    static final int TALK = 17;
    static final int MENU = 18;
    static final int USE_ITEM = 19;
    static final int SPECIAL = 20;
    static final int NPC_ACTION = 21;
    static final int ACTION = 22;
    static final int POTENTIAL = 23;
    static final int SKILL_POINTS = 24;
    static final int UPGRADE = 25;
    static final int UNEQUIP = 26;
    static final int ZONE_LIST = 27;
    static final int REVIVE = 28;
    static final int USE_SKILL = 29;
    static final int CAST = 30;
    static final int ATTACK_GROUP = 31;
    static final int INTERACT = 32;
    static final int FRIEND = 33;
    // server to client
    static final int TASK = 22;
    static final int ITEMS = 23;
    static final int SKILLS = 24;
    static final int ZONES = 26;
    static final int BUFFED = 27;
    static final int UPGRADED = 28;
    static final int EVENT = 29;

    private Play() {
    }

    /** Handles one message; false when it is not one of these. */
    static boolean handle(Session s, int type, DataInputStream in) throws IOException {
        Hero h = s.hero;
        switch (type) {
            case TALK:
                talk(s, in.readInt(), in.readInt());
                return true;
            case MENU:
                menu(s, in.readInt(), in.readInt(), in.readInt());
                return true;
            case USE_ITEM:
                use(s, in.readInt());
                return true;
            case SPECIAL:
                special(s, in.readInt(), in.readInt(), in.readInt());
                return true;
            case NPC_ACTION:
                npcAction(s, in.readInt(), in.readInt(), in.readInt());
                return true;
            case ACTION:
                s.log("action " + in.readInt());
                return true;
            case POTENTIAL:
                int stat = in.readInt();
                int points = Math.min(in.readInt(), h.potential);
                h.potential -= points;
                s.log("puts " + points + " points into stat " + stat);
                stats(s);
                return true;
            case SKILL_POINTS:
                learn(s, in.readInt(), in.readInt());
                return true;
            case UPGRADE:
                upgrade(s, in);
                return true;
            case UNEQUIP:
                int slot = in.readInt();
                if (slot >= 0 && slot < h.worn.length && h.worn[slot] != null && h.give(h.worn[slot])) {
                    s.log("takes off item " + h.worn[slot].id);
                    h.worn[slot] = null;
                    items(s);
                }
                return true;
            case ZONE_LIST:
                int[] loads = s.server.world.loads(h.map);
                Session.Message m = new Session.Message().b(loads.length);
                for (int i = 0; i < loads.length; i++) {
                    m.s(loads[i]);
                }
                s.send(ZONES, m);
                return true;
            case REVIVE:
                if (h.hp <= 0) {
                    h.hp = h.maxHp();
                    s.log(h.name + " revives");
                    s.enterMap(h.map, h.zone, World.START_X);
                    stats(s);
                }
                return true;
            case USE_SKILL:
                int id = in.readInt();
                if (h.skill(id) != null) {
                    h.skill = id;
                }
                return true;
            case CAST:
                cast(s);
                return true;
            case ATTACK_GROUP:
                in.readInt();
                for (int n = in.readInt(); n > 0; n--) {
                    s.server.world.attack(s, in.readInt());
                }
                return true;
            case INTERACT:
                revive(s, in.readInt());
                return true;
            case FRIEND:
                s.log("asks " + in.readInt() + " to be friends");
                return true;
        }
        return false;
    }

    static int[][] task(Hero h) {
        return h.taskId < World.TASKS.length ? World.TASKS[h.taskId] : null;
    }

    /** The task under way, where its NPC stands, and the steps' counts. */
    static void sendTask(Session s) throws IOException {
        Hero h = s.hero;
        int[][] steps = task(h);
        Session.Message m = new Session.Message().s(h.taskId).b(steps == null ? -1 : h.taskStep);
        m.b(steps == null ? 0 : steps.length);
        for (int i = 0; steps != null && i < steps.length; i++) {
            m.s(steps[i][2]);
        }
        // no task left: the client reads -3
        m.s(steps == null ? -3 : World.START_MAP).s(steps == null ? -3 : World.TASK_NPC);
        s.send(TASK, m);
    }

    static void items(Session s) throws IOException {
        Session.Message m = new Session.Message();
        write(m, s.hero.bag);
        write(m, s.hero.worn);
        s.send(ITEMS, m);
    }

    private static void write(Session.Message m, Hero.Item[] items) throws IOException {
        m.b(items.length);
        for (int i = 0; i < items.length; i++) {
            m.bool(items[i] != null);
            if (items[i] != null) {
                items[i].write(m);
            }
        }
    }

    static void skills(Session s) throws IOException {
        Hero h = s.hero;
        Session.Message m = new Session.Message().b(h.skills.size());
        for (int i = 0; i < h.skills.size(); i++) {
            int[] known = (int[]) h.skills.elementAt(i);
            Object[] row = World.skillRow(known[0]);
            int[] v = World.skill(known[0]);
            int[] levels = (int[]) row[9];
            m.b(v[0]).utf((String) row[1]).b(v[2]).b(v[3]).b(levels.length);
            for (int l = 0; l < levels.length; l++) {
                m.b(levels[l]);
            }
            m.b(known[1]).s(v[4]).s(v[5]).s(v[6]).b(v[7]).b(v[8]);
        }
        s.send(SKILLS, m);
    }

    /** The event of kind 1: its level, map and kills. */
    static void event(Session s) throws IOException {
        s.send(EVENT, new Session.Message().b(1).s(World.EVENT_LEVEL).s(World.EVENT_MAP).s(s.hero.eventKills).s(World.EVENT_KILLS));
    }

    static void stats(Session s) throws IOException {
        s.send(Session.STATS, s.hero.stats(new Session.Message()));
    }

    static void bubble(Session s, int speaker, String text) throws IOException {
        s.send(Session.BUBBLE, new Session.Message().i(speaker).utf(text));
    }

    /** The step under way is done once: the next step comes when its count is reached. */
    static void advance(Session s, int kind, int arg) throws IOException {
        Hero h = s.hero;
        int[][] steps = task(h);
        if (steps == null || h.taskStep < 0 || h.taskStep >= steps.length - 1) {
            return;
        }
        int[] step = steps[h.taskStep];
        boolean matches;
        switch (kind) {
            case World.KILL:
                matches = step[1] == -1 || step[1] == arg;
                break;
            case World.TRAVEL:
            case World.PICK:
                matches = step[1] == arg;
                break;
            default:
                matches = true;
        }
        if (step[0] != kind || !matches) {
            return;
        }
        if (++h.progress >= step[2]) {
            h.taskStep++;
            h.progress = 0;
            s.log("task " + h.taskId + " step " + h.taskStep);
        }
        sendTask(s);
    }

    /**
     * Talking to the task NPC takes a task, answers a talking step, or hands in a finished task;
     * any other NPC answers with its name.
     */
    static void talk(Session s, int npc, int option) throws IOException {
        Hero h = s.hero;
        int[][] steps = task(h);
        if (npc != World.TASK_NPC || steps == null) {
            bubble(s, npc, "Xin chào " + h.name);
            return;
        }
        if (h.taskStep < 0) {
            h.taskStep = 0;
            h.progress = 0;
            s.log(h.name + " takes task " + h.taskId);
            bubble(s, npc, "Nhiệm vụ " + h.taskId + "\nHãy cố lên!");
            sendTask(s);
        } else if (h.taskStep >= steps.length - 1) {
            s.log(h.name + " hands in task " + h.taskId);
            h.taskId++;
            h.taskStep = -1;
            bubble(s, npc, "Giỏi lắm!");
            gain(s, 30 * h.taskId);
            sendTask(s);
        } else {
            advance(s, World.TALK, 0);
        }
    }

    /** A menu row labelled "Nói chuyện" is a talk; other rows just greet. */
    static void menu(Session s, int npc, int row, int choice) throws IOException {
        Object[] def = Session.npc(npc);
        String[] rows = def == null ? new String[0] : (String[]) def[5];
        if (row >= 0 && row < rows.length && Session.split(rows[row])[0].equals("Nói chuyện")) {
            talk(s, npc, 0);
        } else {
            bubble(s, npc, def == null ? "..." : (String) def[4]);
        }
    }

    /** Potions heal; a quest item answers a step that asks for it; gear is worn. */
    static void use(Session s, int slot) throws IOException {
        Hero h = s.hero;
        if (slot < 0 || slot >= h.bag.length || h.bag[slot] == null) {
            return;
        }
        Hero.Item item = h.bag[slot];
        int type = item.type();
        s.log(h.name + " uses item " + item.id);
        if (type == 16 || type == 17) {
            h.bag[slot] = null;
            if (type == 16) {
                h.hp = h.maxHp();
            } else {
                h.mp = h.maxMp();
            }
            stats(s);
        } else if (type < h.worn.length) {
            h.bag[slot] = h.worn[type];
            h.worn[type] = item;
        }
        items(s);
        advance(s, World.USE, 0);
    }

    /** 7 buys potions, 9 answers a task's question. */
    static void special(Session s, int kind, int item, int count) throws IOException {
        Hero h = s.hero;
        if (kind == 7) {
            for (int i = 0; i < count && h.coins >= World.POTION_PRICE && h.give(new Hero.Item(item == 1 ? 16 : 17)); i++) {
                h.coins -= World.POTION_PRICE;
            }
            s.log(h.name + " buys potions");
            items(s);
            stats(s);
        } else if (kind == 9) {
            advance(s, World.ASK, 0);
        }
    }

    /**
     * The school master takes the character into the school of the option chosen (1 to 5 for
     * schools 2 to 6), or, for option 0, the school of its class.
     */
    static void npcAction(Session s, int npc, int service, int option) throws IOException {
        Hero h = s.hero;
        if (npc == 10 && h.school == 0) {
            h.school = option > 0 ? 1 + Math.min(5, option) : World.CLASS_SCHOOLS[h.job];
            int[] taught = World.SCHOOL_SKILLS[h.school];
            for (int i = 0; i < taught.length; i++) {
                h.skills.addElement(new int[] {taught[i], 1});
            }
            s.log(h.name + " joins school " + h.school);
            bubble(s, npc, "Chào mừng!");
            skills(s);
            stats(s);
        } else {
            bubble(s, npc, "...");
        }
    }

    static void learn(Session s, int skillId, int points) throws IOException {
        Hero h = s.hero;
        int[] known = h.skill(skillId);
        if (known != null && points > 0 && points <= h.skillPoints) {
            known[1] += points;
            h.skillPoints -= points;
            s.log(h.name + " raises skill " + skillId + " to " + known[1]);
            skills(s);
            stats(s);
        }
    }

    /** Spends the crystals given and the coins: the item goes up one level. */
    static void upgrade(Session s, DataInputStream in) throws IOException {
        Hero h = s.hero;
        int slot = in.readInt();
        in.readInt();
        for (int n = in.readInt(); n > 0; n--) {
            int crystal = in.readInt();
            if (crystal >= 0 && crystal < h.bag.length && crystal != slot) {
                h.bag[crystal] = null;
            }
        }
        Hero.Item item = slot >= 0 && slot < h.bag.length ? h.bag[slot] : null;
        if (item != null) {
            h.coins = Math.max(0, h.coins - 100 * (item.upgrade + 1));
            item.upgrade++;
            s.log(h.name + " upgrades item " + item.id + " to +" + item.upgrade);
        }
        s.send(UPGRADED, new Session.Message().b(slot).b(item == null ? 0 : item.upgrade));
        items(s);
        stats(s);
    }

    /** A buff on the character and on every member of its party. */
    static void cast(Session s) throws IOException {
        Hero h = s.hero;
        if (h.skill < 0 || World.skill(h.skill)[2] != 2) {
            return;
        }
        int effect = World.skill(h.skill)[3];
        buff(s, h, effect);
        for (int i = 0; i < h.companions.length; i++) {
            if (h.companions[i].hp > 0) {
                buff(s, h.companions[i], effect);
            }
        }
    }

    private static void buff(Session s, Hero target, int effect) throws IOException {
        Integer e = new Integer(effect);
        if (!target.effects.contains(e)) {
            target.effects.addElement(e);
        }
        s.log(s.hero.name + " buffs " + target.name + " with effect " + effect);
        s.send(BUFFED, new Session.Message().i(target.id).b(effect));
    }

    /** A character with a revive skill brings a dead party member back. */
    static void revive(Session s, int memberId) throws IOException {
        Hero h = s.hero;
        for (int i = 0; i < h.companions.length; i++) {
            Hero c = h.companions[i];
            if (c.id == memberId && c.hp <= 0 && h.hasSkillOfKind(4)) {
                c.hp = c.maxHp();
                s.log(h.name + " revives " + c.name);
                s.send(Session.PLAYER_HP, new Session.Message().i(c.id).i(c.hp));
            }
        }
    }

    /** Experience, and levels when it is enough: each level gives stat and skill points. */
    static void gain(Session s, int exp) throws IOException {
        Hero h = s.hero;
        h.exp += exp;
        while (h.exp >= World.expToLevel(h.level)) {
            h.exp -= World.expToLevel(h.level);
            h.level++;
            h.potential += 10;
            h.skillPoints++;
            h.hp = h.maxHp();
            h.mp = h.maxMp();
            s.log(h.name + " reaches level " + h.level);
        }
        stats(s);
    }
}
