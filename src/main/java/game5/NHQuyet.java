/*
 * Appends each number passed to regClass to a private list, in call order and keeping repeats.
 * Updatable.initStatics adds 41 here on every rebuild.
 */
package game5;

import java.util.Vector;

/**
 * Registry of the second class numbering: every class records its number here when its statics
 * are (re)built by cinitclone.
 */
public final class NHQuyet {

    private static final Vector registered = new Vector();

    public static void regClass(int id) {
        registered.addElement(new Integer(id));
    }
}
