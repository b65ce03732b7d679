/*
 * Base for effects that are stepped and drawn, and owner of four shared Loader lists. Loading the
 * class registers 16 with Static, and initStatics then registers 41 with NHQuyet and builds fresh
 * lists. clearStatics and clearStaticsBody both set the lists to null. Calling initStatics again
 * rebuilds them empty and registers 41 again.
 */
package game5;

import javax.microedition.lcdui.Graphics;

/**
 * Base for effects that are stepped by update and drawn by paint. The four shared lists exist only
 * between initStaticsBody and clearStatics; touching them outside that window throws.
 */
public abstract class Updatable {
   public static Loader activeEffects;
   public static Loader frameEffects;
   public static Loader bubbleEffects;
   public static Loader autoEffects;

   static {
      Static.regClass(16);
      initStatics();
   }

   private static void initLists() {
      // Each call makes new lists, so every effect held in the old lists is dropped.
      activeEffects = new Loader();
      frameEffects = new Loader();
      bubbleEffects = new Loader();
      autoEffects = new Loader();
   }

   public static void initStaticsBody() {
      initLists();
   }

   public static void initStatics() {
      NHQuyet.regClass(41);
      initStaticsBody();
   }

   public abstract void update();

   public abstract void draw(Graphics g);

   public static void clearStaticsBody() {
      activeEffects = null;
      frameEffects = null;
      bubbleEffects = null;
      autoEffects = null;
   }

   public static void clearStatics() {
      activeEffects = null;
      frameEffects = null;
      bubbleEffects = null;
      autoEffects = null;
   }
}
