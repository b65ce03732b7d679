/*
 * Plain holder of a byte offset pair and an int duration.
 */
package game6;

public final class Coord {

    public byte offsetX;
    public byte offsetY;
    public int duration;

}
