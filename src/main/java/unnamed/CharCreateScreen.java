/*
 * Shows the character-creation panel and sends the chosen name choice, gender and style to the
 * server. A single instance comes from getInstance, but the selections live in static fields.
 * handleInput changes them from keys and taps, and onUpdate replaces both gender and style from
 * the frame counter on each update. paint layers body, hair and cloth sprites looked up by gender
 * and style. handleEvent reacts to the two soft buttons, ids 8000 and 8001.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import nhquyet.main.GameCanvas;

// Character creation screen
public final class CharCreateScreen extends Config implements ActionHandler {
    private static CharCreateScreen instance;
    private static ChatScreen menu;
    private static int genderIndex;
    private static int styleIndex;
    private static int selectedRow;
    /**
     * Rows are indexed by genderIndex and columns by styleIndex; the chosen value is both the body
     * sprite id and the style sent to the server.
     */
    private static int[][] styleTable; // {male[4], female[4]}
    /**
     * hairIds and clothIds are indexed by genderIndex and give sprite ids for the preview.
     */
    private static int[] hairIds;
    private static int[] clothIds;
    /**
     * Per instance, unlike the static selections, and set only by pointer taps to 1 or 2.
     */
    private int clickedRow = 0;

    static {
        Static.regClass(36);
        cinitclone();
    }

    private static void initTables() {
        styleTable = new int[][]{{11, 26, 27, 28}, {2, 23, 24, 25}};
        hairIds = new int[]{9, 0};
        clothIds = new int[]{10, 1};
    }

    public static void _cinitclone() {
        initTables();
    }

    public static void cinitclone() {
        NHQuyet.regClass(16);
        _cinitclone();
    }

    /**
     * Lazily creates the instance. _clears and clears set it to null, so the next call builds a
     * fresh screen.
     */
    public static CharCreateScreen getInstance() {
        if (instance == null) {
            instance = new CharCreateScreen();
        }
        return instance;
    }

    public CharCreateScreen() {
        // A 128-wide screen gets a 128×120 panel at the top left; any other width gets a 170×190
        // panel, centered horizontally. Example: 240×320 gives panelX 35 and panelY 50.
        if (GameCanvas.screenWidth == 128) {
            GameWorld.setSize(128, 120);
            GameWorld.panelX = (GameCanvas.screenWidth - 128) / 2;
            GameWorld.panelY = 0;
        } else {
            GameWorld.setSize(170, 190);
            GameWorld.panelX = (GameCanvas.screenWidth - 170) / 2;
            GameWorld.panelY = (GameCanvas.screenHeight - 220) / 2;
        }
        genderIndex = 1;
        menu = new ChatScreen();
        menu.skin = EffectAnim.chatSkin;
        menu.x = GameWorld.panelX + 45;
        menu.y = GameWorld.panelY + 62;
        menu.width = 100;
        if (GameCanvas.screenWidth == 128)
            menu.width = 60;
        menu.height = 26;
        menu.wrap = true;
        menu.setMode(0);
        genderIndex = 1;
        styleIndex = 0;
        // The event ids 8000 and 8001 passed here are the cases handleEvent switches on.
        leftBtn = new Timer(EffectAnim.leftBtnImg, this, 8000, null);
        rightBtn = new Timer(EffectAnim.rightBtnImg, this, 8001, null);
        centerBtn = menu.button;
    }

    public final void onUpdate() {
        // Each update overwrites the indices with the frame counter modulo 2 and 4, replacing any
        // choice made in handleInput.
        genderIndex = GameCanvas.tickCount % 2;
        styleIndex = GameCanvas.tickCount % 4;
        super.onUpdate();
    }

    public final void forwardKey(int keyCode) {
        menu.handleKey(keyCode);
    }

    public final void layoutButtons() {
        // The counter wraps back to 100 once it passes three screen widths plus 100. Example: a
        // width of 240 resets it after 820.
        if (++GameWorld.frameCounter > GameCanvas.screenWidth * 3 + 100)
            GameWorld.frameCounter = 100;
        // Buttons are repositioned only on pointer devices at least 320 wide. The three buttons
        // sit along the bottom, 26 px up, offset from the center.
        if (!GameCanvas.hasPointer || GameCanvas.screenWidth < 320)
            return;
        if (rightBtn != null) {
            rightBtn.x = GameCanvas.screenWidth / 2 - 160;
            rightBtn.y = GameCanvas.screenHeight - 26;
        }
        if (leftBtn != null) {
            leftBtn.x = GameCanvas.screenWidth / 2 - 35;
            leftBtn.y = GameCanvas.screenHeight - 26;
        }
        if (centerBtn != null) {
            centerBtn.x = GameCanvas.screenWidth / 2 + 88;
            centerBtn.y = GameCanvas.screenHeight - 26;
        }
    }

    public final void handleInput() {
        // Keys 2 and 8 move the row up and down and wrap across the menu labels.
        if (GameCanvas.keyDown[2] && --selectedRow < 0)
            selectedRow = EffectAnim.menuLabels.length - 1;
        if (GameCanvas.keyDown[8] && ++selectedRow >= EffectAnim.menuLabels.length)
            selectedRow = 0;
        if (selectedRow == 0) {
            centerBtn = menu.button;
            menu.tick();
        }
        // On the gender row, keys 4 and 6 cycle the gender with wrap, and the center button is
        // hidden; it is only restored when row 0 is selected again.
        if (selectedRow == 1) {
            if (GameCanvas.keyDown[4] && --genderIndex < 0)
                genderIndex = EffectAnim.genderLabels.length - 1;
            if (GameCanvas.keyDown[6] && ++genderIndex > EffectAnim.genderLabels.length - 1)
                genderIndex = 0;
            centerBtn = null;
        }
        if (selectedRow == 2) {
            // Style wrap uses the length of the first gender's style labels, so both genders are
            // assumed to have the same number of styles.
            if (GameCanvas.keyDown[4] && --styleIndex < 0)
                styleIndex = EffectAnim.styleLabels[0].length - 1;
            if (GameCanvas.keyDown[6] && ++styleIndex > EffectAnim.styleLabels[0].length - 1)
                styleIndex = 0;
        }
        if (GameCanvas.pointerPressed) {
            if (GameCanvas.isTapped(GameWorld.panelX + 5, GameWorld.panelY + 65, GameWorld.panelW - 5, Config.rowHeight))
                selectedRow = 0;
            // Tapping an already selected row changes its value: the gender row steps backward and
            // the style row steps forward. A tap on an unselected row only selects it.
            if (GameCanvas.isTapped(GameWorld.panelX + 5, GameWorld.panelY + 106, GameWorld.panelW - 5, Config.rowHeight)) {
                clickedRow = 1;
                if (clickedRow == selectedRow) {
                    if (--genderIndex < 0)
                        genderIndex = EffectAnim.genderLabels.length - 1;
                } else
                    selectedRow = 1;
            }
            if (GameCanvas.isTapped(GameWorld.panelX + 5, GameWorld.panelY + 150, GameWorld.panelW - 5, Config.rowHeight)) {
                clickedRow = 2;
                if (clickedRow == selectedRow) {
                    if (++styleIndex > EffectAnim.styleLabels[0].length - 1)
                        styleIndex = 0;
                } else
                    selectedRow = 2;
            }
        }
        // Input is passed to the superclass before the canvas input state is updated and then
        // cleared, so the superclass still sees this frame's keys.
        super.handleInput();
        GameCanvas.updateInput();
        GameCanvas.clearInput();
    }

    public final void paint(Graphics g) {
        try {
            GameCanvas.drawBackground(g);
            Painter2.drawPanel(GameWorld.panelX, GameWorld.panelY, GameWorld.panelW, GameWorld.panelH, g);
            int menuSpacing = 40;
            if (GameCanvas.screenWidth == 128)
                menuSpacing = 20;
            // Example: gender 0 and style 1 give body sprite 26, hair 9 and cloth 10.
            int styleId = styleTable[genderIndex][styleIndex];
            int hairId = hairIds[genderIndex];
            int clothId = clothIds[genderIndex];
            Sprite bodySprite = GameWorld.sprites[styleId];
            Sprite hairSprite = GameWorld.sprites[hairId];
            Sprite clothSprite = GameWorld.sprites[clothId];
            int drawX = GameCanvas.screenWidth / 2;
            int drawBaseY = GameWorld.panelY + 50;
            // layoutTable[0][layer] holds a frame index, an x offset and a y offset; the y offset
            // is subtracted from the base. Drawing order body, hair, cloth sets the stacking.
            Painter.draw(g, bodySprite.frames[PlayerChar.layoutTable[0][0][0]].imageId, (drawX + PlayerChar.layoutTable[0][0][1]) + bodySprite.frames[PlayerChar.layoutTable[0][0][0]].offX, (drawBaseY - PlayerChar.layoutTable[0][0][2]) + bodySprite.frames[PlayerChar.layoutTable[0][0][0]].offY, 0,0);
            Painter.draw(g, hairSprite.frames[PlayerChar.layoutTable[0][1][0]].imageId, (drawX + PlayerChar.layoutTable[0][1][1]) + hairSprite.frames[PlayerChar.layoutTable[0][1][0]].offX, (drawBaseY - PlayerChar.layoutTable[0][1][2]) + hairSprite.frames[PlayerChar.layoutTable[0][1][0]].offY, 0,0);
            Painter.draw(g, clothSprite.frames[PlayerChar.layoutTable[0][2][0]].imageId, (drawX + PlayerChar.layoutTable[0][2][1]) + clothSprite.frames[PlayerChar.layoutTable[0][2][0]].offX, (drawBaseY - PlayerChar.layoutTable[0][2][2]) + clothSprite.frames[PlayerChar.layoutTable[0][2][0]].offY, 0,0);

            for (int i = 0; i < EffectAnim.menuLabels.length; i++) {
                if (selectedRow == i) {
                    // The cursor arrows shift by 1 px for frames where tickCount % 7 is above 3,
                    // giving a small jiggle.
                    Painter.draw(g, 989, GameWorld.panelX + 10 + (GameCanvas.tickCount % 7 > 3 ? 1 : 0), GameWorld.panelY + 76 + i * menuSpacing, 2, Colors.cursorAnchor);
                    Painter.draw(g, 989, GameWorld.panelX + GameWorld.panelW - 15 - (GameCanvas.tickCount % 7 > 3 ? 1 : 0), GameWorld.panelY + 76 + i * menuSpacing, 0, Colors.cursorAnchor);
                }
                FontHolder.textFont.drawText(g, EffectAnim.menuLabels[i], GameWorld.panelX + 20, GameWorld.panelY + 70 + i * menuSpacing, 0);
            }
            FontHolder.textFont.drawText(g, EffectAnim.genderLabels[genderIndex], GameWorld.panelX + 90, GameWorld.panelY + 70 + menuSpacing, 2);
            FontHolder.textFont.drawText(g, EffectAnim.styleLabels[genderIndex][styleIndex], GameWorld.panelX + 85, GameWorld.panelY + 70 + menuSpacing * 2, 2);
            menu.draw(g);
            super.paint(g);
            g.setColor(0);
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer("CreateCharScr.paint(): ").append(0).toString());
        }
    }

    public final void handleEvent(int eventId, Object obj) {
        switch (eventId) {
            case 8000: {
                // The style value sent is the sprite id from styleTable, not the style index.
                ActionSender.instance().sendRequest(menu.getChoice(), genderIndex, styleTable[genderIndex][styleIndex]);
                break;
            }
            case 8001: {
                // With a submitted login, the screen manager is shown; otherwise login is entered
                // again.
                if (LoginState.getInstance().submitted) {
                    GameCanvas.screenManager.show();
                    break;
                } else {
                    LoginState.getInstance().enter();
                }
            }
        }
    }

    /**
     * Nulls the tables as well, so they stay null until _cinitclone runs again.
     */
    public static void _clears() {
        instance = null;
        menu = null;
        genderIndex = 0;
        styleIndex = 0;
        selectedRow = 0;
        styleTable = null;
        hairIds = null;
        clothIds = null;
    }

    public static void clears() {
        instance = null;
        menu = null;
        genderIndex = 0;
        styleIndex = 0;
        selectedRow = 0;
        styleTable = null;
        hairIds = null;
        clothIds = null;
    }
}
