/*
 * Holds one shared flag that tells whether the map is on screen, through a lazily made single
 * instance.
 */
package game5;

/**
 * Tells whether the map is on screen.
 */
public final class MapManager {

    private static MapManager instance;
    public volatile boolean active;

    /**
     * The lock makes sure two threads calling at once still get the same instance.
     */
    public static synchronized MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }
}
