/*
 * Character-creation screen. It lays out a panel sized for 128-pixel or larger screens and lets
 * the user select a row with up/down keys or taps, then change the character and class with
 * left/right. It draws a three-part avatar from sprite tables indexed by those choices. The
 * choices live in static fields shared with the single instance from getInstance, and update
 * overwrites them from GameMain.tick before the base update. The create button (event 8000) sends
 * the menu's name with charIndex and the table entry for charIndex and classIndex. cinitclone
 * fills the tables at class load and clears nulls them, so paint and onEvent need cinitclone to
 * run again after clears.
 */
package app.auto;

import javax.microedition.lcdui.Graphics;
import app.auto.nhquyet.main.GameMain;

public final class CharCreateScreen extends Screen implements ActionListener {
   private static CharCreateScreen instance;
   private static MenuList menu;

   private static int charIndex;
   private static int classIndex;
   private static int selectedRow;

   /**
    * Rows are indexed by charIndex (0 or 1), and each classSkillIds row has four entries, matching
    * classIndex 0 to 3. The chosen entry is both the head sprite index in paint and the id sent on
    * create.
    */
   private static int[][] classSkillIds;
   /**
    * Indexed by charIndex; paint uses the entries as body and leg sprite indices.
    */
   private static int[] startSkillIds;
   private static int[] startPoolIds;

   /**
    * Set only by taps, to tell whether a tapped row is already the selected one.
    */
   private int selectedOption = 0;

   static {
      Static.regClass(36);
      cinitclone();
   }

   private static void initTables() {
      classSkillIds = new int[][]{{11, 26, 27, 28}, {2, 23, 24, 25}};
      startSkillIds = new int[]{9, 0};
      startPoolIds = new int[]{10, 1};
   }

   public static void _cinitclone() {
      initTables();
   }

   public static void cinitclone() {
      NHQuyet.regClass(16);
      _cinitclone();
   }

   public static CharCreateScreen getInstance() {
      if (instance == null) {
         instance = new CharCreateScreen();
      }

      return instance;
   }

   /**
    * On a 128-wide screen the panel is 128x120 at the top. Otherwise it is 170x190, centred
    * horizontally and offset by (screenHeight - 220) / 2 vertically. Example: a 240x320 screen
    * gives the origin (35, 50).
    */
   public CharCreateScreen() {
      if (GameMain.screenWidth == 128) {
         GameData.setSize(128, 120);
         GameData.originX = (GameMain.screenWidth - 128) / 2;
         GameData.originY = 0;
      } else {
         GameData.setSize(170, 190);
         GameData.originX = (GameMain.screenWidth - 170) / 2;
         GameData.originY = (GameMain.screenHeight - 220) / 2;
      }

      charIndex = 1;
      (menu = new MenuList()).title = CacheEntry.nameTitle;
      menu.x = GameData.originX + 45;
      menu.y = GameData.originY + 62;
      menu.width = 100;
      if (GameMain.screenWidth == 128) {
         menu.width = 60;
      }

      menu.height = 26;
      menu.focusable = true;
      menu.setFocus(0);
      charIndex = 1;
      classIndex = 0;
      super.centerCommand = new Button(CacheEntry.createLabel, this, 8000, null);
      super.leftCommand = new Button(CacheEntry.backLabel, this, 8001, null);
      // The right soft key is the menu's own input command, available while the name row is
      // selected.
      super.rightCommand = menu.input;
   }

   public final void update() {
      // charIndex alternates 0 and 1, and classIndex cycles 0 to 3 with the tick, replacing the
      // values chosen in handleInput on every update. Example: tick 6 gives 0 and 2.
      charIndex = GameMain.tick % 2;
      classIndex = GameMain.tick % 4;
      super.update();
   }

   public final void onKeyPress(int key) {
      menu.onKeyPress(key);
   }

   public final void updateLayout() {

      // frameCounter wraps back to 100 after passing 3 * screenWidth + 100; for a width of 240
      // that limit is 820.
      if ((++GameData.frameCounter) > GameMain.screenWidth * 3 + 100) {
         GameData.frameCounter = 100;
      }

      // Only wide layouts at least 320 pixels wide move the soft keys to a row 26 pixels above the
      // bottom edge.
      if (GameMain.wideLayout && GameMain.screenWidth >= 320) {
         if (super.leftCommand != null) {
            super.leftCommand.x = GameMain.screenWidth / 2 - 160;
            super.leftCommand.y = GameMain.screenHeight - 26;
         }

         if (super.centerCommand != null) {
            super.centerCommand.x = GameMain.screenWidth / 2 - 35;
            super.centerCommand.y = GameMain.screenHeight - 26;
         }

         if (super.rightCommand != null) {
            super.rightCommand.x = GameMain.screenWidth / 2 + 88;
            super.rightCommand.y = GameMain.screenHeight - 26;
         }
      }

   }

   public final void handleInput() {
      // Keys 2 and 8 move the selected row, wrapping over rowLabels.
      if (GameMain.keyDown[2]) {
         if (--selectedRow < 0) {
            selectedRow = CacheEntry.rowLabels.length - 1;
         }
      }

      if (GameMain.keyDown[8]) {
         if (++selectedRow >= CacheEntry.rowLabels.length) {
            selectedRow = 0;
         }
      }

      // Row 0 restores the menu input as the right command and resets the menu every frame. Row 1
      // removes the right command, and row 2 leaves it as it was.
      if (selectedRow == 0) {
         super.rightCommand = menu.input;
         menu.reset();
      }

      if (selectedRow == 1) {
         // On row 1, keys 4 and 6 step charIndex, wrapping at the ends of charLabels.
         if (GameMain.keyDown[4]) {
            if (--charIndex < 0) {
               charIndex = CacheEntry.charLabels.length - 1;
            }
         }

         if (GameMain.keyDown[6]) {
            if (++charIndex > CacheEntry.charLabels.length - 1) {
               charIndex = 0;
            }
         }

         super.rightCommand = null;
      }

      if (selectedRow == 2) {
         // The class wrap uses classLabels[0].length for every character.
         if (GameMain.keyDown[4]) {
            if (--classIndex < 0) {
               classIndex = CacheEntry.classLabels[0].length - 1;
            }
         }

         if (GameMain.keyDown[6]) {
            if (++classIndex > CacheEntry.classLabels[0].length - 1) {
               classIndex = 0;
            }
         }
      }

      // A first tap on a row selects it, and a second tap on the already selected row steps its
      // value: the character moves backward, the class forward. A tap on row 0 only selects it.
      if (GameMain.pointerPressed) {
         if (GameMain.isPressed(GameData.originX + 5, GameData.originY + 65, GameData.width - 5,
               Screen.keyOk)) {
            selectedRow = 0;
         }

         if (GameMain.isPressed(GameData.originX + 5, GameData.originY + 106, GameData.width - 5,
               Screen.keyOk)) {
            selectedOption = 1;
            if (selectedOption == selectedRow) {
               if (--charIndex < 0) {
                  charIndex = CacheEntry.charLabels.length - 1;
               }
            } else {
               selectedRow = 1;
            }
         }

         if (GameMain.isPressed(GameData.originX + 5, GameData.originY + 150, GameData.width - 5,
               Screen.keyOk)) {
            selectedOption = 2;
            if (selectedOption == selectedRow) {
               if (++classIndex > CacheEntry.classLabels[0].length - 1) {
                  classIndex = 0;
               }
            } else {
               selectedRow = 2;
            }
         }
      }

      // The base input handling, then the global input and logic updates, run after the screen's
      // own handling on every frame.
      super.handleInput();
      GameMain.updateInput();
      GameMain.updateLogic();
   }

   public final void paint(Graphics graphics) {
      try {
         GameMain.drawOverlay(graphics);
         Painter2.drawPanel(GameData.originX, GameData.originY, GameData.width, GameData.height, graphics);
         // Label rows sit at originY + 70 + row * rowHeight, and the selection arrows sit 6 pixels
         // lower.
         int rowHeight = 40;
         if (GameMain.screenWidth == 128) {
            rowHeight = 20;
         }

         // Each part is drawn with the first pose in Player.avatarLayout. Index 0 holds the frame
         // number, index 1 the x offset from centre, and index 2 the height above baseY.
         int headSprite = classSkillIds[charIndex][classIndex];
         int bodySprite = startSkillIds[charIndex];
         int legSprite = startPoolIds[charIndex];
         Sprite head = GameData.sprites[headSprite];
         Sprite body = GameData.sprites[bodySprite];
         Sprite legs = GameData.sprites[legSprite];
         int centerX = GameMain.screenWidth / 2;
         int baseY = GameData.originY + 50;
         Painter.drawImage(graphics, head.frames[Player.avatarLayout[0][0][0]].imageId,
               centerX + Player.avatarLayout[0][0][1] + head.frames[Player.avatarLayout[0][0][0]].offsetX,
               baseY - Player.avatarLayout[0][0][2] + head.frames[Player.avatarLayout[0][0][0]].offsetY, 0,
               0);
         Painter.drawImage(graphics, body.frames[Player.avatarLayout[0][1][0]].imageId,
               centerX + Player.avatarLayout[0][1][1] + body.frames[Player.avatarLayout[0][1][0]].offsetX,
               baseY - Player.avatarLayout[0][1][2] + body.frames[Player.avatarLayout[0][1][0]].offsetY, 0,
               0);
         Painter.drawImage(graphics, legs.frames[Player.avatarLayout[0][2][0]].imageId,
               centerX + Player.avatarLayout[0][2][1] + legs.frames[Player.avatarLayout[0][2][0]].offsetX,
               baseY - Player.avatarLayout[0][2][2] + legs.frames[Player.avatarLayout[0][2][0]].offsetY, 0,
               0);

         for (int row = 0; row < CacheEntry.rowLabels.length; ++row) {
            if (selectedRow == row) {
               // The arrows shift 1 pixel on ticks 4 to 6 of every 7, giving a blinking nudge.
               Painter.drawImage(graphics, 989, GameData.originX + 10 + (GameMain.tick % 7 > 3 ? 1 : 0), GameData.originY + 76 + row * rowHeight,
                     2, Colors.highlight);
               Painter.drawImage(graphics, 989, GameData.originX + GameData.width - 15 - (GameMain.tick % 7 > 3 ? 1 : 0),
                     GameData.originY + 76 + row * rowHeight, 0, Colors.highlight);
            }

            ImageDrawer.standard.draw(graphics, CacheEntry.rowLabels[row], GameData.originX + 20, GameData.originY + 70 + row * rowHeight,
                  0);
         }

         ImageDrawer.standard.draw(graphics, CacheEntry.charLabels[charIndex], GameData.originX + 90, GameData.originY + 70 + rowHeight,
               2);
         ImageDrawer.standard.draw(graphics, CacheEntry.classLabels[charIndex][classIndex], GameData.originX + 85, GameData.originY
               + 70 + (rowHeight << 1), 2);
         menu.paint(graphics);
         super.paint(graphics);
         graphics.setColor(0);
      } catch (Exception ex) {
         System.out.println(new StringBuffer("CreateCharScr.paint(): 0").toString());
      }

   }

   /**
    * 8001 goes to the next screen when ScreenManager is confirmed, or back to login otherwise. It
    * then falls through to an empty default.
    */
   public final void onEvent(int eventId, Object arg) {
      switch (eventId) {
         case 8000:
            String name = menu.getName();
            ActionSender.getInstance().sendCreateChar(name, charIndex,
                  classSkillIds[charIndex][classIndex]);
            break;
         case 8001:
            if (ScreenManager.getInstance().confirmed) {
               GameMain.screenManager.openNext();
            } else {
               ScreenManager.getInstance().openLogin();
            }
         default:
      }
   }

   /**
    * Both reset methods null the instance, menu and tables. getInstance then builds a fresh
    * screen, but the tables stay null until cinitclone runs again.
    */
   public static void _clears() {
      instance = null;
      menu = null;
      charIndex = 0;
      classIndex = 0;
      selectedRow = 0;
      classSkillIds = null;
      startSkillIds = null;
      startPoolIds = null;
   }

   public static void clears() {
      instance = null;
      menu = null;
      charIndex = 0;
      classIndex = 0;
      selectedRow = 0;
      classSkillIds = null;
      startSkillIds = null;
      startPoolIds = null;
   }
}
