/*
 * Three parallel arrays with one entry per drawn region; index i of each belongs together.
 */
package game5;

/**
 * One frame of an effect: the regions of its image it draws, each at its offset.
 */
public final class Animation2 {

    public short[] xOffsets;
    public short[] yOffsets;
    public byte[] regionIndexes;
}
