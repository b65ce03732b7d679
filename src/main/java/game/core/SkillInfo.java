/*
 * Holds one skill entry's name, index and required level, plus an unlocked flag that starts false.
 */
package game.core;

public final class SkillInfo {
	public short index;

	public short requiredLevel;

	public String name;

	public boolean unlocked = false;

	public SkillInfo(String name, short index, short requiredLevel) {
		this.index = index;
		this.requiredLevel = requiredLevel;
		this.name = name;
	}
}
