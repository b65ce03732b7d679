/*
 * Runs the character-creation screen: a menu row and two value rows, a layered preview sprite, and
 * two buttons that create the character or go to login. getInstance keeps one instance, but nearly
 * all state is static, so the tables built by initTables and the selection indexes are shared and
 * are reset together by clears. handleInput moves focus and changes classIndex and subIndex, paint
 * uses those indexes to pick sprites and labels, and onEvent sends the choice. tick overwrites
 * classIndex and subIndex from the frame counter on every call.
 */
package game6;

import game6.nhquyet.main.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class CreateCharScreen extends Screen implements Listener {

    static {
        // Registers under 36 here and under 16 inside cinitclone, which then builds the tables.
        Static.regClass(36);
        cinitclone();
    }

    /**
     * classSkills holds four sprite ids for each class index 0 and 1, and skillRow[1] stays 0.
     * paint indexes all three tables by classIndex, which tick keeps in 0..1, and classSkills also
     * by subIndex, kept in 0..3.
     */
    private static void initTables() {
        classSkills = new int[][]{
            {0xB, 0x1A, 0x1B, 0x1C}, {0x2, 0x17, 0x18, 0x19}
        };
        skillRow = new int[2];
        skillRow[0] = 9;
        classIcons = new int[]{
            0xa, 1
        };
    }

    /**
     * A 128-pixel-wide screen gets a 128x120 frame at the top. Any other width gets a 170x190
     * frame, centred across and placed by a 220-pixel height: width 240 and height 320 give
     * screenX 35 and screenY 50.
     */
    public CreateCharScreen() {
        hoverIndex = 0;
        if (MainCanvas.screenWidth == 128) {
            GameState.resize(128, 120);
            GameState.screenX = (MainCanvas.screenWidth - 128) / 2;
            GameState.screenY = 0;
        } else {
            GameState.resize(170, 190);
            GameState.screenX = (MainCanvas.screenWidth - 170) / 2;
            GameState.screenY = (MainCanvas.screenHeight - 220) / 2;
        }
        classIndex = 1;
        menu = new Menu();
        menu.imageHint = Resources.menuImage;
        menu.x = GameState.screenX + 45;
        menu.y = GameState.screenY + 62;
        menu.width = 100;
        if (MainCanvas.screenWidth == 128) {
            menu.width = 60;
        }
        menu.height = 26;
        menu.scrollable = true;
        menu.setSelected(0);
        classIndex = 1;
        subIndex = 0;
        // onEvent treats id 8000 as create and 8001 as login.
        leftButton = new Button(Resources.leftIcon, this, 8000, null);
        rightButton = new Button(Resources.rightIcon, this, 8001, null);
        centerButton = menu.centerButton;
    }

    public static CreateCharScreen getInstance() {
        if (instance == null) {
            instance = new CreateCharScreen();
        }
        return instance;
    }

    public final void tick() {
        // Both indexes follow the frame counter, so the preview cycles through combinations: frame
        // 5 gives classIndex 1 and subIndex 1.
        classIndex = MainCanvas.frameCount % 2;
        subIndex = MainCanvas.frameCount % 4;
        super.tick();
    }

    public final void keyPress(int key) {
        menu.keyPress(key);
    }

    public final void update() {
        // scrollX climbs by one per update and wraps to 100 once it passes three screen widths
        // plus 100, which is 820 at width 240.
        if (++GameState.scrollX > MainCanvas.screenWidth * 3 + 100) {
            GameState.scrollX = 100;
        }
        // On touch screens at least 320 wide, the three buttons sit 26 pixels above the bottom, at
        // -160, -35 and +88 from the centre.
        if (MainCanvas.touchScreen && MainCanvas.screenWidth >= 320) {
            if (rightButton != null) {
                rightButton.x = MainCanvas.screenWidth / 2 - 160;
                rightButton.y = MainCanvas.screenHeight - 26;
            }
            if (leftButton != null) {
                leftButton.x = MainCanvas.screenWidth / 2 - 35;
                leftButton.y = MainCanvas.screenHeight - 26;
            }
            if (centerButton != null) {
                centerButton.x = MainCanvas.screenWidth / 2 + 88;
                centerButton.y = MainCanvas.screenHeight - 26;
            }
        }
    }

    public final void handleInput() {
        // Keys 2 and 8 move focus between rows, wrapping over skinIcons.length.
        if (MainCanvas.keyStates[2] && --focusIndex < 0) {
            focusIndex = Resources.skinIcons.length - 1;
        }
        if (MainCanvas.keyStates[8] && ++focusIndex >= Resources.skinIcons.length) {
            focusIndex = 0;
        }
        // Row 0 passes input to the menu and shows its centre button; row 1 hides it, and row 2
        // keeps whichever was last set.
        if (focusIndex == 0) {
            centerButton = menu.centerButton;
            menu.handleInput();
        }
        if (focusIndex == 1) {
            if (MainCanvas.keyStates[4] && --classIndex < 0) {
                classIndex = Resources.classNames.length - 1;
            }
            if (MainCanvas.keyStates[6] && ++classIndex > Resources.classNames.length - 1) {
                classIndex = 0;
            }
            centerButton = null;
        }
        if (focusIndex == 2) {
            if (MainCanvas.keyStates[4] && --subIndex < 0) {
                subIndex = Resources.skillIcons[0].length - 1;
            }
            if (MainCanvas.keyStates[6] && ++subIndex > Resources.skillIcons[0].length - 1) {
                subIndex = 0;
            }
        }
        // a tap selects a row; a tap on the already selected row changes its value
        if (MainCanvas.pointerDown) {
            // Row hit areas start 65, 106 and 150 pixels below screenY.
            if (MainCanvas.isPointerIn(GameState.screenX + 5, GameState.screenY + 65, GameState.screenWidth - 5, Screen.touchHeight)) {
                focusIndex = 0;
            }
            if (MainCanvas.isPointerIn(GameState.screenX + 5, GameState.screenY + 106, GameState.screenWidth - 5, Screen.touchHeight)) {
                // hoverIndex is set just before the comparison, so it only records the last tapped
                // row.
                hoverIndex = 1;
                if (hoverIndex == focusIndex) {
                    if (--classIndex < 0) {
                        classIndex = Resources.classNames.length - 1;
                    }
                } else {
                    focusIndex = 1;
                }
            }
            if (MainCanvas.isPointerIn(GameState.screenX + 5, GameState.screenY + 150, GameState.screenWidth - 5, Screen.touchHeight)) {
                hoverIndex = 2;
                if (hoverIndex == focusIndex) {
                    if (++subIndex > Resources.skillIcons[0].length - 1) {
                        subIndex = 0;
                    }
                } else {
                    focusIndex = 2;
                }
            }
        }
        // Keys and pointer are cleared after super.handleInput, so the next call does not see the
        // same press.
        super.handleInput();
        MainCanvas.clearKeys();
        MainCanvas.clearPointer();
    }

    public final void paint(Graphics g) {
        try {
            MainCanvas.paintBackground(g);
            Painter2.paintFrame(GameState.screenX, GameState.screenY, GameState.screenWidth, GameState.screenHeight, g);
            // Rows are 40 pixels apart, or 20 on 128-wide screens.
            int rowStep = 40;
            if (MainCanvas.screenWidth == 128) {
                rowStep = 20;
            }
            int skillId = classSkills[classIndex][subIndex];
            int classId = skillRow[classIndex];
            int weaponId = classIcons[classIndex];
            Sprite skillSprite = GameState.sprites[skillId];
            Sprite classSprite = GameState.sprites[classId];
            Sprite weaponSprite = GameState.sprites[weaponId];
            int centerX = MainCanvas.screenWidth / 2;
            int centerY = GameState.screenY + 50;
            // Three layers draw at the same centre; for layer n, Player.offsets[0][n] gives the
            // frame index, an x offset that is added and a y offset that is subtracted.
            Painter.draw(g, skillSprite.frames[Player.offsets[0][0][0]].imageId, centerX + Player.offsets[0][0][1] + skillSprite.frames[Player.offsets[0][0][0]].offsetX, centerY - Player.offsets[0][0][2] + skillSprite.frames[Player.offsets[0][0][0]].offsetY, 0, 0);
            Painter.draw(g, classSprite.frames[Player.offsets[0][1][0]].imageId, centerX + Player.offsets[0][1][1] + classSprite.frames[Player.offsets[0][1][0]].offsetX, centerY - Player.offsets[0][1][2] + classSprite.frames[Player.offsets[0][1][0]].offsetY, 0, 0);
            Painter.draw(g, weaponSprite.frames[Player.offsets[0][2][0]].imageId, centerX + Player.offsets[0][2][1] + weaponSprite.frames[Player.offsets[0][2][0]].offsetX, centerY - Player.offsets[0][2][2] + weaponSprite.frames[Player.offsets[0][2][0]].offsetY, 0, 0);
            for (int i = 0; i < Resources.skinIcons.length; i++) {
                if (focusIndex == i) {
                    // Both focus arrows shift by one pixel on frames where frameCount % 7 is above
                    // 3.
                    Painter.draw(g, 989, GameState.screenX + 10 + (MainCanvas.frameCount % 7 > 3 ? 1 : 0), GameState.screenY + 76 + i * rowStep, 2, Colors.highlight);
                    Painter.draw(g, 989, (GameState.screenX + GameState.screenWidth) - 15 - (MainCanvas.frameCount % 7 > 3 ? 1 : 0), GameState.screenY + 76 + i * rowStep, 0, Colors.highlight);
                }
                GameFont.normal.drawString(g, Resources.skinIcons[i], GameState.screenX + 20, GameState.screenY + 70 + i * rowStep, 0);
            }

            GameFont.normal.drawString(g, Resources.classNames[classIndex], GameState.screenX + 90, GameState.screenY + 70 + rowStep, 2);
            GameFont.normal.drawString(g, Resources.skillIcons[classIndex][subIndex], GameState.screenX + 85, GameState.screenY + 70 + (rowStep << 1), 2);
            menu.paint(g);
            super.paint(g);
            g.setColor(0);
        } catch (Exception e) {
            System.out.println("CreateCharScr.paint(): 0");
        }
    }

    public final void onEvent(int id, Object sender) {
        switch (id) {
            case 8000:
                // Sends the menu selection, classIndex and the classSkills entry for the current
                // classIndex and subIndex.
                PacketSender.getInstance().sendCreateChar(menu.selectedIndex(), classIndex, classSkills[classIndex][subIndex]);
                return;
            case 8001:
                // Without a login, LoginState is started; otherwise loginAction runs again.
                if (!LoginState.getInstance().loggedIn) {
                    LoginState.getInstance().start();
                    return;
                } else {
                    MainCanvas.loginAction.run();
                    return;
                }
            default:
                return;
        }
    }
    private static CreateCharScreen instance;
    private static Menu menu;
    private static int classIndex;
    private static int subIndex;
    private static int focusIndex;
    private static int classSkills[][];
    private static int skillRow[];
    private static int classIcons[];
    /**
     * The only per-instance field; everything else is static.
     */
    private int hoverIndex;

    public static void _cinitclone() {
        initTables();
    }

    /**
     * The tables are nulled too, so initTables must run again, through _cinitclone or cinitclone,
     * before the next paint or create event.
     */
    public static void _clears() {
        instance = null;
        menu = null;
        classIndex = 0;
        subIndex = 0;
        focusIndex = 0;
        classSkills = null;
        skillRow = null;
        classIcons = null;
    }

    public static void cinitclone() {
        NHQuyet.regClass(16);
        _cinitclone();
    }

    public static void clears() {
        instance = null;
        menu = null;
        classIndex = 0;
        subIndex = 0;
        focusIndex = 0;
        classSkills = null;
        skillRow = null;
        classIcons = null;
    }
}
