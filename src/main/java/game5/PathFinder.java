/*
 * Builds a route as an array of points and hands it to the local player, whose index marks the
 * step being walked.
 */
package game5;

/**
 * A walk through points: the steps and the one being walked.
 */
public final class PathFinder {

    public Point[] steps;
    public int index;

    /**
     * Makes the local player's walk: from the start through the points to the end.
     */
    public static void findPath(Loader points, Point start, Point end) {
        PathFinder path = new PathFinder();
        // Two extra slots hold the start and the end around the given points. Three points give a
        // five-step route, and an empty list gives just the start and then the end.
        path.steps = new Point[points.size() + 2];
        path.steps[0] = start;
        for (int i = 0; i < points.size(); i++) {
            path.steps[i + 1] = (Point) points.elementAt(i);
        }
        path.steps[path.steps.length - 1] = end;
        Player.me().route = path;
    }
}
