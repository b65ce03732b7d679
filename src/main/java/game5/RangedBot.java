package game5;

/**
 * A bot that fights from afar: it picks targets within BotConfig.rangedRadius only.
 */
public abstract class RangedBot extends AutoBot {
}
