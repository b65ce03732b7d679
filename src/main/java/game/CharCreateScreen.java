/*
 * Shows the character creation screen: choosing a menu entry, a class row and a look column, and
 * sending the choice to the server. handleInput moves cursorRow over three rows (0 the avatar
 * menu, 1 the class, 2 the look) and changes rowIndex and colIndex. paintScreen uses the same
 * indexes to draw a preview built from three sprite layers. A single instance is kept in static
 * fields. refresh picks a starting class and look from the frame counter, and the OK and Cancel
 * buttons reach onEvent with actions 8000 and 8001.
 */
package game;

import game.nhquyet.main.FrameCounter;
import javax.microedition.lcdui.Graphics;

public final class CharCreateScreen extends Screen implements Listener {
   private static CharCreateScreen instance = null;
   private static Menu avatarMenu = null;
   private static int rowIndex = 0;
   private static int colIndex = 0;
   private static int cursorRow = 0;
   /**
    * classTable has one row per class (selected by rowIndex) and one column per look (selected by
    * colIndex), holding body sprite ids. rowIndex must stay below 2 and colIndex below 4, so the
    * lengths of EffectState.classNames and avatarNames[0] must not go past these sizes.
    */
   private static int[][] classTable = null;
   /**
    * Weapon and side sprite ids, one for each class row.
    */
   private static int[] weaponTable = null;
   private static int[] sideTable = null;
   /**
    * Only set and compared in the tap handling. It records which row the latest tap hit.
    */
   private int lastRow = 0;

   private static void initTables() {
      classTable = new int[][]{{11, 26, 27, 28}, {2, 23, 24, 25}};
      weaponTable = new int[]{9, 0};
      sideTable = new int[]{10, 1};
   }

   public static CharCreateScreen getInstance() {
      if(instance == null) {
         instance = new CharCreateScreen();
      }

      return instance;
   }

   /**
    * On 128-pixel-wide screens a 128×120 panel is used at the top; otherwise a 170×190 panel is
    * centered. Example: on a 240×320 screen, screenX = (240 - 170) / 2 = 35 and screenY = (320 -
    * 220) / 2 = 50.
    */
   public CharCreateScreen() {
      if(FrameCounter.screenWidth == 128) {
         Game.setSize(128, 120);
         Game.screenX = (FrameCounter.screenWidth - 128) / 2;
         Game.screenY = 0;
      } else {
         Game.setSize(170, 190);
         Game.screenX = (FrameCounter.screenWidth - 170) / 2;
         Game.screenY = (FrameCounter.screenHeight - 220) / 2;
      }

      rowIndex = 1;
      avatarMenu = new Menu();
      avatarMenu.background = EffectState.menuBgImage;
      avatarMenu.x = Game.screenX + 45;
      avatarMenu.y = Game.screenY + 62;
      avatarMenu.width = 100;
      if(FrameCounter.screenWidth == 128) {
         avatarMenu.width = 60;
      }

      avatarMenu.height = 26;
      avatarMenu.visible = true;
      avatarMenu.setIndex(0);
      rowIndex = 1;
      colIndex = 0;
      // Action ids 8000 and 8001 are the values that onEvent switches on.
      this.leftButton = new ActionButton(EffectState.btnOkLabel, this, 8000, null);
      this.rightButton = new ActionButton(EffectState.btnCancelLabel, this, 8001, null);
      this.extraButton = avatarMenu.firstButton;
   }

   public final void refresh() {
      // The start values come from the frame count. Example: frame 7 gives class row 1 and look
      // column 3.
      rowIndex = FrameCounter.frameCount%2;
      colIndex = FrameCounter.frameCount%4;
      super.refresh();
   }

   public final void handleKey(int keyCode) {
      avatarMenu.handleKey(keyCode);
   }

   public final void updateLayout() {
      ++Game.tick;
      // Keeps the tick bounded: once it goes past three screen widths plus 100, it restarts at
      // 100.
      if(Game.tick > FrameCounter.screenWidth * 3 + 100) {
         Game.tick = 100;
      }

      // Buttons are moved to the bottom edge only on wide screens at least 320 pixels across.
      // Otherwise they keep their existing positions.
      if(FrameCounter.wide && FrameCounter.screenWidth >= 320) {
         if(this.rightButton != null) {
            this.rightButton.x = FrameCounter.screenWidth / 2 - 160;
            this.rightButton.y = FrameCounter.screenHeight - 26;
         }

         if(this.leftButton != null) {
            this.leftButton.x = FrameCounter.screenWidth / 2 - 35;
            this.leftButton.y = FrameCounter.screenHeight - 26;
         }

         if(this.extraButton != null) {
            this.extraButton.x = FrameCounter.screenWidth / 2 + 88;
            this.extraButton.y = FrameCounter.screenHeight - 26;
         }

      }
   }

   public final void handleInput() {
      // Keys 2 and 8 move the cursor with wrap-around over the rows named in EffectState.tabNames.
      if(FrameCounter.keys[2] && --cursorRow < 0) {
         cursorRow = EffectState.tabNames.length - 1;
      }

      if(FrameCounter.keys[8] && ++cursorRow >= EffectState.tabNames.length) {
         cursorRow = 0;
      }

      // Only row 0 hands focus to the avatar menu and shows its first button. Row 1 hides the
      // extra button, and row 2 leaves it as it was.
      if(cursorRow == 0) {
         this.extraButton = avatarMenu.firstButton;
         avatarMenu.moveFocus();
      }

      if(cursorRow == 1) {
         if(FrameCounter.keys[4] && --rowIndex < 0) {
            rowIndex = EffectState.classNames.length - 1;
         }

         if(FrameCounter.keys[6] && ++rowIndex > EffectState.classNames.length - 1) {
            rowIndex = 0;
         }

         this.extraButton = null;
      }

      if(cursorRow == 2) {
         if(FrameCounter.keys[4] && --colIndex < 0) {
            colIndex = EffectState.avatarNames[0].length - 1;
         }

         if(FrameCounter.keys[6] && ++colIndex > EffectState.avatarNames[0].length - 1) {
            colIndex = 0;
         }
      }

      if(FrameCounter.pointerDown) {
         if(FrameCounter.inRect(Game.screenX + 5, Game.screenY + 65, Game.width - 5, Screen.TAP)) {
            cursorRow = 0;
         }

         // Tapping the row that is already selected changes its value (the class goes back by one,
         // the look forward by one). Tapping any other row only selects that row. lastRow is set
         // before the compare, so the compare only checks whether cursorRow already equals that
         // row.
         if(FrameCounter.inRect(Game.screenX + 5, Game.screenY + 106, Game.width - 5, Screen.TAP)) {
            this.lastRow = 1;
            if(this.lastRow == cursorRow) {
               if(--rowIndex < 0) {
                  rowIndex = EffectState.classNames.length - 1;
               }
            } else {
               cursorRow = 1;
            }
         }

         if(FrameCounter.inRect(Game.screenX + 5, Game.screenY + 150, Game.width - 5, Screen.TAP)) {
            this.lastRow = 2;
            if(this.lastRow == cursorRow) {
               if(++colIndex > EffectState.avatarNames[0].length - 1) {
                  colIndex = 0;
               }
            } else {
               cursorRow = 2;
            }
         }
      }

      // Input is passed to the base class, and then the frame's input state is updated and the
      // frame ended.
      super.handleInput();
      FrameCounter.updateInput();
      FrameCounter.endFrame();
   }

   public final void paintScreen(Graphics g) {
      try {
         FrameCounter.drawFrame(g);
         Background.draw(Game.screenX, Game.screenY, Game.width, Game.height, g);
         int gap = 40;
         if(FrameCounter.screenWidth == 128) {
            gap = 20;
         }

         // Each layer row of Player.layout[0] holds a part index and x and y offsets. The y offset
         // is subtracted, so larger values draw higher.
         int cIndex = classTable[rowIndex][colIndex];
         int wIndex = weaponTable[rowIndex];
         int sIndex = sideTable[rowIndex];
         Frame chamFrame = Game.sprites[cIndex];
         Frame vukhiFrame = Game.sprites[wIndex];
         Frame canhFrame = Game.sprites[sIndex];
         int cx = FrameCounter.screenWidth / 2;
         int cy = Game.screenY + 50;
         Draw.drawFrame(g, chamFrame.parts[Player.layout[0][0][0]].imageId, cx + Player.layout[0][0][1] + chamFrame.parts[Player.layout[0][0][0]].offsetX, cy - Player.layout[0][0][2] + chamFrame.parts[Player.layout[0][0][0]].offsetY, 0, 0);
         Draw.drawFrame(g, vukhiFrame.parts[Player.layout[0][1][0]].imageId, cx + Player.layout[0][1][1] + vukhiFrame.parts[Player.layout[0][1][0]].offsetX, cy - Player.layout[0][1][2] + vukhiFrame.parts[Player.layout[0][1][0]].offsetY, 0, 0);
         Draw.drawFrame(g, canhFrame.parts[Player.layout[0][2][0]].imageId, cx + Player.layout[0][2][1] + canhFrame.parts[Player.layout[0][2][0]].offsetX, cy - Player.layout[0][2][2] + canhFrame.parts[Player.layout[0][2][0]].offsetY, 0, 0);

         for(int i = 0; i < EffectState.tabNames.length; ++i) {
            if(cursorRow == i) {
               // The frame count makes both arrows next to the selected row shift by one pixel, 4
               // frames out of every 7.
               Draw.drawFrame(g, 989, Game.screenX + 10 + (FrameCounter.frameCount % 7 > 3?1:0), Game.screenY + 76 + i * gap, 2, Colors.selected);
               Draw.drawFrame(g, 989, Game.screenX + Game.width - 15 - (FrameCounter.frameCount % 7 > 3?1:0), Game.screenY + 76 + i * gap, 0, Colors.selected);
            }

            FontHolder.imageDrawer.draw(g, EffectState.tabNames[i], Game.screenX + 20, Game.screenY + 70 + i * gap, 0);
         }

         FontHolder.imageDrawer.draw(g, EffectState.classNames[rowIndex], Game.screenX + 90, Game.screenY + 70 + gap, 2);
         FontHolder.imageDrawer.draw(g, EffectState.avatarNames[rowIndex][colIndex], Game.screenX + 85, Game.screenY + 70 + (gap << 1), 2);
         avatarMenu.draw(g);
         super.paintScreen(g);
         g.setColor(0);
      } catch (Exception ex) {
         System.out.println(new StringBuffer("CreateCharScr.paint(): 0").toString());
      }

   }

   public final void onEvent(int action, Object sender) {
      switch(action) {
      case 8000:
         // Sends the menu selection, the class row and the body sprite id picked by the row and
         // column.
         GameUi.getInstance().createChar(avatarMenu.getSelected(), rowIndex, classTable[rowIndex][colIndex]);
         break;
      case 8001:
         // When connected, Cancel runs the pending action; otherwise it starts a connection.
         if(Session.getInstance().connected) {
            FrameCounter.pendingAction.run();
         } else {
            Session.getInstance().connect();
         }
      }

   }

   /**
    * Builds the sprite tables. The clears methods set them back to null, so this must run again
    * before painting.
    */
   public static void _cinitclone() {
      initTables();
   }

   public static void cinitclone() {
      NHQuyet.regClass(16);
      _cinitclone();
   }

   /**
    * Resets every static field, including the singleton, so the next getInstance builds a new
    * screen.
    */
   public static void _clears() {
      instance = null;
      avatarMenu = null;
      rowIndex = 0;
      colIndex = 0;
      cursorRow = 0;
      classTable = null;
      weaponTable = null;
      sideTable = null;
   }

   public static void clears() {
      instance = null;
      avatarMenu = null;
      rowIndex = 0;
      colIndex = 0;
      cursorRow = 0;
      classTable = null;
      weaponTable = null;
      sideTable = null;
   }

   static {
      Static.regClass(36);
      cinitclone();
   }
}
