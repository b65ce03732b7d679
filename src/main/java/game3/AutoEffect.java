/*
 * Plays short sprite animations at a point on screen. add() builds an instance and appends it to
 * the shared EffectBase.effects list. On each update() the instance makes sure its effect's
 * definition and sprite image are present, requesting them through ActionSender when missing and
 * again after a delay, then advances one frame. paint() draws the current frame's parts from that
 * image. Definitions and images are shared by every instance of the same id in static tables keyed
 * by the id as a string; loadDef and loadCache fill those tables when data arrives, and the purge
 * methods drop entries that have not been used recently.
 */
package game3;

import game3.nhquyet.main.Chip_main_GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AutoEffect extends EffectBase{
	/**
	 * Also used directly as an index into effectDefs, which has 20 slots.
	 */
	private short effectId;
	private EffectCache cachedEffect;
	private int posX, posY;
	/**
	 * Position in the definition's sequence; the sequence entry at this position picks which frame
	 * is drawn.
	 */
	private int frameIndex;
	/**
	 * Greater than zero draws normally; zero or negative draws mirrored around posX.
	 */
	private int direction;
	/**
	 * Number of full loops left when no duration was given; a negative value makes the effect
	 * endless.
	 */
	private byte life = 0;
	/**
	 * Absolute time in milliseconds after which the effect ends at its next loop boundary, or -1
	 * when the loop count decides instead.
	 */
	private long expireTime = 0;
	private static EffectDef[] effectDefs;
	/**
	 * Shared image entries, keyed by String.valueOf(effectId).
	 */
	private static Hashtable effectCache;
	/**
	 * Shared definitions, keyed the same way; update reloads its array slot from here on every
	 * tick, so a definition stored by loadDef takes effect on the next update.
	 */
	private static Hashtable defCache;
	static {
		Static.regClass(46);
		cinitclone();
	}
	/**
	 * clears() sets these tables to null, and _cinitclone rebuilds them empty.
	 */
	private static void initCaches() {
		effectDefs = new EffectDef[20];
		effectCache = new Hashtable();
		defCache = new Hashtable();
	}

	public static void _cinitclone() {
		initCaches();
	}
	public static void cinitclone() {
		NHQuyet.regClass(43);
		_cinitclone();
	}
	/**
	 * duration is in seconds: for example, duration 3 gives an expiry 3000 ms from now, and the
	 * animation loops until then, ignoring life. With duration 0, life counts loops instead, so
	 * life 2 plays the sequence twice.
	 */
	public static void add(short effectId, int posX, int posY, byte life, short duration, int direction) {
		AutoEffect effect;
		effect = new AutoEffect();
		effect.effectId = effectId;
		effect.posX = posX;
		effect.posY = posY;
		effect.life = life;
		if (effect.life < 0)
			effect.endless = true;
		else
			effect.endless = false;
		if (duration > 0)
			effect.expireTime = System.currentTimeMillis() + duration * 1000;
		else
			effect.expireTime = -1;
		effect.direction = direction;
		EffectBase.effects.addElement(effect);
	}
	private EffectDef currentDef() {
		return effectDefs[effectId];
	}
	/**
	 * Draws nothing until update has a definition with a sequence and a loaded image.
	 */
	public final void paint(Graphics g) {
		if (cachedEffect == null || cachedEffect.image == null || currentDef().sequence == null) {
			return;
		}
		EffectFrame frame;
		frame = currentDef().frames[currentDef().sequence[frameIndex]];
		// Each part of a frame is one rectangle of the image drawn at its own offset from
		// posX/posY.
		for (int index = 0; index < frame.offsetX.length; index++) {
			EffectDef def;
			byte imgIdx;
			FrameRect rect;
			def = currentDef();
			imgIdx = (byte) (frame.rectIndex[index]);
			// When mirrored, the x offset is negated and the part is anchored by its top-right
			// corner (anchor 24 with transform 2, TRANS_MIRROR), so it lands as the reflection of
			// the normal TOP|LEFT (20) placement; both cases draw one pixel higher.
			rect = def.rects[imgIdx];
			// a non-positive direction draws the part mirrored
			if (direction > 0)
				g.drawRegion(cachedEffect.image, rect.x, rect.y, rect.width, rect.height, 0, posX + frame.offsetX[index], posY + frame.offsetY[index] - 1, 20);
			else
				g.drawRegion(cachedEffect.image, rect.x, rect.y, rect.width, rect.height, 2, posX - frame.offsetX[index], posY +
                        frame.offsetY[index] - 1, 24);
		}
	}
	/**
	 * True when life was negative at creation; such effects loop until expireTime or until removed
	 * elsewhere.
	 */
	private boolean endless;
	public final void update() {
		try {
			// request a missing definition or image again after a delay
			effectDefs[effectId] = (EffectDef) defCache.get(String.valueOf(effectId));
			// First time this id is seen: a placeholder with no sequence is stored and requested
			// (type 1); while its sequence stays null, the branch below re-requests at most once
			// every 3000 ms.
			if (effectDefs[effectId] == null) {
				effectDefs[effectId] = new EffectDef();
				defCache.put(String.valueOf(effectId), effectDefs[effectId]);
				currentDef().requestTime = System.currentTimeMillis();
				ActionSender.getInstance().requestEffect((byte)1, effectId);
			} else if (currentDef().sequence == null && System.currentTimeMillis() - currentDef().requestTime > 3000) {
				currentDef().requestTime = System.currentTimeMillis();
				ActionSender.getInstance().requestEffect((byte)1, effectId);
			}
			// The image is sought only once the definition is parsed. It is read first from local
			// storage under "effauto " plus the id, and requested (type 0) only if that gives no
			// image.
			if (currentDef().sequence != null) {
				cachedEffect = (EffectCache) effectCache.get(String.valueOf(effectId));
				if (cachedEffect == null) {
					cachedEffect = new EffectCache();
					effectCache.put(String.valueOf(effectId), cachedEffect);
					cachedEffect.image = ClientSync.createImage(Storage.load("effauto " + effectId));
					if (cachedEffect.image == null) {
						cachedEffect.requestTime = System.currentTimeMillis();
						ActionSender.getInstance().requestEffect((byte)0, effectId);
					}
				} else if (cachedEffect.image == null && System.currentTimeMillis() - cachedEffect.requestTime > 6000) {
					cachedEffect.requestTime = System.currentTimeMillis();
					ActionSender.getInstance().requestEffect((byte)0, effectId);
				}
			}
			if (cachedEffect == null || cachedEffect.image == null || currentDef().sequence == null)
				return;
			// Example with a sequence of length 4: frameIndex goes 1, 2, 3, and on reaching 4 the
			// loop ends. With an expiry the effect is removed if the time has passed, otherwise it
			// restarts at 0. Without one, life 2 drops to 1 and restarts, then drops to 0 and the
			// effect is removed. Endless effects just restart.
			frameIndex++;
			if (frameIndex >= currentDef().sequence.length) {
				if (expireTime != -1) {
					if (expireTime - System.currentTimeMillis() <= 0)
						EffectBase.effects.removeElement(this);
					else
						frameIndex = 0;
				} else {
					if (!endless)
						if (--life <= 0)
							EffectBase.effects.removeElement(this);
					frameIndex = 0;
				}
			}
			// This timestamp is what purgeCache checks, so an image in use is kept.
			cachedEffect.lastUsed = System.currentTimeMillis();
		} catch (Exception e) {
            System.out.println("Err update effauto:" + e.toString());
		}
	}
	/**
	 * Replaces the stored definition only while it still has no sequence, so a second delivery for
	 * an already parsed id is ignored. Expects update to have stored a placeholder under this id
	 * first.
	 */
	public static void loadDef(short effectId, byte[] data) {
		EffectDef def;
		def = (EffectDef) defCache.get(String.valueOf(effectId));
		if (def.sequence == null) {
			def = new EffectDef();
			def = parseDef(data);
			defCache.put(String.valueOf(effectId), def);
		}
	}
	/**
	 * Byte layout: one byte giving the rectangle count, then per rectangle one skipped byte and x,
	 * y, width and height as unsigned bytes. Next a short frame count, then per frame a byte part
	 * count followed by, per part, a short x offset, a short y offset and a byte rectangle index.
	 * Last comes a short sequence length followed by that many shorts. Truncated or malformed data
	 * returns null.
	 */
	private static EffectDef parseDef(byte[] data) {
		try {
			EffectDef def = new EffectDef();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			def.rects = new FrameRect[dis.readByte()];
			for (int index1 = 0; index1 < def.rects.length; index1++) {
				def.rects[index1] = new FrameRect();
				dis.readByte();
				def.rects[index1].x = dis.readUnsignedByte();
				def.rects[index1].y = dis.readUnsignedByte();
				def.rects[index1].width = dis.readUnsignedByte();
				def.rects[index1].height = dis.readUnsignedByte();
			}
			def.frames = new EffectFrame[dis.readShort()];
			for (int index1 = 0; index1 < def.frames.length; index1++) {
				def.frames[index1] = new EffectFrame();
				byte cnt = dis.readByte();
				def.frames[index1].offsetX = new short[cnt];
				def.frames[index1].offsetY = new short[cnt];
				def.frames[index1].rectIndex = new byte[cnt];
				for (int index2 = 0; index2 < cnt; index2++) {
					def.frames[index1].offsetX[index2] = dis.readShort();
					def.frames[index1].offsetY[index2] = dis.readShort();
					def.frames[index1].rectIndex[index2] = dis.readByte();
				}
			}
			def.sequence = new short[dis.readShort()];
			for (int index1 = 0; index1 < def.sequence.length; index1++) {
				def.sequence[index1] = dis.readShort();
			}
			return def;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Creates the entry if update has not done so, and also saves the raw bytes under the same
	 * storage key update reads from, except when runMode is 1.
	 */
	public static void loadCache(byte effectId, byte[] data) {
		EffectCache cache;
		cache = (EffectCache) effectCache.get(String.valueOf(effectId));
		if (cache == null) {
			cache = new EffectCache();
			effectCache.put(String.valueOf(effectId), cache);
		}
		cache.image = ClientSync.createImage(data);
		if (Chip_main_GameMidlet.runMode != 1) {
			Storage.save("effauto " + effectId, data);
		}
	}
	/**
	 * Drops images unused for over 60 seconds; the next update for that id recreates the entry and
	 * reloads it from storage or by request.
	 */
	public static void purgeCache() {
		try {
			final Enumeration keys = effectCache.keys();
			while (keys.hasMoreElements()) {
				final String key = (String) keys.nextElement();
				final EffectCache cache = (EffectCache) effectCache.get(key);
				if (System.currentTimeMillis() - cache.lastUsed > 60000L) {
					effectCache.remove(key);
				}
			}
		}
		catch (Exception ex) {}
	}
	/**
	 * Drops definitions whose lastUsed is more than 600000 ms (10 minutes) old.
	 */
	public static void purgeDefs() {
		try {
			final Enumeration keys = defCache.keys();
			while (keys.hasMoreElements()) {
				final String key = (String) keys.nextElement();
				final EffectDef effectDef = (EffectDef) defCache.get(key);
				if (System.currentTimeMillis() - effectDef.lastUsed > 600000L) {
					defCache.remove(key);
				}
			}
		}
		catch (Exception ex) {}
	}
	/**
	 * Sets all three shared tables to null; _cinitclone must run before effects can be added or
	 * updated again.
	 */
	public static void _clears() {
		effectDefs = null;
		effectCache = null;
		AutoEffect.defCache = null;
	}
	public static void clears() {
		effectDefs = null;
		effectCache = null;
		AutoEffect.defCache = null;
	}
}
