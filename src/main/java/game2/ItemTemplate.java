/*
 * Holds an item template's id, name and level, with an enabled flag that defaults to false.
 */
package game2;

public final class ItemTemplate {
	public short id;
	public String name;
	public short level;

	public boolean enabled = false;
	
	public ItemTemplate(String name, short id, short level) {
		this.id = id;
		this.level = level;
		this.name = name;
	}
}
