/*
 * Plays server-supplied layered animations whose frame data and sprite image are fetched on demand
 * and shared through two static caches keyed by the effect id as a string. spawn only records
 * position, lifetime and direction. Early update calls request the data (type 1) and then the
 * image (type 0) through ActionSender, retrying until loadData and loadImage fill the caches.
 * Until both are present, update returns early and render draws nothing. Timestamps in each cache
 * entry let pruneImages and pruneData drop entries, after which update simply requests them again.
 */
package app.auto;

import app.auto.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AutoEffect extends Effect {
	public static void spawn(short effectId, int posX, int posY, byte loops, short duration, int direction) {
		AutoEffect effect = new AutoEffect();
		effect.effectId = effectId;
		effect.posX = posX;
		effect.posY = posY;
		// A negative loop count means play forever. A positive duration in seconds overrides the
		// loop count entirely, because update checks expireAt first.
		effect.loopsLeft = loops;
		if (effect.loopsLeft < 0) {
			effect.infinite = true;
		} else {
			effect.infinite = false;
		}
		if (duration > 0) {
			effect.expireAt = System.currentTimeMillis() + duration * 1000;
		} else {
			effect.expireAt = -1L;
		}
		effect.direction = direction;
		effects.addElement(effect);
	}

	private EffectData currentData() {
		return effectData[this.effectId];
	}

	public final void render(Graphics g) {
		if (this.imageEntry == null || this.imageEntry.image == null || currentData().sequence == null) {
			return;
		}
		// sequence holds indexes into frames, and each frame is a list of parts: regions of the
		// shared image, each placed at its own offset.
		AnimFrame frame = (currentData()).frames[(currentData()).sequence[this.frameIndex]];
		for (int i = 0; i < frame.offsetX.length; i++) {
			EffectData data = currentData();
			byte regionIndex = frame.regionIndexes[i];
			Region region = data.regions[regionIndex];
			if (this.direction > 0) {
				g.drawRegion(this.imageEntry.image, region.x, region.y, region.width, region.height, 0, this.posX + frame.offsetX[i], this.posY + frame.offsetY[i] - 1, 20);
			} else {
				// Mirrored parts are anchored at their top-right corner (24 is TOP|RIGHT) at posX
				// minus the offset. With posX 100, offsetX 10 and width 20, a part spans 70..90
				// instead of 110..130.
				g.drawRegion(this.imageEntry.image, region.x, region.y, region.width, region.height, 2, this.posX - frame.offsetX[i], this.posY + frame.offsetY[i] - 1, 24);
			}
		}
	}

	public final void update() {
		try {
			// request missing animation data and image from the server, retrying after a delay
			effectData[this.effectId] = (EffectData)dataCache.get(String.valueOf(this.effectId));
			if (effectData[this.effectId] == null) {
				effectData[this.effectId] = new EffectData();
				dataCache.put(String.valueOf(this.effectId), effectData[this.effectId]);
				currentData().lastRequest = System.currentTimeMillis();
				ActionSender.getInstance().send((byte)1, this.effectId);
			} else if ((currentData()).sequence == null && System.currentTimeMillis() - (currentData()).lastRequest > 3000L) {
				currentData().lastRequest = System.currentTimeMillis();
				ActionSender.getInstance().send((byte)1, this.effectId);
			}
			if ((currentData()).sequence != null) {
				this.imageEntry = (CacheEntry)imageEntries.get(String.valueOf(this.effectId));
				if (this.imageEntry == null) {
					this.imageEntry = new CacheEntry();
					imageEntries.put(String.valueOf(this.effectId), this.imageEntry);
					// A copy saved earlier by loadImage is tried before asking the server.
					this.imageEntry.image = ImageLoader.load(ResourceStore.read("effauto " + this.effectId));
					if (this.imageEntry.image == null) {
						this.imageEntry.requestedAt = System.currentTimeMillis();
						ActionSender.getInstance().send((byte)0, this.effectId);
					}
				} else if (this.imageEntry.image == null && System.currentTimeMillis() - this.imageEntry.requestedAt > 6000L) {
					this.imageEntry.requestedAt = System.currentTimeMillis();
					ActionSender.getInstance().send((byte)0, this.effectId);
				}
			}
			if (this.imageEntry == null || this.imageEntry.image == null || (currentData()).sequence == null) {
				return;
			}
			this.frameIndex++;
			if (this.frameIndex >= (currentData()).sequence.length) {
				// With a duration, the sequence restarts until a pass ends after the deadline, so
				// the effect can run past it by up to one pass.
				if (this.expireAt != -1L) {
					if (this.expireAt - System.currentTimeMillis() <= 0L) {
						effects.removeElement(this);
					} else {
						this.frameIndex = 0;
					}
				} else {
					if (!this.infinite) {
						this.loopsLeft = (byte)(this.loopsLeft - 1);
						if (this.loopsLeft <= 0) {
							effects.removeElement(this);
						}
					}
					this.frameIndex = 0;
				}
			}
			// Refreshing lastUsed on every drawn tick keeps a shared image inside pruneImages's
			// 60-second cutoff while any effect still plays it.
			this.imageEntry.lastUsed = System.currentTimeMillis();
		} catch (Exception exception) {
			System.out.println("Err update effauto:" + exception.toString());
		}
	}

	public static void loadData(short effectId, byte[] data) {
		// Expects update to have stored a placeholder for this id first. Data is replaced only
		// while the cached entry still has no sequence, so a duplicate reply is ignored.
		EffectData currentData = (EffectData)dataCache.get(String.valueOf(effectId));
		if (currentData.sequence == null) {
			currentData = new EffectData();
			EffectData parsedData = parseData(data);
			dataCache.put(String.valueOf(effectId), parsedData);
		}
	}

	private static EffectData parseData(byte[] data) {
		try {
			EffectData result = new EffectData();
			ByteArrayInputStream baStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(baStream);
			// The stream is read big-endian in this order. First a byte region count, then for
			// each region one skipped byte and unsigned x, y, width and height bytes. Next a short
			// frame count, then for each frame a byte part count and, per part, two short offsets
			// and a byte region index. Last comes a short sequence length and that many short
			// frame indexes. Any read error yields null.
			result.regions = new Region[dataStream.readByte()];
			for (int i = 0; i < result.regions.length; i++) {
				result.regions[i] = new Region();
				dataStream.readByte();
				result.regions[i].x = dataStream.readUnsignedByte();
				result.regions[i].y = dataStream.readUnsignedByte();
				result.regions[i].width = dataStream.readUnsignedByte();
				result.regions[i].height = dataStream.readUnsignedByte();
			}
			result.frames = new AnimFrame[dataStream.readShort()];
			for (int i = 0; i < result.frames.length; i++) {
				result.frames[i] = new AnimFrame();
				byte frameCount = dataStream.readByte();
				result.frames[i].offsetX = new short[frameCount];
				result.frames[i].offsetY = new short[frameCount];
				result.frames[i].regionIndexes = new byte[frameCount];
				for (int j = 0; j < frameCount; j++) {
					result.frames[i].offsetX[j] = dataStream.readShort();
					result.frames[i].offsetY[j] = dataStream.readShort();
					result.frames[i].regionIndexes[j] = dataStream.readByte();
				}
			}
			short sequenceLength = dataStream.readShort();
			result.sequence = new short[sequenceLength];
			for (int i = 0; i < sequenceLength; i++)
				result.sequence[i] = dataStream.readShort();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static void loadImage(byte effectId, byte[] data) {
		CacheEntry imageEntry = (CacheEntry)imageEntries.get(String.valueOf(effectId));
		if (imageEntry == null) {
			imageEntry = new CacheEntry();
			imageEntries.put(String.valueOf(effectId), imageEntry);
		}
		imageEntry.image = ImageLoader.load(data);
		// Unless storageMode is 1, the raw bytes are saved under the same key update reads, so a
		// later cache miss can load them without a server request.
		if (Chip_main_GameMidlet.storageMode != 1) {
			ResourceStore.write("effauto " + effectId, data);
		}
	}

	public static void pruneImages() {
		try {
			Enumeration keys = imageEntries.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				CacheEntry entry = (CacheEntry)imageEntries.get(key);
				if (System.currentTimeMillis() - entry.lastUsed > 60000L) {
					imageEntries.remove(key);
				}
			}
		} catch (Exception exception) {
		}
	}

	public static void pruneData() {
		try {
			Enumeration keys = dataCache.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				EffectData data = (EffectData)dataCache.get(key);
				// Age is counted from creation rather than use, so data is dropped 10 minutes
				// after it was made even while an effect still plays it.
				if (System.currentTimeMillis() - data.createdAt > 600000L) {
					dataCache.remove(key);
				}
			}
		} catch (Exception exception) {
		}
	}

	public static void _clears() {
		effectData = null;
		imageEntries = null;
		dataCache = null;
	}

	public static void clears() {
		effectData = null;
		imageEntries = null;
		dataCache = null;
	}

	private static void createCaches() {
		effectData = new EffectData[20];
		imageEntries = new Hashtable<>();
		dataCache = new Hashtable<>();
	}

	public static void _cinitclone() {
		createCaches();
	}

	public static void cinitclone() {
		NHQuyet.regClass(43);
		_cinitclone();
	}

	private short effectId;
	private CacheEntry imageEntry;
	private int posX;
	private int posY;
	private int frameIndex;
	private int direction;
	private byte loopsLeft;
	private long expireAt;
	private boolean infinite;
	private static EffectData[] effectData;
	private static Hashtable imageEntries;
	private static Hashtable dataCache;

	static {
		// Building the caches in the static initializer means they exist before the first spawn.
		Static.regClass(46);
		cinitclone();
	}
}
