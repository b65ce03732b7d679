/*
 * Draws and marks a stationary character placed at a fixed x,y, whose AnimInfo comes from the
 * static animations table by index. Before deferring to Player.updateTarget, updateTarget decides
 * whether to attach effect 57 or 62 above the sprite, based on the player's task step and current
 * quest. resetAll clears those effects for every sprite in GameData.towerSprites so they are
 * chosen again. draw handles three anim ids with one image each; otherwise it composes head, body
 * and leg parts from Player.partFrames, then animates the effect and draws the name.
 */
package game;

import game.nhquyet.main.FrameCounter;
import javax.microedition.lcdui.Graphics;

public final class TowerSprite extends Player {
	public static AnimInfo[] animations;
	public AnimInfo anim;

	static {
		Static.regClass(27);
		cinitclone();
	}

	/**
	 * animations must be filled before construction, and animIndex must be within its range.
	 */
	public TowerSprite(final int type, final int x, final int y, final int animIndex) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.anim = TowerSprite.animations[animIndex];
	}

	/**
	 * Clears each effect so the next updateTarget can pick a new one. effectFrame -1 also keeps
	 * draw from showing an effect.
	 */
	public static void resetAll() {
		for (int i = 0; i < GameData.towerSprites.size(); ++i) {
			final TowerSprite towerSprite = (TowerSprite) GameData.towerSprites
					.elementAt(i);
			towerSprite.effect = null;
			towerSprite.effectFrame = -1;
		}
	}

	public final void updateTarget() {
		if (this.effect == null) {
			// Indexed by taskInfo.step, this maps steps 1 to 6 to anim ids 9, 9, 10, 10, 11 and
			// 11. Index 0 is never read because steps at or below 0 are tested first, so a step
			// above 6 must not reach this line while taskType is 9 or 10.
			final byte[] stepTargets = { -1, 9, 9, 10, 10, 11, 11 };
			// This test fails only when taskType is 9 or 10, the step is positive and the step
			// maps to this sprite's anim id. For example, taskType 9 at step 3 targets anim id 10.
			if (Player.getMyPlayer().taskType < 9 || Player.getMyPlayer().taskType > 10
					|| Player.getMyPlayer().taskInfo.step <= 0
					|| stepTargets[Player.getMyPlayer().taskInfo.step] != this.anim.id) {
				final byte questNpcId = GameData.getQuestNpcId();
				// The else branch covers no quest with this sprite as the quest NPC, which gets
				// effect 57. With a quest and a matching id, the last quest step gets 62 and
				// earlier steps get 57.
				if (Player.getMyPlayer().quest != null || questNpcId != this.anim.id) {
					if (Player.getMyPlayer().quest != null && questNpcId == this.anim.id) {
						if (Player.getMyPlayer().quest.stepIndex + 1 == Player.getMyPlayer().quest.steps.length) {
							this.effect = GameData.effects[62];
						} else {
							this.effect = GameData.effects[57];
						}
						this.effectFrame = 0;
					}
				} else {
					this.effect = GameData.effects[57];
					this.effectFrame = 0;
				}
			} else if (Player.getMyPlayer().quest != null) {
				if (Player.getMyPlayer().quest != null
						&& Player.getMyPlayer().quest.stepIndex + 1 == Player.getMyPlayer().quest.steps.length) {
					this.effect = GameData.effects[62];
					this.effectFrame = 0;
				}
			} else {
				this.effect = GameData.effects[57];
				this.effectFrame = 0;
			}
		}
		// Once chosen, an effect stays until resetAll clears it, because the block above runs only
		// while effect is null.
		super.updateTarget();
	}

	@Override
	public final void draw(final Graphics graphics) {
		// Type 15 is never drawn, and any non-zero status hands drawing to Player.
		if (!this.isVisible() || this.type == 15) {
			return;
		}
		if (this.status != 0) {
			super.draw(graphics);
			return;
		}
		if (this.anim == null) {
			return;
		}
		// Anim ids 13, 31 and 27 each draw one image, with image 988 height+1 above when selected.
		// Id 13 also prints the current zone id 12 pixels plus the main font height above y.
		if (this.anim.id == 13) {
			if (Player.getMyPlayer().selected != null
					&& Player.getMyPlayer().selected.equals(this)) {
				Painter.drawImage(graphics, 988, this.x, this.y - this.height - 1, 0, 33);
			}
			Painter.drawImage(graphics, 1060, this.x, this.y, 0, 33);
			FontHolder.numberFont.drawString(graphics, String.valueOf(GameFlow.zoneId),
					this.x,
					this.y - 10 - 2 - FontHolder.mainFont.getHeight(), 2);
			return;
		}
		if (this.anim.id == 31) {
			if (Player.getMyPlayer().selected != null
					&& Player.getMyPlayer().selected.equals(this)) {
				Painter.drawImage(graphics, 988, this.x, this.y - this.height - 1, 0, 33);
			}
			Painter.drawImage(graphics, 1291, this.x, this.y, 0, 33);
			return;
		}
		if (this.anim.id == 27) {
			if (Player.getMyPlayer().selected != null
					&& Player.getMyPlayer().selected.equals(this)) {
				Painter.drawImage(graphics, 988, this.x, this.y - this.height - 1, 0, 33);
			}
			Painter.drawImage(graphics, 1224, this.x, this.y, 0, 33);
			return;
		}
		// Each Player.partFrames[frame][k] holds a part index, an x offset and a y offset for
		// layer k, where 0 is head, 1 is body and 2 is leg.
		final Sprite sprite = GameData.sprites[this.anim.head];
		final Sprite sprite2 = GameData.sprites[this.anim.body];
		final Sprite sprite3 = GameData.sprites[this.anim.leg];
		if (this.direction == 1) {
			Painter.drawImage(
					graphics,
					sprite.parts[Player.partFrames[this.frame][0][0]].imageId,
					this.x
							+ Player.partFrames[this.frame][0][1]
							+ sprite.parts[Player.partFrames[this.frame][0][0]].dx,
					this.y - Player.partFrames[this.frame][0][2]
							+ sprite.parts[Player.partFrames[this.frame][0][0]].dy, 0, 0);
			Painter.drawImage(
					graphics,
					sprite2.parts[Player.partFrames[this.frame][1][0]].imageId,
					this.x
							+ Player.partFrames[this.frame][1][1]
							+ sprite2.parts[Player.partFrames[this.frame][1][0]].dx,
					this.y - Player.partFrames[this.frame][1][2]
							+ sprite2.parts[Player.partFrames[this.frame][1][0]].dy, 0, 0);
			Painter.drawImage(
					graphics,
					sprite3.parts[Player.partFrames[this.frame][2][0]].imageId,
					this.x
							+ Player.partFrames[this.frame][2][1]
							+ sprite3.parts[Player.partFrames[this.frame][2][0]].dx,
					this.y - Player.partFrames[this.frame][2][2]
							+ sprite3.parts[Player.partFrames[this.frame][2][0]].dy, 0, 0);
		} else {
			Painter.drawImage(
					graphics,
					sprite.parts[Player.partFrames[this.frame][0][0]].imageId,
					this.x
							- Player.partFrames[this.frame][0][1]
							- sprite.parts[Player.partFrames[this.frame][0][0]].dx,
					this.y - Player.partFrames[this.frame][0][2]
							+ sprite.parts[Player.partFrames[this.frame][0][0]].dy, 2, 24);
			Painter.drawImage(
					graphics,
					sprite2.parts[Player.partFrames[this.frame][1][0]].imageId,
					this.x
							- Player.partFrames[this.frame][1][1]
							- sprite2.parts[Player.partFrames[this.frame][1][0]].dx,
					this.y - Player.partFrames[this.frame][1][2]
							+ sprite2.parts[Player.partFrames[this.frame][1][0]].dy, 2, 24);
			Painter.drawImage(
					graphics,
					sprite3.parts[Player.partFrames[this.frame][2][0]].imageId,
					this.x
							- Player.partFrames[this.frame][2][1]
							- sprite3.parts[Player.partFrames[this.frame][2][0]].dx,
					this.y - Player.partFrames[this.frame][2][2]
							+ sprite3.parts[Player.partFrames[this.frame][2][0]].dy, 2, 24);
		}
		// The effect advances one frame on every second FrameCounter tick and wraps to frame 0.
		if (this.effectFrame >= 0 && this.effect != null && this.status == 0) {
			Painter.drawImage(graphics,
					this.effect.frames[this.effectFrame].imageId, this.x + this.effect.frames[this.effectFrame].dx,
					this.y + this.effect.frames[this.effectFrame].dy, 0, 3);
			if (FrameCounter.tick % 2 == 0) {
				++this.effectFrame;
				if (this.effectFrame >= this.effect.frames.length) {
					this.effectFrame = 0;
				}
			}
		}
		// When selected, the name sits 4 pixels higher, at 7 rather than 3, leaving room for image
		// 988 drawn at height+2.
		if (Player.getMyPlayer().selected != null && Player.getMyPlayer().selected.equals(this)) {
			FontHolder.nameFont.drawString(graphics, this.anim.name, this.x,
					this.y - this.height - FontHolder.mainFont.getHeight() - 7, 2,
					FontHolder.nameStyle);
			Painter.drawImage(graphics, 988, this.x, this.y - this.height - 2, 0,
					33);
		} else {
			FontHolder.nameFont.drawString(graphics, this.anim.name, this.x,
					this.y - this.height - 3 - FontHolder.mainFont.getHeight(), 2,
					FontHolder.nameStyle);
		}
	}

	public static void _cinitclone() {
	}

	/**
	 * Registers the class, then runs _cinitclone, which sets nothing, so animations must be
	 * assigned elsewhere.
	 */
	public static void cinitclone() {
		NHQuyet.regClass(12);
		_cinitclone();
	}

	/**
	 * Has the same body as clears; both drop the animations table, which must be assigned again
	 * before new sprites are built.
	 */
	public static void _clears() {
		TowerSprite.animations = null;
	}

	public static void clears() {
		TowerSprite.animations = null;
	}
}
