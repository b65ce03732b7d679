/*
 * Map actor built on Player that takes its definition from the shared defs table. It draws either
 * a single icon or a three-part body, plus an optional overlay animation and its name.
 * chooseAnimation picks the overlay from the current player's stage, weapon, mount and target
 * type, then hands over to Player. render draws the chosen overlay frame and advances it. resetAll
 * clears the overlay of each entry in GameData.units so the next chooseAnimation picks again, and
 * defs must be filled before any Unit is built.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Player {
	/**
	 * Indexed by the level passed to the constructor and shared by all units.
	 */
	public static ActorDef[] defs;

	public ActorDef def;

	/**
	 * level must be a valid index into defs.
	 */
	public Unit(int kind, int x, int y, int level) {
		posX = x;
		posY = y;
		this.kind = kind;
		def = defs[level];
	}

	/**
	 * Each element of GameData.units must be a Unit or the cast fails; frame -1 keeps render from
	 * drawing an overlay.
	 */
	public static void resetAll() {
		for (int i = 0; i < GameData.units.size(); i++) {
			Unit unit = (Unit) GameData.units.elementAt(i);
			unit.animation = null;
			unit.frame = -1;
		}
	}

	public final void chooseAnimation() {
		// Picks an overlay only when none is set; otherwise the current one keeps running.
		if (animation == null) {
			// Maps weapon types 1 to 6 onto def types 9, 9, 10, 10, 11, 11; slot 0 is never read
			// because type must be above 0.
			byte[] check = { -1, 9, 9, 10, 10, 11, 11 };

			// In stages 9 and 10 a matching weapon decides the overlay. Without a mount it is 57.
			// With a mount, 62 is set only on the mount's last step (step + 1 equals steps.length,
			// e.g. step 3 of 4), and on other steps none is set.
			if (Player.current().stage >= 9 && Player.current().stage <= 10
					&& Player.current().weapon.type > 0
					&& check[Player.current().weapon.type] == def.type) {
				if (Player.current().mount != null) {
					if (Player.current().mount != null
							&& Player.current().mount.step + 1 == Player.current().mount.steps.length) {
						animation = GameData.animations[62];
						frame = 0;
					}
				} else {
					animation = GameData.animations[57];
					frame = 0;
				}
			} else {
				// Otherwise the match is against GameData.targetType(): no mount gives 57, a mount
				// on its last step gives 62, any other step gives 57, and no match leaves
				// animation null.
				byte b = GameData.targetType();
				if (Player.current().mount == null && (b == def.type)) {
					animation = GameData.animations[57];
					frame = 0;
				} else if (Player.current().mount != null && (b == def.type)) {
					if (Player.current().mount.step + 1 == Player.current().mount.steps.length) {
						animation = GameData.animations[62];
					} else {
						animation = GameData.animations[57];
					}
					frame = 0;
				}
			}
		}
		super.chooseAnimation();
	}

	public final void render(Graphics g) {
		// Units off screen and units of kind 15 draw nothing.
		if (!isOnScreen() || kind == 15) {
			return;
		}
		// While deadTimer is non-zero, Player's rendering replaces the unit body.
		if (deadTimer != 0) {
			super.render(g);
		} else {
			if (def != null) {
				// Types 13, 31 and 27 each draw one image, with the target marker above it when
				// this unit is the current target, and skip the body, overlay and name; type 13
				// also prints GameFlow.counter.
				if (def.type == 13) {
					if (Player.current().target != null
							&& Player.current().target.equals(this)) {
						Painter.drawImage(g, 988, posX, posY - barOffset - 1, 0, 33);
					}
					Painter.drawImage(g, 1060, posX, posY, 0, 33);
					Fonts.numberFont.drawString(g, GameFlow.counter + "", posX, posY - 10
							- Fonts.baseFont.getHeight() - 2,
							2);
					return;
				}
				if (def.type == 31) {
					if (Player.current().target != null
							&& Player.current().target.equals(this)) {
						Painter.drawImage(g, 988, posX, posY - barOffset - 1, 0, 33);
					}
					Painter.drawImage(g, 1291, posX, posY, 0, 33);
					return;
				}
				if (def.type == 27) {
					if (Player.current().target != null
							&& Player.current().target.equals(this)) {
						Painter.drawImage(g, 988, posX, posY - barOffset - 1, 0, 33);
					}
					Painter.drawImage(g, 1224, posX, posY, 0, 33);
					return;
				}

				// For each part p, Player.partOffsets[animIndex][p] holds a piece index, an x
				// offset and a y offset, and the piece's own offsetX and offsetY are added to
				// them.
				Sheet firstSheet = GameData.sprites[def.spriteOne];
				Sheet secondSheet = GameData.sprites[def.spriteTwo];
				Sheet thirdSheet = GameData.sprites[def.spriteThree];
				if (facing == 1) {
					Painter.drawImage(g, firstSheet.pieces[Player.partOffsets[animIndex][0][0]]
							.imageId, posX + Player.partOffsets[animIndex][0][1] + firstSheet.pieces[Player.partOffsets[animIndex][0][0]]
							.offsetX,
							posY - Player.partOffsets[animIndex][0][2] + firstSheet.pieces[Player.partOffsets[animIndex][0][0]].offsetY, 0, 0);
					Painter.drawImage(g, secondSheet.pieces[Player.partOffsets[animIndex][1][0]]
							.imageId, posX + Player.partOffsets[animIndex][1][1] + secondSheet.pieces[Player.partOffsets[animIndex][1][0]]
							.offsetX,
							posY - Player.partOffsets[animIndex][1][2] + secondSheet.pieces[Player.partOffsets[animIndex][1][0]].offsetY, 0, 0);
					Painter.drawImage(g, thirdSheet.pieces[Player.partOffsets[animIndex][2][0]]
							.imageId, posX + Player.partOffsets[animIndex][2][1] + thirdSheet.pieces[Player.partOffsets[animIndex][2][0]]
							.offsetX,
							posY - Player.partOffsets[animIndex][2][2] + thirdSheet.pieces[Player.partOffsets[animIndex][2][0]].offsetY, 0, 0);
				} else {
					// A facing other than 1 negates both x offsets and passes different final
					// arguments to drawImage.
					Painter.drawImage(g, firstSheet.pieces[Player.partOffsets[animIndex][0][0]]
							.imageId, posX - Player.partOffsets[animIndex][0][1] - firstSheet.pieces[Player.partOffsets[animIndex][0][0]]
							.offsetX,
							posY - Player.partOffsets[animIndex][0][2] + firstSheet.pieces[Player.partOffsets[animIndex][0][0]].offsetY, 2, 24);
					Painter.drawImage(g, secondSheet.pieces[Player.partOffsets[animIndex][1][0]]
							.imageId, posX - Player.partOffsets[animIndex][1][1] - secondSheet.pieces[Player.partOffsets[animIndex][1][0]]
							.offsetX,
							posY - Player.partOffsets[animIndex][1][2] + secondSheet.pieces[Player.partOffsets[animIndex][1][0]].offsetY, 2, 24);
					Painter.drawImage(g, thirdSheet.pieces[Player.partOffsets[animIndex][2][0]]
							.imageId, posX - Player.partOffsets[animIndex][2][1] - thirdSheet.pieces[Player.partOffsets[animIndex][2][0]]
							.offsetX,
							posY - Player.partOffsets[animIndex][2][2] + thirdSheet.pieces[Player.partOffsets[animIndex][2][0]].offsetY, 2, 24);
				}
				// An overlay is drawn only when one was chosen and frame was not reset to -1.
				if (frame >= 0 && animation != null && deadTimer == 0) {
					Painter.drawImage(g, animation.frames[frame].image, posX
							+ animation.frames[frame].dx, posY
							+ animation.frames[frame].dy, 0, 3);
					// advance the overlay animation every second tick
					if (app.core.nhquyet.main.game.tick % 2 == 0) {
						frame++;
						// Wraps to the first frame, so a 4-frame overlay shows frames 0 to 3 and
						// repeats.
						if (frame >= animation.frames.length) {
							frame = 0;
						}
					}
				}
				// A targeted unit's name sits 4 pixels higher than an untargeted one's (7 rather
				// than 3 above the font height), leaving room for the marker at posY - barOffset -
				// 2.
				if (Player.current().target != null
						&& Player.current().target.equals(this)) {
					Fonts.nameFont.drawStyled(g, def.name, posX, posY - barOffset
							- Fonts.baseFont.getHeight() - 7,
							2, Fonts.nameStyle);
					Painter.drawImage(g, 988, posX, posY - barOffset - 2, 0, 33);
				} else {
					Fonts.nameFont.drawStyled(g, def.name, posX, posY - barOffset
							- 3 - Fonts.baseFont.getHeight(), 2,
							Fonts.nameStyle);
				}
			}
		}
	}
	
	static {
		// Class initialisation registers the class and runs cinitclone, whose inner _cinitclone
		// does nothing.
		Static.regClass(27);
		cinitclone();
	}

	public static void _cinitclone() {
	}

	public static void cinitclone() {
		NHQuyet.regClass(12);
		_cinitclone();
	}

	/**
	 * No Unit can be built again until defs is refilled.
	 */
	public static void _clears() {
		defs = null;
	}

	public static void clears() {
		defs = null;
	}
}
