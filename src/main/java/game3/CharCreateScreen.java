/*
 * Shows the character-creation screen as one shared instance built by getInstance. The constructor
 * sizes a frame, creates the ChatScreen widget, and adds two buttons whose codes 8000 and 8001
 * come back through onEvent. Three rows hold focus: row 0 gives focus to the widget, row 1 cycles
 * currentType, and row 2 cycles sub, by keys or by taps. paint draws three sprites picked from
 * options, bodies and races by those indexes, then the row labels. update() resets currentType and
 * sub from the frame counter every frame, and the clear methods null the tables that cinitclone
 * fills.
 */
package game3;

import game3.nhquyet.main.MainCanvas;
import javax.microedition.lcdui.Graphics;

public final class CharCreateScreen extends Config implements ActionHandler {
   private static CharCreateScreen instance;

   /**
    * Widget whose getChoice() supplies the first argument of sendCreate.
    */
   private static ChatScreen menu;
   private static int currentType;
   private static int sub;
   private static int row;
   /**
    * options[type][sub] is both the first sprite painted and the value sent on creation; bodies
    * and races hold one sprite id per type.
    */
   private static int[][] options;
   private static int[] bodies;
   private static int[] races;
   private int hoverIndex = 0;
   static{
		Static.regClass(36);
		cinitclone();
	}

   private static void initTables() {
   		options = new int[][]{{11, 26, 27, 28}, {2, 23, 24, 25}};
		bodies = new int[]{9, 0};
		races = new int[]{10, 1};
   }

   public static void _cinitclone() {
   		initTables();
	}
	public static void cinitclone() {
		NHQuyet.regClass(16);
		_cinitclone();
	}

   public static CharCreateScreen getInstance() {
      if(instance == null) {
         instance = new CharCreateScreen();
      }

      return instance;
   }

   public CharCreateScreen() {
      // Example on a 240x320 screen: frame 170x190 at originX 35, originY 50 (centering uses 220
      // for height). A 128-wide screen gets 128x120 at the top.
      if(MainCanvas.screenWidth == 128) {
         GameUi.setSize(128, 120);
         GameUi.originX = (MainCanvas.screenWidth - 128) / 2;
         GameUi.originY = 0;
      } else {
         GameUi.setSize(170, 190);
         GameUi.originX = (MainCanvas.screenWidth - 170) / 2;
         GameUi.originY = (MainCanvas.screenHeight - 220) / 2;
      }

      currentType = 1;
      menu = new ChatScreen();
      menu.background = EffectCache.background;
      menu.x = GameUi.originX + 45;
      menu.y = GameUi.originY + 62;
      menu.width = 100;
      if(MainCanvas.screenWidth == 128) {
         menu.width = 60;
      }

      menu.height = 26;
      menu.visible = true;
      menu.select(0);
      currentType = 1;
      sub = 0;
      // backButton fires 8000 (create) and okButton fires 8001 (leave) in onEvent.
      super.backButton = new MenuItem(
         EffectCache.buttonStart, this, 8000, (Object)null);
      super.okButton = new MenuItem(EffectCache.buttonBack, this, 8001, (Object)null);
      this.activeItem = menu.firstItem;
   }

   public final void update() {
      // Runs every frame, so values chosen in handleInput are replaced by frameCount % 2 and
      // frameCount % 4.
      currentType = MainCanvas.frameCount % 2;
      sub = MainCanvas.frameCount % 4;
      super.update();
   }

   public final void handleKey(int key) {
      menu.handleKey(key);
   }

   public final void layoutButtons() {
      // The timer wraps to 100 after passing 3 × width + 100, for example 820 on a 240-wide
      // screen.
      if(++GameUi.timer > MainCanvas.screenWidth * 3 + 100) {
         GameUi.timer = 100;
      }

      // Only touch screens at least 320 wide move the buttons to a bottom strip 26 px high, at
      // center −160, −35 and +88.
      if(MainCanvas.touchScreen && MainCanvas.screenWidth >= 320) {
         if(super.backButton != null) {
            super.backButton.x = MainCanvas.screenWidth / 2 - 160;
            super.backButton.y = MainCanvas.screenHeight - 26;
         }

         if(super.okButton != null) {
            super.okButton.x = MainCanvas.screenWidth / 2 - 35;
            super.okButton.y = MainCanvas.screenHeight - 26;
         }

         if(this.activeItem != null) {
            this.activeItem.x = MainCanvas.screenWidth / 2 + 88;
            this.activeItem.y = MainCanvas.screenHeight - 26;
         }
      }

   }

   public final void handleInput() {
      // Keys 2 and 8 move the focused row, wrapping over the length of rowLabels.
      if(MainCanvas.keyHeld[2] && --row < 0) {
         row = EffectCache.rowLabels.length - 1;
      }

      if(MainCanvas.keyHeld[8] && ++row >= EffectCache.rowLabels.length) {
         row = 0;
      }

      // Row 0 gives focus to the widget; row 1 drops activeItem so keys go to the class choice.
      if(row == 0) {
         this.activeItem = menu.firstItem;
         menu.reset();
      }

      if(row == 1) {
         if(MainCanvas.keyHeld[4] && --currentType < 0) {
            currentType = EffectCache.classNames.length - 1;
         }

         if(MainCanvas.keyHeld[6] && ++currentType > EffectCache.classNames.length - 1) {
            currentType = 0;
         }

         this.activeItem = null;
      }

      if(row == 2) {
         if(MainCanvas.keyHeld[4] && --sub < 0) {
            // sub wraps over subNames[0].length, while paint indexes subNames[currentType].
            sub = EffectCache.subNames[0].length - 1;
         }

         if(MainCanvas.keyHeld[6] && ++sub > EffectCache.subNames[0].length - 1) {
            sub = 0;
         }
      }

      if(MainCanvas.pointerReleased) {
         // Tap bands start at y offsets 65, 106 and 150 and are selectKey high. A tap on the
         // focused row changes its value (row 1 backward, row 2 forward); a tap on another row
         // only focuses it.
         if(MainCanvas.isPointerIn(GameUi.originX + 5, GameUi.originY + 65, GameUi.width - 5, Config.selectKey)) {
            row = 0;
         }

         if(MainCanvas.isPointerIn(GameUi.originX + 5, GameUi.originY + 106, GameUi.width - 5, Config.selectKey)) {
            this.hoverIndex = 1;
            if(this.hoverIndex == row) {
               if(--currentType < 0) {
                  currentType = EffectCache.classNames.length - 1;
               }
            } else {
               row = 1;
            }
         }

         if(MainCanvas.isPointerIn(GameUi.originX + 5, GameUi.originY + 150, GameUi.width - 5, Config.selectKey)) {
            this.hoverIndex = 2;
            if(this.hoverIndex == row) {
               if(++sub > EffectCache.subNames[0].length - 1) {
                  sub = 0;
               }
            } else {
               row = 2;
            }
         }
      }

      // Keys and pointer are cleared after use, so each press is acted on once.
      super.handleInput();
      MainCanvas.clearKeys();
      MainCanvas.clearPointer();
   }

   public final void paint(Graphics g) {
      try {
         MainCanvas.paintBackground(g);
         Painter2.drawFrame(GameUi.originX, GameUi.originY, GameUi.width, GameUi.height, g);
         // Spacing between label rows: 40 px, or 20 on 128-wide screens.
         int fontHeight = 40;
         if(MainCanvas.screenWidth == 128) {
            fontHeight = 20;
         }

         int optionId = options[currentType][sub];
         int bodyId = bodies[currentType];
         int raceId = races[currentType];
         Sprite optionSprite = GameUi.sprites[optionId];
         Sprite bodySprite = GameUi.sprites[bodyId];
         Sprite raceSprite = GameUi.sprites[raceId];
         int x = MainCanvas.screenWidth / 2;
         int y = GameUi.originY + 50;
         // Each sprite part p uses Player.offsets[0][p]: [0] is the frame index, [1] is added to
         // x, and [2] is subtracted from y.
         Painter.draw(g, optionSprite.frames[Player.offsets[0][0][0]].image, x + Player.offsets[0][0][1] + optionSprite.frames[Player.offsets[0][0][0]].dx, -Player.offsets[0][0][2] + y + optionSprite.frames[Player.offsets[0][0][0]].dy, 0, 0);
         Painter.draw(g, bodySprite.frames[Player.offsets[0][1][0]].image, x + Player.offsets[0][1][1] + bodySprite.frames[Player.offsets[0][1][0]].dx, -Player.offsets[0][1][2] + y + bodySprite.frames[Player.offsets[0][1][0]].dy, 0, 0);
         Painter.draw(g, raceSprite.frames[Player.offsets[0][2][0]].image, x + Player.offsets[0][2][1] + raceSprite.frames[Player.offsets[0][2][0]].dx, -Player.offsets[0][2][2] + y + raceSprite.frames[Player.offsets[0][2][0]].dy, 0, 0);

         for(int i = 0; i < EffectCache.rowLabels.length; ++i) {
            if(row == i) {
               // The two arrows move one pixel inward when frameCount % 7 > 3, which makes them
               // blink.
               Painter.draw(g, 989, GameUi.originX + 10 + (MainCanvas.frameCount % 7 > 3?1:0), GameUi.originY + 76 + i * fontHeight, 2, Colors.focusColor);
               Painter.draw(g, 989, GameUi.originX + GameUi.width - 15 - (MainCanvas.frameCount % 7 > 3?1:0), GameUi.originY + 76 + i * fontHeight, 0, Colors.focusColor);
            }

            FontHolder.ImageDrawer.draw(g, EffectCache.rowLabels[i], GameUi.originX + 20, GameUi.originY + 70 + i * fontHeight, 0);
         }

         FontHolder.ImageDrawer.draw(g, EffectCache.classNames[currentType], GameUi.originX + 90, GameUi.originY + 70 + fontHeight, 2);
         FontHolder.ImageDrawer.draw(g, EffectCache.subNames[currentType][sub], GameUi.originX + 85, GameUi.originY + 70 + (fontHeight << 1), 2);
         menu.paint(g);
         super.paint(g);
         g.setColor(0);
      } catch (Exception ex) {
         System.out.println(new StringBuffer("CreateCharScr.paint(): 0").toString());
      }

   }

   public final void onEvent(int cmd, Object obj) {
      switch(cmd) {
      case 8000:
         // Sends the widget's choice, the type index and the option id.
         ActionSender.getInstance().sendCreate(menu.getChoice(), currentType, options[currentType][sub]);
         break;
      case 8001:
         // Returns to the previous screen when logged in, otherwise reconnects.
         if(LoginState.getInstance().loggedIn) {
            MainCanvas.previousScreen.show();
         } else {
            LoginState.getInstance().connect();
         }
         break;
      default:
      }
   }
	/**
	 * Resets all static state; the tables stay null until cinitclone runs again.
	 */
	public static void _clears() {
		instance = null;
		menu = null;
		currentType = 0;
		sub = 0;
		row = 0;
		options = null;
		bodies = null;
		races = null;
	}
	public static void clears() {
		instance = null;
		menu = null;
		currentType = 0;
		sub = 0;
		row = 0;
		options = null;
		bodies = null;
		races = null;
	}
}
