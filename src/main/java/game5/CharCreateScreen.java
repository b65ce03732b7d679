/*
 * Character creation screen with three tabs, a name field, a class choice and a per-class option
 * choice, moved between with keys or touch. updateInput changes tabIndex, classIndex and
 * skillIndex; paint draws a three-part preview from animation tables indexed by those values and
 * lists the tab labels. onAction sends the name, class and chosen value on confirm, or cancels or
 * reconnects. All state is static and shared by the single instance from getInstance, and
 * initTables must have run before paint or onAction index the tables.
 */
package game5;

import game5.nhquyet.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class CharCreateScreen extends Globals implements ActionHandler {

  static {
	// Registers index 36; cinitclone then registers index 16 and builds the tables.
	Static.regClass(36);
	cinitclone();
  }

	/**
	 * Created on the first getInstance call and dropped by clears.
	 */
	private static CharCreateScreen instance;
  /**
   * Name text box; while tab 0 is active its menuItem serves as the right command.
   */
  private static ChatBox menu;
  /**
   * classIndex picks a row of classSkills and an entry of firstSkills and secondSkills; skillIndex
   * picks a column of classSkills.
   */
  private static int classIndex;
  private static int skillIndex;
  private static int tabIndex;
  private static int[][] classSkills;
  private static int[] firstSkills;
  private static int[] secondSkills;
  /**
   * Tab hit by the latest touch, compared with tabIndex to tell a first tap from a repeat tap.
   */
  private int pendingTab = 0;

public static CharCreateScreen getInstance()
  {
    if (instance == null) {
      instance = new CharCreateScreen();
    }
    return instance;
  }
  
  private static void initTables()
  {
    // Two classes with four options each. paint and onAction index these tables with classIndex
    // and skillIndex, so both must stay inside these sizes.
    classSkills = new int[][] { { 11, 26, 27, 28 }, { 2, 23, 24, 25 } };

    firstSkills = (new int[] { 9, 0 });
    secondSkills = (new int[] { 10, 1 });
  }
  
  /**
   * On 128 px wide screens the panel is 128x120, otherwise 170x190, centered across; the larger
   * one is centered down against a height of 220.
   */
  public CharCreateScreen()
  {
    if (GameCanvas.screenWidth == 128)
    {
      GameData.setSize(128, 120);
      GameData.panelX = ((GameCanvas.screenWidth - 128) / 2);
      GameData.panelY = 0;
    } else {
      GameData.setSize(170, 190);
      GameData.panelX = ((GameCanvas.screenWidth - 170) / 2);
      GameData.panelY = ((GameCanvas.screenHeight - 220) / 2);
    }

    classIndex = 1;
    menu = new ChatBox();
    menu.icon = EffectImage.menuIcon;
    menu.x = (GameData.panelX + 45);
    menu.y = (GameData.panelY + 62);
    menu.width = 100;

    if (GameCanvas.screenWidth == 128)
    {
      menu.width = 60;
    }
    menu.height = 26;
    menu.visible = true;
    menu.setFocus(0);

    classIndex = 1; skillIndex = 0;
    // 8000 and 8001 are the action ids that onAction switches on.
    centerCommand = new MenuItem(EffectImage.okIcon, this, 8000, null);
    leftCommand = new MenuItem(EffectImage.cancelIcon, this, 8001, null);
    rightCommand = menu.menuItem;
  }

  public final void refresh()
  {
    // Both indexes follow the frame counter, so they stay within the table sizes. Example: frame 7
    // gives class 1, option 3.
    classIndex = GameCanvas.frame % 2;
    skillIndex = GameCanvas.frame % 4;
    super.refresh();
  }

  public final void handleKey(int key)
  {
    menu.handleKey(key);
  }

  public final void relayout()
  {
    // tick counts up and wraps to 100 once it passes three screen widths plus 100. Example: on a
    // 240 px screen it wraps after 820.
    GameData.tick += 1;
    if (GameData.tick > GameCanvas.screenWidth * 3 + 100) {
      GameData.tick = 100;
    }
    // Commands get fixed spots around the center only in fullscreen on screens at least 320 px
    // wide.
    if ((GameCanvas.fullscreen) && (GameCanvas.screenWidth >= 320))
    {
      if (leftCommand != null)
      {
        leftCommand.x = (GameCanvas.screenWidth / 2 - 160);
        leftCommand.y = (GameCanvas.screenHeight - 26);
      }
      if (centerCommand != null)
      {
        centerCommand.x = (GameCanvas.screenWidth / 2 - 35);
        centerCommand.y = (GameCanvas.screenHeight - 26);
      }
      if (rightCommand != null)
      {
        rightCommand.x = (GameCanvas.screenWidth / 2 + 88);
        rightCommand.y = (GameCanvas.screenHeight - 26);
      }
    }
  }

  public final void updateInput() {
    // Keys 2 and 8 cycle the tabs with wraparound; keys 4 and 6 cycle the class on tab 1 and the
    // option on tab 2.
    if ((GameCanvas.keys[2]) && (--tabIndex < 0)) {
      tabIndex = (EffectImage.tabLabels.length - 1);
    }
    if ((GameCanvas.keys[8]) && (++tabIndex >= EffectImage.tabLabels.length)) {
      tabIndex = 0;
    }
    if (tabIndex == 0) {
      rightCommand = menu.menuItem;
      menu.update();
    }
    if (tabIndex == 1) {
      if ((GameCanvas.keys[4]) && (--classIndex < 0))
        classIndex = (EffectImage.classIcons.length - 1);
      if ((GameCanvas.keys[6]) && (++classIndex > EffectImage.classIcons.length - 1)) {
        classIndex = 0;
      }
      // Tab 1 hides the right command; tab 0 restores the name box's item.
      rightCommand = null;
    }
    if (tabIndex == 2) {
      if ((GameCanvas.keys[4]) && (--skillIndex < 0))
        skillIndex = (EffectImage.skillIcons[0].length - 1);
      if ((GameCanvas.keys[6]) && (++skillIndex > EffectImage.skillIcons[0].length - 1)) {
        skillIndex = 0;
      }
    }
    // Touch rows lie at panel offsets 65, 106 and 150. A first tap selects the tab; a repeat tap
    // steps the class back on tab 1 and the option forward on tab 2.
    if (GameCanvas.pointerPressed) {
      if (GameCanvas.isPressed(GameData.panelX + 5, GameData.panelY + 65, GameData.panelW - 5, Globals.softKey))
      {
        tabIndex = 0;
      }
      if (GameCanvas.isPressed(GameData.panelX + 5, GameData.panelY + 106, GameData.panelW - 5, Globals.softKey)) {
        pendingTab = 1;
        if (pendingTab == tabIndex) {
          if (--classIndex < 0)
            classIndex = (EffectImage.classIcons.length - 1);
        }
        else {
          tabIndex = 1;
        }
      }if (GameCanvas.isPressed(GameData.panelX + 5, GameData.panelY + 150, GameData.panelW - 5, Globals.softKey)) {
        pendingTab = 2;
        if (pendingTab == tabIndex) {
          if (++skillIndex > EffectImage.skillIcons[0].length - 1)
            skillIndex = 0;
        }
        else {
          tabIndex = 2;
        }
      }

    }

    super.updateInput();
    GameCanvas.flushFrame();
    GameCanvas.updateScene();
  }

  public final void paint(Graphics g)
  {
    try {
      GameCanvas.paintScene(g);
      Drawing.drawFrame(GameData.panelX, GameData.panelY, GameData.panelW, GameData.panelH, g);

      int i = 40;
      if (GameCanvas.screenWidth == 128) {
        i = 20;
      }

      // The classSkills entry and the two per-class values select three animations, placed with
      // row 0 of Player.partPos around the screen center.
      int classId = classSkills[classIndex][skillIndex];
      int firstSkillId = firstSkills[classIndex];
      int secondSkillId = secondSkills[classIndex];

		    Animation anim1 = GameData.animations[classId];
		    Animation anim2 = GameData.animations[firstSkillId];
		    Animation anim3 = GameData.animations[secondSkillId];
     
      int centerX = GameCanvas.screenWidth / 2;
      int drawY = GameData.panelY + 50;
      
      Painter.drawImage(g, anim1.frames[Player.partPos[0][0][0]].imageId, centerX + Player.partPos[0][0][1] + anim1.frames[Player.partPos[0][0][0]].offsetX, drawY - Player.partPos[0][0][2] + anim1.frames[Player.partPos[0][0][0]].offsetY, 0, 0);

      Painter.drawImage(g, anim2.frames[Player.partPos[0][1][0]].imageId, centerX + Player.partPos[0][1][1] + anim2.frames[Player.partPos[0][1][0]].offsetX, drawY - Player.partPos[0][1][2] + anim2.frames[Player.partPos[0][1][0]].offsetY, 0, 0);

      Painter.drawImage(g, anim3.frames[Player.partPos[0][2][0]].imageId, centerX + Player.partPos[0][2][1] + anim3.frames[Player.partPos[0][2][0]].offsetX, drawY - Player.partPos[0][2][2] + anim3.frames[Player.partPos[0][2][0]].offsetY, 0, 0);
      // Row spacing i is 40, or 20 on 128 px screens; the active row gets two arrow images that
      // shift 1 px when frame % 7 exceeds 3.
      for (int row = 0; row < EffectImage.tabLabels.length; row++)
      {
        if (tabIndex == row)
        {
          Painter.drawImage(g, 989, GameData.panelX + 10 + (GameCanvas.frame % 7 > 3 ? 1 : 0), GameData.panelY + 76 + row * i, 2, Palette.highlight);

          Painter.drawImage(g, 989, GameData.panelX + GameData.panelW - 15 - (GameCanvas.frame % 7 > 3 ? 1 : 0), GameData.panelY + 76 + row * i, 0, Palette.highlight);
        }

        Fonts.nameFont.drawString(g, EffectImage.tabLabels[row], GameData.panelX + 20, GameData.panelY + 70 + row * i, 0);
      }
      Fonts.nameFont.drawString(g, EffectImage.classIcons[classIndex], GameData.panelX + 90, GameData.panelY + 70 + i, 2);

      Fonts.nameFont.drawString(g, EffectImage.skillIcons[classIndex][skillIndex], GameData.panelX + 85, GameData.panelY + 70 + (i << 1), 2);

      menu.paint(g);

      super.paint(g);
      g.setColor(0);
    } catch (Exception ex) {
      // Any error while painting is caught and a fixed message is printed, so the frame ends
      // without rethrowing.
      System.out.println(new StringBuffer().append("CreateCharScr.paint(): ").append(0).toString());
    }
  }

  public final void onAction(int action, Object arg)
  {
    switch (action) {
    case 8000:
      // Sends the typed name, the class index and the chosen classSkills value.
      ActionSender.getInstance().sendCreateChar(menu.getText(), classIndex, classSkills[classIndex][skillIndex]);
      break;
    case 8001:
      // When connected, cancel runs the canvas cancel action; otherwise it starts a connection.
      if (Connection.getInstance().connected) {
        GameCanvas.cancelAction.run();
      } else
        Connection.getInstance().connect();
      break;
    }
  }
  
	/**
	 * Drops the instance and tables; initTables has to run again before paint or onAction can
	 * index them.
	 */
	public static void clears() {
		instance = null;
		menu = null;
		classIndex = 0;
		skillIndex = 0;
		tabIndex = 0;
		classSkills = null;
		firstSkills = null;
		secondSkills = null;
	}
	/**
	 * Same reset as clears.
	 */
	public static void _clears() {
		instance = null;
		menu = null;
		classIndex = 0;
		skillIndex = 0;
		tabIndex = 0;
		classSkills = null;
		firstSkills = null;
		secondSkills = null;
	}
	
	public static void cinitclone() {
		NHQuyet.regClass(16);
		_cinitclone();
	}
	/**
	 * Rebuilds the skill tables.
	 */
	public static void _cinitclone() {
		initTables();
	}	
}
