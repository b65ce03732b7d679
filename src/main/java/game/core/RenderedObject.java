/*
 * Represents a fixed map object drawn through the Player machinery, with its look taken from the
 * shared sprites table by type index. updateState attaches a highlight effect based on the local
 * player's class, weapon slot and route progress. draw renders either a single image for a few
 * special types, or three layered parts chosen by direction followed by the running effect and the
 * name. resetAll clears those effects on every object in GameData.renderedObjects so updateState
 * picks them again.
 */
package game.core;

import game.core.nhquyet.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class RenderedObject extends Player {
    public QuestDef sprite;
    public static QuestDef[] sprites;

    static {
        Static.regClass(27);
        initClass();
    }

    public RenderedObject(int kind, int x, int y, int type) {
        this.screenX = x;
        this.screenY = y;
        this.kind = kind;
        // sprites must be filled before any object is built; type is used directly as an index
        // into it.
        this.sprite = sprites[type];
    }

    public static void resetAll() {
        for (int i = 0; i < GameData.renderedObjects.size(); i++) {
            RenderedObject obj = (RenderedObject) GameData.renderedObjects.elementAt(i);
            // Setting effectFrame to -1 along with a null effect keeps draw from animating until
            // updateState assigns a new effect.
            obj.effect = null;
            obj.effectFrame = -1;
        }
    }

    public final void updateState() {
        // An effect is chosen only when none is set, so it stays until resetAll clears it.
        if (this.effect == null) {
            byte[] table = {-1, 9, 9, 10, 10, 11, 11};

            // Class ids 9 and 10 are matched through the table entry at the weapon slot, which
            // must equal this sprite's type; slot 0 is excluded.
            if (Player.getLocalPlayer().classId >= 9 && Player.getLocalPlayer().classId <= 10 && Player.getLocalPlayer().weapon.slot > 0 && table[Player.getLocalPlayer().weapon.slot] == this.sprite.type) {
                if (Player.getLocalPlayer().route != null) {
                    // With a route, effect 62 is set only when the route index is on its last
                    // point, e.g. index 4 of 5 points; mid-route nothing is set, and the check
                    // repeats on the next update.
                    if (Player.getLocalPlayer().route != null && Player.getLocalPlayer().route.index + 1 == Player.getLocalPlayer().route.points.length) {
                        this.effect = GameData.effects[62];
                        this.effectFrame = 0;
                    }
                } else {
                    this.effect = GameData.effects[57];
                    this.effectFrame = 0;
                }
            } else {
                byte classType = GameData.getClassType();
                // Otherwise the class type from GameData must equal the sprite type: with no route
                // the object gets effect 57; with a route it gets 62 on the last point and 57
                // before that.
                if (Player.getLocalPlayer().route != null || classType != this.sprite.type) {
                    if (Player.getLocalPlayer().route != null && classType == this.sprite.type) {
                        if (Player.getLocalPlayer().route.index + 1 == Player.getLocalPlayer().route.points.length) {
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
            }
        }

        super.updateState();
    }

    public final void draw(Graphics g) {
        // Objects of kind 15 are never drawn here.
        if (!this.isVisible() || this.kind == 15) return;

        // Objects with hidden set fall back to the Player drawing.
        if (this.hidden != 0) {
            super.draw(g);
        } else if (this.sprite != null) {
            // Types 13, 31 and 27 are single images, each with image 988 above it while it is the
            // local player's target; type 13 also prints the current zone number above its image.
            if (this.sprite.type == 13) {
                if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this)) {
                    Painter.drawSprite(g, 988, this.screenX, this.screenY - this.height - 1, 0, 33);
                }
                Painter.drawSprite(g, 1060, this.screenX, this.screenY, 0, 33);
                FontRenderer.levelFont.drawString(g, String.valueOf(GameState.currentZone), this.screenX, (this.screenY - 10) - 2 - FontRenderer.nameFont.getHeight(), 2);
                return;
            }

            if (this.sprite.type == 31) {
                if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this)) {
                    Painter.drawSprite(g, 988, this.screenX, this.screenY - this.height - 1, 0, 33);
                }
                Painter.drawSprite(g, 1291, this.screenX, this.screenY, 0, 33);
                return;
            }

            if (this.sprite.type == 27) {
                if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this)) {
                    Painter.drawSprite(g, 988, this.screenX, this.screenY - this.height - 1, 0, 33);
                }
                Painter.drawSprite(g, 1224, this.screenX, this.screenY, 0, 33);
                return;
            }

            // Other types draw three parts. For each part, Player.partOffsets[direction][part]
            // supplies a frame index, an x offset and a y offset, and the frame adds its own
            // offsets. Parts are drawn in the order partA, partC, partB, so later parts overlap
            // earlier ones.
            SpriteFrames data0 = GameData.spriteFrames[this.sprite.partA];
            SpriteFrames data1 = GameData.spriteFrames[this.sprite.partC];
            SpriteFrames data2 = GameData.spriteFrames[this.sprite.partB];

            if (this.flip == 1) {
                Painter.drawSprite(g, data0.frames[Player.partOffsets[this.direction][0][0]].imageId, this.screenX + Player.partOffsets[this.direction][0][1] + data0.frames[Player.partOffsets[this.direction][0][0]].offsetX, (this.screenY - Player.partOffsets[this.direction][0][2]) + data0.frames[Player.partOffsets[this.direction][0][0]].offsetY, 0, 0);
                Painter.drawSprite(g, data1.frames[Player.partOffsets[this.direction][1][0]].imageId, this.screenX + Player.partOffsets[this.direction][1][1] + data1.frames[Player.partOffsets[this.direction][1][0]].offsetX, (this.screenY - Player.partOffsets[this.direction][1][2]) + data1.frames[Player.partOffsets[this.direction][1][0]].offsetY, 0, 0);
                Painter.drawSprite(g, data2.frames[Player.partOffsets[this.direction][2][0]].imageId, this.screenX + Player.partOffsets[this.direction][2][1] + data2.frames[Player.partOffsets[this.direction][2][0]].offsetX, (this.screenY - Player.partOffsets[this.direction][2][2]) + data2.frames[Player.partOffsets[this.direction][2][0]].offsetY, 0, 0);
            } else {
                // Without flip, the x offsets are subtracted rather than added, mirroring the
                // layout about screenX, and 2 and 24 are passed to Painter instead of 0 and 0.
                Painter.drawSprite(g, data0.frames[Player.partOffsets[this.direction][0][0]].imageId, this.screenX - Player.partOffsets[this.direction][0][1] - data0.frames[Player.partOffsets[this.direction][0][0]].offsetX, (this.screenY - Player.partOffsets[this.direction][0][2]) + data0.frames[Player.partOffsets[this.direction][0][0]].offsetY, 2, 24);
                Painter.drawSprite(g, data1.frames[Player.partOffsets[this.direction][1][0]].imageId, this.screenX - Player.partOffsets[this.direction][1][1] - data1.frames[Player.partOffsets[this.direction][1][0]].offsetX, (this.screenY - Player.partOffsets[this.direction][1][2]) + data1.frames[Player.partOffsets[this.direction][1][0]].offsetY, 2, 24);
                Painter.drawSprite(g, data2.frames[Player.partOffsets[this.direction][2][0]].imageId, this.screenX - Player.partOffsets[this.direction][2][1] - data2.frames[Player.partOffsets[this.direction][2][0]].offsetX, (this.screenY - Player.partOffsets[this.direction][2][2]) + data2.frames[Player.partOffsets[this.direction][2][0]].offsetY, 2, 24);
            }

            if (this.effectFrame >= 0 && this.effect != null && this.hidden == 0) {
                Painter.drawSprite(g, this.effect.frames[this.effectFrame].imageId, this.screenX + this.effect.frames[this.effectFrame].offsetX, this.screenY + this.effect.frames[this.effectFrame].offsetY, 0, 3);

                // The effect advances one frame on every second canvas tick and wraps to frame 0
                // at the end.
                if (GameCanvas.tick % 2 == 0) {
                    this.effectFrame++;
                    if (this.effectFrame >= this.effect.frames.length) this.effectFrame = 0;
                }
            }

            // A targeted object draws its name 4 pixels higher to make room for image 988; e.g.
            // height 40 and font height 12 put the name at screenY - 59 instead of screenY - 55.
            if (Player.getLocalPlayer().target != null && Player.getLocalPlayer().target.equals(this)) {
                FontRenderer.titleFont.drawString(g, this.sprite.name, this.screenX, this.screenY - this.height - FontRenderer.nameFont.getHeight() - 7, 2, FontRenderer.titleColor);
                Painter.drawSprite(g, 988, this.screenX, this.screenY - this.height - 2, 0, 33);
            } else {
                FontRenderer.titleFont.drawString(g, this.sprite.name, this.screenX, (this.screenY - this.height - 3) - FontRenderer.nameFont.getHeight(), 2, FontRenderer.titleColor);
            }
        }
    }

    public static void initStatics() {
    }

    public static void initClass() {
        NHQuyet.regClass(12);
        initStatics();
    }

    /**
     * Both clear methods only drop the sprites table.
     */
    public static void clearFields() {
        sprites = null;
    }

    public static void clearStatics() {
        sprites = null;
    }
}
