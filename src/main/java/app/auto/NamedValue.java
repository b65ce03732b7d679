/*
 * Pairs a string name with an integer value, with no behavior.
 */
package app.auto;

public final class NamedValue {
	public String name;
	public int value;
}
