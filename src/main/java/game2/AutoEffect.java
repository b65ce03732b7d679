/*
 * Plays server-defined sprite effects at a map position, either for a count of animation passes,
 * until a time limit, or forever. Each effect needs two downloads: a frame layout (request type 1,
 * parsed by cacheFrames) and an image (request type 0, stored by storeAutoData or loaded from
 * Storage). update polls the shared static caches each tick, re-requests missing data after a
 * timeout, and only advances frames once both parts exist; draw skips until then. spawn adds the
 * instance to EffectBase.activeEffects, and update removes it when done.
 */
package game2;

import game2.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AutoEffect extends EffectBase {
	private short effectId;
	private Resources effectData;
	private int x;
	private int y;
	private int frameIndex;
	private int direction;
	private byte remaining = 0;
	private long expireTime = 0L;
	/**
	 * Indexed directly by effectId, so ids must be below 20; update refills the slot from
	 * frameCache on every call.
	 */
	private static EffectData[] effectCache;
	/**
	 * Image holders keyed by the decimal text of the effect id, shared by every instance of that
	 * id.
	 */
	private static Hashtable autoDataCache;
	/**
	 * Parsed frame layouts keyed like autoDataCache; an entry whose animOrder is null is a
	 * placeholder for a pending request.
	 */
	private static Hashtable frameCache;
	private boolean permanent;

	static {
		Static.regClass(46);
		cinitclone();
	}

	private static void  initCaches() {
		effectCache = new EffectData[20];
		autoDataCache = new Hashtable();
		frameCache = new Hashtable();
	}

	public static void  _cinitclone() {
		initCaches();
	}

	public static void  cinitclone() {
		NHQuyet.regClass(43);
		_cinitclone();
	}

	/**
	 * A negative remaining makes the effect permanent; a positive seconds sets a deadline that
	 * replaces pass counting, e.g. seconds 5 removes it at the first pass end at least 5000 ms
	 * after spawning.
	 */
	public static void spawn(short id, int x, int y, byte remaining, short seconds, int direction) {
		AutoEffect effect = new AutoEffect();
		effect.effectId = id;
		effect.x = x;
		effect.y = y;
		effect.remaining = remaining;
		if (effect.remaining < 0) {
			effect.permanent = true;
		} else {
			effect.permanent = false;
		}

		if (seconds > 0) {
			effect.expireTime = System.currentTimeMillis() + seconds * 1000;
		} else {
			effect.expireTime = -1L;
		}

		effect.direction = direction;
		
		EffectBase.activeEffects.addElement(effect);
	}

	private EffectData currentEffect() {
		return effectCache[effectId];
	}

	/**
	 * Positive direction draws unflipped with a TOP|LEFT anchor (20); otherwise the region is
	 * mirrored (transform 2) with a TOP|RIGHT anchor (24) and the x offsets negated, so the whole
	 * effect flips about x.
	 */
	public final void draw(Graphics g) {
		if (this.effectData == null || this.effectData.image == null || currentEffect().animOrder == null) {
			return;
		}

		FrameAnimation anim = currentEffect().anims[currentEffect().animOrder[this.frameIndex]];

		for (int i = 0; i < anim.offsetX.length; i++) {
			EffectData effect = currentEffect();
			byte regionIndex = anim.regionIndices[i];
			FrameRegion region = effect.regions[regionIndex];

			if (this.direction > 0) {
				g.drawRegion(this.effectData.image, region.srcX, region.srcY, region.width, region.height, 0, this.x + anim.offsetX[i], this.y + anim.offsetY[i] - 1, 20);
			} else {
				g.drawRegion(this.effectData.image, region.srcX, region.srcY, region.width, region.height, 2, this.x - anim.offsetX[i], this.y + anim.offsetY[i] - 1, 24);
			}
		}
	}

	public final void update() {
		try {
			// Rereading frameCache each tick picks up a layout that cacheFrames stored after the
			// placeholder was created.
			effectCache[effectId] = (EffectData) frameCache.get(String.valueOf(effectId));
			if (effectCache[effectId] == null) {
				effectCache[effectId] = new EffectData();
				frameCache.put(String.valueOf(effectId), effectCache[effectId]);
				currentEffect().requestTime = System.currentTimeMillis();
				ActionSender.getInstance().requestEffect((byte) 1, effectId);
			} else if (currentEffect().animOrder == null) {
				// ask the server again if the frame data has not arrived within 3 seconds
				if (System.currentTimeMillis() - currentEffect().requestTime > 3000L) {
					currentEffect().requestTime = System.currentTimeMillis();
					ActionSender.getInstance().requestEffect((byte) 1, effectId);
				}
			}

			if (currentEffect().animOrder != null) {
				this.effectData = (Resources) autoDataCache.get(String.valueOf(effectId));
				if (this.effectData == null) {
					this.effectData = new Resources();
					autoDataCache.put(String.valueOf(effectId), this.effectData);
					// The image is first looked up in local Storage under the same key
					// storeAutoData saves to; only a miss triggers a network request.
					this.effectData.image = Helper.createImage(Storage.load(new StringBuffer("effauto ").append(effectId).toString()));
					if (this.effectData.image == null) {
						this.effectData.requestTime = System.currentTimeMillis();
						ActionSender.getInstance().requestEffect((byte) 0, effectId);
					}
				} else if (this.effectData.image == null && System.currentTimeMillis() - this.effectData.requestTime > 6000L) {
					this.effectData.requestTime = System.currentTimeMillis();
					ActionSender.getInstance().requestEffect((byte) 0, effectId);
				}
			}

			if (this.effectData == null || this.effectData.image == null || currentEffect().animOrder == null) {
				return;
			}

			// A pass ends when frameIndex reaches animOrder.length; with remaining 2 the effect is
			// removed at the end of its second pass.
			frameIndex++;
			if (frameIndex >= currentEffect().animOrder.length) {
				if (this.expireTime != -1L) {
					if (this.expireTime - System.currentTimeMillis() <= 0L) {
						EffectBase.activeEffects.removeElement(this);
					} else {
						frameIndex = 0;
					}
				} else {
					if (!this.permanent) {
						remaining--;
						if (remaining <= 0) {
							EffectBase.activeEffects.removeElement(this);
						}
					}

					frameIndex = 0;
				}
			}

			// Refreshing lastUsed keeps the image holder out of purgeAutoData while any instance
			// of this id is still playing.
			this.effectData.lastUsed = System.currentTimeMillis();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Err update effauto:").append(e.toString()).toString());
		}
	}

	/**
	 * A layout is parsed only if none is cached yet; a failed parse stores nothing, so the
	 * placeholder stays and update asks again after 3 s.
	 */
	public final static void cacheFrames(short id, byte[] data) {
		EffectData effect = (EffectData) frameCache.get(String.valueOf(id));

		if (effect == null || effect.animOrder == null) {
			effect = new EffectData();
			EffectData parsed = parseEffect(data);

			if (parsed != null) {
				frameCache.put(String.valueOf(id), parsed);
			}
		}
	}

	/**
	 * Layout: byte region count; per region one skipped byte then unsigned-byte x, y, width,
	 * height; short animation count; per animation a byte piece count then short x, short y, byte
	 * region index per piece; short order count then that many short animation indices. Truncated
	 * data or a negative count ends in null.
	 */
	private final static EffectData parseEffect(byte[] data) {
		try {
			EffectData effect = new EffectData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			byte nRegions = dis.readByte();
			effect.regions = new FrameRegion[nRegions];

			int i;
			for (i = 0; i < effect.regions.length; i++) {
				effect.regions[i] = new FrameRegion();
				dis.readByte();
				effect.regions[i].srcX = dis.readUnsignedByte();
				effect.regions[i].srcY = dis.readUnsignedByte();
				effect.regions[i].width = dis.readUnsignedByte();
				effect.regions[i].height = dis.readUnsignedByte();
			}

			short count = dis.readShort();
			effect.anims = new FrameAnimation[count];

			for (i = 0; i < effect.anims.length; i++) {
				effect.anims[i] = new FrameAnimation();
				byte nPieces = dis.readByte();
				effect.anims[i].offsetX = new short[nPieces];
				effect.anims[i].offsetY = new short[nPieces];
				effect.anims[i].regionIndices = new byte[nPieces];

				for (int j = 0; j < nPieces; j++) {
					effect.anims[i].offsetX[j] = dis.readShort();
					effect.anims[i].offsetY[j] = dis.readShort();
					effect.anims[i].regionIndices[j] = dis.readByte();
				}
			}

			short orderCount = dis.readShort();
			effect.animOrder = new short[orderCount];
			for (i = 0; i < orderCount; i++) {
				effect.animOrder[i] = dis.readShort();
			}

			return effect;
		} catch (Exception e) {
			return null;
		}
	}

	public final static void storeAutoData(byte imageId, byte[] data) {
		Resources resources = (Resources) autoDataCache.get(String.valueOf(imageId));

		if (resources == null) {
			resources = new Resources();
			autoDataCache.put(String.valueOf(imageId), resources);
		}

		// Replacing the image here lets already running instances show it on their next update
		// without a new request.
		resources.image = Helper.createImage(data);

		if (Chip_main_GameMidlet.runMode != 1) {
			Storage.save(new StringBuffer("effauto ").append(imageId).toString(), data);
		}
	}

	/**
	 * Drops image holders not refreshed by update for over 60 s; any exception during the walk
	 * ends the sweep early.
	 */
	public final static void purgeAutoData() {
		try {
			Enumeration keys = autoDataCache.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Resources resources = (Resources) autoDataCache.get(key);

				if (System.currentTimeMillis() - resources.lastUsed > 60000L) {
					autoDataCache.remove(key);
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Same sweep as purgeAutoData but with a 600 s (ten minute) idle limit on parsed layouts.
	 */
	public final static void purgeFrameCache() {
		try {
			Enumeration keys = frameCache.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				EffectData effect = (EffectData) frameCache.get(key);
				if (System.currentTimeMillis() - effect.lastUsed > 600000L) {
					frameCache.remove(key);
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	public static void  _clears() {
		effectCache = null;
		autoDataCache = null;
		frameCache = null;
	}

	public static void  clears() {
		effectCache = null;
		autoDataCache = null;
		frameCache = null;
	}
}
