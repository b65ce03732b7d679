/*
 * Keeps a selection index that starts at -1, with visible and enabled flags that both start false.
 */
package app.auto;

public final class SelectionState {
	public int index;
	public boolean visible;
	public boolean enabled;

	public SelectionState() {
		this.index = -1;
		this.visible = false;
	}
}
