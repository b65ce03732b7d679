package game5;

/**
 * A walk through points: the steps and the one being walked.
 */
public final class PathFinder {

    public Object[] steps;
    public int index;
}
