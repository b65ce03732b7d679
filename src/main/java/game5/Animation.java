/*
 * A plain holder of Frame objects; GameData's static block fills three per animation.
 */
package game5;

/**
 * The frames of one part of a character.
 */
public final class Animation {

    public Frame[] frames;
}
