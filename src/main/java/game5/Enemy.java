/*
 * Draws and animates one hostile unit on top of the Player logic, with its MonsterDef taken from
 * the static typeDefs table by type index. updateAnimation picks an overlay frame set from the
 * local player's job, weapon, route and GameData.getPlayerType(), but only while none is chosen.
 * resetAll clears that choice on every enemy in GameData.enemies, so the next update picks again.
 * draw renders either one fixed image for types 13, 31 and 27 or three body parts placed by
 * Player.partPos, then the cycling overlay and the name.
 */
package game5;

import game5.nhquyet.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Player {

    public Enemy(int state, int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.state = state;
        // Requires typeDefs to be filled and type to be a valid index into it; after clears() the
        // table is null and this line throws.
        typeDef = typeDefs[type];
    }

    public static void resetAll() {
        for (int i = 0; i < GameData.enemies.size(); i++) {
            Enemy enemy = (Enemy) GameData.enemies.elementAt(i);
            enemy.currentFrame = null;
            // The -1 also keeps draw from showing the overlay until updateAnimation sets the index
            // to 0.
            enemy.frameIndex = -1;
        }

    }

    public final void updateAnimation() {
        if (currentFrame == null) {
            byte weaponTypes[] = {
                -1, 9, 9, 10, 10, 11, 11
            };
            if (Player.me().job >= 9 && Player.me().job <= 10 && Player.me().weapon.type > 0 && weaponTypes[Player.me().weapon.type] == typeDef.type) {
                if (Player.me().route != null) {
                    // While following a route, frame set 62 is chosen only on the last step;
                    // earlier steps leave the frame null, so the check repeats on the next update.
                    if (Player.me().route != null && Player.me().route.index + 1 == Player.me().route.steps.length) {
                        currentFrame = GameData.frameSets[62];
                        frameIndex = 0;
                    }
                } else {
                    currentFrame = GameData.frameSets[57];
                    frameIndex = 0;
                }
            } else {
            	 byte playerType = GameData.getPlayerType();
            	
                // Nothing is chosen when the types differ; with matching types, no route gives set
                // 57, and a route gives 62 on its last step and 57 before it.
                if (Player.me().route != null || playerType != typeDef.type) {
                    if (Player.me().route != null && playerType == typeDef.type) {
                        if (Player.me().route.index + 1 == Player.me().route.steps.length)
                            currentFrame = GameData.frameSets[62];
                        else
                            currentFrame = GameData.frameSets[57];
                        frameIndex = 0;
                    }
                } else {
                    currentFrame = GameData.frameSets[57];
                    frameIndex = 0;
                }
            }
        }
        super.updateAnimation();
    }

    public final void draw(Graphics g) {
        if (!isAlive())
            return;
        if (state == 15)
            return;
        // A running effect timer hands the whole drawing to Player.draw.
        if (effectTimer != 0) {
            super.draw(g);
            return;
        }
        if (typeDef == null)
            return;
        if (typeDef.type == 13) {
            if (Player.me().target != null && Player.me().target.equals(this))
                Painter.drawImage(g, 988, x, y - heightOffset - 1, 0, 33);
            Painter.drawImage(g, 1060, x, y, 0, 33);
            Fonts.levelFont.drawString(g, String.valueOf(GameState.score), x, (y - 10) - 2 - Fonts.lineFont.getHeight(), 2);
            return;
        }
        if (typeDef.type == 31) {
            if (Player.me().target != null && Player.me().target.equals(this))
                Painter.drawImage(g, 988, x, y - heightOffset - 1, 0, 33);
            Painter.drawImage(g, 1291, x, y, 0, 33);
            return;
        }
        if (typeDef.type == 27) {
            if (Player.me().target != null && Player.me().target.equals(this))
                Painter.drawImage(g, 988, x, y - heightOffset - 1, 0, 33);
            Painter.drawImage(g, 1224, x, y, 0, 33);
            return;
        }
        // Each partPos[action][part] entry holds a frame index, a horizontal offset added to x and
        // a vertical offset subtracted from y.
        Animation anim1 = GameData.animations[typeDef.animPart1];
        Animation anim2 = GameData.animations[typeDef.animPart2];
        Animation anim3 = GameData.animations[typeDef.animPart3];
        if (facing == 1) {
            Painter.drawImage(g, anim1.frames[Player.partPos[action][0][0]].imageId, x + Player.partPos[action][0][1] + anim1.frames[Player.partPos[action][0][0]].offsetX, (y - Player.partPos[action][0][2]) + anim1.frames[Player.partPos[action][0][0]].offsetY, 0, 0);
            Painter.drawImage(g, anim2.frames[Player.partPos[action][1][0]].imageId, x + Player.partPos[action][1][1] + anim2.frames[Player.partPos[action][1][0]].offsetX, (y - Player.partPos[action][1][2]) + anim2.frames[Player.partPos[action][1][0]].offsetY, 0, 0);
            Painter.drawImage(g, anim3.frames[Player.partPos[action][2][0]].imageId, x + Player.partPos[action][2][1] + anim3.frames[Player.partPos[action][2][0]].offsetX, (y - Player.partPos[action][2][2]) + anim3.frames[Player.partPos[action][2][0]].offsetY, 0, 0);
        } else {
            Painter.drawImage(g, anim1.frames[Player.partPos[action][0][0]].imageId, (x - Player.partPos[action][0][1]) - anim1.frames[Player.partPos[action][0][0]].offsetX, (y - Player.partPos[action][0][2]) + anim1.frames[Player.partPos[action][0][0]].offsetY, 2, 24);
            Painter.drawImage(g, anim2.frames[Player.partPos[action][1][0]].imageId, (x - Player.partPos[action][1][1]) - anim2.frames[Player.partPos[action][1][0]].offsetX, (y - Player.partPos[action][1][2]) + anim2.frames[Player.partPos[action][1][0]].offsetY, 2, 24);
            Painter.drawImage(g, anim3.frames[Player.partPos[action][2][0]].imageId, (x - Player.partPos[action][2][1]) - anim3.frames[Player.partPos[action][2][0]].offsetX, (y - Player.partPos[action][2][2]) + anim3.frames[Player.partPos[action][2][0]].offsetY, 2, 24);
        }
        if (frameIndex >= 0 && currentFrame != null && effectTimer == 0) {
            Painter.drawImage(g, currentFrame.parts[frameIndex].imageId, x + currentFrame.parts[frameIndex].offsetX, y + currentFrame.parts[frameIndex].offsetY, 0, 3);
            // The overlay advances on even frame ticks and wraps: with four parts the index runs
            // 0, 1, 2, 3, 0, one step per two ticks, so drawing itself moves the animation.
            if (GameCanvas.frameTick % 2 == 0) {
                frameIndex++;
                if (frameIndex >= currentFrame.parts.length)
                    frameIndex = 0;
            }
        }
        // The selected target gets its name raised 7 pixels instead of 3, plus an extra marker
        // image.
        if (Player.me().target != null && Player.me().target.equals(this)) {
            Fonts.nameFont.drawString(g, typeDef.name, x, (y - heightOffset) - Fonts.lineFont.getHeight() - 7, 2, Fonts.nameColor);
            Painter.drawImage(g, 988, x, y - heightOffset - 2, 0, 33);
        } else {
            Fonts.nameFont.drawString(g, typeDef.name, x, (y - heightOffset) - 3 - Fonts.lineFont.getHeight(), 2, Fonts.nameColor);
        }
    }

    public static void _cinitclone() {
    }

	public static void cinitclone() {
		NHQuyet.regClass(12);
		_cinitclone();
	}

	public static void _clears() {
		typeDefs = null;
	}

	public static void clears() {
		_clears();
	}

	static {
		Static.regClass(27);
        cinitclone();
    }

    public MonsterDef typeDef;
    public static MonsterDef typeDefs[];
}
