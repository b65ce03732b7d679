/*
 * Character-creation popup with a name field and two choice rows. One row selects a row index
 * shown with genderNames, the other a column shown with hairNames. updateKey moves focus between
 * the three items by keys or touch and changes the choices, and paint draws three body-part
 * sprites taken from the static tables. perform sends the creation request or goes back. The
 * screen is a lazily built singleton whose state is static, and clears wipes all of it.
 */
package game.core;

import game.core.nhquyet.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class CharCreateScreen extends BaseScreen implements
		ButtonListener {

	private static CharCreateScreen instance;

	private static Panel panel;

	private static int selectedRow;

	private static int selectedCol;

	private static int focusIndex;

	private int lastTab = 0;

	/**
	 * 2 rows by 4 columns, indexed by selectedRow and selectedCol; the chosen entry picks the
	 * first sprite drawn and is sent with the creation request.
	 */
	private static int[][] skillIdTable;

	/**
	 * Per-row sprite ids for the second and third parts; paint indexes both this array and
	 * colIconIds by selectedRow.
	 */
	private static int[] rowIconIds;

	private static int[] colIconIds;

	private static void initTables() {
		skillIdTable = (new int[][] { { 11, 26, 27, 28 }, { 2, 23, 24, 25 } });
		rowIconIds = (new int[] { 9, 0 });
		colIconIds = (new int[] { 10, 1 });
	}

	public static CharCreateScreen getInstance() {
		if (instance == null)
			instance = new CharCreateScreen();
		return instance;
	}

	/**
	 * Screens 128 pixels wide get a 128x120 popup at the top; others get 170x190. Example: a
	 * 240x320 screen gives popupX 35 and popupY 50.
	 */
	public CharCreateScreen() {
		if (GameCanvas.screenWidth == 128) {
			GameData.setPopupSize(128, 120);
			GameData.popupX = (GameCanvas.screenWidth - 128) / 2;
			GameData.popupY = 0;
		} else {
			GameData.setPopupSize(170, 190);
			GameData.popupX = (GameCanvas.screenWidth - 170) / 2;
			GameData.popupY = (GameCanvas.screenHeight - 220) / 2;
		}
		selectedRow = 1;
		panel = new Panel();
		panel.title = EffectImage.charNameText;
		panel.x = GameData.popupX + 45;
		panel.y = GameData.popupY + 62;
		panel.width = 100;
		if (GameCanvas.screenWidth == 128)
			panel.width = 60;
		panel.height = 26;
		panel.focused = true;
		panel.setInputMode(0);
		selectedRow = 1;
		selectedCol = 0;
		centerCmd = new MenuItem(EffectImage.createText, this, 8000, null);
		leftCmd = new MenuItem(EffectImage.backText, this, 8001, null);
		// The right soft key reuses the panel's own command, so it acts on the name field.
		rightCmd = panel.command;
	}

	/**
	 * Starting choices come from tickCount: tick 7 gives row 1 and column 3.
	 */
	public final void show() {
		selectedRow = GameCanvas.tickCount % 2;
		selectedCol = GameCanvas.tickCount % 4;
		super.show();
	}

	public final void keyPressed(int keyCode) {
		panel.keyPressed(keyCode);
	}

	public final void update() {
		// Wraps back to 100 once past three screen widths plus 100.
		if (++GameData.scrollCounter > GameCanvas.screenWidth * 3 + 100)
			GameData.scrollCounter = 100;
		if (GameCanvas.touchMode && GameCanvas.screenWidth >= 320) {
			if (leftCmd != null) {
				leftCmd.x = GameCanvas.screenWidth / 2 - 160;
				leftCmd.y = GameCanvas.screenHeight - 26;
			}
			if (centerCmd != null) {
				centerCmd.x = GameCanvas.screenWidth / 2 - 35;
				centerCmd.y = GameCanvas.screenHeight - 26;
			}
			if (rightCmd != null) {
				rightCmd.x = GameCanvas.screenWidth / 2 + 88;
				rightCmd.y = GameCanvas.screenHeight - 26;
			}
		}
	}

	public final void updateKey() {
		// Keys 2 and 8 move focus up and down, wrapping around the label count.
		if (GameCanvas.keysPressed[2] && --focusIndex < 0)
			focusIndex = EffectImage.createCharLabels.length - 1;
		if (GameCanvas.keysPressed[8] && ++focusIndex >= EffectImage.createCharLabels.length)
			focusIndex = 0;
		// Focus 0 restores the panel command, focus 1 clears it, and focus 2 leaves it as it was.
		if (focusIndex == 0) {
			rightCmd = panel.command;
			panel.update();
		}
		if (focusIndex == 1) {
			if (GameCanvas.keysPressed[4] && --selectedRow < 0)
				selectedRow = EffectImage.genderNames.length - 1;
			if (GameCanvas.keysPressed[6] && ++selectedRow > EffectImage.genderNames.length - 1)
				selectedRow = 0;
			rightCmd = null;
		}
		if (focusIndex == 2) {
			if (GameCanvas.keysPressed[4] && --selectedCol < 0)
				selectedCol = EffectImage.hairNames[0].length - 1;
			if (GameCanvas.keysPressed[6]
					&& ++selectedCol > EffectImage.hairNames[0].length - 1)
				selectedCol = 0;
		}
		// A first tap on a row focuses it; another tap while focused cycles the choice, backwards
		// for the gender row and forwards for the hair column.
		if (GameCanvas.pointerPressed) {
			if (GameCanvas.isPointerIn(GameData.popupX + 5, GameData.popupY + 65,
					GameData.popupWidth - 5, BaseScreen.lineHeight))
				focusIndex = 0;
			if (GameCanvas.isPointerIn(GameData.popupX + 5, GameData.popupY + 106,
					GameData.popupWidth - 5, BaseScreen.lineHeight)) {
				lastTab = 1;
				if (lastTab == focusIndex) {
					if (--selectedRow < 0)
						selectedRow = EffectImage.genderNames.length - 1;
				} else
					focusIndex = 1;
			}
			if (GameCanvas.isPointerIn(GameData.popupX + 5, GameData.popupY + 150,
					GameData.popupWidth - 5, BaseScreen.lineHeight)) {
				lastTab = 2;
				if (lastTab == focusIndex) {
					if (++selectedCol > EffectImage.hairNames[0].length - 1)
						selectedCol = 0;
				} else
					focusIndex = 2;
			}
		}
		super.updateKey();
		// Input is cleared after handling, so each press acts only once.
		GameCanvas.clearKeys();
		GameCanvas.clearPointer();
	}

	public final void paint(Graphics g) {
		try {
			GameCanvas.paintBackground(g);
			Background.drawPanel(GameData.popupX, GameData.popupY, GameData.popupWidth,
					GameData.popupHeight, g);
			// d is the vertical spacing between the three label rows.
			int d = 40;
			if (GameCanvas.screenWidth == 128)
				d = 20;
			int skillID = skillIdTable[selectedRow][selectedCol];
			int skillHandID = rowIconIds[selectedRow];
			int skillBodyID = colIconIds[selectedRow];
			SpriteFrames sf = GameData.partSprites[skillID];
			SpriteFrames hand_noskill = GameData.partSprites[skillHandID];
			SpriteFrames body_noskill = GameData.partSprites[skillBodyID];
			int x = GameCanvas.screenWidth / 2;
			int y = GameData.popupY + 50;
			// Each part is drawn at the centre x plus its bodyPartOffsets entry and frame dx; the
			// y offset is subtracted and the frame dy added.
			Painter.drawImage(g, sf.frames[Player.bodyPartOffsets[0][0][0]].imageId, x
					+ Player.bodyPartOffsets[0][0][1]
					+ sf.frames[Player.bodyPartOffsets[0][0][0]].dx, y
					- Player.bodyPartOffsets[0][0][2] + sf.frames[Player.bodyPartOffsets[0][0][0]].dy, 0, 0);
			Painter.drawImage(g, hand_noskill.frames[Player.bodyPartOffsets[0][1][0]].imageId, x
					+ Player.bodyPartOffsets[0][1][1]
					+ hand_noskill.frames[Player.bodyPartOffsets[0][1][0]].dx, y
					- Player.bodyPartOffsets[0][1][2]
					+ hand_noskill.frames[Player.bodyPartOffsets[0][1][0]].dy, 0, 0);
			Painter.drawImage(g, body_noskill.frames[Player.bodyPartOffsets[0][2][0]].imageId, x
					+ Player.bodyPartOffsets[0][2][1]
					+ body_noskill.frames[Player.bodyPartOffsets[0][2][0]].dx, y
					- Player.bodyPartOffsets[0][2][2]
					+ body_noskill.frames[Player.bodyPartOffsets[0][2][0]].dy, 0, 0);
			for (int i = 0; i < EffectImage.createCharLabels.length; i++) {
				if (focusIndex == i) {
					// The arrows shift one pixel whenever tickCount % 7 is above 3, which makes
					// them bob.
					Painter.drawImage(g, 989, GameData.popupX
							+ 10
							+ (GameCanvas.tickCount % 7 > 3 ? 1 : 0), GameData.popupY
							+ 76 + i * d, 2, Cursor.arrowAnchor);
					Painter.drawImage(g, 989, (GameData.popupX + GameData.popupWidth) - 15
							- (GameCanvas.tickCount % 7 > 3 ? 1 : 0),
							GameData.popupY + 76 + i * d, 0, Cursor.arrowAnchor);
				}
				FontRenderer.defaultFont.drawString(g, EffectImage.createCharLabels[i],
						(GameData.popupX + 20),
						(GameData.popupY + 70) + i * d, 0);
			}
			FontRenderer.defaultFont.drawString(g, EffectImage.genderNames[selectedRow],
					(GameData.popupX + 90),
					((GameData.popupY + 70) + d), 2);
			FontRenderer.defaultFont.drawString(g, EffectImage.hairNames[selectedRow][selectedCol],
					(GameData.popupX + 85),
					((GameData.popupY + 70) + (d << 1)), 2);
			panel.paint(g);
			super.paint(g);
			g.setColor(0);
		} catch (Exception exception) {
			// Any drawing error is swallowed and only reported on the console.
			System.out.println((new StringBuffer()).append(
					"CreateCharScr.paint(): ").append(0).toString());
		}
	}

	public final void perform(int action, Object o) {
		switch (action) {
		case 8000:
			NetworkSender.getInstance().createCharacter(panel.getText(),
					selectedRow,
					skillIdTable[selectedRow][selectedCol]);
			break;
		case 8001:
			// Back leads to the login screen once QuestManager is loaded, and to QuestManager's
			// own screen otherwise.
			if (QuestManager.getInstance().loaded)
				GameCanvas.loginScreen.show();
			else
				QuestManager.getInstance().show();
			break;
		}
	}

	static {
		Static.regClass(36);
		cinitclone();
	}

	public static void _cinitclone() {
		initTables();
	}

	public static void cinitclone() {
		NHQuyet.regClass(16);
		_cinitclone();
	}

	/**
	 * After this, getInstance builds a new screen, and the tables stay null until _cinitclone runs
	 * again.
	 */
	public static void _clears() {
		instance = null;
		panel = null;
		selectedRow = 0;
		selectedCol = 0;
		focusIndex = 0;
		skillIdTable = null;
		rowIconIds = null;
		colIconIds = null;
	}

	public static void clears() {
		instance = null;
		panel = null;
		selectedRow = 0;
		selectedCol = 0;
		focusIndex = 0;
		skillIdTable = null;
		rowIconIds = null;
		colIconIds = null;
	}
}
