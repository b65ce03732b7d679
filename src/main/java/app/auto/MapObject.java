/*
 * Draws and animates objects placed on the map, each taking its look from the shared static
 * spriteInfos table by index. updateFrame picks an overlay animation only when none is set, based
 * on the player's mode, equipped item, local type and walk path. render then draws one of two
 * things: a single image for types 13, 31 and 27, or a head, body and weapon figure with that
 * overlay and a name. resetAllObjects clears every overlay so that the next updateFrame chooses
 * again.
 */
package app.auto;

import app.auto.nhquyet.main.GameMain;
import javax.microedition.lcdui.Graphics;

public final class MapObject extends Player {
    public static ImageInfo[] spriteInfos;
    public ImageInfo spriteInfo;

    /**
     * spriteInfos must already be filled, since the constructor indexes it directly by
     * spriteIndex.
     */
    public MapObject(int kind, int x, int y, int spriteIndex) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.spriteInfo = spriteInfos[spriteIndex];
    }

    public static void resetAllObjects() {
        // Every element of GameWorld.objects is cast to MapObject, so that list must hold only
        // these objects; frameIndex -1 also keeps render from drawing the overlay.
        for (int i = 0; i < GameWorld.objects.size(); i++) {
            MapObject obj = (MapObject) GameWorld.objects.elementAt(i);
            obj.animation = null;
            obj.frameIndex = -1;
        }
    }

    @Override // app.auto.Player
    public final void updateFrame() {
        // equipped.kind indexes this table, so kinds 1 to 6 map to sprite types 9, 9, 10, 10, 11,
        // 11; kind 0 is excluded by the check below.
        byte[] equipTypeMap = {-1, 9, 9, 10, 10, 11, 11};
        if (this.animation == null) {
            // With mode 9 or 10 and a matching equipped type, the overlay depends on the path. It
            // is animation 57 with no path and 62 when the path is on its last step, such as index
            // 3 of 4 steps. There is none while still walking.
            if (Player.getInstance().mode >= 9 && Player.getInstance().mode <= 10 && Player.getInstance().equipped.kind > 0 && equipTypeMap[Player.getInstance().equipped.kind] == this.spriteInfo.type) {
                if (Player.getInstance().path != null) {
                    if (Player.getInstance().path != null && Player.getInstance().path.index + 1 == Player.getInstance().path.steps.length) {
                        this.animation = GameWorld.animations[62];
                        this.frameIndex = 0;
                    }
                } else {
                    this.animation = GameWorld.animations[57];
                    this.frameIndex = 0;
                }
            } else {
                // Otherwise the match is against the local type, and a path still mid-walk gives
                // 57 rather than nothing.
                int localType = GameWorld.getLocalType();
                if (Player.getInstance().path == null && localType == this.spriteInfo.type) {
                    this.animation = GameWorld.animations[57];
                    this.frameIndex = 0;
                } else if (Player.getInstance().path != null && localType == this.spriteInfo.type) {
                    if (Player.getInstance().path.index + 1 == Player.getInstance().path.steps.length) {
                        this.animation = GameWorld.animations[62];
                    } else {
                        this.animation = GameWorld.animations[57];
                    }
                    this.frameIndex = 0;
                }
            }
        }
        super.updateFrame();
    }

    @Override // app.auto.Player
    public final void render(Graphics g) {
        // Inactive objects and kind 15 are never drawn; a nonzero hidden flag hands drawing to the
        // Player base render.
        if (!isActive() || this.kind == 15) {
            return;
        }
        if (this.hidden != 0) {
            super.render(g);
        } else if (this.spriteInfo == null) {
        } else {
            if (this.spriteInfo.type == 13) {
                // Image 988 is drawn above each of these single-image objects while it is the
                // player's selected target.
                if (Player.getInstance().selectedTarget != null && Player.getInstance().selectedTarget.equals(this)) {
                    Painter.draw(g, 988, this.x, (this.y - this.nameOffset) - 1, 0, 33);
                }
                Painter.draw(g, 1060, this.x, this.y, 0, 33);
                // Type 13 also prints the current GameScreen level above its image, raised by the
                // text font height plus 12 pixels.
                GameFonts.levelFont.draw(g, String.valueOf(GameScreen.level), this.x, ((this.y - 10) - 2) - GameFonts.textFont.getHeight(), 2);
            } else if (this.spriteInfo.type == 31) {
                if (Player.getInstance().selectedTarget != null && Player.getInstance().selectedTarget.equals(this)) {
                    Painter.draw(g, 988, this.x, (this.y - this.nameOffset) - 1, 0, 33);
                }
                Painter.draw(g, 1291, this.x, this.y, 0, 33);
            } else if (this.spriteInfo.type == 27) {
                if (Player.getInstance().selectedTarget != null && Player.getInstance().selectedTarget.equals(this)) {
                    Painter.draw(g, 988, this.x, (this.y - this.nameOffset) - 1, 0, 33);
                }
                Painter.draw(g, 1224, this.x, this.y, 0, 33);
            } else {
                ImageSet head = GameWorld.imageSets[this.spriteInfo.headIndex];
                ImageSet body = GameWorld.imageSets[this.spriteInfo.bodyIndex];
                ImageSet weapon = GameWorld.imageSets[this.spriteInfo.weaponIndex];
                // Each part reads Player.offsets[direction][part] as frame number, x offset and y
                // offset, with parts 0, 1 and 2 for head, body and weapon. When facing is not 1,
                // the x offsets are subtracted to mirror the figure, and Painter gets 2 and 24
                // instead of 0 and 0.
                if (this.facing == 1) {
                    Painter.draw(g, head.frames[Player.offsets[this.direction][0][0]].image, this.x + Player.offsets[this.direction][0][1] + head.frames[Player.offsets[this.direction][0][0]].dx, (this.y - Player.offsets[this.direction][0][2]) + head.frames[Player.offsets[this.direction][0][0]].dy, 0, 0);
                    Painter.draw(g, body.frames[Player.offsets[this.direction][1][0]].image, this.x + Player.offsets[this.direction][1][1] + body.frames[Player.offsets[this.direction][1][0]].dx, (this.y - Player.offsets[this.direction][1][2]) + body.frames[Player.offsets[this.direction][1][0]].dy, 0, 0);
                    Painter.draw(g, weapon.frames[Player.offsets[this.direction][2][0]].image, this.x + Player.offsets[this.direction][2][1] + weapon.frames[Player.offsets[this.direction][2][0]].dx, (this.y - Player.offsets[this.direction][2][2]) + weapon.frames[Player.offsets[this.direction][2][0]].dy, 0, 0);
                } else {
                    Painter.draw(g, head.frames[Player.offsets[this.direction][0][0]].image, (this.x - Player.offsets[this.direction][0][1]) - head.frames[Player.offsets[this.direction][0][0]].dx, (this.y - Player.offsets[this.direction][0][2]) + head.frames[Player.offsets[this.direction][0][0]].dy, 2, 24);
                    Painter.draw(g, body.frames[Player.offsets[this.direction][1][0]].image, (this.x - Player.offsets[this.direction][1][1]) - body.frames[Player.offsets[this.direction][1][0]].dx, (this.y - Player.offsets[this.direction][1][2]) + body.frames[Player.offsets[this.direction][1][0]].dy, 2, 24);
                    Painter.draw(g, weapon.frames[Player.offsets[this.direction][2][0]].image, (this.x - Player.offsets[this.direction][2][1]) - weapon.frames[Player.offsets[this.direction][2][0]].dx, (this.y - Player.offsets[this.direction][2][2]) + weapon.frames[Player.offsets[this.direction][2][0]].dy, 2, 24);
                }
                // The overlay advances one frame on each even GameMain.frameCounter and wraps to
                // 0, so a 4-frame animation repeats every 8 counter ticks.
                if (this.frameIndex >= 0 && this.animation != null && this.hidden == 0) {
                    Painter.draw(g, this.animation.frames[this.frameIndex].image, this.x + this.animation.frames[this.frameIndex].dx, this.y + this.animation.frames[this.frameIndex].dy, 0, 3);
                    if (GameMain.frameCounter % 2 == 0) {
                        this.frameIndex++;
                        if (this.frameIndex >= this.animation.frames.length) {
                            this.frameIndex = 0;
                        }
                    }
                }
                // A selected object's name sits 7 pixels higher, above the 988 marker, and the
                // method returns early; otherwise the name is only 3 pixels above the offset
                // point.
                if (Player.getInstance().selectedTarget != null && Player.getInstance().selectedTarget.equals(this)) {
                    GameFonts.nameFont.draw(g, this.spriteInfo.name, this.x, ((this.y - this.nameOffset) - GameFonts.textFont.getHeight()) - 7, 2, GameFonts.nameColor);
                    Painter.draw(g, 988, this.x, (this.y - this.nameOffset) - 2, 0, 33);
                    return;
                }
                GameFonts.nameFont.draw(g, this.spriteInfo.name, this.x, ((this.y - this.nameOffset) - 3) - GameFonts.textFont.getHeight(), 2, GameFonts.nameColor);
            }
        }
    }

    public static void _cinitclone() {
    }

    /**
     * Runs from the static block below, after the class is registered.
     */
    public static void cinitclone() {
        NHQuyet.regClass(12);
        _cinitclone();
    }

    public static void _clears() {
        spriteInfos = null;
    }

    /**
     * After this, the constructor fails until spriteInfos is set again.
     */
    public static void clears() {
        spriteInfos = null;
    }

    static {
        Static.regClass(27);
        cinitclone();
    }
}
