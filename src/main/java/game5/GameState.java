/*
 * Keeps the player's map state in static fields: the map list from the server, the map and zone
 * the player is on, and the current map's width, ground line and name. The message handler fills
 * these fields, and the game's screens and bots read them. Map lookups go through indexOf, which
 * scans the list by id. changeMap sends a request and then polls currentMapId, so it only returns
 * early once the handler has applied the server's move.
 */
package game5;

/**
 * Where the player is: the world's maps, the map and zone the player is on, and the map's ground.
 */
public final class GameState {

    /** The world's maps, as the server lists them. */
    public static Loader entries = new Loader();
    /**
     * Stays -1 until loadEntry sets a map's id; changeMap polls it to see the move land.
     */
    public static volatile int currentMapId = -1;
    public static volatile int currentZoneId = -1;
    public static int mapWidth = 480;
    public static int ground = 200;
    public static String mapName = "";
    /** Counts the server's moves of the player onto a map or zone. */
    static volatile int mapEntries;
    /** The count an event map shows on its counter. */
    public static int score;

    private GameState() {
    }

    /**
     * Shows the map listed at index: its size and ground.
     */
    public static void loadEntry(int index) {
        // The index must be inside the list, or Vector's elementAt throws.
        MapEntry entry = (MapEntry) entries.elementAt(index);
        mapWidth = entry.width;
        ground = entry.ground;
        mapName = entry.name;
        currentMapId = entry.id;
    }

    static MapEntry entry(int mapId) {
        int i = indexOf(mapId);
        return i < 0 ? null : (MapEntry) entries.elementAt(i);
    }

    /** The index of the map in the list, or -1. */
    static int indexOf(int mapId) {
        for (int i = 0; i < entries.size(); i++) {
            if (((MapEntry) entries.elementAt(i)).id == mapId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The boss map that follows this one in the list, coming round to this one when it is the
     * only one; -1 when the list holds no boss map.
     */
    public static int nextBossMap(int mapId) {
        // For an id not in the list, start is -1, so the first pass reads index 0 and the scan
        // covers the whole list from its head.
        int start = indexOf(mapId);
        // Example: with three maps and mapId at index 1, this checks indexes 2, 0 and then 1. An
        // empty list skips the loop, so the modulo never divides by zero.
        for (int n = 1; n <= entries.size(); n++) {
            MapEntry next = (MapEntry) entries.elementAt((start + n) % entries.size());
            if ((next.flags & MapEntry.BOSS) != 0) {
                return next.id;
            }
        }
        return -1;
    }

    /**
     * Asks to go to the map and waits up to five seconds for the server to move the player.
     */
    public static void changeMap(int mapId) {
        ActionSender.getInstance().changeMap(mapId);
        long end = System.currentTimeMillis() + 5000L;
        // A timeout returns quietly with the old map id in place, so callers must check
        // currentMapId themselves.
        while (currentMapId != mapId && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static boolean hasBoss(int mapId) {
        MapEntry entry = entry(mapId);
        return entry != null && (entry.flags & MapEntry.BOSS) != 0;
    }

    public static boolean isOfflineMap(int mapId) {
        MapEntry entry = entry(mapId);
        return entry != null && (entry.flags & MapEntry.OFFLINE) != 0;
    }

    public static boolean isSingleZoneMap(int mapId) {
        MapEntry entry = entry(mapId);
        return entry != null && entry.zones <= 1;
    }

    /** The kind of ground at the point: 2 where a character can stand, 0 off the map. */
    public static int zoneFlags(int x, int y) {
        // Only x is checked; y plays no part, so any point between 0 and mapWidth, both ends
        // included, counts as ground.
        return x >= 0 && x <= mapWidth ? 2 : 0;
    }

    /** Asks the server for an action of the character. */
    public static void requestAction(byte action) {
        ActionSender.getInstance().sendAction(action);
    }

    /** The y where a character at x stands: the map's ground. */
    public static int computeTargetY(int x, int y) {
        // Both arguments are ignored: the map is treated as one flat ground line.
        return ground;
    }
}
