/*
 * A plain record with no behaviour; zone holds the group drawn on the target.
 */
package game5;

/**
 * One target of an attack plan, monster or player, with the effect shown on it.
 */
public final class AttackTarget {

    public ItemGroup zone;
    public Monster monster;
    public Player player;
}
