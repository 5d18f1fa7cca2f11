/*
 * Routes lobby menu clicks by kind: kind 0 starts hosting a nearby game, kind 1 opens a search for
 * nearby games, and any other kind plays a click and hides the dialog. The first two log an
 * analytics event and act only while the dialog reports shown.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.ads2.FirebaseAnalyticsService;
import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.ModalBackground;

public final class LobbyMenuListener extends ClickListener {
   public final int kind;
   public final ModalBackground dialog;
   public final StatusContainer menu;

   public LobbyMenuListener(ModalBackground dialog, StatusContainer menu, int kind) {
      this.kind = kind;
      this.dialog = dialog;
      this.menu = menu;
      super();
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      int kind = this.kind;
      ModalBackground dialog = this.dialog;
      StatusContainer menu = this.menu;
      switch (kind) {
         case 0:
            if (dialog.shown) {
               ((FirebaseAnalyticsService) menu.context.tracker).logEvent("online", "nearby_host", "");
               NetworkManager network = menu.context.networkManager;
               // When already hosting, the click only logs the event and the current session stays
               // in place.
               if (!network.isHosting()) {
                  // Replace the current session with a nearby host session
                  network.state.close();
                  GameScreen screen = network.context;
                  String playerName = screen.nearbyManager.localDevice.getName();
                  NearbyAddress localAddress = network.localAddress;
                  // The new session takes the local nearby address, with the device name as the
                  // player name.
                  network.state = new LobbySession(screen, localAddress, playerName);
               }
            }
            return;
         case 1:
            if (dialog.shown) {
               ((FirebaseAnalyticsService) menu.context.tracker).logEvent("online", "nearby_join", "");
               GameScreen screen = menu.context;
               int spinnerSize = menu.size;
               new SearchDialog(screen, spinnerSize).showOnStage(menu.getStage());
            }
            return;
         default:
            menu.context.sounds.playClick();
            dialog.hide();
            return;
      }
   }

   /**
    * Builds the close listener; kind is fixed at 2, which falls to the default branch.
    */
   public LobbyMenuListener(StatusContainer menu, ModalBackground dialog) {
      this.kind = 2;
      this.menu = menu;
      this.dialog = dialog;
      super();
   }
}
