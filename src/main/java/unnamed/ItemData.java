/*
 * Plain holder pairing an index and a label with an array of SkillInfo entries.
 */
package unnamed;

public final class ItemData {
    public int index;
    public String label;
    public SkillInfo[] entries;
}
