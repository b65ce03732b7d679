/*
 * Reads both settings once, when the class is initialised.
 */
package game5;

import game5.nhquyet.main.Chip_main_GameMidlet;

/**
 * The game server's address: the MIDlet properties "host" and "port", else the system properties
 * of those names, else this machine on port 19129.
 */
public final class Config {

    public static String host = setting("host", "127.0.0.1");
    /**
     * A port value that is not a number throws NumberFormatException while the class is
     * initialised.
     */
    public static int port = Integer.parseInt(setting("port", "19129"));

    private Config() {
    }

    private static String setting(String name, String fallback) {
        String value = null;
        // When no MIDlet instance exists yet, only the system properties and defaults apply.
        if (Chip_main_GameMidlet.instance != null) {
            value = Chip_main_GameMidlet.instance.getAppProperty(name);
        }
        if (value == null) {
            value = System.getProperty(name);
        }
        return value != null ? value : fallback;
    }
}
