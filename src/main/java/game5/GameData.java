/*
 * Singleton game screen that owns the map's shared lists and drives input and painting for each
 * frame. updateInput sends keys to the overlay when one is shown, otherwise to the chat when it is
 * open, otherwise to walking, targeting and attacking, and passes the character's position and
 * attack requests to ActionSender. relayout sets the camera from the character's x; paint then
 * draws the world shifted by that camera and draws the status lines, chat and overlay in screen
 * coordinates. The static lists are read while they may be changing, so drawing catches
 * RuntimeException per element instead of locking.
 */
package game5;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game5.nhquyet.main.GameCanvas;

/**
 * The game screen and what is on the map: monsters, NPCs, other players, drops, the party and
 * friends. Left and right walk, up and down pick the target, fire attacks it.
 */
public final class GameData extends Globals implements ChatSink {

    /**
     * Monsters, other players and drops live here; NPCs are kept as Player objects in enemies, and
     * findPlayer searches both.
     */
    public static final Loader monsters = new Loader();
    /** The NPCs of the map. */
    public static final Loader enemies = new Loader();
    public static final Loader players = new Loader();
    public static final Loader drops = new Loader();
    public static final Loader party = new Loader();
    public static final Loader friends = new Loader();
    public static Animation[] animations = new Animation[64];
    /** Overlays drawn over characters, such as the task marker over an NPC. */
    public static ItemGroup[] frameSets = new ItemGroup[64];
    public static Image buttonImage;
    public static Image buttonSelectedImage;
    /** The panel that a screen draws in the middle, and a counter its background moves by. */
    public static int panelX;
    public static int panelY;
    public static int panelW;
    public static int panelH;
    public static int tick;
    /** The map and NPC of the character's task; -1 before the server told them, -3 for none. */
    static int taskMap = -1;
    static int taskNpc = -1;
    /** The NPC last picked. */
    public static Player selectedNpc;
    /** How many potions the bag holds. */
    public static int potionCount;
    /** The item being upgraded and the crystals given for it; the result clears them. */
    public static Item upgradingItem;
    public static Item[] upgradeCrystals;
    /** Crystals and coins an upgrade needs, by the item's upgrade level. */
    public static final int[] weaponCrystals = {2, 4, 6, 10, 14, 20, 28, 40};
    public static final int[] weaponCosts = {100, 200, 400, 800, 1500, 3000, 6000, 12000};
    public static final int[] armorCrystals = {2, 3, 5, 8, 12, 17, 24, 34};
    public static final int[] armorCosts = {80, 160, 320, 640, 1200, 2400, 4800, 9600};
    public static final int[] jewelCrystals = {3, 5, 8, 12, 18, 26, 36, 50};
    public static final int[] jewelCosts = {120, 240, 480, 960, 1800, 3600, 7200, 14400};
    /** The worth of a crystal, by its level. */
    public static final int[] crystalValues = {1, 2, 4, 8, 16};
    /** What each skill shows, by the skill's id. */
    public static final ZoneInfo[] skillEffects = new ZoneInfo[128];

    private static GameData instance;
    private static String message;
    private static long messageTime;

    /** How many players each zone of the map holds. */
    public int[] zoneLoads = new int[0];
    /** A screen shown over the map, such as the auto-play screen, or null. */
    BaseScreen overlay;
    private AutoScreen autoScreen;
    static final int OPEN_CHAT = 1;
    static final int OPEN_AUTO = 2;
    /** The soft commands of the map: the chat and the auto-play screen. */
    private final MenuItem chatItem = new MenuItem(EffectImage.chatLabel, OPEN_CHAT, null);
    private final MenuItem autoItem = new MenuItem(EffectImage.autoLabel, OPEN_AUTO, null);
    private int cameraX;
    private int lastSentX = -1;

    static {
        // Animation i gets three frames with image ids 100 + 3i to 102 + 3i, each shifted 8 pixels
        // left; for i = 2 those are 106, 107 and 108.
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new Animation();
            animations[i].frames = new Frame[3];
            for (int f = 0; f < 3; f++) {
                animations[i].frames[f] = new Frame();
                animations[i].frames[f].imageId = 100 + i * 3 + f;
                animations[i].frames[f].offsetX = -8;
            }
        }
        // Frame set i gets four parts with image ids from 500 + 4i, each 52 pixels above the
        // anchor, so set 1 uses 504 to 507.
        for (int i = 0; i < frameSets.length; i++) {
            frameSets[i] = new ItemGroup();
            frameSets[i].type = i;
            frameSets[i].parts = new Frame[4];
            for (int f = 0; f < 4; f++) {
                frameSets[i].parts[f] = new Frame();
                frameSets[i].parts[f].imageId = 500 + i * 4 + f;
                frameSets[i].parts[f].offsetY = -52;
            }
        }
    }

    /**
     * Sets only the panel's width and height; panelX and panelY keep their values.
     */
    public static void setSize(int w, int h) {
        panelW = w;
        panelH = h;
    }

    public static synchronized GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /** Shows a line on the game screen for a few seconds. */
    public static void showMessage(String text) {
        message = text;
        messageTime = System.currentTimeMillis();
        System.out.println(text);
    }

    /** The player or NPC with this id on the map, or null. */
    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            Player p = (Player) players.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        for (int i = 0; i < enemies.size(); i++) {
            Player p = (Player) enemies.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    public static Monster findMonster(int serverId) {
        for (int i = 0; i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            if (m.serverId == serverId) {
                return m;
            }
        }
        return null;
    }

    public static Drop findDrop(int dropId) {
        for (int i = 0; i < drops.size(); i++) {
            Drop d = (Drop) drops.elementAt(i);
            if (d.dropId == dropId) {
                return d;
            }
        }
        return null;
    }

    public static byte getTaskMapId() {
        // The cast keeps the low byte, so -1 and -3 stay -1 and -3 but values above 127 become
        // negative.
        return (byte) taskMap;
    }

    public static byte getTaskNpcId() {
        return (byte) taskNpc;
    }

    public static void selectNpc(int npcId) {
        // Leaves selectedNpc null when the id is not on the map.
        selectedNpc = findPlayer(npcId);
    }

    /** Picks the row and choice of the NPC's menu. */
    public static void openMenu(int npcId, int row, int choice) {
        // Selecting first keeps selectedNpc in step with the menu request sent next.
        selectNpc(npcId);
        ActionSender.getInstance().sendNpcMenu(npcId, row, choice);
    }

    public static byte getPlayerType() {
        return (byte) Player.me().job;
    }

    public final void sendChat(String text, String channel) {
        ActionSender.getInstance().chat(text);
    }

    public final void onChatClosed() {
        // Clearing the soft commands lets updateInput put the map's own back on the next frame.
        leftCommand = null;
        rightCommand = null;
    }

    /**
     * A letter opens the chat with it, and while the chat is open every key goes to it.
     */
    public final void handleKey(int key) {
        ChatScreen chat = ChatScreen.getInstance();
        if (overlay != null) {
            overlay.onKey(key);
        } else if (chat.visible) {
            chat.chatBox.handleKey(key);
        } else if (key >= 'A' && key <= 'z') {
            chat.open(key, this, GameState.mapName);
        }
    }

    /**
     * Runs a command of a button that has no listener of its own: the map's soft commands.
     */
    public final void performAction(int command, Object param) {
        switch (command) {
            case OPEN_CHAT:
                GameCanvas.openChat();
                break;
            case OPEN_AUTO:
                // The auto screen is made once and reused, so its selection survives closing and
                // reopening.
                if (autoScreen == null) {
                    autoScreen = new AutoScreen();
                }
                overlay = autoScreen;
                GameCanvas.clearKeys();
                break;
        }
    }

    /** Shows the game screen again after a map was loaded. */
    public final void refresh() {
        MapManager.getInstance().active = true;
        // Counting the current x as already sent stops the next frame from sending again the
        // position the map load put the character at.
        lastSentX = Player.me().x;
    }

    public final void updateInput() {
        Player self = Player.me();
        // While an overlay is shown, the map gets no input and no position is sent, though the
        // scene still updates.
        if (overlay != null) {
            overlay.process();
            GameCanvas.updateScene();
            return;
        }
        if (GameCanvas.keyPressed[11]) {
            // the pound key opens the auto-play screen
            performAction(OPEN_AUTO, null);
            return;
        }
        ChatScreen chat = ChatScreen.getInstance();
        if (chat.visible) {
            // the chat's buttons take the soft keys, and its box the typing
            leftCommand = chat.sendButton;
            rightCommand = chat.closeButton;
            centerCommand = null;
            super.updateInput();
            GameCanvas.flushFrame();
            GameCanvas.updateScene();
            return;
        }
        if (GameCanvas.keyPressed[10]) {
            // The key flag is cleared so that one press opens the chat only once.
            GameCanvas.keyPressed[10] = false;
            performAction(OPEN_CHAT, null);
        }
        // while a bubble has lines left, fire shows the next one
        centerCommand = SpeechBubble.currentBubble != null ? SpeechBubble.currentBubble.timer : null;
        leftCommand = chatItem;
        rightCommand = autoItem;
        super.updateInput();
        if (self.isAlive()) {
            // Holding left or right moves the character 4 pixels a frame within 0 to mapWidth and
            // sends the position every fourth frame; after release, one last send reports where it
            // stopped.
            if (GameCanvas.keyHeld[4] || GameCanvas.keyHeld[6]) {
                int step = GameCanvas.keyHeld[4] ? -4 : 4;
                // facing holds the signed step, -4 or 4, not a unit direction.
                self.facing = step;
                self.x = Math.max(0, Math.min(GameState.mapWidth, self.x + step));
                if (GameCanvas.frame % 4 == 0) {
                    sendPosition();
                }
            } else if (self.x != lastSentX) {
                sendPosition();
            }
            if (GameCanvas.keys[2] || GameCanvas.keys[8]) {
                selectNextTarget(GameCanvas.keys[2] ? -1 : 1);
            }
            if (GameCanvas.keys[5]) {
                // Fire with no target, or with one whose state is 0, picks the nearest living
                // monster first; if none is alive no attack is sent.
                if (self.target == null || self.target.state == 0) {
                    selectNextTarget(1);
                }
                if (self.target != null) {
                    self.action = 3;
                    ActionSender.getInstance().attackServer(self.target.serverId);
                }
            }
        }
        GameCanvas.flushFrame();
        GameCanvas.updateScene();
    }

    private void sendPosition() {
        Player self = Player.me();
        lastSentX = self.x;
        // The y passed to moveTo is worked out again from the new x by GameState.computeTargetY.
        self.moveTo(self.x, GameState.computeTargetY(self.x, self.y));
    }

    /** Targets the living monster next to the current one, nearest first. */
    private void selectNextTarget(int direction) {
        Player self = Player.me();
        // Each monster goes in after every one at the same or a smaller distance, which keeps
        // living sorted by distance from the character, with ties in list order.
        Loader living = new Loader();
        for (int i = 0; i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            if (m.state == 0 || m.hp <= 0) {
                continue;
            }
            int at = 0;
            while (at < living.size() && Math.abs(((Monster) living.elementAt(at)).x - self.x) <= Math.abs(m.x - self.x)) {
                at++;
            }
            living.insertElementAt(m, at);
        }
        if (living.size() == 0) {
            self.target = null;
            return;
        }
        int i = living.indexOf(self.target);
        // A target not in the list, null or dead, starts again at the nearest; otherwise the index
        // wraps, so with 3 living and the target at 0, direction -1 gives (0 - 1 + 3) % 3 = 2, the
        // farthest.
        i = i < 0 ? 0 : (i + direction + living.size()) % living.size();
        self.target = (Monster) living.elementAt(i);
    }

    public final void relayout() {
        Player self = Player.me();
        // Centres the camera on the character, clamped so it never shows past either edge of the
        // map: with map width 1000 and screen 240, x 100 gives 0 and x 990 gives 760.
        cameraX = Math.max(0, Math.min(GameState.mapWidth - GameCanvas.screenWidth, self.x - GameCanvas.screenWidth / 2));
        GameCanvas.cameraX = cameraX;
        // Puts the ground line two thirds of the way down the screen.
        GameCanvas.cameraY = GameState.ground - GameCanvas.screenHeight * 2 / 3;
        super.relayout();
    }

    public final void paint(Graphics g) {
        GameCanvas.paintScene(g);
        int top = GameCanvas.cameraY;
        // Everything until the matching translate is drawn in map coordinates; the ground fill
        // starts at cameraX so it covers the visible width.
        g.translate(-cameraX, -top);
        g.setColor(0x3a6b35);
        g.fillRect(cameraX, GameState.ground, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Draw order sets the layering: NPCs, then drops, monsters, other players, the character
        // itself, and effects on top.
        paintAll(g, enemies);
        paintAll(g, drops);
        paintAll(g, monsters);
        paintAll(g, players);
        Player.me().updateAnimation();
        Player.me().draw(g);
        Loader effects = Updatable.activeEffects;
        for (int i = 0; i < effects.size(); i++) {
            try {
                ((Updatable) effects.elementAt(i)).draw(g);
            } catch (RuntimeException e) {
                // removed meanwhile
            }
        }
        // Undoes the translation so the status, chat and buttons draw in screen coordinates.
        g.translate(cameraX, top);
        paintStatus(g);
        ChatScreen chat = ChatScreen.getInstance();
        // The chat box is placed just above the soft buttons on every paint, so it follows changes
        // in screen size.
        chat.chatBox.y = GameCanvas.screenHeight - Globals.buttonHeight - chat.chatBox.height - 12;
        chat.render(g);
        super.paint(g);
        if (overlay != null) {
            overlay.render(g);
        }
    }

    private static void paintAll(Graphics g, Loader list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                Object o = list.elementAt(i);
                // Anything that is neither Player nor Monster is cast to Drop; any other type
                // would throw ClassCastException, which the catch takes.
                if (o instanceof Player) {
                    ((Player) o).updateAnimation();
                    ((Player) o).draw(g);
                } else if (o instanceof Monster) {
                    ((Monster) o).draw(g);
                } else {
                    ((Drop) o).draw(g);
                }
            } catch (RuntimeException e) {
                // changed by the reader thread meanwhile
            }
        }
    }

    private static void paintStatus(Graphics g) {
        Player self = Player.me();
        FontHolder font = Fonts.nameFont;
        // The top line shows the map name, id and zone on the left and the MessageBox's sizeText
        // aligned right.
        font.drawString(g, GameState.mapName + " (" + GameState.currentMapId + ") zone " + GameState.currentZoneId, 2, 2, 0);
        font.drawString(g, MessageBox.getInstance().sizeText, GameCanvas.screenWidth - 2, 2, 1);
        font.drawString(g, self.name + " Lv " + self.level + "  HP " + self.hp + "/" + self.maxHp + "  MP " + self.mp + "/" + self.maxMp, 2, 2 + font.getHeight(), 0);
        // Messages older than four seconds are not drawn; message itself is only replaced, never
        // cleared.
        if (message != null && System.currentTimeMillis() - messageTime < 4000L) {
            font.drawString(g, message, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 2 * font.getHeight(), 2, 0xffff00);
        }
    }
}
