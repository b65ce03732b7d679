package game4;

import javax.microedition.lcdui.Graphics;

/**
 * Base for effects that are stepped by update and drawn by paint. The four shared lists exist only
 * between initStaticsBody and clearStatics; touching them outside that window throws.
 */
public abstract class SpriteEffect {
   public static ObjectList activeEffects;
   public static ObjectList frameEffects;
   public static ObjectList bubbleEffects;
   public static ObjectList autoEffects;

   static {
      Static.regClass(16);
      initStatics();
   }

   private static void initLists() {
      activeEffects = new ObjectList();
      frameEffects = new ObjectList();
      bubbleEffects = new ObjectList();
      autoEffects = new ObjectList();
   }

   public static void initStaticsBody() {
      initLists();
   }

   public static void initStatics() {
      NHQuyet.regClass(41);
      initStaticsBody();
   }

   public abstract void update();

   public abstract void paint(Graphics g);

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
