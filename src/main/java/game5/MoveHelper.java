/*
 * Holds one learned skill with its level, its cooldown and the time of its last cast. The reach
 * and target count are read through the accessors below.
 */
package game5;

/**
 * A skill the character has: what it is, its level and its cooldown.
 */
public final class MoveHelper {

    public SkillInfo info;
    public int level;
    /** Milliseconds between two casts. */
    public int cooldown;
    public long lastCast;
    public boolean castPending;
    int reachX;
    int reachY;
    int targets;

    public final boolean isCoolingDown() {
        // With a cooldown of 1500 and a cast 1000 ms ago, 1000 < 1500, so the skill is still
        // cooling down.
        return System.currentTimeMillis() - lastCast < cooldown;
    }

    /** How far a target may stand, across and up or down. */
    public final int rangeX() {
        return reachX;
    }

    public final int rangeY() {
        return reachY;
    }

    /** How many targets one cast hits. */
    public final int targetCount() {
        return targets;
    }
}
