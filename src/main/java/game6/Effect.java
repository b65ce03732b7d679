/*
 * Base class for per-tick visual effects, holding four shared static lists. AutoEffect,
 * FrameEffect and SpeechBubble add instances to effects. Subclasses supply update, which advances
 * state and may remove the instance from the lists, and draw, which paints the current state.
 */
package game6;

import javax.microedition.lcdui.Graphics;

public abstract class Effect {

    public static ObjectList effects;
    public static ObjectList overlays;
    public static ObjectList bubbles;
    public static ObjectList autoEffects;

    private static void createLists() {
        Effect.effects = new ObjectList();
        Effect.overlays = new ObjectList();
        Effect.bubbles = new ObjectList();
        Effect.autoEffects = new ObjectList();
    }

    public static void _cinitclone() {
        createLists();
    }

    public abstract void update();

    public abstract void draw(Graphics p0);

    /**
     * Both clear methods null the lists; cinitclone, also run at class load, recreates them.
     */
    public static void _clears() {
        Effect.effects = null;
        Effect.overlays = null;
        Effect.bubbles = null;
        Effect.autoEffects = null;
    }

    static {
        Static.regClass(16);
        Effect.cinitclone();
    }

    public static void cinitclone() {
        NHQuyet.regClass(41);
        Effect._cinitclone();
    }

    public static void clears() {
        Effect.effects = null;
        Effect.overlays = null;
        Effect.bubbles = null;
        Effect.autoEffects = null;
    }

}
