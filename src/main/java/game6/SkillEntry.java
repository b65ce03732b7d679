/*
 * Pairs a label and skillId with maxLevel, taken from the icon argument, plus a selected flag that
 * starts false.
 */
package game6;

public final class SkillEntry {

    public SkillEntry(String name, short id, short icon) {
        selected = false;
        skillId = id;
        maxLevel = icon;
        label = name;
    }

    public short skillId;
    public short maxLevel;
    public String label;
    public boolean selected;
}
