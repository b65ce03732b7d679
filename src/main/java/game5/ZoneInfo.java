package game5;

/**
 * What a skill or an effect shows: the animation it plays.
 */
public final class ZoneInfo {

    public int id;
}
