/*
 * A mutable pair of map coordinates. The constructor without arguments leaves both at 0.
 */
package game5;

/**
 * A point of the map.
 */
public final class Point {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
