package game2;

import game2.nhquyet.main.GameCanvas;

/**
 * Background task that loads a scene by index, clamped to the valid range, e.g. index 7 with five
 * scenes loads 4; with no scenes the index becomes −1. Load errors are printed, and the cleanup
 * after the try always runs, resuming the game if a dialog is active and clearing the loading
 * state.
 */
public final class SceneLoadTask implements Runnable {
	private final int index;

	SceneLoadTask(int index) {
		this.index = index;
	}

	public final void run() {
		try {
			int currentIndex = this.index;

			if (currentIndex < 0) {
				currentIndex = 0;
			}

			if (currentIndex >= SceneManager.scenes.size()) {
				currentIndex = SceneManager.scenes.size() - 1;
			}

			SceneManager.loadScene(currentIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();

		if (Dialog.getInstance().active) {
			Game.getInstance().resume();
		}

		GameCanvas.finishLoading();
		GameCanvas.loading = false;
	}
}
