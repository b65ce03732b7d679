/*
 * Draws a rounded speech bubble above a Player and removes it when its countdown reaches 0 or the
 * player's speechBubble points elsewhere. create wraps the text, links the bubble to the speaker
 * and adds it to activeEffects. update follows the owner and counts down both the time and a short
 * upward slide. For multi-line text, show keeps the shown bubble in the static currentBubble, and
 * onAction with id 8000 replaces it with a bubble for the next line, which unlinks the previous
 * one through owner.speechBubble.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

public final class SpeechBubble extends Updatable implements ActionHandler {
   /**
    * Set in create: 64 for text under 10 characters, and 128 whenever the screen is 128 wide,
    * which overrides the shorter width.
    */
   private int width = 100;
   /**
    * Counted down once per update; reaching 0 removes the bubble. A negative value never reaches
    * 0, so the bubble then lasts until its owner gets another bubble or none.
    */
   private int timeLeft;
   /**
    * Starts at 7 and drops to 1, so a new bubble slides up 6 pixels over its first ticks.
    */
   private int bobOffset;
   private String[] wrappedLines;
   private int screenX;
   private int screenY;
   /**
    * Owner's heightOffset plus 10, keeping the bubble above the character.
    */
   private int heightOffset;
   private Player owner;
   private int lineIndex;
   private String[] allLines;
   public MenuItem timer;
   public static SpeechBubble currentBubble;

   static {
      Static.regClass(40);
      initStatics();
   }

   public static void show(String text, int duration, Player target) {
      String[] lines;
      // Single-line text always gets 1000 updates and ignores duration. Multi-line text shows the
      // first line, and a timer with id 8000 drives onAction to advance through the lines.
      if ((lines = GameUtil.splitString(text, "\n", 0)).length == 1) {
         create(lines[0], 1000, target);
      } else {
         (currentBubble = create(lines[0], duration, target)).lineIndex = 0;
         currentBubble.allLines = lines;
         // The timer is built with this bubble as its handler and id 8000, the id onAction acts
         // on.
         currentBubble.timer = new MenuItem(EffectImage.nextLabel, currentBubble, 8000, (Object)null);
      }

   }

   public static SpeechBubble create(String text, int duration, Player speaker) {
      SpeechBubble bubble = new SpeechBubble();
      if (text.length() < 10) {
         bubble.width = 64;
      }

      if (GameCanvas.screenWidth == 128) {
         bubble.width = 128;
      }

      // Text wraps 10 pixels narrower than the box to leave a margin.
      bubble.wrappedLines = Fonts.lineFont.wrapText(text, bubble.width - 10);
      bubble.timeLeft = duration;
      bubble.owner = speaker;
      bubble.screenX = speaker.x;
      bubble.screenY = speaker.y;
      // Linking the new bubble makes any older bubble of the same speaker remove itself on its
      // next update.
      speaker.speechBubble = bubble;
      bubble.bobOffset = 7;
      activeEffects.addElement(bubble);
      return bubble;
   }

   public final void update() {
      if (this.owner != null) {
         this.screenX = this.owner.x;
         this.screenY = this.owner.y;
         this.heightOffset = this.owner.heightOffset + 10;
      }

      if (this.timeLeft > 0) {
         --this.timeLeft;
      }

      if (this.bobOffset > 1) {
         --this.bobOffset;
      }

      // Removed when the owner now shows a different bubble, shows none, or the countdown has
      // reached 0.
      if (this.owner != null && this.owner.speechBubble != null && this.owner.speechBubble != this || this.owner != null && this.owner.speechBubble == null || this.timeLeft == 0) {
         bubbleEffects.removeElement(this);
         activeEffects.removeElement(this);
      }

   }

   public final void draw(Graphics graphics) {
      int x;
      // The box is centred on the owner's x. Its top sits 25 pixels plus heightOffset plus 12 per
      // line above the owner, shifted down by bobOffset, and it grows by 12 pixels per line plus
      // one. The fill is 1 pixel wider and taller than the border.
      int left = (x = this.screenX) - this.width / 2 - 1;
      int screenY = this.screenY;
      // Fills white (0xFFFFFF) and then outlines in black.
      graphics.setColor(16777215);
      graphics.fillRoundRect(left, screenY - 10 - this.heightOffset - 15 + this.bobOffset - this.wrappedLines.length * 12, this.width + 2, (this.wrappedLines.length + 1) * 12 + 1, 12, 12);
      graphics.setColor(0);
      graphics.drawRoundRect(left, screenY - 10 - this.heightOffset - 15 + this.bobOffset - this.wrappedLines.length * 12, this.width + 1, (this.wrappedLines.length + 1) * 12, 12, 12);
      Painter.drawImage(graphics, 941, x - 3, screenY - this.heightOffset - 15 + this.bobOffset + 2, 0, 17);

      for(int i = 0; i < this.wrappedLines.length; ++i) {
         Fonts.lineFont.drawString(graphics, this.wrappedLines[i], x, screenY - this.heightOffset - 15 + this.bobOffset + i * 12 - 10 - this.wrappedLines.length * 12 + 6, 2);
      }

   }

   /**
    * Acts on the static currentBubble, not on this. After the last line it clears the owner's
    * link, so that bubble removes itself on its next update, and it ends the sequence.
    */
   public final void onAction(int id, Object data) {
      if (id == 8000) {
         int line = currentBubble.lineIndex;
         ++line;
         if (line >= currentBubble.allLines.length) {
            currentBubble.owner.speechBubble = null;
            currentBubble = null;
            return;
         }

         SpeechBubble next;
         (next = create(currentBubble.allLines[line], currentBubble.timeLeft, currentBubble.owner)).lineIndex = line;
         next.allLines = currentBubble.allLines;
         next.timer = currentBubble.timer;
         currentBubble = next;
      }

   }

   public static void initStaticsBody() {
   }

   public static void initStatics() {
      NHQuyet.regClass(42);
      initStaticsBody();
   }

   public static void clearStaticsBody() {
      currentBubble = null;
   }

   public static void clearStatics() {
      currentBubble = null;
   }
}
