/*
 * Plays a frame set taken from GameData.frameSets, either at a fixed point or following a Player,
 * and ends it after a number of passes or at a deadline. The four spawn methods differ only in
 * which of position, direction, target, loop count or deadline they set, and each adds the effect
 * to activeEffects. update advances one frame per call and removes the effect when it is done,
 * also clearing GameCanvas.spriteFlag for frame sets of type 120. draw copies the target's
 * position first and mirrors when direction is not 1.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

public final class FrameEffect extends Updatable {
   private ItemGroup sprite;
   private int frameIndex;
   private int x;
   private int y;
   /**
    * 1 draws unmirrored; any other value mirrors the image and multiplies offsetX by it, so with
    * -1 the offset flips to the other side.
    */
   private int direction = 1;
   private Player target;
   private short loopsLeft = 0;
   /**
    * 0 selects loop-count mode; any other value is a deadline in milliseconds.
    */
   private long expireTime = 0L;

   public static void spawn(int templateId, int px, int py, int loops) {
      FrameEffect effect;
      (effect = new FrameEffect()).sprite = GameData.frameSets[templateId];
      effect.x = px;
      effect.y = py;
      effect.loopsLeft = (short)loops;
      activeEffects.addElement(effect);
   }

   public static void spawnDirected(int templateId, int px, int py, int loops, byte dir) {
      FrameEffect effect;
      (effect = new FrameEffect()).sprite = GameData.frameSets[templateId];
      effect.x = px;
      effect.y = py;
      effect.loopsLeft = (short)loops;
      effect.direction = dir;
      activeEffects.addElement(effect);
   }

   /**
    * No position is set; draw takes x and y from the target each frame.
    */
   public static void spawnAttached(int templateId, Player attachTo, int loops) {
      FrameEffect effect;
      (effect = new FrameEffect()).sprite = GameData.frameSets[templateId];
      effect.target = attachTo;
      effect.loopsLeft = (short)loops;
      activeEffects.addElement(effect);
   }

   /**
    * loopsLeft stays 0 but is not used, because a non-zero expireTime selects timed mode; e.g.
    * seconds 3 gives now + 3000 ms.
    */
   public static void spawnTimed(int templateId, Player attachTo, int seconds) {
      FrameEffect effect;
      (effect = new FrameEffect()).sprite = GameData.frameSets[templateId];
      effect.target = attachTo;
      effect.expireTime = System.currentTimeMillis() + (long)(seconds * 1000);
      activeEffects.addElement(effect);
   }

   public final void draw(Graphics graphics) {
      if (this.target != null) {
         this.x = this.target.x;
         this.y = this.target.y;
      }

      // Off-screen positions are skipped via GameCanvas.isVisible, but the frame still advances in
      // update.
      int drawX = this.x + this.sprite.parts[this.frameIndex].offsetX * this.direction;
      int drawY = this.y + this.sprite.parts[this.frameIndex].offsetY;
      if (GameCanvas.isVisible(drawX, drawY)) {
         Painter.drawImage(graphics, this.sprite.parts[this.frameIndex].imageId, drawX, drawY, this.direction == 1 ? 0 : 2, 3);
      }

   }

   public final void update() {
      // In timed mode the frames loop until the deadline passes, whatever loopsLeft holds.
      if (this.expireTime != 0L) {
         ++this.frameIndex;
         if (this.frameIndex >= this.sprite.parts.length) {
            this.frameIndex = 0;
         }

         if (System.currentTimeMillis() - this.expireTime > 0L) {
            if (this.sprite.type == 120) {
               GameCanvas.spriteFlag = false;
            }

            activeEffects.removeElement(this);
         }
      } else {
         ++this.frameIndex;
         if (this.frameIndex >= this.sprite.parts.length) {
            // loops 1 ends after one pass, and so do 0 or negative counts, since the decrement
            // already gives 0 or less.
            --this.loopsLeft;
            if (this.loopsLeft <= 0) {
               if (this.sprite.type == 120) {
                  GameCanvas.spriteFlag = false;
               }

               activeEffects.removeElement(this);
            } else {
               this.frameIndex = 0;
            }
         }
      }

      // Every 11th frame, drops effects attached to a character no longer in GameData.players;
      // the player's own character is exempt.
      if (GameCanvas.frame % 11 == 0) {
         if (this.target != null && this.target != Player.me() && !GameData.players.contains(this.target)) {
            activeEffects.removeElement(this);
         }
      }

   }
}
