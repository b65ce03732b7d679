/*
 * Describes one map from the server's list. Its flags field holds the BOSS and OFFLINE bits.
 */
package game5;

/**
 * A map of the world: its id, name, size, ground line, number of zones and flags.
 */
public final class MapEntry {

    /**
     * The two values are separate bits, so one map can carry both.
     */
    public static final int BOSS = 1;
    public static final int OFFLINE = 2;

    public int id;
    public String name = "";
    public int width;
    public int ground;
    public int zones;
    public int flags;
}
