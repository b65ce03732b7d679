/*
 * Holds a single id. Player creates one per character, so a new Player's school is never null.
 */
package game5;

/**
 * The school a character joined; id 0 is none.
 */
public final class School {

    public int id;
}
