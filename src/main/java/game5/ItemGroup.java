/*
 * Plain data holder: a type code, Frame parts and a label.
 */
package game5;

public final class ItemGroup {

	public int type;

	public Frame parts[];

	public String label;
}
