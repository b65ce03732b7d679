/*
 * Character-creation screen, kept as a lazily built singleton. Its rows are a name field (the
 * ChatScreen menu), a gender choice held in colIndex and an appearance choice held in rowIndex,
 * and keys or taps move focus between them and change their values. paint composes a preview from
 * three sprite sheets chosen through appearanceIds[colIndex][rowIndex], hairIds and bodyIds.
 * onEvent sends createCharacter on OK (8000) and goes back on Back (8001). update overwrites
 * colIndex and rowIndex from gameTick on every call. The lookup tables are static, filled at class
 * setup and nulled by clears.
 */
package app.core;

import app.core.nhquyet.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class CharCreateScreen extends Config implements ActionHandler {

	private static CharCreateScreen instance;

	private static ChatScreen menu;

	/**
	 * Gender index, used for genderNames, hairIds and bodyIds and as the first index of
	 * appearanceIds, which has two rows.
	 */
	private static int colIndex;

	/**
	 * Appearance index, the second index of appearanceIds, with values 0–3.
	 */
	private static int rowIndex;

	/**
	 * Focused row, wrapping over the length of EffectAnim.classNames.
	 */
	private static int focusIndex;

	private static int[][] appearanceIds;

	private static int[] hairIds;

	private static int[] bodyIds;

	private int touchRow = 0;

	public static CharCreateScreen getInstance() {
		if (instance == null) {
			instance = new CharCreateScreen();
		}
		return instance;
	}

	public CharCreateScreen() {
		// A 128-pixel screen gets a 128×120 frame at the top. Other screens get a 170×190 frame
		// centred against a height of 220. For example, a 240×320 screen gives offsets 35 and 50.
		if (GameCanvas.screenWidth == 128) {
			GameView.setSize(128, 120);
			GameView.offsetX = (GameCanvas.screenWidth - 128) / 2;
			GameView.offsetY = 0;
		} else {
			GameView.setSize(170, 190);
			GameView.offsetX = (GameCanvas.screenWidth - 170) / 2;
			GameView.offsetY = (GameCanvas.screenHeight - 220) / 2;
		}
		colIndex = 1;

		menu = new ChatScreen();
		menu.image = EffectAnim.panelImage;
		menu.x = GameView.offsetX + 45;
		menu.y = GameView.offsetY + 62;
		menu.width = 100;

		if (GameCanvas.screenWidth == 128) {
			menu.width = 60;
		}
		menu.height = 26;
		menu.visible = true;
		menu.setFocus(0);

		colIndex = 1;
		rowIndex = 0;
		okButton = new MenuItem(EffectAnim.labelOk, this, 8000, null);
		backButton = new MenuItem(EffectAnim.labelBack, this, 8001, null);
		extraButton = menu.confirmButton;
	}

	public final void update() {
		// tick % 2 and tick % 4 keep both indexes inside the 2×4 appearance table.
		colIndex = GameCanvas.gameTick % 2;
		rowIndex = GameCanvas.gameTick % 4;

		super.update();
	}

	public final void handleKey(int key) {
		menu.handleKey(key);
	}

	public final void layoutWidgets() {
		// scrollPos wraps back to 100 once it passes three screen widths plus 100.
		GameView.scrollPos++;
		if (GameView.scrollPos > GameCanvas.screenWidth * 3 + 100) {
			GameView.scrollPos = 100;
		}
		// On touch screens at least 320 wide, the three buttons sit in a row 26 pixels above the
		// bottom edge.
		if (GameCanvas.touchScreen && GameCanvas.screenWidth >= 320) {
			if (backButton != null) {
				backButton.x = GameCanvas.screenWidth / 2 - 160;
				backButton.y = GameCanvas.screenHeight - 26;
			}
			if (okButton != null) {
				okButton.x = GameCanvas.screenWidth / 2 - 35;
				okButton.y = GameCanvas.screenHeight - 26;
			}
			if (extraButton != null) {
				extraButton.x = GameCanvas.screenWidth / 2 + 88;
				extraButton.y = GameCanvas.screenHeight - 26;
			}
		}
	}

	public final void handleInput() {
		// Keys 2 and 8 move focus with wrap-around, and keys 4 and 6 step the value of the focused
		// row.
		if ((GameCanvas.keyPressed[2]) && (--focusIndex < 0)) {
			focusIndex = (EffectAnim.classNames.length - 1);
		}
		if ((GameCanvas.keyPressed[8]) && (++focusIndex >= EffectAnim.classNames.length)) {
			focusIndex = 0;
		}
		// Focusing the name row restores the menu's confirm button, and focusing the gender row
		// hides it.
		if (focusIndex == 0) {
			extraButton = menu.confirmButton;
			menu.refresh();
		}
		if (focusIndex == 1) {
			if ((GameCanvas.keyPressed[4]) && (--colIndex < 0)) {
				colIndex = (EffectAnim.genderNames.length - 1);
			}
			if ((GameCanvas.keyPressed[6]) && (++colIndex > EffectAnim.genderNames.length - 1)) {
				colIndex = 0;
			}
			extraButton = null;
		}
		if (focusIndex == 2) {
			if ((GameCanvas.keyPressed[4]) && (--rowIndex < 0)) {
				rowIndex = (EffectAnim.faceNames[0].length - 1);
			}
			if ((GameCanvas.keyPressed[6]) && (++rowIndex > EffectAnim.faceNames[0].length - 1)) {
				rowIndex = 0;
			}
		}
		// Tap bands begin at offsetY + 65, 106 and 150. Tapping the already-focused row changes
		// its value (gender steps back, appearance steps forward), while tapping any other row
		// only focuses it.
		if (GameCanvas.pointerClicked) {
			if (GameCanvas.isPointerIn(GameView.offsetX + 5, GameView.offsetY + 65, GameView.width - 5, itemHeight)) {
				focusIndex = 0;
			}
			if (GameCanvas.isPointerIn(GameView.offsetX + 5, GameView.offsetY + 106, GameView.width - 5, itemHeight)) {
				touchRow = 1;
				if (touchRow == focusIndex) {
					if (--colIndex < 0) {
						colIndex = (EffectAnim.genderNames.length - 1);
					}
				} else {
					focusIndex = 1;
				}
			}
			if (GameCanvas.isPointerIn(GameView.offsetX + 5, GameView.offsetY + 150, GameView.width - 5, itemHeight)) {
				touchRow = 2;
				if (touchRow == focusIndex) {
					if (++rowIndex > EffectAnim.faceNames[0].length - 1) {
						rowIndex = 0;
					}
				} else {
					focusIndex = 2;
				}
			}
		}
		// Key and pointer state is cleared after the base class has run, so each press is handled
		// once.
		super.handleInput();
		GameCanvas.clearKeyPressed();
		GameCanvas.clearPointerState();
	}

	public final void paint(Graphics g) {
		try {
			GameCanvas.paintBackground(g);
			Painter2.drawFrame(GameView.offsetX, GameView.offsetY, GameView.width, GameView.height, g);
			// Vertical spacing between rows, 20 on 128-pixel screens.
			int itemGap = 40;

			if (GameCanvas.screenWidth == 128) {
				itemGap = 20;
			}
			int playerAnim = appearanceIds[colIndex][rowIndex];
			int hairId = hairIds[colIndex];
			int bodyId = bodyIds[colIndex];
			Sheet gender = GameView.sheets[playerAnim];
			Sheet face = GameView.sheets[hairId];
			Sheet suit = GameView.sheets[bodyId];
			int cx = GameCanvas.screenWidth / 2;
			int cy = GameView.offsetY + 50;

			// Each of the three parts is drawn with partOffsets[0][part], used as a frame index,
			// an x offset and a y offset. The y offset is subtracted from the centre y, and each
			// frame's own dx and dy are added.
			Painter.draw(g, gender.frames[Player.partOffsets[0][0][0]].imageId, cx
					+ Player.partOffsets[0][0][1] + gender.frames[Player.partOffsets[0][0][0]].dx, cy
					- Player.partOffsets[0][0][2] + gender.frames[Player.partOffsets[0][0][0]].dy, 0, 0);
			Painter.draw(g, face.frames[Player.partOffsets[0][1][0]].imageId, cx + Player.partOffsets[0][1][1]
					+ face.frames[Player.partOffsets[0][1][0]].dx, cy - Player.partOffsets[0][1][2]
					+ face.frames[Player.partOffsets[0][1][0]].dy, 0, 0);
			Painter.draw(g, suit.frames[Player.partOffsets[0][2][0]].imageId, cx + Player.partOffsets[0][2][1]
					+ suit.frames[Player.partOffsets[0][2][0]].dx, cy - Player.partOffsets[0][2][2]
					+ suit.frames[Player.partOffsets[0][2][0]].dy, 0, 0);
			for (int i = 0; i < EffectAnim.classNames.length; i++) {
				if (focusIndex == i) {
					// The focused row gets image 989 on both sides, and the pair shifts by 1 pixel
					// on 4 of every 7 ticks.
					Painter.draw(
							g,
							989,
							GameView.offsetX + 10 + (GameCanvas.gameTick % 7 > 3 ? 1 : 0),
							GameView.offsetY + 76 + i * itemGap, 2, Colors.SELECTED);

					Painter.draw(g, 989, GameView.offsetX + GameView.width - 15
							- (GameCanvas.gameTick % 7 > 3 ? 1 : 0), GameView.offsetY + 76 + i * itemGap, 0,
							Colors.SELECTED);
				}
				Assets.font.drawText(g, EffectAnim.classNames[i], GameView.offsetX + 20, GameView.offsetY
						+ 70 + i * itemGap, 0);
			}
			Assets.font.drawText(g, EffectAnim.genderNames[colIndex], GameView.offsetX + 90,
					GameView.offsetY + 70 + itemGap, 2);
			Assets.font.drawText(g, EffectAnim.faceNames[colIndex][rowIndex], GameView.offsetX + 85,
					GameView.offsetY + 70 + (itemGap << 1), 2);
			menu.paint(g);
			super.paint(g);
			g.setColor(0);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("CreateCharScr.paint(): ").append(0).toString());
		}
	}

	public final void onEvent(int actionId, Object data) {
		switch (actionId) {
			case 8000:
				// Sends the typed name, the gender index and the chosen appearance id.
				GameController.getInstance().createCharacter(menu.getText(), colIndex,
						appearanceIds[colIndex][rowIndex]);
				break;
			case 8001:
				// Back refreshes character select when login is ready and otherwise starts a
				// login.
				if (LoginState.getInstance().ready) {
					GameCanvas.selectCharScreen.update();
				} else {
					LoginState.getInstance().login();
				}
				break;
		}
	}

	/**
	 * Resets all static state. Like clears, it leaves the tables null until _cinitclone fills them
	 * again.
	 */
	public static void _clears() {
		instance = null;
		menu = null;
		colIndex = rowIndex = focusIndex = 0;
		appearanceIds = null;
		hairIds = bodyIds = null;
	}

	public static void clears() {
		instance = null;
		menu = null;
		colIndex = rowIndex = focusIndex = 0;
		appearanceIds = null;
		hairIds = bodyIds = null;
	}

	static {
		Static.regClass(36);
		cinitclone();
	}

	private static void initTables() {
		// Two gender rows of four appearance ids, plus one hair id and one body id per gender.
		appearanceIds = new int[][] { { 11, 26, 27, 28 }, { 2, 23, 24, 25 } };
		hairIds = new int[] { 9, 0 };
		bodyIds = new int[] { 10, 1 };
	}

	public static void cinitclone() {
		NHQuyet.regClass(16);
		_cinitclone();
	}

	public static void _cinitclone() {
		initTables();
	}
}
