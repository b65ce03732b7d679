/*
 * Plays a sprite-sheet animation from the shared effects list, either at a fixed point or
 * following a player. Each static add method fills in a new instance and appends it. The game loop
 * then calls update to advance frames and decide removal, and render to draw the current frame. A
 * non-zero expireAt selects timed mode, which ends after a number of seconds. Otherwise loops
 * counts full passes through the frames.
 */
package app.auto;

import javax.microedition.lcdui.Graphics;

import app.auto.nhquyet.main.GameMain;

public final class AnimationEffect extends Effect {
	public static void addAt(int imageId, int x, int y, int loops) {
		AnimationEffect effect = new AnimationEffect();
		effect.sprite = GameWorld.sprites[imageId];
		effect.posX = x;
		effect.posY = y;
		// A loops value of 0 or 1 both play one pass, because update decrements the count before
		// checking it.
		effect.loops = (short)loops;
		effects.addElement(effect);
	}

	public static void addAtDirection(int imageId, int x, int y, int loops, byte direction) {
		AnimationEffect effect = new AnimationEffect();
		effect.sprite = GameWorld.sprites[imageId];
		effect.posX = x;
		effect.posY = y;
		effect.loops = (short)loops;
		effect.direction = direction;
		effects.addElement(effect);
	}

	public static void addFollowing(int imageId, Player target, int loops) {
		AnimationEffect effect = new AnimationEffect();
		effect.sprite = GameWorld.sprites[imageId];
		effect.target = target;
		effect.loops = (short)loops;
		effects.addElement(effect);
	}

	public static void addTimed(int imageId, Player target, int seconds) {
		AnimationEffect effect = new AnimationEffect();
		effect.sprite = GameWorld.sprites[imageId];
		effect.target = target;
		effect.expireAt = System.currentTimeMillis() + (seconds * 1000);
		effects.addElement(effect);
	}

	public final void render(Graphics g) {
		int x, y;
		if (this.target != null) {
			this.posX = this.target.posX;
			this.posY = this.target.posY;
		}
		// Multiplying by direction mirrors the frame offset: with offsetX 5 and direction -1 the
		// frame lands 5 pixels left of posX.
		x = this.posX + this.sprite.frames[this.frame].offsetX * this.direction;
		y = this.posY + this.sprite.frames[this.frame].offsetY;
		if (GameMain.isVisible(x, y)) {
			// mirrored when facing the other way
			int transform = (this.direction == 1) ? 0 : 2;
			Painter.draw(g, this.sprite.frames[this.frame].imageIndex, x, y, transform, 3);
		}
	}

	public final void update() {
		if (this.expireAt != 0L) {
			this.frame++;
			if (this.frame >= this.sprite.frames.length)
				this.frame = 0;

			if (System.currentTimeMillis() - this.expireAt > 0L) {
				// Removing an effect that uses sprite 120 releases GameMain.busy, in either mode.
				if (this.sprite.id == 120)
					GameMain.busy = false;
				effects.removeElement(this);
			}
		} else {
			this.frame++;
			if (this.frame >= this.sprite.frames.length) {
				this.loops = (short)(this.loops - 1);
				if (this.loops <= 0) {
					if (this.sprite.id == 120)
						GameMain.busy = false;
					effects.removeElement(this);
				} else {
					this.frame = 0;
				}
			}
		}

		// On every 11th frame, the effect ends if it follows a player other than the local one who
		// is no longer in GameWorld.players.
		if (GameMain.frameCounter % 11 == 0 && this.target != null && this.target != Player.getSelf() &&
				!GameWorld.players.contains(this.target))
			effects.removeElement(this);
	}

	private SpriteSheet sprite;
	private int frame;
	private int posX;
	private int posY;
	private int direction = 1;
	private Player target;
	private short loops = 0;
	private long expireAt = 0L;
}
