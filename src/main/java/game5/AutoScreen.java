/*
 * Overlay drawn over the map that lists the bots, highlights the selected one and marks the
 * running one with a dot. process moves the selection by the up and down keys and by taps on the
 * rows, then lets BaseScreen handle the three buttons, which report back through onAction. Start
 * prepares the chosen bot and hands it to AutoLogic, and close clears GameData's overlay so the
 * map takes input again.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

/**
 * The auto-play screen: the four bots by name. Up and down choose one, the right soft key starts it,
 * fire stops the bot that runs and the left soft key closes the screen.
 */
public final class AutoScreen extends BaseScreen implements ActionHandler {

    static final int START = 1;
    static final int STOP = 2;
    static final int CLOSE = 3;
    /** Where the list starts. */
    private static final int TOP = 40;

    final AutoBot[] bots = {new AutoPlay1To20(), new AutoQuest(), new BuffBot(), new AutoTaThu()};
    int selected;

    AutoScreen() {
        int y = GameCanvas.screenHeight - Globals.buttonHeight - 2;
        leftItem = new MenuItem(EffectImage.closeLabel, this, CLOSE, 2, y);
        centerItem = new MenuItem(EffectImage.stopLabel, this, STOP, (GameCanvas.screenWidth - Globals.buttonWidth) / 2, y);
        rightItem = new MenuItem(EffectImage.startLabel, this, START, GameCanvas.screenWidth - Globals.buttonWidth - 2, y);
    }

    public final void process() {
        if (GameCanvas.keyPressed[2]) {
            // Adding length minus one before the modulo wraps up from the first row to the last
            // without a negative index; with four bots, 0 becomes 3.
            selected = (selected + bots.length - 1) % bots.length;
        }
        if (GameCanvas.keyPressed[8]) {
            selected = (selected + 1) % bots.length;
        }
        for (int i = 0; i < bots.length; i++) {
            // Each row is two lines tall, starting at TOP, and a tap anywhere inside a row selects
            // it.
            if (GameCanvas.isPressed(0, TOP + i * 2 * Globals.lineHeight, GameCanvas.screenWidth, 2 * Globals.lineHeight)) {
                selected = i;
            }
        }
        super.process();
    }

    public final void render(Graphics g) {
        super.render(g);
        Fonts.titleFont.drawString(g, "Auto", GameCanvas.screenWidth / 2, 10, 2);
        AutoBot running = AutoLogic.running();
        for (int i = 0; i < bots.length; i++) {
            int y = TOP + i * 2 * Globals.lineHeight;
            if (i == selected) {
                g.setColor(0x405880);
                g.fillRect(4, y - 2, GameCanvas.screenWidth - 8, 2 * Globals.lineHeight - 2);
            }
            String name = bots[i].toString() + (bots[i] == running ? "  ●" : "");
            Fonts.nameFont.drawString(g, name, 12, y, 0);
        }
    }

    public final void onAction(int action, Object param) {
        switch (action) {
            case START:
                start(bots[selected]);
                break;
            case STOP:
                // Stop ends whichever bot runs, which need not be the selected one.
                BotConfig.stop();
                break;
            case CLOSE:
                GameData.getInstance().overlay = null;
                break;
        }
    }

    /**
     * Starts the bot from its own reset; the buff bot keeps to the map and zone the player is on.
     */
    static void start(AutoBot bot) {
        if (bot instanceof BuffBot) {
            ((BuffBot) bot).startBuffing(GameState.currentMapId, GameState.currentZoneId);
        } else {
            bot.resetState();
        }
        AutoLogic.start(bot);
    }
}
