/*
 * Map effects that play frame animations whose layout data and image are fetched from the server
 * on demand. spawn appends an instance to the shared effects list; each update looks up the shared
 * EffectData and EffectAnim in two caches keyed by the decimal effect id, requesting data (type 1)
 * or image (type 0) when missing and again after 3 s or 6 s without a reply. loadEffectData and
 * loadAnim fill the caches when replies arrive, the image also being stored locally. pruneAnims
 * and pruneData evict entries whose lastUsed is older than 60 s or 10 min.
 */
package app.core;

import e.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Effect extends EffectBase {

	private short effectId;
	private EffectAnim anim;
	/**
	 * frame indexes the data's sequence; direction above zero draws unmirrored, otherwise
	 * mirrored.
	 */
	private int x, y, frame, direction;
	/**
	 * Loops left for effects without a time limit; a negative value makes the effect loop forever.
	 */
	private byte remaining = 0;
	/**
	 * Absolute expiry in ms, or -1 when the effect is limited by loop count instead.
	 */
	private long expireTime = 0;
	
	/**
	 * Indexed directly by effectId, so ids must be below 20.
	 */
	private static EffectData[] effectData;
	private static Hashtable animCache;
	private static Hashtable dataCache;
	
	private static void initCaches() {
		effectData = new EffectData[20];
		animCache = new Hashtable();
		dataCache = new Hashtable();
	}
	private boolean infinite;
	/**
	 * With time > 0 the expiry wins: time 3 gives now + 3000 ms and remaining is never counted
	 * down; otherwise remaining loops decide.
	 */
	public static void spawn(short effectId, int x, int y, byte remaining, short time,
	        int direction) {
		Effect e = new Effect();
		e.effectId = effectId;
		e.x = x;
		e.y = y;
		e.remaining = remaining;
		if (e.remaining < 0) {
			e.infinite = true;
		} else {
			e.infinite = false;
		}
		if (time > 0) {
			e.expireTime = System.currentTimeMillis() + 1000 * time;
		} else {
			e.expireTime = -1;
		}
		e.direction = direction;
		effects.addElement(e);
	}

	private EffectData currentData() {
	// Reads the slot that update refreshes from dataCache, so it reflects the cache only after an
	// update.
	return effectData[this.effectId];
		}

	public final void draw(Graphics g) {
		// Until update has found an image, anim stays null and nothing is drawn.
		if (anim == null || anim.image == null || currentData().sequence == null) {
			return;
		}
		// sequence maps the frame to an animation, whose parts each pair an x/y offset with a
		// region of the image.
		FrameAnimation frameAnim = currentData().animations[currentData().sequence[frame]];
		for (int i = 0; i < frameAnim.offsetX.length; i++) {
			FrameRegion r = currentData().regions[frameAnim.regionIndex[i]];
			if (direction > 0) {
				g.drawRegion(anim.image, r.srcX, r.srcY, r.width, r.height,
				        Sprite.TRANS_NONE, x + frameAnim.offsetX[i], y
				                + frameAnim.offsetY[i] - 1, Graphics.TOP
				                | Graphics.LEFT);
			} else {
				// Mirrored parts subtract the x offset and anchor at RIGHT, so each region's right
				// edge sits at x - offsetX.
				g.drawRegion(anim.image, r.srcX, r.srcY, r.width, r.height,
				        Sprite.TRANS_MIRROR, x - frameAnim.offsetX[i], y
				                + frameAnim.offsetY[i] - 1, Graphics.TOP
				                | Graphics.RIGHT);
			}
		}
	}

	// Requests missing frame data and image from the server, then advances the animation.
	public final void update() {
		try {
			// Re-read every tick so an entry replaced by loadEffectData is picked up in place of
			// the placeholder.
			effectData[effectId] = (EffectData) dataCache.get(String.valueOf(effectId));
			if (effectData[effectId] == null) {
				// A placeholder with a null sequence marks a pending request; loadTime dates it
				// for the 3 s retry below.
				effectData[effectId] = new EffectData();
				dataCache.put(String.valueOf(effectId), effectData[effectId]);
				currentData().loadTime = System.currentTimeMillis();
				ActionSender.getInstance().request((byte) 1, effectId);
			} else if (currentData().sequence == null
			        && System.currentTimeMillis() - currentData().loadTime > 3000L) {
				currentData().loadTime = System.currentTimeMillis();
				ActionSender.getInstance().request((byte) 1, effectId);
			}
			// The image is only sought once data has arrived, first from local storage under
			// "effauto " plus the id, then from the server.
			if (currentData().sequence != null) {
				anim = (EffectAnim) animCache.get(String.valueOf(effectId));
				if (anim == null) {
					anim = new EffectAnim();
					animCache.put(String.valueOf(effectId), anim);
					anim.image = ClientSync.parseAnim(Storage.read("effauto " + effectId));
					if (anim.image == null) {
						anim.requestTime = System.currentTimeMillis();
						ActionSender.getInstance().request((byte) 0, effectId);
					}
				} else if (anim.image == null
				        && System.currentTimeMillis() - anim.requestTime > 6000L) {
					anim.requestTime = System.currentTimeMillis();
					ActionSender.getInstance().request((byte) 0, effectId);
				}
			}
			if (anim == null || anim.image == null || currentData().sequence == null) {
				return;
			}
			// At the end of the sequence a timed effect loops until the first pass that ends after
			// expiry; a counted one with remaining 2 plays twice then is removed.
			frame++;
			if (frame >= currentData().sequence.length) {
				if (expireTime != -1) {
					if (this.expireTime - System.currentTimeMillis() <= 0L) {
						effects.removeElement(this);
					} else {
						frame = 0;
					}
				} else {
					if (!infinite) {
						remaining--;
						if (remaining <= 0) {
							effects.removeElement(this);
						}
					}
					frame = 0;
				}
			}
			// Keeps pruneAnims from evicting an image still in use.
			anim.lastUsed = System.currentTimeMillis();
		} catch (Exception e) {
			// Any failure only logs; the effect stays in the list and retries next tick.
			System.out.println("Err update effauto:" + e.toString());
		}
	}

	public static void loadEffectData(short effectId, byte[] data) {
		// Usually update has put a placeholder for this id. Only entries that are missing or
		// still lack a sequence are replaced, and unparsable data is ignored.
		EffectData current = (EffectData) dataCache.get(String.valueOf(effectId));
		if (current == null || current.sequence == null) {
			new EffectData();
			EffectData temp = parseData(data);
			if (temp != null) {
				dataCache.put(String.valueOf(effectId), temp);
			}
		}
	}

	// Layout: regions, then frames of (offsetX, offsetY, region) parts, then the frame sequence.
	private static final EffectData parseData(byte[] data) {
		try {
			EffectData temp = new EffectData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// Counts are signed bytes and shorts; a negative count throws and the catch below
			// turns it into null, as does truncated data.
			temp.regions = new FrameRegion[dis.readByte()];
			for (int i = 0; i < temp.regions.length; i++) {
				temp.regions[i] = new FrameRegion();
				// Each region starts with one byte that is read and discarded before its four
				// unsigned bytes.
				dis.readByte();
				temp.regions[i].srcX = dis.readUnsignedByte();
				temp.regions[i].srcY = dis.readUnsignedByte();
				temp.regions[i].width = dis.readUnsignedByte();
				temp.regions[i].height = dis.readUnsignedByte();
			}
			temp.animations = new FrameAnimation[dis.readShort()];
			for (int i = 0; i < temp.animations.length; i++) {
				temp.animations[i] = new FrameAnimation();
				byte length = dis.readByte();
				temp.animations[i].offsetX = new short[length];
				temp.animations[i].offsetY = new short[length];
				temp.animations[i].regionIndex = new byte[length];
				for (int j = 0; j < length; j++) {
					temp.animations[i].offsetX[j] = dis.readShort();
					temp.animations[i].offsetY[j] = dis.readShort();
					temp.animations[i].regionIndex[j] = dis.readByte();
				}
			}
			short seqLength = dis.readShort();
			temp.sequence = new short[seqLength];
			for (int i = 0; i < temp.sequence.length; i++) {
				temp.sequence[i] = dis.readShort();
			}
			return temp;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Creates the cache entry if update has not, and always replaces its image; the raw bytes are
	 * saved unless the midlet state is 1.
	 */
	public static void loadAnim(byte resId, byte[] data) {
		EffectAnim eff = (EffectAnim) animCache.get(String.valueOf(resId));
		if (eff == null) {
			eff = new EffectAnim();
			animCache.put(String.valueOf(resId), eff);
		}
		eff.image = ClientSync.parseAnim(data);
		if (Chip_main_GameMidlet.state != 1) {
			Storage.write("effauto " + resId, data);
		}
	}

	public static void pruneAnims() {
		try {
			Enumeration e = animCache.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				EffectAnim anim = (EffectAnim) animCache.get(key);
				// Any exception while scanning is ignored, leaving remaining entries for the next
				// call.
				if (System.currentTimeMillis() - anim.lastUsed > 60000L) {
					animCache.remove(key);
				}
			}
		} catch (Exception ex) {
		}
	}


	public static void pruneData() {
		try {
			Enumeration e = dataCache.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				EffectData data = (EffectData) dataCache.get(key);
				if (System.currentTimeMillis() - data.lastUsed > 600000L) {
					dataCache.remove(key);
				}
			}
		} catch (Exception ex) {
		}
	}
			
	/**
	 * Leaves every cache null until _cinitclone runs initCaches again.
	 */
	public static void clears() {
		effectData = null;
		animCache = null;
		dataCache = null;
	}
	
	public static void cinitclone() {
		NHQuyet.regClass(43);
		_cinitclone();
	}
	
	public static void _cinitclone() {
		initCaches();
	}
	
	public static void _clears() {
		effectData = null;
		animCache = null;
		dataCache = null;
	}
	
	static {
		Static.regClass(46);
		cinitclone();
	}
}
