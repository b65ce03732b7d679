/*
 * Animated sprite effects placed on the map, with frame data and images fetched on demand and
 * cached per effect id. spawn adds an effect to Updatable.activeEffects. Each update pulls that
 * id's frame data into dataSlots, asks ActionSender for whatever is still missing, advances the
 * frame and removes the effect once it runs out, while draw renders the current frame's parts.
 * Replies arrive through loadData and storeImage, which fill the two shared Hashtables, and
 * purgeImages and purgeData drop entries that updates have stopped touching.
 */
package game5;

import game5.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Updatable {

    static {
        Static.regClass(46);
        cinitclone();
    }

    private short effectId;
    private EffectImage image;
    private int x, y;
    private int frameIndex;
    private int dir;
    private byte loops;
    private long expireTime;
    private boolean looping;

    public Effect() {
        this.loops = 0;
        this.expireTime = 0L;
    }

    /**
     * A negative loops value repeats forever, and a positive duration in seconds overrides loops:
     * duration 3 sets expireTime to now plus 3000 ms, while 0 or less stores -1 to mean no time
     * limit.
     */
    public static void spawn(short eid, int x, int y, byte loops, short duration, int dir) {
        Effect e = new Effect();
        e.effectId = eid;
        e.x = x;
        e.y = y;
        e.loops = loops;
        if (e.loops < 0) {
            e.looping = true;
        } else {
            e.looping = false;
        }
        if (duration > 0) {
            e.expireTime = System.currentTimeMillis() + duration * 1000;
        } else {
            e.expireTime = -1L;
        }
        e.dir = dir;
        Updatable.activeEffects.addElement(e);
    }

    private EffectData getData() {
        return dataSlots[this.effectId];
    }

    public final void draw(Graphics g) {
        // Draws nothing until both the image and the frame sequence have arrived.
        if (this.image == null || this.image.picture == null || this.getData().sequence == null) {
            return;
        }
        // sequence maps the frame index to an animation, and each animation lists parts as an
        // offset plus a region of the image.
        Animation2 anim = this.getData().anims[this.getData().sequence[this.frameIndex]];
        for (int i = 0; i < anim.xOffsets.length; i++) {
            EffectData data = this.getData();
            byte regionIdx = anim.regionIndexes[i];
            FrameRegion reg = data.regions[regionIdx];
            // A positive dir draws regions as they are, anchored top-left; otherwise each region
            // is mirrored, its x offset negated and anchored top-right, so the effect flips around
            // its x.
            if (this.dir > 0) {
                g.drawRegion(this.image.picture, reg.srcX, reg.srcY, reg.width, reg.height, 0, this.x + anim.xOffsets[i], this.y + anim.yOffsets[i] - 1, 20);
            } else {
                g.drawRegion(this.image.picture, reg.srcX, reg.srcY, reg.width, reg.height, 2, this.x - anim.xOffsets[i], this.y + anim.yOffsets[i] - 1, 24);
            }
        }
    }

    public final void update() {
        try {
            // The slot is refreshed from dataCache on every tick, so data stored by loadData is
            // picked up on the next update.
            dataSlots[this.effectId] = (EffectData) dataCache.get(String.valueOf(this.effectId));
            if (dataSlots[this.effectId] == null) {
                dataSlots[this.effectId] = new EffectData();
                dataCache.put(String.valueOf(this.effectId), dataSlots[this.effectId]);
                this.getData().requestTime = System.currentTimeMillis();
                ActionSender.getInstance().requestEffect((byte) 1, this.effectId);
            } else if (this.getData().sequence == null && System.currentTimeMillis() - this.getData().requestTime > 3000L) {
                // A slot without a sequence means a request is pending; it is sent again once more
                // than 3000 ms pass with no reply.
                this.getData().requestTime = System.currentTimeMillis();
                ActionSender.getInstance().requestEffect((byte) 1, this.effectId);
            }
            if (this.getData().sequence != null) {
                this.image = (EffectImage) imageCache.get(String.valueOf(this.effectId));
                if (this.image == null) {
                    this.image = new EffectImage();
                    imageCache.put(String.valueOf(this.effectId), this.image);
                    // A stored copy under the key "effauto " plus the id is tried before the image
                    // is requested.
                    this.image.picture = ImageLoader.createImage(RecordStore.load(new StringBuffer("effauto ").append(this.effectId).toString()));
                    if (this.image.picture == null) {
                        this.image.requestTime = System.currentTimeMillis();
                        ActionSender.getInstance().requestEffect((byte) 0, this.effectId);
                    }
                } else if (this.image.picture == null && System.currentTimeMillis() - this.image.requestTime > 6000L) {
                    // Requested again once 6000 ms pass without a picture.
                    this.image.requestTime = System.currentTimeMillis();
                    ActionSender.getInstance().requestEffect((byte) 0, this.effectId);
                }
            }
            if (this.image == null || this.image.picture == null || this.getData().sequence == null) {
                return;
            }
            this.frameIndex++;
            // At the end of the sequence a timed effect restarts until expireTime passes;
            // otherwise loops counts passes, so loops 2 plays twice: the first end leaves 1 and
            // the second leaves 0 and removes the effect.
            if (this.frameIndex >= this.getData().sequence.length) {
                if (this.expireTime != -1L) {
                    if (this.expireTime - System.currentTimeMillis() <= 0L) {
                        Updatable.activeEffects.removeElement(this);
                    } else {
                        this.frameIndex = 0;
                    }
                } else {
                    if (!this.looping && --this.loops <= 0) {
                        Updatable.activeEffects.removeElement(this);
                    }
                    this.frameIndex = 0;
                }
            }
            // Keeps purgeImages and purgeData from dropping an image or frame data while an
            // effect still uses them.
            this.image.lastUsed = System.currentTimeMillis();
            this.getData().lastUsed = this.image.lastUsed;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Err update effauto:").append(ex.toString()).toString());
        }
    }

    /**
     * Only replaces an entry that is missing or whose sequence is still null; update usually
     * creates it before requesting. Data that cannot be parsed is ignored.
     */
    public static void loadData(short eid, byte[] rawData) {
        EffectData temp = (EffectData) dataCache.get(String.valueOf(eid));
        if (temp == null || temp.sequence == null) {
            EffectData data = Effect.parseData(rawData);
            if (data != null) {
                dataCache.put(String.valueOf(eid), data);
            }
        }
    }

    private static EffectData parseData(byte[] rawData) {
        try {
            EffectData data = new EffectData();
            ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
            DataInputStream dis = new DataInputStream(bais);
            // Format: a byte region count, each region a skipped byte and four unsigned bytes x,
            // y, width, height; a short animation count, each with a byte part count then, per
            // part, a short x, short y and byte region index; and a short sequence length followed
            // by that many short animation indexes.
            data.regions = new FrameRegion[dis.readByte()];
            for (int i = 0; i < data.regions.length; i++) {
                data.regions[i] = new FrameRegion();
                dis.readByte();
                data.regions[i].srcX = dis.readUnsignedByte();
                data.regions[i].srcY = dis.readUnsignedByte();
                data.regions[i].width = dis.readUnsignedByte();
                data.regions[i].height = dis.readUnsignedByte();
            }
            data.anims = new Animation2[dis.readShort()];
            for (int i = 0; i < data.anims.length; i++) {
                data.anims[i] = new Animation2();
                byte count = dis.readByte();
                data.anims[i].xOffsets = new short[count];
                data.anims[i].yOffsets = new short[count];
                data.anims[i].regionIndexes = new byte[count];
                for (int j = 0; j < count; j++) {
                    data.anims[i].xOffsets[j] = dis.readShort();
                    data.anims[i].yOffsets[j] = dis.readShort();
                    data.anims[i].regionIndexes[j] = dis.readByte();
                }
            }
            short seqLen = dis.readShort();
            data.sequence = new short[seqLen];
            for (int i = 0; i < seqLen; i++) {
                data.sequence[i] = dis.readShort();
            }
            return data;
        } catch (Exception ex) {
            // A truncated buffer or a negative count throws and yields null, which loadData
            // ignores.
            return null;
        }
    }

    /**
     * Keyed by the id's decimal string, the same key update uses for an effect id of equal value,
     * so the next update finds the picture.
     */
    public static void storeImage(byte imgId, byte[] rawData) {
        EffectImage img = (EffectImage) imageCache.get(String.valueOf(imgId));
        if (img == null) {
            img = new EffectImage();
            imageCache.put(String.valueOf(imgId), img);
        }
        img.picture = ImageLoader.createImage(rawData);
        // Outside run mode 1 the raw bytes are also saved under the key that update reads back
        // with RecordStore.load.
        if (Chip_main_GameMidlet.runMode != 1) {
            RecordStore.save(new StringBuffer("effauto ").append(imgId).toString(), rawData);
        }
    }

    public static void purgeImages() {
        try {
            Enumeration keys = imageCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                EffectImage img = (EffectImage) imageCache.get(key);
                // Images idle longer than 60 s are dropped; update reloads them from storage or by
                // request when they are next needed.
                if (System.currentTimeMillis() - img.lastUsed > 60000L) {
                    imageCache.remove(key);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void purgeData() {
        try {
            Enumeration keys = dataCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                EffectData data = (EffectData) dataCache.get(key);
                // Frame data is kept ten times longer, 600 s, before being dropped.
                if (System.currentTimeMillis() - data.lastUsed > 600000L) {
                    dataCache.remove(key);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static void initCaches() {
        // Twenty slots, indexed directly by effect id in update and draw, so an id of 20 or more
        // throws ArrayIndexOutOfBounds, which update catches and prints.
        dataSlots = new EffectData[20];
        imageCache = new Hashtable();
        dataCache = new Hashtable();
    }

    public static void _cinitclone() {
        Effect.initCaches();
    }

    public static void cinitclone() {
        NHQuyet.regClass(43);
        _cinitclone();
    }

    /**
     * Drops all three caches; cinitclone must run again before any effect is updated.
     */
    public static void _clears() {
        dataSlots = null;
        imageCache = null;
        dataCache = null;
    }

    public static void clears() {
        dataSlots = null;
        imageCache = null;
        dataCache = null;
    }
    private static EffectData[] dataSlots;
    private static Hashtable imageCache;
    private static Hashtable dataCache;
}
