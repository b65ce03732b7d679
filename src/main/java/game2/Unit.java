/*
 * A map unit drawn from a shared table of kinds, which can show an overlay animation tied to the
 * local player's weapon, route and the current map tile. update picks animation 62 or 57 when no
 * animation is running, then defers to Player.update. draw either falls back to Player drawing,
 * draws one fixed image for three special kind ids, or layers three sprite frames taken from
 * offsets by direction. After that it steps the overlay animation and draws the kind name, placed
 * higher when the local player targets this unit.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Player {
    /**
     * Table of unit kinds shared by all units; the constructor picks its entry by index.
     */
    public static AnimInfo[] kinds;
    public AnimInfo kind;

    static {
        Static.regClass(27);
        cinitclone();
    }

    public Unit(int state, int x, int y, int kindIndex)
    {
        this.x = x;
        this.y = y;
        this.state = state;
        // kindIndex must be a valid index into kinds, which must already be filled.
        kind = kinds[kindIndex];
    }

    public static void resetAnimations() {
        // Every element of Game.units is cast to Unit. Setting frameIndex to -1 keeps draw from
        // showing any overlay until update picks a new animation.
        for (int i = 0; i < Game.units.size(); i++) {
                Unit player;
                (player = (Unit) Game.units.elementAt(i)).animation = null;
                player.frameIndex = -1;
        }
    }

    public final void update() {
        if (animation == null) {
                // loại vũ khí -> id của unit tương ứng
                byte[] kindByWeaponType = new byte[]{-1, 9, 9, 10, 10, 11, 11};
                        
                // For jobs 9 and 10 with a weapon matching this kind: with no route, animation 57
                // starts. On a route, animation 62 starts only when the route is on its last
                // point, and nothing starts before that.
                if ((Player.localPlayer().job >= 9 && Player.localPlayer().job <= 10) && Player.localPlayer().weapon.type > 0 && kindByWeaponType[Player.localPlayer().weapon.type] == kind.id) {
                    if (Player.localPlayer().route != null) {
                    if (Player.localPlayer().route != null && Player.localPlayer().route.index + 1 == Player.localPlayer().route.points.length) {
                            animation = Game.animations[62];
                            frameIndex = 0;
                        }
                    } else {
                        animation = Game.animations[57];
                        frameIndex = 0;
                    }
                } else {
                    byte tile = Game.getMapTile();
                    // With no route on a tile equal to this kind id, animation 57 starts. On a
                    // route over such a tile, animation 62 starts at the last point and 57 before
                    // it. On any other tile, nothing starts.
                    if (Player.localPlayer().route != null || tile != kind.id) {
                                if (Player.localPlayer().route != null && tile == kind.id) {
                                        if (Player.localPlayer().route.index + 1 == Player.localPlayer().route.points.length) {
                                            animation = Game.animations[62];
                                        } else {
                                            animation = Game.animations[57];
                                        }

                                        frameIndex = 0;
                                    }
                            } else {
                                animation = Game.animations[57];
                                frameIndex = 0;
                            }
                }
            }

        super.update();
    }

    public final void draw(Graphics g)
    {
        // State 15 units are never drawn.
        if(isVisible() && state != 15)
        {
            if(hidden != 0)
            {
                super.draw(g);
                return;
            }
            if(kind == null)
                return;
            // Kinds 13, 31 and 27 draw a single fixed image, plus the target marker when selected,
            // and skip the sprite layers and name. Kind 13 also prints the current zone number
            // above itself.
            if(kind.id == 13)
            {
                if(Player.localPlayer().target != null && Player.localPlayer().target.equals(this))
                    Painter.drawImage(g, 988, x, y - height - 1, 0, 33);
                Painter.drawImage(g, 1060, x, y, 0, 33);
                Drawing.levelFont.drawText(g, String.valueOf(GameState.currentZone), x, (y - 10) - 2 - Drawing.nameFont.getHeight(), 2);
                return;
            }
            if(kind.id == 31)
            {
                if(Player.localPlayer().target != null && Player.localPlayer().target.equals(this))
                    Painter.drawImage(g, 988, x, y - height - 1, 0, 33);
                Painter.drawImage(g, 1291, x, y, 0, 33);
                return;
            }
            if(kind.id == 27)
            {
                if(Player.localPlayer().target != null && Player.localPlayer().target.equals(this))
                    Painter.drawImage(g, 988, x, y - height - 1, 0, 33);
                Painter.drawImage(g, 1224, x, y, 0, 33);
                return;
            }
            // Layer 0 comes from sprite1, layer 1 from sprite3 and layer 2 from sprite2. For each
            // layer, offsets[direction][layer] gives the frame index, x offset and y offset.
            FrameSet mainSprite = Game.sprites[kind.sprite1];
            FrameSet subSprite = Game.sprites[kind.sprite3];
            FrameSet shadowSprite = Game.sprites[kind.sprite2];
            if(facing == 1)
            {
                Painter.drawImage(g, mainSprite.frames[offsets[direction][0][0]].imageId, (x + offsets[direction][0][1]) + mainSprite.frames[offsets[direction][0][0]].offsetX, (y - offsets[direction][0][2]) + mainSprite.frames[offsets[direction][0][0]].offsetY, 0, 0);
                Painter.drawImage(g, subSprite.frames[offsets[direction][1][0]].imageId, (x + offsets[direction][1][1]) + subSprite.frames[offsets[direction][1][0]].offsetX, (y - offsets[direction][1][2]) + subSprite.frames[offsets[direction][1][0]].offsetY, 0, 0);
                Painter.drawImage(g, shadowSprite.frames[offsets[direction][2][0]].imageId, (x + offsets[direction][2][1]) + shadowSprite.frames[offsets[direction][2][0]].offsetX, (y - offsets[direction][2][2]) + shadowSprite.frames[offsets[direction][2][0]].offsetY, 0, 0);
            } else
            {
                // When facing is not 1, the x offsets are mirrored and the calls pass 2 and 24 in
                // place of 0 and 0.
                Painter.drawImage(g, mainSprite.frames[offsets[direction][0][0]].imageId, (x - offsets[direction][0][1]) - mainSprite.frames[offsets[direction][0][0]].offsetX, (y - offsets[direction][0][2]) + mainSprite.frames[offsets[direction][0][0]].offsetY, 2, 24);
                Painter.drawImage(g, subSprite.frames[offsets[direction][1][0]].imageId, (x - offsets[direction][1][1]) - subSprite.frames[offsets[direction][1][0]].offsetX, (y - offsets[direction][1][2]) + subSprite.frames[offsets[direction][1][0]].offsetY, 2, 24);
                Painter.drawImage(g, shadowSprite.frames[offsets[direction][2][0]].imageId, (x - offsets[direction][2][1]) - shadowSprite.frames[offsets[direction][2][0]].offsetX, (y - offsets[direction][2][2]) + shadowSprite.frames[offsets[direction][2][0]].offsetY, 2, 24);
            }
            if(frameIndex >= 0 && animation != null && hidden == 0)
            {
                Painter.drawImage(g, animation.frames[frameIndex].imageId, x + animation.frames[frameIndex].offsetX, y + animation.frames[frameIndex].offsetY, 0, 3);
                // The frame advances only on even frame counts, so each frame shows for two ticks,
                // wrapping back to 0 after the last one.
                if(game2.nhquyet.main.GameMain.frameCounter % 2 == 0)
                {
                    frameIndex++;
                    if(frameIndex >= animation.frames.length)
                        frameIndex = 0;
                }
            }
            // When targeted, the name is raised 4 more pixels (7 instead of 3) to make room for
            // the marker image.
            if (Player.localPlayer().target != null && Player.localPlayer().target.equals(this)) {
                Drawing.labelFont.drawText(g, kind.name, x, y - height - Drawing.nameFont.getHeight() - 7, 2, Drawing.labelColor);
                Painter.drawImage(g, 988, x, y - height - 2, 0, 33);
            } else {
                Drawing.labelFont.drawText(g, kind.name, x, y - height - 3 - Drawing.nameFont.getHeight(), 2, Drawing.labelColor);
            }
        }
    }

    public static void _cinitclone() {
    }

    public static void cinitclone() {
        NHQuyet.regClass(12);
        _cinitclone();
    }

    public static void _clears() {
        // After clearing, the constructor cannot be used until kinds is set again.
        kinds = null;
    }

    public static void clears() {
        kinds = null;
    }

}
