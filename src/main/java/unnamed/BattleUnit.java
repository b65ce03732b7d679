/*
 * Draws and animates an NPC-style unit whose look comes from a shared template table, and picks a
 * quest marker to show above it. The constructor takes its template by index from the static
 * templates array, so that array must be filled before any unit is built, and clears empties it
 * again. updateState chooses the marker once, while effect is null, from the player's stage, type
 * and quest, and then defers to PlayerChar. paint then draws one of three things: a special single
 * image, the three-part body from PlayerChar.frameTable, or PlayerChar's own painting.
 * clearCachedImages resets every unit's marker so the next update picks it again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends PlayerChar {
    /**
     * Template chosen at construction; while it is null, paint draws nothing in state 0.
     */
    public NpcQuest template;
    /**
     * Shared table indexed by the constructor's type argument; it is null after clears or _clears.
     */
    public static NpcQuest[] templates;

    static {
        Static.regClass(27);
        cinitclone();
    }

    /**
     * z goes into kind, where 15 makes paint draw nothing; type must be a valid index into
     * templates.
     */
    public BattleUnit(int z, int x, int y, int type) {
        this.x = x;
        this.y = y;
        kind = z;
        template = templates[type];
    }

    /**
     * Every element of GameWorld.npcs is cast to BattleUnit, so the list must hold only these
     * units. Setting effect to null makes updateState choose a marker again, and frame -1 keeps
     * paint from drawing a marker until then.
     */
    public static void clearCachedImages() {
        for (int i = 0; i < GameWorld.npcs.size(); ++i) {
            PlayerChar mon = (BattleUnit) GameWorld.npcs.elementAt(i);
            mon.effect = null;
            mon.effectFrame = -1;
        }
    }

    public final void updateState() {
        // The marker is chosen only while none is set, and it stays until clearCachedImages runs.
        // If no case below matches, effect stays null and the check repeats on the next update.
        if (effect == null) {
            // Maps the player's info.type to a template id, so info.type must be 0 to 6. For
            // example, type 3 gives 10, and index 0 is never used because of the type > 0 test.
            byte[] mapping = new byte[]{-1, 9, 9, 10, 10, 11, 11};
            // At stage 9 or 10 with a matching template, a unit with a quest shows effect 62 only
            // on the quest's last step, where step + 1 equals steps.length (e.g. step 2 of 3).
            // Without a quest it shows effect 57.
            if (PlayerChar.getPlayer().stage >= 9 && PlayerChar.getPlayer().stage <= 10 && PlayerChar.getPlayer().info.type > 0 && mapping[PlayerChar.getPlayer().info.type] == template.id) {
                if (PlayerChar.getPlayer().quest != null) {
                    if (PlayerChar.getPlayer().quest != null && PlayerChar.getPlayer().quest.step + 1 == PlayerChar.getPlayer().quest.steps.length) {
                        effect = GameWorld.effects[62];
                        effectFrame = 0;
                    }
                } else {
                    effect = GameWorld.effects[57];
                    effectFrame = 0;
                }
            } else {
                // Outside that case the unit qualifies only if its template id equals
                // GameWorld.getQuestNpcId().
                byte biomeId = GameWorld.getQuestNpcId();
                if (PlayerChar.getPlayer().quest != null || biomeId != template.id) {
                    // With a quest, effect 62 marks the last step and 57 any earlier one; with no
                    // quest, a match always gets 57.
                    if (PlayerChar.getPlayer().quest != null && biomeId == template.id) {
                        if (PlayerChar.getPlayer().quest.step + 1 == PlayerChar.getPlayer().quest.steps.length) {
                            effect = GameWorld.effects[62];
                        } else {
                            effect = GameWorld.effects[57];
                        }
                        effectFrame = 0;
                    }
                } else {
                    effect = GameWorld.effects[57];
                    effectFrame = 0;
                }
            }
        }
        // PlayerChar's update always runs, whether or not a marker was chosen.
        super.updateState();
    }

    public final void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        if (kind == 15) {
            return;
        }
        // Any non-zero state hands drawing to PlayerChar, so the template drawing and marker below
        // apply only in state 0.
        if (state != 0) {
            super.paint(g);
            return;
        }
        if (this.template == null) {
            return;
        }
        // Template ids 13, 31 and 27 are drawn as one fixed image each instead of sprite parts,
        // with image 988 above the unit when it is the player's focus. Id 13 also prints
        // ScreenState.displayNumber above itself.
        if (this.template.id == 13) {
            if (PlayerChar.getPlayer().focusTarget != null && PlayerChar.getPlayer().focusTarget.equals(this)) {
                Painter.drawImage(g, 988, x, y - height - 1, 0, 33);
            }
            Painter.drawImage(g, 1060, x, y, 0, 33);
            FontHolder.numberFont.drawString(g, String.valueOf(ScreenState.displayNumber), x, y - 10 - 2 - FontHolder.defaultFont.getHeight(), 2);
            return;
        }
        if (this.template.id == 31) {
            if (PlayerChar.getPlayer().focusTarget != null && PlayerChar.getPlayer().focusTarget.equals(this)) {
                Painter.drawImage(g, 988, x, y - height - 1, 0, 33);
            }
            Painter.drawImage(g, 1291, x, y, 0, 33);
            return;
        }
        if (this.template.id == 27) {
            if (PlayerChar.getPlayer().focusTarget != null && PlayerChar.getPlayer().focusTarget.equals(this)) {
                Painter.drawImage(g, 988, x, y - height - 1, 0, 33);
            }
            Painter.drawImage(g, 1224, x, y, 0, 33);
            return;
        }
        // Each template names three sprites. For part p (0 body, 1 left arm, 2 right arm),
        // frameTable[frame][p] holds the part index into that sprite, an x offset and a y offset.
        Sprite bodySprite = GameWorld.sprites[this.template.bodySpriteId];
        Sprite leftArmSprite = GameWorld.sprites[this.template.leftArmSpriteId];
        Sprite rightArmSprite = GameWorld.sprites[this.template.rightArmSpriteId];
        // Facing 1 adds the x offsets to x. The other facing subtracts them to mirror the layout
        // and passes different drawing flags to Painter. In both cases the frameTable y offset is
        // subtracted while the sprite part's offsetY is added.
        if (direction == 1) {
            Painter.drawImage(g, bodySprite.parts[PlayerChar.frameTable[this.frame][0][0]].imageId, x + PlayerChar.frameTable[this.frame][0][1] + bodySprite.parts[PlayerChar.frameTable[this.frame][0][0]].offsetX, y - PlayerChar.frameTable[this.frame][0][2] + bodySprite.parts[PlayerChar.frameTable[this.frame][0][0]].offsetY, 0, 0);
            Painter.drawImage(g, leftArmSprite.parts[PlayerChar.frameTable[this.frame][1][0]].imageId, x + PlayerChar.frameTable[this.frame][1][1] + leftArmSprite.parts[PlayerChar.frameTable[this.frame][1][0]].offsetX, y - PlayerChar.frameTable[this.frame][1][2] + leftArmSprite.parts[PlayerChar.frameTable[this.frame][1][0]].offsetY, 0, 0);
            Painter.drawImage(g, rightArmSprite.parts[PlayerChar.frameTable[this.frame][2][0]].imageId, x + PlayerChar.frameTable[this.frame][2][1] + rightArmSprite.parts[PlayerChar.frameTable[this.frame][2][0]].offsetX, y - PlayerChar.frameTable[this.frame][2][2] + rightArmSprite.parts[PlayerChar.frameTable[this.frame][2][0]].offsetY, 0, 0);
        } else {
            Painter.drawImage(g, bodySprite.parts[PlayerChar.frameTable[this.frame][0][0]].imageId, x - PlayerChar.frameTable[this.frame][0][1] - bodySprite.parts[PlayerChar.frameTable[this.frame][0][0]].offsetX, y - PlayerChar.frameTable[this.frame][0][2] + bodySprite.parts[PlayerChar.frameTable[this.frame][0][0]].offsetY, 2, 24);
            Painter.drawImage(g, leftArmSprite.parts[PlayerChar.frameTable[this.frame][1][0]].imageId, x - PlayerChar.frameTable[this.frame][1][1] - leftArmSprite.parts[PlayerChar.frameTable[this.frame][1][0]].offsetX, y - PlayerChar.frameTable[this.frame][1][2] + leftArmSprite.parts[PlayerChar.frameTable[this.frame][1][0]].offsetY, 2, 24);
            Painter.drawImage(g, rightArmSprite.parts[PlayerChar.frameTable[this.frame][2][0]].imageId, x - PlayerChar.frameTable[this.frame][2][1] - rightArmSprite.parts[PlayerChar.frameTable[this.frame][2][0]].offsetX, y - PlayerChar.frameTable[this.frame][2][2] + rightArmSprite.parts[PlayerChar.frameTable[this.frame][2][0]].offsetY, 2, 24);
        }
        // The marker advances only on paints where tickCount is even and wraps to frame 0 at the
        // end; with 4 frames it shows 0, 1, 2, 3, 0 and so on.
        if (effectFrame >= 0 && effect != null && state == 0) {
            Painter.drawImage(g, effect.frames[effectFrame].imageId, x + effect.frames[effectFrame].offsetX, y + effect.frames[effectFrame].offsetY, 0, 3);
            if (nhquyet.main.game.tickCount % 2 == 0) {
                ++effectFrame;
                if (effectFrame >= effect.frames.length) {
                    effectFrame = 0;
                }
            }
        }
        // A focused unit's name sits 7 pixels plus the font height above its top (y - height),
        // which leaves room for image 988. An unfocused name sits only 3 pixels plus the font
        // height above.
        if (PlayerChar.getPlayer().focusTarget != null && PlayerChar.getPlayer().focusTarget.equals(this)) {
            FontHolder.nameFont.drawString(g, this.template.name, x, y - height - FontHolder.defaultFont.getHeight() - 7, 2, FontHolder.nameColor);
            Painter.drawImage(g, 988, x, y - height - 2, 0, 33);
        } else {
            FontHolder.nameFont.drawString(g, this.template.name, x, y - height - 3 - FontHolder.defaultFont.getHeight(), 2, FontHolder.nameColor);
        }
    }

    public static void _cinitclone() {
    }

    /**
     * Registers the class, then runs _cinitclone, which is empty here.
     */
    public static void cinitclone() {
        NHQuyet.regClass(12);
        _cinitclone();
    }

    /**
     * Drops the template table; no unit can be constructed until templates is assigned again.
     */
    public static void _clears() {
        templates = null;
    }

    public static void clears() {
        templates = null;
    }
}
