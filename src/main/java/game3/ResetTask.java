/*
 * Background job that loads one GameState segment, clamping the index into range: -3 becomes 0,
 * and 10 with 4 segments becomes 3. With no segments the clamp yields -1.
 */
package game3;

import game3.nhquyet.main.GameCanvas;

public final class ResetTask implements Runnable {
	private final int index;

	ResetTask(int index) {
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			int segment = this.index;
			if (segment < 0) {
				segment = 0;
			}
			if (segment >= GameState.segments.size()) {
				segment = GameState.segments.size() - 1;
			}
			GameState.loadSegment(segment);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even when the load threw, so the loading flag is always cleared.
		System.gc();
		if (MapManager.getInstance().active) {
			GameUi.getInstance().refresh();
		}
		GameCanvas.resetInput();
		GameCanvas.loading = false;
	}
}
