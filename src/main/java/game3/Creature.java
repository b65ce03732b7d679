/*
 * Animates and draws a non-player creature whose AnimInfo comes by index from a shared static
 * table. update picks a highlight effect from the current player's job, weapon and path and from
 * the UI mode, then defers to Player.update. paint draws the creature's three sprite layers, or
 * one fixed image for some kinds, then that effect, then its name and a target marker.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Player {

	/**
	 * 即生物属性信息
	 */
	public AnimInfo info;
	/**
	 * 生物属性信息数组
	 */
	public static AnimInfo[] infos;

	static {
		Static.regClass(27);
		cinitclone();
	}

	/**
	 * infos must already be filled, since info is read from it by index with no bounds or null
	 * check.
	 */
	public Creature(int state, int x, int y, int infoIndex) {
		this.x = x;
		this.y = y;
		this.state = state;
		info = infos[infoIndex];
	}

	/**
	 * Setting effect to null and effectFrame to -1 stops paint drawing any overlay until update
	 * assigns a new one; the cast requires every entry of GameUi.players to be a Creature.
	 */
	public static void resetAll()
	{
		for (int i1 = 0; i1 < GameUi.players.size(); i1++) {
			Creature creature = (Creature) GameUi.players.elementAt(i1);
			creature.effect = null;
			creature.effectFrame = -1;
		}

	}

	public final void update() {
		if (effect == null) {
			// Maps weapon type to the creature kind it matches: types 1 and 2 give 9, types 3 and
			// 4 give 10, types 5 and 6 give 11, so weapon type 4 matches a kind 10 creature.
			byte weaponKinds[] = { -1, 9, 9, 10, 10, 11, 11 };
			if (Player.current().job >= 9 && Player.current().job <= 10 && Player.current().weapon.type > 0
					&& weaponKinds[Player.current().weapon.type] == info.kind)
				if (Player.current().path != null) {
					// The path is on its last node when index + 1 equals the node count, for
					// instance index 4 of 5 nodes, which selects effect 62; a path still under way
					// leaves effect null.
					if (Player.current().path != null && Player.current().path.index + 1 == Player.current().path.nodes.length) {
						effect = GameUi.effects[62];
						effectFrame = 0;
					}
				} else {
					effect = GameUi.effects[57];
					effectFrame = 0;
				}
			else {
				byte mode = GameUi.mode();
				// Without a matching weapon, GameUi.mode must equal the creature kind: no path
				// gives effect 57, a path on its last node gives 62, and any other path also gives
				// 57.
				if (Player.current().path != null || mode != info.kind) {
					if (Player.current().path != null && mode == info.kind)
						if (Player.current().path.index + 1 == Player.current().path.nodes.length) {
							effect = GameUi.effects[62];
							effectFrame = 0;
						} else {
							effect = GameUi.effects[57];
							effectFrame = 0;
						}
				} else {
					effect = GameUi.effects[57];
					effectFrame = 0;
				}
			}
		}
		super.update();
	}

	public final void paint(Graphics g) {
		if (!isVisible() || state == 15)
			return;
		if (ghost != 0) {
			super.paint(g);
			return;
		}
		if (info == null) {
			return;
		}
		// Kinds 13, 31 and 27 are drawn as one fixed image each, with only a target marker; kind
		// 13 also shows GameFlow.coins above it.
		if (info.kind == 13) {
			if (Player.current().target != null && Player.current().target.equals(this)) {
				Painter.draw(g, 988, x, y - headHeight - 1, 0, 33);
			}

			Painter.draw(g, 1060, x, y, 0, 33);
			String s1 = String.valueOf(GameFlow.coins);
			FontHolder.font.drawText(g, s1, x, (y - 10 - 2) - FontHolder.smallFont.getHeight(), 2);
			return;
		}
		if (info.kind == 31) {
			if (Player.current().target != null && Player.current().target.equals(this)) {
				Painter.draw(g, 988, x, y - headHeight - 1, 0, 33);
			}

			Painter.draw(g, 1291, x, y, 0, 33);
			return;
		}
		if (info.kind == 27) {
			if (Player.current().target != null && Player.current().target.equals(this)) {
				Painter.draw(g, 988, x, y - headHeight - 1, 0, 33);
			}

			Painter.draw(g, 1224, x, y, 0, 33);
			return;
		}		

		Sprite s4 = GameUi.sprites[info.sprite1];
		Sprite s2 = GameUi.sprites[info.sprite2];
		Sprite s3 = GameUi.sprites[info.sprite3];
		// Each layer reads Player.offsets[animIndex][layer] as frame index, x offset and y offset;
		// any direction other than 1 negates the x offset and the frame dx and passes 2 and 24 to
		// Painter.draw instead of 0 and 0.
		if (direction == 1) {
			Painter.draw(g, s4.frames[Player.offsets[animIndex][0][0]].imageId, x + Player.offsets[animIndex][0][1] + s4.frames[Player.offsets[animIndex][0][0]].dx, y - Player.offsets[animIndex][0][2] + s4.frames[Player.offsets[animIndex][0][0]].dy, 0, 0);
			Painter.draw(g, s2.frames[Player.offsets[animIndex][1][0]].imageId, x + Player.offsets[animIndex][1][1] + s2.frames[Player.offsets[animIndex][1][0]].dx, y - Player.offsets[animIndex][1][2] + s2.frames[Player.offsets[animIndex][1][0]].dy, 0, 0);
			Painter.draw(g, s3.frames[Player.offsets[animIndex][2][0]].imageId, x + Player.offsets[animIndex][2][1] + s3.frames[Player.offsets[animIndex][2][0]].dx, y - Player.offsets[animIndex][2][2] + s3.frames[Player.offsets[animIndex][2][0]].dy, 0, 0);
		} else {
			Painter.draw(g, s4.frames[Player.offsets[animIndex][0][0]].imageId, x - Player.offsets[animIndex][0][1] - s4.frames[Player.offsets[animIndex][0][0]].dx, y - Player.offsets[animIndex][0][2] + s4.frames[Player.offsets[animIndex][0][0]].dy, 2, 24);
			Painter.draw(g, s2.frames[Player.offsets[animIndex][1][0]].imageId, x - Player.offsets[animIndex][1][1] - s2.frames[Player.offsets[animIndex][1][0]].dx, y - Player.offsets[animIndex][1][2] + s2.frames[Player.offsets[animIndex][1][0]].dy, 2, 24);
			Painter.draw(g, s3.frames[Player.offsets[animIndex][2][0]].imageId, x - Player.offsets[animIndex][2][1] - s3.frames[Player.offsets[animIndex][2][0]].dx, y - Player.offsets[animIndex][2][2] + s3.frames[Player.offsets[animIndex][2][0]].dy, 2, 24);
		}
		if (effectFrame >= 0 && effect != null && ghost == 0) {
			Painter.draw(g, effect.frames[effectFrame].image, x + effect.frames[effectFrame].dx, y + effect.frames[effectFrame].dy, 0, 3);

			// The overlay advances one frame on every second game frame and wraps, so a six-frame
			// effect shows each frame twice and returns to frame 0 after frame 5.
			if (game3.nhquyet.main.GameMain.frameCount % 2 == 0) {
				effectFrame++;

				if (effectFrame >= effect.frames.length) {
					effectFrame = 0;
				}
			}
		}

		// A targeted creature's name sits 4 pixels higher, leaving room for the 988 marker drawn
		// just above its head.
		if (Player.current().target != null && Player.current().target.equals(this)) {
			FontHolder.nameFont.drawText(g, info.name, x, y - headHeight - FontHolder.smallFont.getHeight() - 7, 2, FontHolder.nameColor);

			Painter.draw(g, 988, x, y - headHeight - 2, 0, 33);
		} else {
			FontHolder.nameFont.drawText(g, info.name, x, y - headHeight - 3 - FontHolder.smallFont.getHeight(), 2, FontHolder.nameColor);
		}
	}

	public static void _clears() {
		infos = null;
	}

	public static void clears() {
		infos = null;
	}

	public static void _cinitclone() {

	}

	public static void cinitclone() {
		NHQuyet.regClass(12);
		_cinitclone();
	}

}
