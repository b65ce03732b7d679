package game5;

import java.util.Vector;

/**
 * The client's list of objects.
 */
public final class Loader extends Vector {
}
