/*
 * Plays a sprite effect at a fixed spot. Its frame layout and image are fetched on demand and
 * shared across instances. spawn fills an instance and adds it to the effects list; update first
 * makes sure the layout (request type 1) and image (local store, then request type 0) are present.
 * Only then does update advance frames and remove the effect once its loops or time run out.
 * loadData and loadImage fill the shared tables when replies arrive, and the purge methods drop
 * entries left idle. draw does nothing until both pieces are present.
 */
package game.core;

import c.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AutoEffect extends EffectBase {
   private short effectId;
   private EffectAnim effectImage;
   private int posX;
   private int posY;
   private int frameIndex;
   private int direction;
   /**
    * Passes left through the frame sequence. A negative value at spawn means repeat forever. It is
    * only consulted when no duration was given.
    */
   private byte loops = 0;
   /**
    * Wall-clock millis after which the effect ends at its next sequence end; -1 means no time
    * limit.
    */
   private long expireTime = 0L;
   /**
    * Indexed directly by effectId, so ids must lie in 0–19; a larger id throws inside update,
    * whose catch only logs it.
    */
   private static EffectData[] effectCache = null;
   /**
    * Keyed by String.valueOf(effectId), e.g. id 7 gives "7"; this table holds the sprite images
    * and dataTable holds the parsed frame layouts.
    */
   private static Hashtable imageTable = null;
   private static Hashtable dataTable = null;
   private boolean infinite = false;

   static {
      // Registration runs first, then cinitclone allocates the three caches; the other static
      // methods assume the caches are non-null until clears or _clears empties them.
      Static.regClass(46);
      cinitclone();
   }

   private static void initCaches() {
      effectCache = new EffectData[20];
      imageTable = new Hashtable();
      dataTable = new Hashtable();
   }

   public static void _cinitclone() {
      initCaches();
   }

   public static void cinitclone() {
      NHQuyet.regClass(43);
      _cinitclone();
   }

   public static void spawn(short effectId, int x, int y, byte loops, short duration, int direction) {
      AutoEffect effect;
      (effect = new AutoEffect()).effectId = effectId;
      effect.posX = x;
      effect.posY = y;
      effect.loops = loops;
      // Any negative loops value, e.g. -1, switches the effect to endless play.
      if (effect.loops < 0) {
         effect.infinite = true;
      } else {
         effect.infinite = false;
      }

      // A duration of 5 gives an expiry of now + 5000 ms. The short is widened to int before
      // multiplying, so even 32767 × 1000 fits.
      if (duration > 0) {
         effect.expireTime = System.currentTimeMillis() + (long)(duration * 1000);
      } else {
         effect.expireTime = -1L;
      }

      effect.direction = direction;
      effects.addElement(effect);
   }

   private EffectData currentData() {
      return effectCache[this.effectId];
   }

   public final void draw(Graphics g) {
      if (this.effectImage != null && this.effectImage.image != null && this.currentData().sequence != null) {
         // The sequence maps each frame position to an animation index, and each animation lists
         // parts that are drawn together.
         FrameAnimation frame = this.currentData().animations[this.currentData().sequence[this.frameIndex]];

         for(int i = 0; i < frame.offsetX.length; ++i) {
            EffectData data = this.currentData();
            byte regionIndex = frame.regionIndex[i];
            FrameRegion region = data.regions[regionIndex];
            if (this.direction > 0) {
               // Transform 0 with anchor 20 (TOP|LEFT) places each part's top-left corner at posX
               // plus its offset.
               g.drawRegion(this.effectImage.image, region.srcX, region.srcY, region.width, region.height, 0, this.posX + frame.offsetX[i], this.posY + frame.offsetY[i] - 1, 20);
            } else {
               // mirrored horizontally, anchored at the right edge
               g.drawRegion(this.effectImage.image, region.srcX, region.srcY, region.width, region.height, 2, this.posX - frame.offsetX[i], this.posY + frame.offsetY[i] - 1, 24);
            }
         }

      }
   }

   public final void update() {
      try {
         // The slot is re-read from dataTable on every tick, so a record swapped in by loadData
         // reaches this instance on its next tick.
         this.effectCache[this.effectId] = (EffectData)dataTable.get(String.valueOf(this.effectId));
         if (this.effectCache[this.effectId] == null) {
            this.effectCache[this.effectId] = new EffectData();
            dataTable.put(String.valueOf(this.effectId), this.effectCache[this.effectId]);
            // The request time is stamped so the branch below re-requests only after 3000 ms
            // without a reply.
            this.currentData().requestTime = System.currentTimeMillis();
            NetworkSender.getInstance().request((byte)1, this.effectId);
         } else if (this.currentData().sequence == null && System.currentTimeMillis() - this.currentData().requestTime > 3000L) {
            // frame data still missing, ask again
            this.currentData().requestTime = System.currentTimeMillis();
            NetworkSender.getInstance().request((byte)1, this.effectId);
         }

         if (this.currentData().sequence != null) {
            // The image is looked up only once the frame layout has arrived. The saved copy under
            // "effauto <id>" is tried before any network request.
            this.effectImage = (EffectAnim)imageTable.get(String.valueOf(this.effectId));
            if (this.effectImage == null) {
               this.effectImage = new EffectAnim();
               imageTable.put(String.valueOf(this.effectId), this.effectImage);
               this.effectImage.image = BattleHelper.toImage(DataStore.load(new StringBuffer("effauto ").append(this.effectId).toString()));
               if (this.effectImage.image == null) {
                  this.effectImage.requestTime = System.currentTimeMillis();
                  NetworkSender.getInstance().request((byte)0, this.effectId);
               }
            } else if (this.effectImage.image == null && System.currentTimeMillis() - this.effectImage.requestTime > 6000L) {
               this.effectImage.requestTime = System.currentTimeMillis();
               NetworkSender.getInstance().request((byte)0, this.effectId);
            }
         }

         if (this.effectImage != null && this.effectImage.image != null && this.currentData().sequence != null) {
            ++this.frameIndex;
            if (this.frameIndex >= this.currentData().sequence.length) {
               // With a duration, loops is ignored: the sequence restarts until a pass ends after
               // the expiry, so the effect can overrun by up to one pass.
               if (this.expireTime != -1L) {
                  if (this.expireTime - System.currentTimeMillis() <= 0L) {
                     effects.removeElement(this);
                  } else {
                     this.frameIndex = 0;
                  }
               } else {
                  // Without a duration, loops = 2 plays two passes: 2→1 keeps it, 1→0 removes it.
                  // loops = 0 still plays one pass, because 0→-1 also removes it.
                  if (!this.infinite && --this.loops <= 0) {
                     effects.removeElement(this);
                  }

                  this.frameIndex = 0;
               }
            }

            // Stamping the access time on each playing tick keeps the image out of purgeImages'
            // 60-second eviction.
            this.effectImage.lastAccess = System.currentTimeMillis();
            return;
         }

         return;
      } catch (Exception e) {
         System.out.println(new StringBuffer("Err update effauto:").append(e.toString()).toString());
      }
   }

   public static void loadData(short effectId, byte[] bytes) {
      // This expects update to have already put a placeholder record for this id. A record that
      // already has a sequence is kept, so a repeated reply is ignored.
      EffectData data = (EffectData)dataTable.get(String.valueOf(effectId));
      if (data.sequence == null) {
         data = new EffectData();
         data = parseData(bytes);
         dataTable.put(String.valueOf(effectId), data);
      }

   }

   /**
    * Byte layout: a byte region count; per region, one skipped byte and then unsigned-byte srcX,
    * srcY, width and height. Next, a short animation count; per animation, a byte part count and
    * per part a short x, a short y and a byte region index. Last, a short sequence length followed
    * by that many short animation indices.
    */
   private static EffectData parseData(byte[] bytes) {
      try {
         EffectData data = new EffectData();
         ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
         DataInputStream in = new DataInputStream(stream);
         data.regions = new FrameRegion[in.readByte()];

         for(int i = 0; i < data.regions.length; ++i) {
            data.regions[i] = new FrameRegion();
            in.readByte();
            data.regions[i].srcX = in.readUnsignedByte();
            data.regions[i].srcY = in.readUnsignedByte();
            data.regions[i].width = in.readUnsignedByte();
            data.regions[i].height = in.readUnsignedByte();
         }

         data.animations = new FrameAnimation[in.readShort()];

         for(int i = 0; i < data.animations.length; ++i) {
            data.animations[i] = new FrameAnimation();
            byte partCount = in.readByte();
            data.animations[i].offsetX = new short[partCount];
            data.animations[i].offsetY = new short[partCount];
            data.animations[i].regionIndex = new byte[partCount];

            for(int j = 0; j < partCount; ++j) {
               data.animations[i].offsetX[j] = in.readShort();
               data.animations[i].offsetY[j] = in.readShort();
               data.animations[i].regionIndex[j] = in.readByte();
            }
         }

         short sequenceLength = in.readShort();
         data.sequence = new short[sequenceLength];

         for(int i = 0; i < sequenceLength; ++i) {
            data.sequence[i] = in.readShort();
         }

         return data;
      } catch (Exception e) {
         return null;
      }
   }

   public static void loadImage(byte effectId, byte[] bytes) {
      EffectAnim anim;
      // The entry is created when the image arrives before any update has asked for it.
      if ((anim = (EffectAnim)imageTable.get(String.valueOf(effectId))) == null) {
         anim = new EffectAnim();
         imageTable.put(String.valueOf(effectId), anim);
      }

      anim.image = BattleHelper.toImage(bytes);
      // The raw bytes are saved under the same key that update loads from, except in mode 1.
      if (Chip_main_GameMidlet.mode != 1) {
         DataStore.save(new StringBuffer("effauto ").append(effectId).toString(), bytes);
      }
   }

   public static void purgeImages() {
      try {
         Enumeration keys = imageTable.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            EffectAnim anim = (EffectAnim)imageTable.get(key);
            // An image not drawn for more than 60000 ms (one minute) is dropped; update fetches it
            // again when it is next needed.
            if (System.currentTimeMillis() - anim.lastAccess > 60000L) {
               imageTable.remove(key);
            }
         }

      } catch (Exception e) {
      }
   }

   public static void purgeData() {
      try {
         Enumeration keys = dataTable.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            EffectData data = (EffectData)dataTable.get(key);
            // Frame data is dropped after 600000 ms (ten minutes) since its lastAccess.
            if (System.currentTimeMillis() - data.lastAccess > 600000L) {
               dataTable.remove(key);
            }
         }

      } catch (Exception e) {
      }
   }

   public static void _clears() {
      // After this, every method that touches the caches fails until they are allocated again.
      effectCache = null;
      imageTable = null;
      dataTable = null;
   }

   public static void clears() {
      effectCache = null;
      imageTable = null;
      dataTable = null;
   }
}
