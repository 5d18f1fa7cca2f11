/*
 * Preloads assets for the autosaved game during boot. The first poll queues the asset requests of
 * the factory returned by loadAutosave and reports 0. Later polls advance the AssetManager and
 * report its progress.
 */
package app.game2;

import app.boot.NamedTask;
import app.core4.AssetRequest;
import com.badlogic.gdx.assets.AssetManager;
import org.welvidex.fpack.games.GameScreenFactory;

public final class PreloadTask extends NamedTask {
   public final BaseGame app;
   public final AssetManager screen;
   public boolean pending = true;

   public PreloadTask(BaseGame app, AssetManager screen) {
      super("Preload", 100);
      this.app = app;
      this.screen = screen;
   }

   @Override
   public final float getProgress() {
      if (pending) {
         GameScreenFactory screenFactory = app.loadAutosave();
         if (screenFactory != null) {
            AssetRequest[] requests = (AssetRequest[]) screenFactory.viewAssets.requests;
            for (AssetRequest r : requests) {
               r.load(screen);
            }
         }
         pending = false;
         return 0;
      }
      // Each call loads a step, and the returned progress reaches 1 once all queued assets are
      // loaded.
      screen.update();
      return screen.getProgress();
   }
}
