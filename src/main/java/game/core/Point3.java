/*
 * Holds an integer x, y, z triple; the two-argument constructor leaves posZ at 0.
 */
package game.core;

public final class Point3 {
    public int posX;
    public int posY;
    public int posZ;

    public Point3(int x, int y, int z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public Point3(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
