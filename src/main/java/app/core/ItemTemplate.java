/*
 * Holds an item template's category, tier, label and lock flag, with the lock flag cleared at
 * construction.
 */
package app.core;

public final class ItemTemplate {
	public short category;

	public boolean locked;

	public short tier;

	public String label;

	public ItemTemplate(String name, short category, short tier) {
		locked = false;
		this.category = category;
		this.tier = tier;
		label = name;
	}
}
