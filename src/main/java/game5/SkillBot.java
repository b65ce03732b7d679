package game5;

/**
 * A bot that uses skills only: it moves to its zone through selectZone.
 */
public abstract class SkillBot extends AutoBot {
}
