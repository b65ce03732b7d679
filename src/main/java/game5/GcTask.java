/*
 * Runnable that loads one GameState entry, frees memory and ends the loading state.
 */
package game5;

import game5.nhquyet.main.GameCanvas;

public final class GcTask implements Runnable {

    private final int index;

    GcTask(int i) {
        this.index = i;
    }

    public final void run() {
        try {
            int i;
            // Clamps the index into the entry list: with 5 entries, -2 becomes 0 and 9 becomes 4.
            if ((i = this.index) < 0) {
                i = 0;
            }

            if (i >= GameState.entries.size()) {
                i = GameState.entries.size() - 1;
            }

            GameState.loadEntry(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after a failed load too, since the catch only prints, so loading still ends.
        System.gc();
        if (MapManager.getInstance().active) {
            GameData.getInstance().refresh();
        }

        GameCanvas.endLoading();
        GameCanvas.loading = false;
    }
}
