/*
 * A board callback that only records dice outcomes into the settings' statistics; every other
 * callback is empty, and selection is always allowed.
 */
package app.game2;

import org.welvidex.bgl.ui.widgets.BoardCallbacks;

public final class StatsListener implements BoardCallbacks {
   public final GameSettings settings;

   public StatsListener(GameSettings settings) {
      this.settings = settings;
   }

   @Override
   public final void reset() {
   }

   @Override
   public final boolean canSelect(int key) {
      return true;
   }

   @Override
   public final void select(int s) {
   }

   @Override
   public final void clearSelection() {
   }

   @Override
   public final void moveTo(int src, int dest) {
      // dest is a 1-based face, so dest 1 increments diceStats[1][0].
      settings.diceStats[1][dest - 1]++;
   }

   @Override
   public final void setEnabled(boolean enabled) {
   }
}
