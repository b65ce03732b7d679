/*
 * Plain data for one event, where done counts progress toward required. Player.findQuest finds
 * these by kind.
 */
package game5;

/**
 * An event the character takes part in: its kind, level and map, and how far it has come.
 */
public final class Quest {

    public int kind;
    public int level;
    public int mapId;
    public int done;
    public int required;
}
