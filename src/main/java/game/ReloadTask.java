/*
 * A Runnable that shows the GameMap screen at a clamped index. It then frees memory, resets the
 * game if the GUI asks for a refresh, and resets the frame counter before clearing the loading
 * flag.
 */
package game;

import game.nhquyet.main.FrameCounter;

public final class ReloadTask implements Runnable {
  private final int index;

  ReloadTask(int index) {
    this.index = index;
  }

  public final void run() {
    try {
      int target;
      // Clamping example: -3 becomes 0, and 9 with 5 screens becomes 4. An exception is only
      // printed, and loading is still cleared afterwards.
      if ((target = this.index) < 0) {
        target = 0;
      }
      if (target >= GameMap.screens.size()) {
        target = GameMap.screens.size() - 1;
      }
      GameMap.showScreen(target);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    System.gc();
    if (Gui.getInstance().needsRefresh) {
      Game.getInstance().reset();
    }
    FrameCounter.resetFrame();
    FrameCounter.loading = false;
  }
}
