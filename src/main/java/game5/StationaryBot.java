package game5;

/**
 * A bot that stays where it stands: it picks no targets of its own and does not close in.
 */
public abstract class StationaryBot extends AutoBot {
}
