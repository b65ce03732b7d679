/*
 * Drives one AutoBot at a time on a thread of its own: start replaces the static loop field and
 * launches a thread that repeatedly calls the bot's update and then sleeps BotConfig.attackDelay
 * milliseconds. stop clears the field, and each thread compares the field with itself on every
 * pass, so stopping, or starting another bot, ends the old thread after its current step.
 */
package game5;

/**
 * Runs one bot: its thread calls the bot's update until it is stopped.
 */
public final class AutoLogic implements Runnable {

    /** The loop that runs; a loop that is no longer this one ends. */
    private static volatile AutoLogic loop;
    private final AutoBot bot;

    private AutoLogic(AutoBot bot) {
        this.bot = bot;
    }

    /** The bot that runs, or null. */
    public static AutoBot running() {
        AutoLogic current = loop;
        return current == null ? null : current.bot;
    }

    /** Starts a loop on the bot, unless one runs it already. */
    public static synchronized void start(AutoBot bot) {
        // Starting the bot that already runs does nothing, so a second press of start does not
        // spawn a second thread.
        if (running() != bot) {
            loop = new AutoLogic(bot);
            new Thread(loop, bot.toString()).start();
        }
    }

    public static synchronized void stop() {
        loop = null;
    }

    /** One combat step of the bot that runs. */
    public static void run(int zoneId, int selectedType) {
        AutoBot bot = running();
        if (bot != null) {
            bot.runAutoLogic(zoneId, selectedType);
        }
    }

    public final void run() {
        while (loop == this) {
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
