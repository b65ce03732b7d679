/*
 * Abstract base for anything the game loop updates and draws each tick, plus the four shared lists
 * that such effects live in. The lists are built when the class loads; clears nulls them, and
 * cinitclone builds fresh, empty ones.
 */
package app.auto;

import javax.microedition.lcdui.Graphics;

public abstract class Effect {
	public static EffectList effects;
	public static EffectList auras;
	public static EffectList bubbles;
	public static EffectList floatingTexts;

	private static void createLists() {
		effects = new EffectList();
		auras = new EffectList();
		bubbles = new EffectList();
		floatingTexts = new EffectList();
	}

	public static void _clears() {
		effects = null;
		auras = null;
		bubbles = null;
		floatingTexts = null;
	}

	public static void clears() {
		effects = null;
		auras = null;
		bubbles = null;
		floatingTexts = null;
	}

	public static void _cinitclone() {
		createLists();
	}

	public static void cinitclone() {
		NHQuyet.regClass(41);
		_cinitclone();
	}

	public abstract void update();

	public abstract void render(Graphics graphics);

	static {
		Static.regClass(16);
		cinitclone();
	}
}
