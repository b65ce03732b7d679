/*
 * Plain data for a skill template. levels starts as an empty array, and each Level holds only the
 * character level that skill level needs.
 */
package game5;

/**
 * What a skill is: its id and name, its kind (1 strikes, 2 buffs, 3 strikes from afar, 4 revives),
 * the effect it puts on its target, and the character level each of its levels needs.
 */
public final class SkillInfo {

    public int id;
    public String name = "";
    public int kind;
    public int effectId;
    public int maxLevel;
    public Level[] levels = new Level[0];

    public static final class Level {
        public int requiredLevel;
    }
}
