/*
 * Runnable that selects a GameState entry by its index clamped into range, then runs garbage
 * collection, refreshes the game view if the map manager asks, and ends loading.
 */
package app.core;

import e.nhquyet.main.GameCanvas;

public final class GcTask implements Runnable {

	private final int index;

	GcTask(int index) {
		this.index = index;
	}

	public final void run() {
		try {
			int gcIndex = index;
			if (gcIndex < 0) {
				gcIndex = 0;
			}
			if (gcIndex >= GameState.entries.size()) {
				// An empty list gives -1; any exception from select is printed and loading still
				// ends.
				gcIndex = GameState.entries.size() - 1;
			}
			app.core.GameState.select(gcIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		if (MapManager.getInstance().needsRefresh) {
			GameView.getInstance().refresh();
		}
		GameCanvas.endLoading();
		GameCanvas.isLoading = false;
	}
}
