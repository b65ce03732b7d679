/*
 * Finds the session whose character has the given name, changes that Hero's fields directly, then
 * sends the client the messages that carry those fields, so the client's model updates as if the
 * changes came from play. The class sits in package server so it can reach the package-private
 * World, Session, Hero and Play.
 */
package server;

import java.io.IOException;

/**
 * Sets up a character on the stand-in for a test, and tells its client.
 */
public final class Heroes {

    private Heroes() {
    }

    /** Gives the logged-in character of that name its school (with its skills), task and level. */
    public static void prepare(GameServer server, String name, int school, int taskId, int level) throws IOException {
        Session s = session(server, name);
        Hero h = s.hero;
        h.level = level;
        // hp is set after level because maxHp() depends on the level.
        h.hp = h.maxHp();
        h.taskId = taskId;
        // A step of -1 means the task has not been taken yet.
        h.taskStep = -1;
        h.school = school;
        int[] taught = World.SCHOOL_SKILLS[school];
        for (int i = 0; i < taught.length; i++) {
            // Each taught skill is added at level 1 on top of the skills already known, so calling
            // this twice adds duplicates.
            h.skills.addElement(new int[] {taught[i], 1});
        }
        Play.skills(s);
        Play.stats(s);
        Play.sendTask(s);
    }

    /** Puts the items in the bag of the logged-in character of that name, and tells its client. */
    public static void give(GameServer server, String name, int[] itemIds) throws IOException {
        Session s = session(server, name);
        for (int i = 0; i < itemIds.length; i++) {
            // The result of give() is ignored, so an item that does not fit in a full bag is
            // silently dropped.
            s.hero.give(new Hero.Item(itemIds[i]));
        }
        Play.items(s);
    }

    private static Session session(GameServer server, String name) {
        // Returns the first session whose character has that exact name; sessions without a
        // character are skipped, and an IllegalArgumentException names the missing character.
        for (int i = 0; i < server.world.sessions.size(); i++) {
            Session s = (Session) server.world.sessions.elementAt(i);
            if (s.hero != null && s.hero.name.equals(name)) {
                return s;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
