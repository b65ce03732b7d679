/*
 * Plays effects whose frame data and image are fetched on demand, at a fixed point. spawn adds an
 * instance to Effect.effects. Each update tick looks up the parsed frame data in dataCache and the
 * image in requests, both keyed by the decimal id string. It asks PacketSender for whichever part
 * is missing and re-asks after 3 s or 6 s. storeData and storeScript fill the same tables when the
 * replies arrive, and draw paints only once both parts are present. purgeAnims and purgeData evict
 * idle entries, which update then requests again.
 */
package game6;

import game6.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AutoEffect extends Effect {

    private short effectId;

    private int x;
    private int y;
    private int frameIndex;
    private int direction;
    /**
     * Remaining plays; a negative value at spawn marks the effect infinite.
     */
    private byte loopsLeft;


    /**
     * Absolute end time in milliseconds, or -1 when the effect is counted by loops instead.
     */
    private long expireAt;
    /**
     * Holds 20 slots indexed directly by effectId, refreshed from dataCache on every update.
     */
    private static EffectCacheEntry[] cache;

    /**
     * Image holders (EffectAnim) keyed by String.valueOf(id); purgeAnims evicts the idle ones.
     */
    private static Hashtable requests;
    /**
     * Parsed frame data keyed by String.valueOf(id); purgeData evicts entries by age.
     */
    private static Hashtable dataCache;

    {
        this.loopsLeft = 0;

        this.expireAt = 0;


    }

    private boolean infinite;

    private EffectAnim data;

    private static void initCaches() {
        cache = new EffectCacheEntry[20];
        AutoEffect.requests = new Hashtable();
        AutoEffect.dataCache = new Hashtable();
    }

    public static void _cinitclone() {
        initCaches();
    }

    /**
     * duration 5 gives expireAt = now + 5000, and loops are then ignored. With duration 0, loops 2
     * plays the sequence twice, loops 0 plays it once, and loops -1 never ends by itself.
     */
    public static void spawn(short effectId, int x, int y, byte loops, short duration, int direction) {
        final AutoEffect e;
        (e = new AutoEffect()).effectId = effectId;
        e.x = x;
        e.y = y;
        e.loopsLeft = loops;
        if (e.loopsLeft < 0) {
            e.infinite = true;
        } else {
            e.infinite = false;
        }

        if (duration > 0) {
            e.expireAt = System.currentTimeMillis() + duration * 1000;
        } else {
            e.expireAt = -1L;
        }
        e.direction = direction;
        Effect.effects.addElement(e);
    }

    private EffectCacheEntry currentData() {
        return AutoEffect.cache[this.effectId];
    }

    public final void draw(Graphics graphics) {
        if (this.data == null || this.data.image == null || this.currentData().sequence == null) {
            return;
        }


        // The sequence maps the play position to a frame index, and each frame lists parts placed
        // at offsets.
        final FrameAnimation frameAnimation = this.currentData().frames[this.currentData().sequence[this.frameIndex]];

        int n;
        FrameRegion frameRegion;

        for (int i = 0; i < frameAnimation.offsetX.length; i++) {
            final EffectCacheEntry data = this.currentData();

            n = frameAnimation.regionIndex[i];
            frameRegion = data.parts[n];
            // Facing right draws untransformed with anchor TOP|LEFT (20). Otherwise it uses
            // TRANS_MIRROR (2), anchor TOP|RIGHT (24) and a negated x offset, so the whole frame
            // mirrors around x.
            if (this.direction > 0) {
                graphics.drawRegion(this.data.image, frameRegion.x, frameRegion.y, frameRegion.width, frameRegion.height, 0, this.x + frameAnimation.offsetX[i], this.y + frameAnimation.offsetY[i] - 1, 20);
            } else {
                graphics.drawRegion(this.data.image, frameRegion.x, frameRegion.y, frameRegion.width, frameRegion.height, 2, this.x - frameAnimation.offsetX[i], this.y + frameAnimation.offsetY[i] - 1, 24);
            }
        }
    }

    public final void update() {
        try {
            // Re-reading the slot from dataCache every tick lets an entry stored by storeData
            // replace the placeholder on the next update.
            AutoEffect.cache[this.effectId] = (EffectCacheEntry) AutoEffect.dataCache.get(String.valueOf(this.effectId));
            if (AutoEffect.cache[this.effectId] == null) {
                // A placeholder without a sequence marks the id as already requested, so other
                // instances of the same id do not send again.
                AutoEffect.cache[this.effectId] = new EffectCacheEntry();
                AutoEffect.dataCache.put(String.valueOf(this.effectId), AutoEffect.cache[this.effectId]);
                this.currentData().requestTime = System.currentTimeMillis();
                PacketSender.getInstance().sendRequest((byte) 1, this.effectId);
            } else {
                // Retries the type-1 request at most once every 3000 ms while the sequence is
                // still missing.
                if (this.currentData().sequence == null && System.currentTimeMillis() - this.currentData().requestTime > 3000L) {
                    this.currentData().requestTime = System.currentTimeMillis();
                    PacketSender.getInstance().sendRequest((byte) 1, this.effectId);
                }
            }
            if (this.currentData().sequence != null) {
                this.data = (EffectAnim) AutoEffect.requests.get(String.valueOf(this.effectId));
                if (this.data == null) {
                    this.data = new EffectAnim();
                    AutoEffect.requests.put(String.valueOf(this.effectId), this.data);
                    // Tries the locally stored copy under "effauto <id>" first, and sends the
                    // type-0 request only when parseAnim yields no image.
                    this.data.image = ClientHelper.parseAnim(Storage.read(new StringBuffer().append("effauto ").append(this.effectId).toString()));
                    if (this.data.image == null) {
                        this.data.requestTime = System.currentTimeMillis();
                        PacketSender.getInstance().sendRequest((byte) 0, this.effectId);
                    }
                } else {
                    // Image requests are retried at most once every 6000 ms.
                    if (this.data.image == null && System.currentTimeMillis() - this.data.requestTime > 6000L) {
                        this.data.requestTime = System.currentTimeMillis();
                        PacketSender.getInstance().sendRequest((byte) 0, this.effectId);
                    }
                }
            }
            if (this.data == null || this.data.image == null || this.currentData().sequence == null) {
                return;
            }
            // Advances one sequence step per tick; refreshing lastUsed keeps purgeAnims from
            // evicting an image in use.
            if (++this.frameIndex < this.currentData().sequence.length) {
                this.data.lastUsed = System.currentTimeMillis();
                return;
            }

            // Timed effects restart from frame 0 until expireAt passes, and are removed only at
            // the end of a pass.
            if (this.expireAt != -1L) {
                if (this.expireAt - System.currentTimeMillis() > 0L) {
                    this.frameIndex = 0;
                    this.data.lastUsed = System.currentTimeMillis();
                    return;
                }
                Effect.effects.removeElement(this);
            } else {


                // Loop-counted effects decrement after each completed pass; frameIndex is reset
                // even when the effect is removed.
                if (!this.infinite) {
                    this.loopsLeft = (byte) (this.loopsLeft - 1);
                    if (this.loopsLeft <= 0) {
                        Effect.effects.removeElement(this);
                    }

                }
                this.frameIndex = 0;
            }
            this.data.lastUsed = System.currentTimeMillis();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Err update effauto:").append(ex.toString()).toString());

        }
    }

    /**
     * Replaces the entry only while it still has no sequence, so a second reply for the same id is
     * ignored. It expects update to have already placed a placeholder for i.
     */
    public static void storeData(short i, byte[] bytes) {

        if (((EffectCacheEntry) AutoEffect.dataCache.get(String.valueOf(i))).sequence == null) {
            //Tạo dữ liệu mới với dự liệu vừa tải về
            final EffectCacheEntry fromData = new EffectCacheEntry();
            AutoEffect.dataCache.put(String.valueOf(i), parseData(bytes));
        }
    }

    /**
     * Reads a byte part count, then per part one skipped byte and unsigned x, y, width and height
     * bytes. Next comes a short frame count, then per frame a byte element count and per element a
     * short offsetX, a short offsetY and a byte region index. Last is a short sequence length
     * followed by that many shorts.
     */
    private static EffectCacheEntry parseData(final byte[] bytes) {
        try {
            final EffectCacheEntry effectCacheEntry = new EffectCacheEntry();
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            effectCacheEntry.parts = new FrameRegion[dataInputStream.readByte()];
            for (int i = 0; i < effectCacheEntry.parts.length; ++i) {
                effectCacheEntry.parts[i] = new FrameRegion();
                dataInputStream.readByte();
                effectCacheEntry.parts[i].x = dataInputStream.readUnsignedByte();
                effectCacheEntry.parts[i].y = dataInputStream.readUnsignedByte();
                effectCacheEntry.parts[i].width = dataInputStream.readUnsignedByte();
                effectCacheEntry.parts[i].height = dataInputStream.readUnsignedByte();
            }
            effectCacheEntry.frames = new FrameAnimation[dataInputStream.readShort()];
            for (int j = 0; j < effectCacheEntry.frames.length; ++j) {
                effectCacheEntry.frames[j] = new FrameAnimation();
                final byte b = dataInputStream.readByte();
                effectCacheEntry.frames[j].offsetX = new short[b];
                effectCacheEntry.frames[j].offsetY = new short[b];
                effectCacheEntry.frames[j].regionIndex = new byte[b];
                for (int k = 0; k < b; ++k) {
                    effectCacheEntry.frames[j].offsetX[k] = dataInputStream.readShort();
                    effectCacheEntry.frames[j].offsetY[k] = dataInputStream.readShort();
                    effectCacheEntry.frames[j].regionIndex[k] = dataInputStream.readByte();
                }
            }
            final short short1 = dataInputStream.readShort();
            effectCacheEntry.sequence = new short[short1];
            for (int l = 0; l < short1; ++l) {
                effectCacheEntry.sequence[l] = dataInputStream.readShort();
            }
            return effectCacheEntry;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keys the image by the byte id. The raw bytes are also saved under the same "effauto <id>"
     * name that update reads, except when Chip_main_GameMidlet.mode is 1.
     */
    public static void storeScript(final byte b, final byte[] bytes) {
        EffectAnim effectAnim;
        if ((effectAnim = (EffectAnim) AutoEffect.requests.get(String.valueOf(b))) == null) {
            effectAnim = new EffectAnim();
            AutoEffect.requests.put(String.valueOf(b), effectAnim);
        }
        effectAnim.image = ClientHelper.parseAnim(bytes);
        if (Chip_main_GameMidlet.mode != 1) {
            Storage.write(new StringBuffer().append("effauto ").append(b).toString(), bytes);
        }
    }

    /**
     * Drops images not advanced for more than 60 s; update recreates and re-requests them on next
     * use.
     */
    public static void purgeAnims() {
        try {
            final Enumeration keys = AutoEffect.requests.keys();
            while (keys.hasMoreElements()) {
                final String s = (String) keys.nextElement();
                final EffectAnim effectAnim = (EffectAnim) AutoEffect.requests.get(s);
                if (System.currentTimeMillis() - effectAnim.lastUsed > 60000L) {
                    AutoEffect.requests.remove(s);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Drops frame data 600 s after its entry was created (loadedAt), regardless of use; update
     * then sends a fresh request.
     */
    public static void purgeData() {
        try {
            final Enumeration keys = AutoEffect.dataCache.keys();
            while (keys.hasMoreElements()) {
                final String s = (String) keys.nextElement();
                final EffectCacheEntry effectCacheEntry = (EffectCacheEntry) AutoEffect.dataCache.get(s);
                if (System.currentTimeMillis() - effectCacheEntry.loadedAt > 600000L) {
                    AutoEffect.dataCache.remove(s);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Both clear methods null all three tables, so cinitclone must run again before any spawn or
     * update.
     */
    public static void _clears() {
        AutoEffect.cache = null;
        AutoEffect.requests = null;
        AutoEffect.dataCache = null;
    }

    public static void clears() {
        AutoEffect.cache = null;
        AutoEffect.requests = null;
        AutoEffect.dataCache = null;
    }

    static {
        // Class loading runs cinitclone, which allocates the tables.
        Static.regClass(46);
        AutoEffect.cinitclone();
    }

    public static void cinitclone() {
        NHQuyet.regClass(43);
        AutoEffect._cinitclone();
    }

}
