/*
 * Part of the stand-in game server (see GameServer): a player's character.
 */
package server;

final class Hero {

    int id;
    String name;
    int school;
    int look;
    int level = 1;
    int exp;
    int hp;
    int mp;
    int map = World.START_MAP;
    int zone;
    int x = World.START_X;
    /** The other members of its party, played by the server. */
    final Hero[] companions;

    Hero(int id, String name, int school, int look) {
        this.id = id;
        this.name = name;
        this.school = school;
        this.look = look;
        hp = maxHp();
        mp = maxMp();
        companions = new Hero[World.COMPANIONS];
        for (int i = 0; i < companions.length && id > 0; i++) {
            companions[i] = new Hero(-(id * 10 + i), "Ban " + (i + 1), school, look);
        }
    }

    /** Its body and legs, which its class gives, after its look (the head). */
    int body() {
        return school == 0 ? 9 : 0;
    }

    int leg() {
        return school == 0 ? 10 : 1;
    }

    /** What the client shows of another player: id, name, parts, level, place, hp. */
    Session.Message player(Session.Message m, int at) throws java.io.IOException {
        return m.i(id).utf(name).b(look).b(body()).b(leg()).s(level).s(at).s(World.GROUND).i(hp).i(maxHp());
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

    /** The stats the client shows: level, hp, max hp, mp, max mp. */
    Session.Message stats(Session.Message m) throws java.io.IOException {
        return m.s(level).i(hp).i(maxHp()).i(mp).i(maxMp());
    }
}
