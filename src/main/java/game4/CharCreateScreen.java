/*
 * Character-creation screen kept as a lazily built singleton. A scrollable avatar Menu sits beside
 * two option rows, and the user moves focus among the menu, a row value (selectedRow) and a column
 * value (selectedCol) with keys or taps. paint previews three animation layers picked from the
 * options, colorIds and classIds tables by the current row and column. Confirm sends a create
 * request built from the menu index, the row and the chosen option id. Back returns to the scene
 * manager or connects. The tables are filled at class load through cinitclone and nulled by the
 * clears methods, so they must be rebuilt before paint runs again.
 */
package game4;

import game4.nhquyet.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class CharCreateScreen extends Screen implements Listener {
    private static CharCreateScreen instance;
    private static Menu avatarPanel;
    private static int selectedRow;
    private static int selectedCol;
    private static int focusIndex;
    /**
     * Indexed as [row][column]: 2 rows of 4 animation ids. selectedRow and selectedCol must stay
     * inside these bounds.
     */
    private static int[][] options;
    /**
     * Indexed by row. Each row has its own extra preview animation id.
     */
    private static int[] colorIds;
    private static int[] classIds;
    /**
     * Records which tapped band was hit last. It is compared with focusIndex to decide between
     * cycling a value and moving focus.
     */
    private int lastFocus = 0;
    public static CharCreateScreen getInstance() {
        if (instance == null) {
            instance = new CharCreateScreen();
        }
        return instance;
    }

    public CharCreateScreen() {
        // A 128-pixel-wide screen gets a 128x120 panel at the top. Otherwise the panel is 170x190,
        // centred horizontally and placed vertically as if it were 220 high.
        if (GameCanvas.screenWidth == 128) {
            GameState.setSize(128, 120);
            GameState.panelX = (GameCanvas.screenWidth - 128) / 2;
            GameState.panelY = 0;
        } else {
            GameState.setSize(170, 190);
            GameState.panelX = (GameCanvas.screenWidth - 170) / 2;
            GameState.panelY = (GameCanvas.screenHeight - 220) / 2;
        }
        selectedRow = 1;
        (avatarPanel = new Menu()).background = GameData.gridBg;
        avatarPanel.x = GameState.panelX + 45;
        avatarPanel.y = GameState.panelY + 62;
        avatarPanel.width = 100;
        if (GameCanvas.screenWidth == 128) {
            avatarPanel.width = 60;
        }
        avatarPanel.rowHeight = 26;
        avatarPanel.scrollable = true;
        avatarPanel.init(0);
        selectedRow = 1;
        selectedCol = 0;
        // Ids 8000 (confirm) and 8001 (back) come back through onEvent.
        super.rightButton = new Button(GameData.btnConfirm, this, 8000, null);
        super.leftButton = new Button(GameData.btnBack, this, 8001, null);
        super.focusButton = avatarPanel.selected;
    }

    @Override
	public final void update() {
        // Each update overwrites both selections from the frame counter. For example, frame 7
        // gives row 1 and column 3, so the preview steps through all eight row and column pairs.
        selectedRow = GameCanvas.frame % 2;
        selectedCol = GameCanvas.frame % 4;
        super.update();
    }

    @Override
	public final void handleKey(final int key) {
        avatarPanel.handleKey(key);
    }

    @Override
	public final void layout() {
        // tickCount goes back to 100 after passing 3 × screenWidth + 100. At width 240 this
        // happens once it passes 820.
        if (++GameState.tickCount > GameCanvas.screenWidth * 3 + 100) {
            GameState.tickCount = 100;
        }
        // Only large layouts at least 320 pixels wide have their three buttons moved to a row
        // along the bottom edge.
        if (GameCanvas.largeLayout && GameCanvas.screenWidth >= 320) {
            if (super.leftButton != null) {
                super.leftButton.x = GameCanvas.screenWidth / 2 - 160;
                super.leftButton.y = GameCanvas.screenHeight - 26;
            }
            if (super.rightButton != null) {
                super.rightButton.x = GameCanvas.screenWidth / 2 - 35;
                super.rightButton.y = GameCanvas.screenHeight - 26;
            }
            if (super.focusButton != null) {
                super.focusButton.x = GameCanvas.screenWidth / 2 + 88;
                super.focusButton.y = GameCanvas.screenHeight - 26;
            }
        }
    }

    @Override
	public final void handleInput() {
        // Keys 2 and 8 move focus back and forward through the tabLabels entries, wrapping at both
        // ends. Focus 0 is the avatar menu, 1 the row and 2 the column.
        if (GameCanvas.keys[2] && --focusIndex < 0) {
            focusIndex = GameData.tabLabels.length - 1;
        }
        if (GameCanvas.keys[8] && ++focusIndex >= GameData.tabLabels.length) {
            focusIndex = 0;
        }
        if (focusIndex == 0) {
            super.focusButton = avatarPanel.selected;
            avatarPanel.select();
        }
        if (focusIndex == 1) {
            // Keys 4 and 6 cycle the row, wrapping within the subTabLabels length.
            if (GameCanvas.keys[4] && --selectedRow < 0) {
                selectedRow = GameData.subTabLabels.length - 1;
            }
            if (GameCanvas.keys[6] && ++selectedRow > GameData.subTabLabels.length - 1) {
                selectedRow = 0;
            }
            super.focusButton = null;
        }
        if (focusIndex == 2) {
            if (GameCanvas.keys[4] && --selectedCol < 0) {
                selectedCol = GameData.gridLabels[0].length - 1;
            }
            if (GameCanvas.keys[6] && ++selectedCol > GameData.gridLabels[0].length - 1) {
                selectedCol = 0;
            }
        }
        // The three tap bands start at panelY + 65 (menu), + 106 (row) and + 150 (column).
        if (GameCanvas.pointerPressed) {
            if (GameCanvas.isPressed(GameState.panelX + 5, GameState.panelY + 65, GameState.panelW - 5, Screen.defaultAnchor)) {
                focusIndex = 0;
            }
            // tapping an already focused row cycles its value
            if (GameCanvas.isPressed(GameState.panelX + 5, GameState.panelY + 106, GameState.panelW - 5, Screen.defaultAnchor)) {
                lastFocus = 1;
                if (lastFocus == focusIndex) {
                    if (--selectedRow < 0) {
                        selectedRow = GameData.subTabLabels.length - 1;
                    }
                } else {
                    focusIndex = 1;
                }
            }
            if (GameCanvas.isPressed(GameState.panelX + 5, GameState.panelY + 150, GameState.panelW - 5, Screen.defaultAnchor)) {
                lastFocus = 2;
                if (lastFocus == focusIndex) {
                    if (++selectedCol > GameData.gridLabels[0].length - 1) {
                        selectedCol = 0;
                    }
                } else {
                    focusIndex = 2;
                }
            }
        }
        super.handleInput();
        // Key state is cleared once this frame's input has been handled.
        GameCanvas.clearKeys();
        GameCanvas.refreshKeys();
    }

    @Override
	public final void paint(final Graphics g) {
        try {
            GameCanvas.paintFrame(g);
            BackgroundDrawer.draw(GameState.panelX, GameState.panelY, GameState.panelW, GameState.panelH, g);
            // Label spacing is 40 pixels, or 20 on 128-pixel-wide screens.
            int lineHeight = 40;
            if (GameCanvas.screenWidth == 128) {
                lineHeight = 20;
            }
            final int optionId = options[selectedRow][selectedCol];
            final int colorId = colorIds[selectedRow];
            final int classId = classIds[selectedRow];
            final Animation animation = GameState.animations[optionId];
            final Animation animation2 = GameState.animations[colorId];
            final Animation animation3 = GameState.animations[classId];
            final int centerX = GameCanvas.screenWidth / 2;
            final int baseY = GameState.panelY + 50;
            // The three layers are drawn in order. Each one's x is the centre plus the partIndex
            // offset plus the frame's offX, and its y is baseY minus the partIndex offset plus
            // offY.
            DrawHelper.drawFrame(g,
                    animation.frames[Character.partIndex[0][0][0]].imageId,
                    centerX + Character.partIndex[0][0][1]
                            + animation.frames[Character.partIndex[0][0][0]].offX,
                    baseY - Character.partIndex[0][0][2]
                            + animation.frames[Character.partIndex[0][0][0]].offY,
                    0, 0);
            DrawHelper.drawFrame(g,
                    animation2.frames[Character.partIndex[0][1][0]].imageId,
                    centerX + Character.partIndex[0][1][1]
                            + animation2.frames[Character.partIndex[0][1][0]].offX,
                    baseY - Character.partIndex[0][1][2]
                            + animation2.frames[Character.partIndex[0][1][0]].offY,
                    0, 0);
            DrawHelper.drawFrame(g,
                    animation3.frames[Character.partIndex[0][2][0]].imageId,
                    centerX + Character.partIndex[0][2][1]
                            + animation3.frames[Character.partIndex[0][2][0]].offX,
                    baseY - Character.partIndex[0][2][2]
                            + animation3.frames[Character.partIndex[0][2][0]].offY,
                    0, 0);
            for (int i = 0; i < GameData.tabLabels.length; i++) {
                if (focusIndex == i) {
                    // The focused label gets image 989 on both sides. Both shift 1 pixel during
                    // frames 4 to 6 of each 7-frame cycle.
                    DrawHelper.drawFrame(g, 989,
                            GameState.panelX + 10 + ((GameCanvas.frame % 7 > 3) ? 1 : 0),
                            GameState.panelY + 76 + i * lineHeight, 2, Palette.highlight);
                    DrawHelper.drawFrame(g, 989,
                            GameState.panelX + GameState.panelW - 15 - ((GameCanvas.frame % 7 > 3) ? 1 : 0),
                            GameState.panelY + 76 + i * lineHeight, 0, Palette.highlight);
                }
                Res.painter.drawImage(g, GameData.tabLabels[i], GameState.panelX + 20,
                        GameState.panelY + 70 + i * lineHeight, 0);
            }
            Res.painter.drawImage(g, GameData.subTabLabels[selectedRow], GameState.panelX + 90,
                    GameState.panelY + 70 + lineHeight, 2);
            Res.painter.drawImage(g, GameData.gridLabels[selectedRow][selectedCol], GameState.panelX + 85,
                    GameState.panelY + 70 + (lineHeight << 1), 2);
            avatarPanel.paint(g);
            super.paint(g);
            g.setColor(0);
        } catch (Exception ex) {
            // Any exception during painting is caught and only logged, so the frame is simply left
            // partly drawn.
            System.out.println(new StringBuffer("CreateCharScr.paint(): 0").toString());
        }
    }

    @Override
	public final void onEvent(final int id, final Object o) {
        switch (id) {
            case 8000: {
                // The create request carries the avatar menu index, the selected row and the
                // option id at the current row and column.
                NetSender.getInstance().sendCreateChar(avatarPanel.getSelectedIndex(), selectedRow, options[selectedRow][selectedCol]);
                return;
            }
            case 8001: {
                // If already connected, the scene manager screen is shown. Otherwise a connect is
                // started.
                if (SoundManager.getInstance().connected) {
                    GameCanvas.sceneManager.show();
                    return;
                }
                SoundManager.getInstance().connect();
                break;
            }
        }
    }

    static {
        // Runs at class load: registers with Static under id 36, then fills the tables.
        Static.regClass(36);
        cinitclone();
    }
    /**
     * Fills the preview tables. options holds 2 rows of 4, and colorIds and classIds hold one
     * entry per row.
     */
    private static void initTables() {
        options = new int[][] {
            { 11, 26, 27, 28 }, { 2, 23, 24, 25 } };
        colorIds = new int[] { 9, 0 };
        classIds = new int[] { 10, 1 };
    }
    public static void _cinitclone() {
        initTables();
    }
    /**
     * Registers the class with NHQuyet under id 16, then rebuilds the tables.
     */
    public static void cinitclone() {
        NHQuyet.regClass(16);
        _cinitclone();
    }
    public static void _clears() {
        CharCreateScreen.instance = null;
        CharCreateScreen.avatarPanel = null;
        CharCreateScreen.selectedRow = 0;
        CharCreateScreen.selectedCol = 0;
        CharCreateScreen.focusIndex = 0;
        CharCreateScreen.options = null;
        CharCreateScreen.colorIds = null;
        CharCreateScreen.classIds = null;
    }
    /**
     * Drops the singleton and tables. getInstance then builds a new screen, but the tables stay
     * null until cinitclone runs again.
     */
    public static void clears() {
        CharCreateScreen.instance = null;
        CharCreateScreen.avatarPanel = null;
        CharCreateScreen.selectedRow = 0;
        CharCreateScreen.selectedCol = 0;
        CharCreateScreen.focusIndex = 0;
        CharCreateScreen.options = null;
        CharCreateScreen.colorIds = null;
        CharCreateScreen.classIds = null;
    }
}
