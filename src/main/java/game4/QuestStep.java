/*
 * Holds one labelled entry with a type id and a level, and starts with its used flag set to false.
 */
package game4;

public final class QuestStep {
    public short typeId;
    public short level;
    public String label;
    public boolean used;

    public QuestStep(final String label, final short typeId, final short level) {
        this.used = false;
        this.typeId = typeId;
        this.level = level;
        this.label = label;
    }
}
