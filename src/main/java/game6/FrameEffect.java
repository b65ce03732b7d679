/*
 * Plays a frame template from GameData.effectTemplates, either at a fixed point or attached to a
 * player. It ends after a loop count or a time limit. The spawn methods fill the fields and add
 * the instance to Effect.effects. update advances the frame and removes finished instances, and
 * draw paints the current frame's image at its offset.
 */
package game6;

import javax.microedition.lcdui.Graphics;

import game6.nhquyet.main.MainCanvas;

public final class FrameEffect extends Effect {

    private EffectTemplate image;
    private int frame;
    private int direction;
    private Player target;
    private int x;
    private int y;
    private short loops;
    /**
     * Nonzero only for spawnTimed; it switches update from loop counting to a time-based end.
     */
    private long expireAt;

    {
        this.direction = 1;
        this.loops = 0;
        this.expireAt = 0;
    }

    public static void spawnAt(int i, int x, int y, int loops) {
        final FrameEffect e;
        (e = new FrameEffect()).image =  GameData.effectTemplates[  i];
        e.x = x;
        e.y = y;
        e.loops = (short) loops;
        Effect.effects.addElement(e);
    }

    public static void spawnDirected(int i, int x, int y, int loops, byte direction) {
        final FrameEffect e;
        (e = new FrameEffect()).image = GameData.effectTemplates[i];
        e.x = x;
        e.y = y;
        e.loops = (short) loops;
        e.direction = direction;
        Effect.effects.addElement(e);
    }

    public static void spawnFollowing(int i, Player player, int loops) {
        final FrameEffect e;
        (e = new FrameEffect()).image = GameData.effectTemplates[i];
        e.target = player;
        e.loops = (short) loops;
        Effect.effects.addElement(e);
    }

    public static void spawnTimed(int i, Player player, int duration) {
        final FrameEffect e;
        (e = new FrameEffect()).image = GameData.effectTemplates[i];
        e.target = player;
        e.expireAt = System.currentTimeMillis() + duration * 1000;
        Effect.effects.addElement(e);
    }

    /**
     * A followed player's position overrides x and y on each draw. Multiplying offsetX by
     * direction mirrors the placement when direction is -1, and the image then uses transform 2.
     */
    public final void draw(Graphics g) {
        if (this.target != null) {
            this.x = this.target.posX;
            this.y = this.target.posY;
        }
        int posX;
        int posY;
        if (MainCanvas.isOnScreen(posX = this.x + this.image.frames[this.frame].offsetX * this.direction, posY = this.y + this.image.frames[this.frame].offsetY)) {
            Painter.draw(g, this.image.frames[this.frame].image, posX, posY, (this.direction == 1) ? 0 : 2, 3);
        }
    }

    public final void update() {


        // Timed mode wraps the frame and ignores loops; spawnTimed with duration 3 ends on the
        // first tick after now + 3000 ms.
        if (this.expireAt != 0) {
            if (++this.frame >= this.image.frames.length) {
                this.frame = 0;
            }


            if (System.currentTimeMillis() - this.expireAt > 0) {
                if (this.image.id == 120) {
                    MainCanvas.effectLocked = false;
                }
                Effect.effects.removeElement(this);
            }


        } else {


            // In loop mode, loops 2 plays two passes, while loops 0 or 1 plays one, because the
            // check follows the decrement.
            if (++this.frame >= this.image.frames.length) {
                this.loops--;
                if (this.loops <= 0) {


                    // Template id 120 also releases MainCanvas.effectLocked when it ends.
                    if (this.image.id == 120) {
                        MainCanvas.effectLocked = false;
                    }

                    Effect.effects.removeElement(this);


                } else {
                    this.frame = 0;
                }
            }

        }


        // On every 11th tick, an effect following a player who is neither the local player nor in
        // GameData.activePlayers is dropped.
        if (MainCanvas.tickCount % 11 == 0 && this.target != null && this.target != Player.getSelf() && !GameData.activePlayers.contains(this.target)) {
            Effect.effects.removeElement(this);
        }


    }

}
