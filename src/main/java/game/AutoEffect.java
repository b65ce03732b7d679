/*
 * Spawns short animated effects at a map position and keeps their animation data in static tables
 * shared by every effect with the same id. Frame layout and image arrive separately: update
 * creates a placeholder FrameSet and asks GameUi for it, loadFrameSet fills it in, and update then
 * loads the image from Storage or asks for it, which loadEffectState supplies. While data is still
 * missing, the frame request is repeated after 3 seconds and the image request after 6 seconds.
 * The prune methods evict images unused for one minute and frame sets unused for ten, so update
 * must keep refreshing lastUsed.
 */
package game;

import game.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AutoEffect extends EffectBase {
  /**
   * Must be 0 to 19, because it indexes the 20-slot frameSets array.
   */
  private short effectId;
  private EffectState effectState;
  private int x;
  private int y;
  private int frameIndex;
  private int direction;
  /**
   * Number of full passes through the sequence left, used only when there is no time limit; a
   * negative value at spawn makes the effect loop indefinitely.
   */
  private byte lifeCount = (byte) 0;
  /**
   * Absolute deadline in milliseconds, or -1 when the effect is limited by lifeCount instead.
   */
  private long expireTime = (long) 0;
  /**
   * Per-id slots that update reloads from frameSetCache on every call, so a set parsed by
   * loadFrameSet replaces the placeholder on the next update.
   */
  private static FrameSet[] frameSets;
  /**
   * Images keyed by the decimal string of the effect id; byte and short ids with the same value
   * share one entry.
   */
  private static Hashtable effectStates;
  private static Hashtable frameSetCache;
  private boolean infinite;

  static {
    Static.regClass(46);
    // Creates the three tables; every static method here needs them to be non-null.
    cinitclone();
  }

  private static void initTables() {
    frameSets = new FrameSet[20];
    effectStates = new Hashtable();
    frameSetCache = new Hashtable();
  }

  public static void _cinitclone() {
    initTables();
  }

  public static void cinitclone() {
    NHQuyet.regClass(43);
    _cinitclone();
  }

  public static void spawn(
      short effectId, int x, int y, byte lifeCount, short lifeSeconds, int direction) {
    AutoEffect effect;
    (effect = new AutoEffect()).effectId = effectId;
    effect.x = x;
    effect.y = y;
    effect.lifeCount = lifeCount;
    if (effect.lifeCount < 0) {
      effect.infinite = true;
    } else {
      effect.infinite = false;
    }
    if (lifeSeconds > 0) {
      // For example, lifeSeconds 5 gives a deadline 5000 ms from now; zero or negative disables
      // the deadline.
      effect.expireTime = System.currentTimeMillis() + lifeSeconds * 1000;
    } else {
      effect.expireTime = (long) -1;
    }
    effect.direction = direction;
    // The effect joins the inherited effects vector, and update removes it from that vector when
    // its life runs out.
    effects.addElement(effect);
  }

  private FrameSet currentFrameSet() {
    return frameSets[this.effectId];
  }

  /**
   * Draws nothing until update has loaded both the image and the frame sequence.
   */
  public final void draw(Graphics graphics) {
    FrameData frame;
    if (this.effectState != null
        && this.effectState.image != null
        && currentFrameSet().sequence != null) {
      frame =
          currentFrameSet().frames[currentFrameSet().sequence[frameIndex]];
      for (int i = 0; i < frame.offsetX.length; i++) {
        FrameSet frameSet;
        byte regionIndex;
        SourceRegion region = 
            ((frameSet = currentFrameSet()).regions[
                regionIndex = frame.regionIndex[i]]);
        // A positive direction draws the part unmirrored with its left edge at x + offsetX.
        // Otherwise it draws the mirror image with its right edge at x - offsetX; a part at
        // offsetX 10 and 8 px wide covers x+10..x+18 in one case and x-18..x-10 in the other.
        if (this.direction > 0) {
          graphics.drawRegion(
              this.effectState.image,
              region.x,
              region.y,
              region.width,
              region.height,
              0,
              this.x + frame.offsetX[i],
              this.y + frame.offsetY[i] - 1,
              Graphics.LEFT | Graphics.TOP);
        } else {
          graphics.drawRegion(
              this.effectState.image,
              region.x,
              region.y,
              region.width,
              region.height,
              Sprite.TRANS_MIRROR,
              this.x - frame.offsetX[i],
              this.y + frame.offsetY[i] - 1,
              Graphics.RIGHT | Graphics.TOP);
        }
      }
    }
  }

  /**
   * Each call first makes sure the frame data and then the image are present or requested, and
   * only then advances one animation step.
   */
  public final void update() {
    try {
      frameSets[this.effectId] =
          (FrameSet) frameSetCache.get(String.valueOf(this.effectId));
      // Missing from the cache means the id has never been seen, so an empty placeholder is cached
      // and the frame data is requested as type 1.
      if (frameSets[this.effectId] == null) {
        frameSets[this.effectId] = new FrameSet();
        frameSetCache.put(
            String.valueOf(this.effectId), frameSets[this.effectId]);
        currentFrameSet().requestTime = System.currentTimeMillis();
        GameUi.getInstance().requestData((byte) 1, effectId);
      } else if (currentFrameSet().sequence == null
          && System.currentTimeMillis() - currentFrameSet().requestTime
              > 3000L) {
        currentFrameSet().requestTime = System.currentTimeMillis();
        GameUi.getInstance().requestData((byte) 1, this.effectId);
      }
      // Keeps pruneFrameSets from dropping frame data while an effect still uses it.
      currentFrameSet().lastUsed = System.currentTimeMillis();
      // The image is only looked up once the frame data exists.
      if (currentFrameSet().sequence != null) {
        this.effectState =
            (EffectState) effectStates.get(String.valueOf(this.effectId));
        if (this.effectState == null) {
          this.effectState = new EffectState();
          effectStates.put(String.valueOf(this.effectId), this.effectState);
          // Tries the copy saved by loadEffectState first; if that gives no image, it requests
          // type 0 from the server.
          this.effectState.image =
              ActionHelper.createImage(
                  Storage.load(new StringBuffer("effauto ").append(effectId).toString()));
          if (this.effectState.image == null) {
            this.effectState.requestTime = System.currentTimeMillis();
            GameUi.getInstance().requestData((byte) 0, this.effectId);
          }
        } else if (this.effectState.image == null
            && System.currentTimeMillis() - this.effectState.requestTime
                > 6000L) {
          this.effectState.requestTime = System.currentTimeMillis();
          GameUi.getInstance().requestData((byte) 0, this.effectId);
        }
      }
      // Until both parts are present the effect stays on frame 0 and is never removed, however
      // long it waits.
      if (this.effectState == null
          || this.effectState.image == null
          || currentFrameSet().sequence == null) {
        return;
      }
      this.frameIndex++;
      // At the end of the sequence a timed effect restarts until its deadline has passed. An
      // untimed finite one counts down: lifeCount 2 plays two passes, and lifeCount 0 or 1 plays
      // one, because the pre-decrement reaches 0 or -1.
      if (this.frameIndex >= currentFrameSet().sequence.length) {
        if (this.expireTime != -1L) {
          if (this.expireTime - System.currentTimeMillis() <= (long) 0) {
            effects.removeElement(this);
          } else {
            this.frameIndex = 0;
          }
        } else {
          if (!this.infinite) {
            if (--this.lifeCount <= 0) {
              effects.removeElement(this);
            }
          }
          this.frameIndex = 0;
        }
      }
      this.effectState.lastUsed = System.currentTimeMillis();
    } catch (Exception ex) {
      System.out.println(
          new StringBuffer("Err update effauto:").append(ex.toString()).toString());
    }
  }

  /**
   * Expects update to have cached a placeholder for effectId already. Data arriving after the
   * sequence is set is ignored, so repeated replies do not re-parse.
   */
  public static void loadFrameSet(short effectId, byte[] data) {
    if (((FrameSet) frameSetCache.get(String.valueOf(effectId)))
            .sequence
        == null) {
      FrameSet frameSet = new FrameSet();
      frameSet = parseFrameSet(data);
      frameSetCache.put(String.valueOf(effectId), frameSet);
    }
  }

  /**
   * Layout: a byte region count, then for each region one skipped byte and x, y, width and height
   * as unsigned bytes (0 to 255). Next comes a short frame count, each frame being a byte part
   * count followed by short offsetX, short offsetY and a byte region index per part. Last is a
   * short sequence length followed by that many short frame indices. Any read failure returns
   * null.
   */
  private static FrameSet parseFrameSet(byte[] data) {
    try {
      int i;
      FrameSet frameSet = new FrameSet();
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      DataInputStream dataStream = new DataInputStream(stream);
      frameSet.regions = new SourceRegion[dataStream.readByte()];
      for (i = 0; i < frameSet.regions.length; i++) {
        frameSet.regions[i] = new SourceRegion();
        // leading byte of each region is not used
        dataStream.readByte();
        frameSet.regions[i].x = dataStream.readUnsignedByte();
        frameSet.regions[i].y = dataStream.readUnsignedByte();
        frameSet.regions[i].width = dataStream.readUnsignedByte();
        frameSet.regions[i].height = dataStream.readUnsignedByte();
      }
      frameSet.frames = new FrameData[dataStream.readShort()];
      for (i = 0; i < frameSet.frames.length; i++) {
        frameSet.frames[i] = new FrameData();
        byte count = dataStream.readByte();
        frameSet.frames[i].offsetX = new short[count];
        frameSet.frames[i].offsetY = new short[count];
        frameSet.frames[i].regionIndex = new byte[count];
        for (int j = 0; j < count; j++) {
          frameSet.frames[i].offsetX[j] = dataStream.readShort();
          frameSet.frames[i].offsetY[j] = dataStream.readShort();
          frameSet.frames[i].regionIndex[j] = dataStream.readByte();
        }
      }
      short count = dataStream.readShort();
      frameSet.sequence = new short[count];
      for (int j = 0; j < count; j++) {
        frameSet.sequence[j] = dataStream.readShort();
      }
      return frameSet;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Creates the state entry when missing, so an image that arrives before update first asks for it
   * is still kept.
   */
  public static void loadEffectState(byte effectId, byte[] imageData) {
    EffectState state;
    if ((state = (EffectState) effectStates.get(String.valueOf(effectId)))
        == null) {
      state = new EffectState();
      effectStates.put(String.valueOf(effectId), state);
    }
    state.image = ActionHelper.createImage(imageData);
    // Outside mode 1 the bytes are also stored under the same key that update reads, so later
    // sessions can skip the request.
    if (Chip_main_GameMidlet.mode != 1) {
      Storage.save(new StringBuffer("effauto ").append(effectId).toString(), imageData);
    }
  }

  public static void pruneEffectStates() {
    try {
      Enumeration keys = effectStates.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        EffectState state = (EffectState) effectStates.get(key);
        // 60000 ms is one minute since update last touched the image.
        if (System.currentTimeMillis() - state.lastUsed > 60000L) {
          effectStates.remove(key);
        }
      }
    } catch (Exception ex) {
    }
  }

  public static void pruneFrameSets() {
    try {
      Enumeration keys = frameSetCache.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        FrameSet frameSet = (FrameSet) frameSetCache.get(key);
        // 600000 ms is ten minutes. Eviction empties only the cache; because update re-reads its
        // slot from the cache, an evicted id is requested again on the next update.
        if (System.currentTimeMillis() - frameSet.lastUsed > 600000L) {
          frameSetCache.remove(key);
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * After this, every static table is null, and cinitclone must run again before any effect is
   * spawned, updated or loaded.
   */
  public static void _clears() {
    frameSets = null;
    effectStates = null;
    frameSetCache = null;
  }

  public static void clears() {
    frameSets = null;
    effectStates = null;
    frameSetCache = null;
  }
  
}
