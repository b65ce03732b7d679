/*
 * Static settings and helpers shared by the bots and the game screen; nothing here belongs to one
 * bot. The wait helpers poll every 20 milliseconds until their condition changes or three seconds
 * pass, and they return either way, so a caller cannot tell a timeout from an answer.
 */
package game5;

/**
 * The settings of the bots and the waits they share: the pause between two steps, the waypoint
 * route, the drops picked up, whose character moves zones, and the waits for the server.
 */
public final class BotConfig {

    /** Milliseconds between two steps of a bot. */
    public static int attackDelay = 250;
    public static boolean usePoints;
    public static final Loader pathXs = new Loader();
    public static final Loader pathYs = new Loader();
    public static int waypointIndex;
    public static boolean moveLocked;
    public static volatile boolean refreshing;
    /** Set while a bot rests; the server's zone list ends the rest. */
    public static volatile boolean resting;
    public static boolean dropsDisabled;
    /** How far a drop may lie to be picked up; -1 for any distance. */
    public static int dropRange = -1;
    /** When set, only this character changes zones. */
    public static String ownerName;
    public static int rangedRadius;
    public static boolean noAutoUse;
    /** Counts the server's answers to talks, menus and items. */
    static volatile int answers;

    private BotConfig() {
    }

    /** Every item is worth picking up. */
    public static boolean wantsItem(ItemTemplate item) {
        return true;
    }

    /** Starts the waypoint route again, after a pick-up took the character off it. */
    public static void resetRoute() {
        waypointIndex = 0;
    }

    /** Drops the walk under way. */
    public static void resetWalk() {
        Player.me().route = null;
    }

    /** Waits up to three seconds for the server's answer to what was just sent. */
    public static void waitResponse() {
        // The counter is read first, so any increment after this point, whatever code makes it,
        // ends the wait.
        int before = answers;
        long end = System.currentTimeMillis() + 3000L;
        while (answers == before && System.currentTimeMillis() < end) {
            sleep();
        }
    }

    /** Waits up to three seconds for the result of an upgrade. */
    public static void waitUpgrade() {
        long end = System.currentTimeMillis() + 3000L;
        // The wait ends once upgradeCrystals is null or its first slot is null, which the
        // upgrade's result brings about, or after three seconds.
        while (GameData.upgradeCrystals != null && GameData.upgradeCrystals[0] != null && System.currentTimeMillis() < end) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it; the loop itself keeps polling
            // until its condition or deadline.
            Thread.currentThread().interrupt();
        }
    }

    /** Stops the bot that runs. */
    public static void stop() {
        AutoLogic.stop();
    }
}
