/*
 * Part of the stand-in game server (see GameServer): a player's character, or one of the party
 * members the server plays beside it.
 */
package server;

import java.io.IOException;
import java.util.Vector;

final class Hero {

    int id;
    String name;
    /** The class picked at creation (0 or 1). */
    int job;
    int look;
    int school;
    int level = 1;
    int exp;
    int hp;
    int mp;
    int coins = 2000;
    int potential;
    int skillPoints;
    int map = World.START_MAP;
    int zone;
    int x = World.START_X;
    long diedAt;
    int taskId;
    /** The step of the task under way, -1 for none, and what the step has gathered. */
    int taskStep = -1;
    int progress;
    final Item[] bag = new Item[20];
    final Item[] worn = new Item[10];
    /** Skill ids to their levels, in the order learnt. */
    final Vector skills = new Vector();
    int skill = -1;
    /** The event's kills so far. */
    int eventKills;
    /** The effect ids on it. */
    final Vector effects = new Vector();
    /** The other members of its party, played by the server; the first leads the party. */
    final Hero[] companions;

    Hero(int id, String name, int job, int look) {
        this.id = id;
        this.name = name;
        this.job = job;
        this.look = look;
        hp = maxHp();
        mp = maxMp();
        skills.addElement(new int[] {World.BASIC_SKILL, 1});
        companions = new Hero[id > 0 ? World.COMPANIONS : 0];
        for (int i = 0; i < companions.length; i++) {
            companions[i] = new Hero(-(id * 10 + i), "Ban " + (i + 1), job, look);
        }
        if (id > 0) {
            for (int i = 0; i < World.START_ITEMS.length; i++) {
                bag[i] = new Item(World.START_ITEMS[i]);
            }
        }
    }

    int maxHp() {
        return 100 + level * 20;
    }

    int maxMp() {
        return 50 + level * 10;
    }

    int damage() {
        return 15 + level * 5;
    }

    /** Its body and legs, which its class gives, after its look (the head). */
    int body() {
        return job == 0 ? 9 : 0;
    }

    int leg() {
        return job == 0 ? 10 : 1;
    }

    int[] skill(int skillId) {
        for (int i = 0; i < skills.size(); i++) {
            int[] s = (int[]) skills.elementAt(i);
            if (s[0] == skillId) {
                return s;
            }
        }
        return null;
    }

    boolean hasSkillOfKind(int kind) {
        for (int i = 0; i < skills.size(); i++) {
            if (World.skill(((int[]) skills.elementAt(i))[0])[2] == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the item onto the one carried where it stacks, else in the first empty bag slot; false
     * when the bag is full.
     */
    boolean give(Item item) {
        if (World.item(item.id)[3] != 0) {
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] != null && bag[i].id == item.id) {
                    return true;
                }
            }
        }
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                bag[i] = item;
                return true;
            }
        }
        return false;
    }

    /** The stats the client shows. */
    Session.Message stats(Session.Message m) throws IOException {
        return m.s(level).i(hp).i(maxHp()).i(mp).i(maxMp()).i(coins).s(potential).s(skillPoints).b(school).b(0);
    }

    /** What the client shows of another player: id, name, parts, level, place, hp. */
    Session.Message player(Session.Message m, int at) throws IOException {
        return m.i(id).utf(name).b(look).b(body()).b(leg()).s(level).s(at).s(World.GROUND).i(hp).i(maxHp());
    }

    /** An item the character carries. */
    static final class Item {
        final int id;
        int upgrade;

        Item(int id) {
            this.id = id;
        }

        int type() {
            return World.item(id)[1];
        }

        Session.Message write(Session.Message m) throws IOException {
            return World.template(m, id).b(upgrade);
        }
    }
}
