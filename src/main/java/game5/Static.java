/*
 * Appends each number passed to regClass to a private list. Updatable adds 16 here from its static
 * block before it builds its lists.
 */
package game5;

import java.util.Vector;

/**
 * Registry of class numbers: every class records its number here from its static initialiser, in
 * the order the classes load.
 */
public final class Static {

    private static final Vector registered = new Vector();

    public static void regClass(int id) {
        registered.addElement(new Integer(id));
    }
}
