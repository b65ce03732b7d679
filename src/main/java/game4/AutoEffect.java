/*
 * Plays a sprite effect whose animation description and sprite-sheet image are fetched by id on
 * demand, at a fixed point, for a loop count, forever, or until a deadline. spawn adds an instance
 * to activeEffects; each update first makes sure an EffectAnim for the id is cached (placeholder
 * plus NetSender request, retried every 3 s), then a GameData image (local storage record first,
 * else a request, retried every 6 s). Only when both are present does the frame advance. loadAnim
 * and loadAutoData fill the shared caches from raw bytes. initLists and purgeAnims evict idle
 * images after 60 s and animations older than 10 min.
 */
package game4;

import game4.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AutoEffect extends SpriteEffect {
   /**
    * Indexes effectCache, and as a decimal string is the key into both hashtables, so every
    * instance with the same id shares one animation and one image.
    */
   private short effectId;
   /**
    * Taken from autoStates on every tick once the animation is known; paint draws nothing while it
    * or its image is null.
    */
   private GameData state;
   private int x;
   private int y;
   /**
    * Position within the animation's sequenceIndices; it restarts at 0 after each full pass.
    */
   private int frameIndex;
   /**
    * Positive draws unmirrored; zero or negative mirrors each part horizontally.
    */
   private int direction;
   /**
    * Passes left in count mode; a negative value passed to spawn makes the effect endless.
    */
   private byte loopsLeft = 0;
   /**
    * Deadline in milliseconds, or -1 when the loop count decides the end.
    */
   private long expireTime = 0L;
   /**
    * Has 20 slots indexed by effectId, so ids must be 0..19; a larger id throws inside update,
    * where the catch prints it and the effect never plays.
    */
   private static EffectAnim[] effectCache;
   /**
    * GameData per id holding the sheet image, the time of the last image request and the time it
    * was last used.
    */
   private static Hashtable autoStates;
   /**
    * EffectAnim per id; an entry with null sequenceIndices is a placeholder meaning a request is
    * pending.
    */
   private static Hashtable animCache;
   private boolean endless;

   static {
      Static.regClass(46);
      initStatics();
   }

   private static void initCaches() {
      effectCache = new EffectAnim[20];
      autoStates = new Hashtable();
      animCache = new Hashtable();
   }

   public static void initStaticsBody() {
      initCaches();
   }

   public static void initStatics() {
      NHQuyet.regClass(43);
      initStaticsBody();
   }

   /**
    * A positive seconds value wins over loops, because update checks expireTime first; e.g.
    * seconds 5 gives a deadline of now + 5000 ms, and loops is then ignored. Nothing is drawn
    * until update has loaded both the animation and the image.
    */
   public static void spawn(short id, int px, int py, byte loops, short seconds, int dir) {
      AutoEffect effect;
      (effect = new AutoEffect()).effectId = id;
      effect.x = px;
      effect.y = py;
      effect.loopsLeft = loops;
      if (effect.loopsLeft < 0) {
         effect.endless = true;
      } else {
         effect.endless = false;
      }

      if (seconds > 0) {
         effect.expireTime = System.currentTimeMillis() + (long)(seconds * 1000);
      } else {
         effect.expireTime = -1L;
      }

      effect.direction = dir;
      activeEffects.addElement(effect);
   }

   /**
    * Returns whatever the last update of any effect with this id stored, which is why paint checks
    * the slot before using it.
    */
   private EffectAnim currentAnim() {
      return effectCache[this.effectId];
   }

   public final void paint(Graphics graphics) {
      if (this.state != null && this.state.image != null) {
         if (this.currentAnim().sequenceIndices == null) {
            return;
         }

         // frameIndex picks an entry of sequenceIndices, which picks a FrameAnimation; each of its
         // parts names a FrameRegion of the sheet plus an x/y offset.
         FrameAnimation seq = this.currentAnim().sequences[this.currentAnim().sequenceIndices[this.frameIndex]];

         for(int i = 0; i < seq.offsetX.length; ++i) {
            EffectAnim effectAnim = this.currentAnim();
            byte frameNo = seq.frameIndices[i];
            FrameRegion region = effectAnim.frames[frameNo];
            // Unmirrored parts use TRANS_NONE with a TOP|LEFT anchor (20) at x + offset; mirrored
            // parts use TRANS_MIRROR with TOP|RIGHT (24) at x - offset, so each part lands on the
            // opposite side of x. Both are drawn 1 pixel higher than the offset says.
            if (this.direction > 0) {
               graphics.drawRegion(this.state.image, region.sourceX, region.sourceY, region.width, region.height, 0, this.x + seq.offsetX[i], this.y + seq.offsetY[i] - 1, 20);
            } else {
               graphics.drawRegion(this.state.image, region.sourceX, region.sourceY, region.width, region.height, 2, this.x - seq.offsetX[i], this.y + seq.offsetY[i] - 1, 24);
            }
         }
      }

   }

   public final void update() {
      try {
         // Refreshed from animCache every tick, so an animation replaced by loadAnim, or a
         // placeholder made after purgeAnims, is picked up here.
         effectCache[this.effectId] = (EffectAnim)animCache.get(String.valueOf(this.effectId));
         if (effectCache[this.effectId] == null) {
            // The empty EffectAnim marks the id as requested so later ticks wait instead of
            // sending again.
            effectCache[this.effectId] = new EffectAnim();
            animCache.put(String.valueOf(this.effectId), effectCache[this.effectId]);
            this.currentAnim().lastRequestTime = System.currentTimeMillis();
            NetSender.getInstance().requestData((byte)1, this.effectId);
         } else if (this.currentAnim().sequenceIndices == null && System.currentTimeMillis() - this.currentAnim().lastRequestTime > 3000L) {
            this.currentAnim().lastRequestTime = System.currentTimeMillis();
            NetSender.getInstance().requestData((byte)1, this.effectId);
         }

         if (this.currentAnim().sequenceIndices != null) {
            this.state = (GameData)autoStates.get(String.valueOf(this.effectId));
            if (this.state == null) {
               this.state = new GameData();
               autoStates.put(String.valueOf(this.effectId), this.state);
               // The image is looked for in local storage under the same record key loadAutoData
               // writes; only if that gives null is it requested.
               this.state.image = Refresher.loadImage(Storage.readRecord((new StringBuffer("effauto ")).append(this.effectId).toString()));
               if (this.state.image == null) {
                  this.state.lastRequestTime = System.currentTimeMillis();
                  NetSender.getInstance().requestData((byte)0, this.effectId);
               }
            } else if (this.state.image == null && System.currentTimeMillis() - this.state.lastRequestTime > 6000L) {
               this.state.lastRequestTime = System.currentTimeMillis();
               NetSender.getInstance().requestData((byte)0, this.effectId);
            }
         }

         if (this.state != null && this.state.image != null && this.currentAnim().sequenceIndices != null) {
            ++this.frameIndex;
            // At the end of a pass, deadline mode removes the effect if the deadline has passed
            // and otherwise replays, so expiry is only checked at pass ends. Count mode
            // decrements: loopsLeft 2 becomes 1 after the first pass and 0 after the second, which
            // removes it; endless effects never decrement.
            if (this.frameIndex >= this.currentAnim().sequenceIndices.length) {
               if (this.expireTime != -1L) {
                  if (this.expireTime - System.currentTimeMillis() <= 0L) {
                     activeEffects.removeElement(this);
                  } else {
                     this.frameIndex = 0;
                  }
               } else {
                  if (!this.endless) {
                     --this.loopsLeft;
                     if (this.loopsLeft <= 0) {
                        activeEffects.removeElement(this);
                     }
                  }

                  this.frameIndex = 0;
               }
            }

            // Marking the image as used keeps initLists from evicting it while any effect with
            // this id is playing.
            this.state.lastUsed = System.currentTimeMillis();
         }
      } catch (Exception e) {
         System.out.println((new StringBuffer("Err update effauto:")).append(e.toString()).toString());
      }

   }

   /**
    * Expects update to have already stored an entry for this id. The bytes are only used while
    * that entry is still a placeholder; if parsing fails the placeholder stays and update asks
    * again after 3 s.
    */
   public static void loadAnim(short id, byte[] data) {
      if (((EffectAnim)animCache.get(String.valueOf(id))).sequenceIndices == null) {
         EffectAnim anim = new EffectAnim();
         anim = parseAnim(data);
         if (anim != null) {
            animCache.put(String.valueOf(id), anim);
         }
      }

   }

   /**
    * Layout: signed byte frame count, then per frame one skipped byte and four unsigned bytes (x,
    * y, width, height); short sequence count, then per sequence a byte length and that many (short
    * dx, short dy, byte frame) triples; finally a short count and that many short sequence
    * indices. Truncated data or a negative count throws, and null is returned.
    */
   private static EffectAnim parseAnim(byte[] data) {
      try {
         EffectAnim anim = new EffectAnim();
         ByteArrayInputStream stream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(stream);
         anim.frames = new FrameRegion[input.readByte()];

         int count;
         for(count = 0; count < anim.frames.length; ++count) {
            anim.frames[count] = new FrameRegion();
            // frame number, not used
            input.readByte();
            anim.frames[count].sourceX = input.readUnsignedByte();
            anim.frames[count].sourceY = input.readUnsignedByte();
            anim.frames[count].width = input.readUnsignedByte();
            anim.frames[count].height = input.readUnsignedByte();
         }

         anim.sequences = new FrameAnimation[input.readShort()];

         for(count = 0; count < anim.sequences.length; ++count) {
            anim.sequences[count] = new FrameAnimation();
            byte seqLen = input.readByte();
            anim.sequences[count].offsetX = new short[seqLen];
            anim.sequences[count].offsetY = new short[seqLen];
            anim.sequences[count].frameIndices = new byte[seqLen];

            for(int j = 0; j < seqLen; ++j) {
               anim.sequences[count].offsetX[j] = input.readShort();
               anim.sequences[count].offsetY[j] = input.readShort();
               anim.sequences[count].frameIndices[j] = input.readByte();
            }
         }

         short seqCount = input.readShort();
         // sequenceIndices is set last; it being non-null is what the rest of the class treats as
         // a complete animation.
         anim.sequenceIndices = new short[seqCount];

         for(int i = 0; i < seqCount; ++i) {
            anim.sequenceIndices[i] = input.readShort();
         }

         return anim;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Creates the GameData entry if update has not yet done so, then stores the decoded image. The
    * raw bytes are saved under the record key update reads, except when the midlet's mode is 1.
    */
   public static void loadAutoData(byte id, byte[] data) {
      GameData gameData;
      if ((gameData = (GameData)autoStates.get(String.valueOf(id))) == null) {
         gameData = new GameData();
         autoStates.put(String.valueOf(id), gameData);
      }

      // If loadImage yields null, update sees a missing image and requests it again after 6 s.
      gameData.image = Refresher.loadImage(data);
      if (Chip_main_GameMidlet.mode != 1) {
         Storage.writeRecord((new StringBuffer("effauto ")).append(id).toString(), data);
      }

   }

   /**
    * Drops images whose lastUsed is over 60000 ms old; the next update for that id rebuilds the
    * entry from storage or by request. Any exception during the pass is ignored.
    */
   public static void initLists() {
      try {
         Enumeration keys = autoStates.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            GameData gameData = (GameData)autoStates.get(key);
            if (System.currentTimeMillis() - gameData.lastUsed > 60000L) {
               autoStates.remove(key);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Drops animations whose loadTime is over 600000 ms old; a playing effect with that id then
    * gets a new placeholder and request on its next update and pauses until the data returns.
    */
   public static void purgeAnims() {
      try {
         Enumeration keys = animCache.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            EffectAnim anim = (EffectAnim)animCache.get(key);
            if (System.currentTimeMillis() - anim.loadTime > 600000L) {
               animCache.remove(key);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * After clearing, initStatics must run again before update, loadAnim or loadAutoData, since
    * they all use these caches.
    */
   public static void clearStaticsBody() {
      effectCache = null;
      autoStates = null;
      animCache = null;
   }

   public static void clearStatics() {
      effectCache = null;
      autoStates = null;
      animCache = null;
   }
}
