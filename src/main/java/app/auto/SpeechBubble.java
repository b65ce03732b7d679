/*
 * Draws speech bubbles above players. show splits text on newlines, and a single line becomes one
 * bubble with a fixed lifetime. Several lines are shown one at a time: a Button timer with id 8000
 * calls onTimer, which replaces the current bubble with the next line. Each player holds at most
 * one bubble in its bubble field, and a bubble whose player points elsewhere removes itself on its
 * next update.
 */
package app.auto;

import javax.microedition.lcdui.Graphics;

import app.auto.nhquyet.main.GameMain;

public final class SpeechBubble extends Effect implements ActionListener {
	public static void show(String text, int duration, Player target) {
		String[] parts = MathUtil.splitString(text, "\n", 0);
		if (parts.length == 1) {
			// A single line ignores duration and lasts 1000 update ticks.
			createBubble(parts[0], 1000, target);
		} else {
			current = createBubble(parts[0], duration, target);
			current.lineIndex = 0;
			current.allLines = parts;
			current.timer = new Button(CacheEntry.buttonLabel, current, 8000, null);
		}
	}

	public static SpeechBubble createBubble(String text, int duration, Player target) {
		SpeechBubble bubble = new SpeechBubble();
		if (text.length() < 10)
			bubble.bubbleWidth = 64;
		// A 128-pixel-wide screen overrides the short-text width of 64.
		if (GameMain.screenWidth == 128)
			bubble.bubbleWidth = 128;
		bubble.lines = GameFonts.menuList.wrapText(text, bubble.bubbleWidth - 10);
		bubble.timeLeft = duration;
		bubble.target = target;
		bubble.targetX = target.posX;
		bubble.targetY = target.posY;
		// Replacing target.bubble makes any older bubble for the same player remove itself in its
		// next update.
		target.bubble = bubble;
		// offsetY falls from 7 to 1 over six updates, sliding the bubble down.
		bubble.offsetY = 7;
		Effect.effects.addElement(bubble);
		return bubble;
	}

	public final void update() {
		if (this.target != null) {
			this.targetX = this.target.posX;
			this.targetY = this.target.posY;
			this.headOffset = this.target.height + 10;
		}

		if (this.timeLeft > 0)
			this.timeLeft--;

		if (this.offsetY > 1)
			this.offsetY--;

		if ((this.target != null && this.target.bubble != null && this.target.bubble != this) || (this.target != null && this.target.bubble == null)) {
			bubbles.removeElement(this);
			effects.removeElement(this);
		}

		// A bubble created with a duration of 0 never counts down, so it is removed on its first
		// update.
		if (this.timeLeft == 0) {
			bubbles.removeElement(this);
			effects.removeElement(this);
		}
	}

	public final void render(Graphics g) {
		int x = this.targetX;
		int y = this.targetY;
		int bubbleX = x - this.bubbleWidth / 2 - 1;
		// With 2 lines, y 200, headOffset 40 and offsetY 1, the box top is 112 and its height 37;
		// the text rows then start at 118 and 130.
		int bubbleY = y - this.headOffset - 15 + this.offsetY - this.lines.length * 12 - 10;
		int bubbleWidth = this.bubbleWidth + 2;
		int bubbleHeight = (this.lines.length + 1) * 12 + 1;
		int arcWidth = 12;
		int arcHeight = 12;
		g.setColor(16777215);
		g.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, arcWidth, arcHeight);
		g.setColor(0);
		g.drawRoundRect(x - this.bubbleWidth / 2 - 1, y - this.headOffset - 15 + this.offsetY - this.lines.length * 12 - 10, this.bubbleWidth + 1, (this.lines.length + 1) * 12, 12, 12);
		Painter.draw(g, 941, x - 3, y - this.headOffset - 15 + this.offsetY + 2, 0, 17);
		for (int i = 0; i < this.lines.length; i++)
			GameFonts.font.drawText(g, this.lines[i], x, y - this.headOffset - 15 + this.offsetY + i * 12 - this.lines.length * 12 - 4, 2);
	}

	public final void onTimer(int id, Object data) {
		if (id == 8000) {
			int lineIndex = current.lineIndex + 1;
			if (lineIndex >= current.allLines.length) {
				current.target.bubble = null;
				current = null;
			} else {
				// The next line inherits whatever ticks the current bubble has left, not the
				// original duration.
				SpeechBubble next = createBubble(current.allLines[lineIndex], current.timeLeft, current.target);
				next.lineIndex = lineIndex;
				next.allLines = current.allLines;
				next.timer = current.timer;
				current = next;
			}
		}
	}

	private int offsetY;
	private int targetX;
	private int targetY;
	private int headOffset;
	private int bubbleWidth = 100;
	private int timeLeft;
	private Player target;
	private String[] lines;
	public Button timer;
	private String[] allLines;
	private int lineIndex;
	public static SpeechBubble current;

	static {
		Static.regClass(40);
		cinitclone();
	}

	public static void _clears() {
		current = null;
	}

	public static void clears() {
		current = null;
	}

	public static void _cinitclone() {}

	public static void cinitclone() {
		NHQuyet.regClass(42);
		_cinitclone();
	}
}
