package game6;

import javax.microedition.lcdui.Graphics;

import game6.nhquyet.main.MainCanvas;

/**
 * Bubble drawn above a player. A player holds one bubble at a time, and any bubble its owner no
 * longer points to removes itself on the next update.
 */
public final class SpeechBubble extends Effect implements Listener {

    private int width;
    private int height;
    private Player owner;
    private String[] lines;
    private int anchorX;
    private int anchorY;
    private int lifeTicks;
    private int bob;
    private int lineIndex;
    private String[] allLines;
    public Timer timer;
    public static SpeechBubble current;

    {
        // Default width. create narrows it for short text and widens it to 128 on 128-pixel
        // screens.
        this.width = 100;
    }

    /**
     * Single-line text lives 1000 ticks and ignores n. Multi-line text shows one line at a time,
     * tracked by the static current, so a newer sequence replaces an older one.
     */
    public static void showMessage(final String s, final int n, final Player player) {


        final String[] splitString;


        if ((splitString = GameMath.splitString(s, "\n", 0)).length == 1) {
            create(splitString[0], 1000, player);

        } else {
            (SpeechBubble.current = create(splitString[0], n, player)).lineIndex = 0;


            SpeechBubble.current.allLines = splitString;
            SpeechBubble.current.timer = new Timer(EffectAnim.TIMER_ID, SpeechBubble.current, 8000, null);


        }
    }

    public static SpeechBubble create(final String s, final int n, final Player owner) {
        final SpeechBubble speechBubble = new SpeechBubble();
        if (s.length() < 10) {
            speechBubble.width = 64;
        }
        // Checked after the short-text rule, so a 128-pixel screen always gets full width.
        if (MainCanvas.screenWidth == 128) {
            speechBubble.width = 128;
        }
        // Leaves 10 pixels of padding inside the box.
        speechBubble.lines = FontHolder.wrapper.wrapText(s, speechBubble.width - 10);
        speechBubble.lifeTicks = n;
        speechBubble.owner = owner;
        speechBubble.anchorX = owner.posX;
        speechBubble.anchorY = owner.posY;
        // Replacing the owner's bubble makes any previous bubble remove itself.
        owner.speechBubble = speechBubble;
        speechBubble.bob = 7;
        Effect.effects.addElement(speechBubble);
        return speechBubble;
    }

    public final void update() {
        if (this.owner != null) {
            this.anchorX = this.owner.posX;
            this.anchorY = this.owner.posY;
            // Keeps the box above the owner's head as its height changes.
            this.height = this.owner.headHeight + 10;
        }
        // A life of 0 removes the bubble on its first update. A negative life never counts down,
        // so only the owner can end it.
        if (this.lifeTicks > 0) {
            this.lifeTicks--;
        }
        // Counts from 7 down to 1. The bubble starts 6 pixels lower and rises one pixel per
        // update.
        if (this.bob > 1) {
            this.bob--;
        }
        if ((this.owner != null && this.owner.speechBubble != null && this.owner.speechBubble != this) || (this.owner != null && this.owner.speechBubble == null) || this.lifeTicks == 0) {
            Effect.bubbles.removeElement(this);
            Effect.effects.removeElement(this);
        }
    }

    public final void draw(Graphics g) {
        int m = this.anchorX;
        int baseLine;
        baseLine = this.anchorY;
        g.setColor(16777215);
// fillRoundRect(int x,int y,int widthRect,int heightRect,int arcWidth,int arcHeight)
// x	the x coordinate of the rectangle to be filled.
// y	the y coordinate of the rectangle to be filled.
// width	the width of the rectangle to be filled.
// height	the height of the rectangle to be filled.
// arcWidth	the horizontal diameter of the arc at the four corners.
// arcHeight	the vertical diameter of the arc at the four corners.
        g.fillRoundRect(m - this.width / 2 - 1,((baseLine - this.height) - 15+ this.bob - this.lines.length * 12)-10, this.width+2, (this.lines.length + 1) * 12 + 1, 12, 12);
        g.setColor(0);
// drawRoundRect(int x,int y,int widthRect,int heightRect,int arcWidth,int arcHeight) = vẽ đường viền của hình bo tròn
// x	the x coordinate of the rectangle to be drawn.
// y	the y coordinate of the rectangle to be drawn.
// width	the width of the rectangle to be drawn.
// height	the height of the rectangle to be drawn.
// arcWidth	the horizontal diameter of the arc at the four corners.
// arcHeight	the vertical diameter of the arc at the four corners.
        g.drawRoundRect(m - this.width / 2 - 1,baseLine - this.height - 15+ this.bob - this.lines.length * 12-10, this.width+1, (this.lines.length + 1) * 12, 12, 12);
        // The tail's top sits one pixel above the box bottom, so it covers the border line.
        Painter.draw(g, 941, m - 3 ,baseLine - this.height-15   + this.bob + 2 , 0, 17);
        for (int i = 0; i < this.lines.length; ++i) {
            FontHolder.font.drawString(g, this.lines[i], m, baseLine - this.height  - 15     + this.bob + i * 12  - this.lines.length * 12 - 4, 2);
        }
    }

    /**
     * Acts on the static current, not on this. The next line inherits current's remaining
     * lifeTicks rather than the original n.
     */
    public final void onTimer(int id, Object data) {
        if (id == 8000) {
            final int n = SpeechBubble.current.lineIndex + 1;
            if (n >= SpeechBubble.current.allLines.length) {
                // Clearing the owner's bubble makes the last line remove itself on its next
                // update.
                SpeechBubble.current.owner.speechBubble = null;
                SpeechBubble.current = null;
            } else {
                final SpeechBubble current;
                (current = create(SpeechBubble.current.allLines[n], SpeechBubble.current.lifeTicks, SpeechBubble.current.owner)).lineIndex = n;
                current.allLines = SpeechBubble.current.allLines;
                // The same timer carries over, so one timer drives the whole sequence.
                current.timer = SpeechBubble.current.timer;
                SpeechBubble.current = current;
            }
        }
    }

    public static void _cinitclone() {
    }

    public static void _clears() {
        SpeechBubble.current = null;
    }

    static {
        Static.regClass(40);
        SpeechBubble.cinitclone();
    }

    public static void cinitclone() {
        NHQuyet.regClass(42);
        SpeechBubble._cinitclone();
    }

    public static void clears() {
        SpeechBubble.current = null;
    }

}
