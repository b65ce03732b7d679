/*
 * Plain data for one NPC template. The menu starts as an empty array, so a template with no menu
 * has zero rows rather than null.
 */
package game5;

/**
 * What an NPC is: its name, type, the animations of its three parts and its menu. Each menu row
 * holds its label, then the labels of its choices.
 */
public final class MonsterDef {

    public String name = "";
    public int type;
    public int animPart1;
    public int animPart2;
    public int animPart3;
    public String[][] menu = new String[0][];
}
