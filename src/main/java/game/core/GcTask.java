/*
 * Runs a deferred screen change: the index is clamped to the screen list, the screen is switched,
 * and a collection is requested. Pending map data is flushed, the canvas is repainted, and the
 * busy flag is cleared.
 */
package game.core;

import c.nhquyet.main.GameCanvas;

public final class GcTask implements Runnable {
   private final int screenIndex;

   GcTask(int screenIndex) {
      this.screenIndex = screenIndex;
   }

   public final void run() {
      try {
         int index;
         // Clamping: -3 becomes 0, and 9 with four screens becomes 3.
         if ((index = this.screenIndex) < 0) {
            index = 0;
         }

         if (index >= GameFlow.screens.size()) {
            index = GameFlow.screens.size() - 1;
         }

         GameFlow.goTo(index);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // These steps run even when goTo throws, because that catch only prints the trace. The busy
      // flag is therefore always released at the end.
      System.gc();
      if (MapManager.getInstance().pending) {
         GameData.getHandler().flush();
      }

      GameCanvas.repaintAll();
      GameCanvas.busy = false;
   }
}
