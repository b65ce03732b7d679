/*
 * An item the player holds, with its template, its bag slot and its upgrade level; the type checks
 * read the template's type code.
 */
package game5;

/**
 * An item the player carries or wears.
 */
public final class Item {

    public ItemTemplate template;
    /** Its slot in the bag. */
    public int index;
    /** Its upgrade level. */
    public int upgrade;

    /** Type 1 is a weapon, 8 and 9 jewels, the other types up to 7 armour. */
    public final boolean isWeapon() {
        return template.type == 1;
    }

    public final boolean isJewel() {
        return template.type == 8 || template.type == 9;
    }

    public final boolean isArmor() {
        // Type 1 is left out, so armour means the types 0 and 2 to 7.
        return template.type >= 0 && template.type < 8 && !isWeapon();
    }
}
