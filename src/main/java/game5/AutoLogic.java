package game5;

/**
 * Runs one bot: its thread calls the bot's update until it is stopped.
 */
public final class AutoLogic implements Runnable {

    private static volatile AutoBot running;
    private final AutoBot bot;

    private AutoLogic(AutoBot bot) {
        this.bot = bot;
    }

    /** The bot that runs, or null. */
    public static AutoBot running() {
        return running;
    }

    public static synchronized void start(AutoBot bot) {
        running = bot;
        new Thread(new AutoLogic(bot), bot.toString()).start();
    }

    public static synchronized void stop() {
        running = null;
    }

    /** One combat step of the bot that runs. */
    public static void run(int zoneId, int selectedType) {
        AutoBot bot = running;
        if (bot != null) {
            bot.runAutoLogic(zoneId, selectedType);
        }
    }

    public final void run() {
        while (running == bot) {
            try {
                bot.update();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                Thread.sleep(BotConfig.attackDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
