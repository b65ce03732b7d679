/*
 * Carries only the ZoneInfo record of the effect; no timing or owner is kept here.
 */
package game5;

/**
 * An effect that is on a character, such as a buff.
 */
public final class ActiveEffect {

    public ZoneInfo info;
}
