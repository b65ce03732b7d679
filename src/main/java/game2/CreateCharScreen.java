/*
 * Shows the character creation popup: a name entry plus two selectors, class and variant, each
 * chosen by row. Rows move with the up and down keys, values change with left and right, and taps
 * on a row select it or change its value. All selection state is static and shared through the
 * singleton. The lookup tables must be built by cinitclone before paintMenu indexes them, and
 * clears() nulls them again. paintMenu previews the character from three frame sets. onEvent sends
 * the create request for command 8000 or goes back for command 8001.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public final class CreateCharScreen extends Screen implements EventHandler {
    private static CreateCharScreen instance;
    private static SelectionMenu charMenu;
    private static int classIndex;
    private static int variantIndex;
    private static int rowIndex;
    /**
     * choiceIds[class][variant] gives the body frame-set id that is previewed and also the
     * appearance id sent on create. It covers 2 classes with 4 variants each.
     */
    private static int[][] choiceIds;
    /**
     * Weapon frame set per class: class 0 gets 9, and class 1 keeps the default 0.
     */
    private static int[] weaponIds;
    private static int[] extraIds;
    /**
     * Set only by pointer taps, to 1 or 2, and compared with rowIndex to decide between selecting
     * a row and changing its value.
     */
    private int hoverRow = 0;

    static {
        Static.regClass(36);
        cinitclone();
    }

    private static void initTables() {
        choiceIds = new int[][] {{11, 26, 27, 28}, {2, 23, 24, 25}};
        int[] ws = new int[2]; ws[0] = 9;
        weaponIds = ws;
        extraIds = new int[]{10, 1};
    }

    public static void _cinitclone() {
        initTables();
    }

    public static void cinitclone() {
        NHQuyet.regClass(16);
        _cinitclone();
    }

    public static CreateCharScreen getInstance() {
        if (instance == null)
            instance = new CreateCharScreen();
        return instance;
    }

    /**
     * The layout depends on screen width: the 128-wide layout is pinned at the top, and others are
     * centred. Example: 240x320 gives popupX (240-170)/2 = 35 and popupY (320-220)/2 = 50.
     */
    public CreateCharScreen() {
        if (game2.nhquyet.main.GameCanvas.width == 128) {
            Game.setPopupSize(128, 120);
            Game.popupX = (game2.nhquyet.main.GameCanvas.width - 128) / 2;
            Game.popupY = 0;
        } else {
            Game.setPopupSize(170, 190);
            Game.popupX = (game2.nhquyet.main.GameCanvas.width - 170) / 2;
            Game.popupY = (game2.nhquyet.main.GameCanvas.height - 220) / 2;
        }
        classIndex = 1;
        charMenu = new SelectionMenu();
        charMenu.hint = Resources.charNameHint;
        charMenu.x = Game.popupX + 45;
        charMenu.y = Game.popupY + 52 + 10;
        charMenu.width = 100;
        if (game2.nhquyet.main.GameCanvas.width == 128)
            charMenu.width = 60;
        charMenu.height = 26;
        charMenu.focused = true;
        charMenu.setInputMode(0);
        classIndex = 1;
        variantIndex = 0;
        // Ids 8000 and 8001 come back through onEvent. The right soft key starts as the name
        // entry's clear command.
        super.centerCommand = new MenuItem(Resources.createLabel, this, 8000, null);
        super.leftCommand = new MenuItem(Resources.backLabel, this, 8001, null);
        rightCommand = charMenu.clearCommand;
    }

    /**
     * The tick values modulo 2 and 4 stay within the 2x4 choiceIds table.
     */
    public final void refreshIndices() {
        classIndex = game2.nhquyet.main.GameCanvas.tick % 2;
        variantIndex = game2.nhquyet.main.GameCanvas.tick % 4;
        super.refreshIndices();
    }

    public final void onKey(int k) {
        charMenu.keyPressed(k);
    }

    /**
     * scrollX advances once per call and wraps back to 100. Example: width 240 wraps after 820.
     * The command buttons are repositioned only on touch screens at least 320 wide.
     */
    public final void syncLayout() {
        Game.scrollX++;
        if (Game.scrollX > game2.nhquyet.main.GameCanvas.width * 3 + 100)
            Game.scrollX = 100;
        if (game2.nhquyet.main.GameCanvas.isTouch && game2.nhquyet.main.GameCanvas.width >= 320) {
            if (super.leftCommand != null) {
                super.leftCommand.x = game2.nhquyet.main.GameCanvas.width / 2 - 160;
                super.leftCommand.y = game2.nhquyet.main.GameCanvas.height - 26;
            }
            if (super.centerCommand != null) {
                super.centerCommand.x = game2.nhquyet.main.GameCanvas.width / 2 - 35;
                super.centerCommand.y = game2.nhquyet.main.GameCanvas.height - 26;
            }
            if (rightCommand != null) {
                rightCommand.x = game2.nhquyet.main.GameCanvas.width / 2 + 88;
                rightCommand.y = game2.nhquyet.main.GameCanvas.height - 26;
            }
        }
    }

    /**
     * Key indices 2 and 8 move between rows with wraparound, and 4 and 6 change the value on the
     * selected row. Row 0 restores the clear command, row 1 removes it, and row 2 leaves whatever
     * was set.
     */
    public final void updateMenu() {
        if (game2.nhquyet.main.GameCanvas.keyPressed[2]) {
            rowIndex--;
            if (rowIndex < 0)
                rowIndex = Resources.rowLabels.length - 1;
        }
        if (game2.nhquyet.main.GameCanvas.keyPressed[8]) {
            rowIndex++;
            if (rowIndex >= Resources.rowLabels.length)
                rowIndex = 0;
        }
        if (rowIndex == 0) {
            rightCommand = charMenu.clearCommand;
            charMenu.update();
        }
        if (rowIndex == 1) {
            if (game2.nhquyet.main.GameCanvas.keyPressed[4]) {
                classIndex--;
                // The class wraps by classNames.length while painting indexes choiceIds, which has
                // 2 rows, so at most 2 names can be selected safely.
                if (classIndex < 0)
                    classIndex = Resources.classNames.length - 1;
            }
            if (game2.nhquyet.main.GameCanvas.keyPressed[6]) {
                classIndex++;
                if (classIndex > Resources.classNames.length - 1)
                    classIndex = 0;
            }
            rightCommand = null;
        }
        if (rowIndex == 2) {
            if (game2.nhquyet.main.GameCanvas.keyPressed[4]) {
                variantIndex--;
                if (variantIndex < 0)
                    variantIndex = Resources.variantNames[0].length - 1;
            }
            if (game2.nhquyet.main.GameCanvas.keyPressed[6]) {
                variantIndex++;
                if (variantIndex > Resources.variantNames[0].length - 1)
                    variantIndex = 0;
            }
        }
        // A tap on row 0 always selects it. A tap on rows 1 or 2 changes the value when that row
        // is already selected (class goes down, variant goes up), and otherwise selects the row.
        if (game2.nhquyet.main.GameCanvas.pointerReleased) {
            if (game2.nhquyet.main.GameCanvas.isPointerIn(Game.popupX + 5, Game.popupY + 65, Game.popupWidth - 5, Screen.rowHeight)) {
                rowIndex = 0;
            }
            if (game2.nhquyet.main.GameCanvas.isPointerIn(Game.popupX + 5, Game.popupY + 106, Game.popupWidth - 5, Screen.rowHeight)) {
                hoverRow = 1;
                if (hoverRow == rowIndex) {
                    classIndex--;
                    if (classIndex < 0)
                        classIndex = Resources.classNames.length - 1;
                } else {
                    rowIndex = 1;
                }
            }
            if (game2.nhquyet.main.GameCanvas.isPointerIn(Game.popupX + 5, Game.popupY + 150, Game.popupWidth - 5, Screen.rowHeight)) {
                hoverRow = 2;
                if (hoverRow == rowIndex) {
                    variantIndex++;
                    if (variantIndex > Resources.variantNames[0].length - 1)
                        variantIndex = 0;
                } else {
                    rowIndex = 2;
                }
            }
        }
        // Keys and pointer are reset after the superclass update, so each press is handled once.
        super.updateMenu();
        game2.nhquyet.main.GameCanvas.resetKeys();
        game2.nhquyet.main.GameCanvas.resetPointer();
    }

    public final void paintMenu(Graphics g) {
        try {
            game2.nhquyet.main.GameCanvas.paintBackground(g);
            Background.paintFrame(Game.popupX, Game.popupY, Game.popupWidth, Game.popupHeight, g);
            // Row spacing is 40 pixels, or 20 on 128-wide screens. Row 0 sits at popupY+70, the
            // class row at +110, and the variant row at +150.
            int distance = 40;
            if (game2.nhquyet.main.GameCanvas.width == 128) {
                distance = 20;
            }
            int choiceId = choiceIds[classIndex][variantIndex];
            int weaponId = weaponIds[classIndex];
            int extraId = extraIds[classIndex];
            FrameSet choiceFrames = Game.frameSets[choiceId];
            FrameSet weaponFrames = Game.frameSets[weaponId];
            FrameSet extraFrames = Game.frameSets[extraId];
            int centerX = game2.nhquyet.main.GameCanvas.width / 2;
            int baseY = Game.popupY + 50;
            // Each part uses Player.partFrames[0][part]: entry 0 picks the frame, and entries 1
            // and 2 offset x and y, with y subtracted from baseY. The frame's own offsets are
            // added on top.
            Painter.drawImage(g,
                choiceFrames.frames[Player.partFrames[0][0][0]].imageId,
                centerX + Player.partFrames[0][0][1] + choiceFrames.frames[Player.partFrames[0][0][0]].offsetX,
                baseY - Player.partFrames[0][0][2] + choiceFrames.frames[Player.partFrames[0][0][0]].offsetY,
                0, 0);
            Painter.drawImage(g,
                weaponFrames.frames[Player.partFrames[0][1][0]].imageId,
                centerX + Player.partFrames[0][1][1] + weaponFrames.frames[Player.partFrames[0][1][0]].offsetX,
                baseY - Player.partFrames[0][1][2] + weaponFrames.frames[Player.partFrames[0][1][0]].offsetY,
                0, 0);
            Painter.drawImage(g,
                extraFrames.frames[Player.partFrames[0][2][0]].imageId,
                centerX + Player.partFrames[0][2][1] + extraFrames.frames[Player.partFrames[0][2][0]].offsetX,
                baseY - Player.partFrames[0][2][2] + extraFrames.frames[Player.partFrames[0][2][0]].offsetY,
                0, 0);
            for (int row = 0; row < Resources.rowLabels.length; row++) {
                if (rowIndex == row) {
                    // Image 989 is drawn on both sides of the selected row and nudged 1 pixel
                    // toward the centre when tick % 7 is 4, 5 or 6.
                    Painter.drawImage(g, 989,
                        Game.popupX + 10 + ((game2.nhquyet.main.GameCanvas.tick % 7 <= 3) ? 0 : 1),
                        Game.popupY + 76 + distance * row,
                        2, Palette.anchorCenter);
                    Painter.drawImage(g, 989,
                        Game.popupX + Game.popupWidth - 15 - ((game2.nhquyet.main.GameCanvas.tick % 7 <= 3) ? 0 : 1),
                        Game.popupY + 76 + distance * row,
                        0, Palette.anchorCenter);
                }
                Drawing.font.drawString(g, Resources.rowLabels[row],
                    Game.popupX + 20,
                    Game.popupY + 70 + distance * row,
                    0);
            }
            Drawing.font.drawString(g, Resources.classNames[classIndex],
                Game.popupX + 90,
                Game.popupY + 70 + distance,
                2);
            Drawing.font.drawString(g, Resources.variantNames
                [classIndex][variantIndex],
                Game.popupX + 85,
                Game.popupY + 70 + (distance << 1),
                2);
            charMenu.paint(g);
            super.paintMenu(g);
            g.setColor(0);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("CreateCharScr.paint(): ").append(0).toString());
        }
    }

    public final void onEvent(int id, Object data) {
        switch (id) {
            case 8000:
                // Sends the typed name, the class index and the chosen appearance id from
                // choiceIds.
                ActionSender.getInstance().createCharacter(charMenu.getText(), classIndex, choiceIds[classIndex][variantIndex]);
                break;
            case 8001:
                // Back returns to the select screen when logged in, and otherwise shows the
                // Interaction screen.
                if (Interaction.getInstance().loggedIn) {
                    game2.nhquyet.main.GameCanvas.selectScreen.show();
                } else {
                    Interaction.getInstance().show();
                }
                break;
        }
    }

    /**
     * Nulls the tables as well, so cinitclone must run again before paintMenu.
     */
    public static void _clears() {
        instance = null;
        charMenu = null;
        classIndex = 0;
        variantIndex = 0;
        rowIndex = 0;
        choiceIds = null;
        weaponIds = null;
        extraIds = null;
    }

    public static void clears() {
        instance = null;
        charMenu = null;
        classIndex = 0;
        variantIndex = 0;
        rowIndex = 0;
        choiceIds = null;
        weaponIds = null;
        extraIds = null;
    }
}
