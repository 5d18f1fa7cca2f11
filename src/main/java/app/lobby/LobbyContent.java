/*
 * Shows a lobby overlay whose act step, run every frame, rewrites the info text from the player's
 * network role. It rebuilds the whole layout only when the connectivity warnings switch
 * availability. The constructor creates the title, info label, player list, warnings and a footer
 * of discard and keep buttons once. Each rebuild places those same actors into a fresh
 * three-column table of edge, content and edge.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import app.core4.Layout;
import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import com.badlogic.gdx.assets.AssetManager;
import kotlin.jvm.internal.Intrinsics;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.WaveLabel;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class LobbyContent extends ModalBackground {
   public final GameScreen context;
   public final WaveLabel titleLabel;
   public final PixelSnapLabel infoLabel;
   public final PlayerList playerList;
   public final ConnectivityWarningGroup connectivityWarnings;
   public final Table buttonRow;
   /**
    * Starts at -1, which no computed mode equals, so the first act always builds the table;
    * afterwards it holds the mode of the last build.
    */
   public int layoutMode;

   public LobbyContent(GameScreen context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Skin skin = context.skin;
      super(skin.getDrawable("black"));
      this.context = context;
      I18NBundle strings = context.strings;
      this.titleLabel = new WaveLabel(strings.get("online.lobby.title"), skin);
      this.infoLabel = new PixelSnapLabel("", skin);
      this.playerList = new PlayerList(context);
      this.connectivityWarnings = new ConnectivityWarningGroup(context);
      this.buttonRow = new Table();
      this.layoutMode = -1;
      this.state = 2;
      this.infoLabel.setAlignment(Align.center);
      String yesText = strings.get("online.discard.yes");
      AssetManager assets = context.assets;
      Actor discardButton = WidgetFactory.createIconWithCaption(assets, "icon-cancel", yesText);
      // Kind 0 makes the discard button confirm through a dialog, while kind 1 on the keep button
      // just fades the lobby out.
      discardButton.addListener(new DiscardButtonListener(this, 0));
      Actor keepButton = WidgetFactory.createIconWithCaption(assets, "icon-ok", strings.get("online.discard.no"));
      keepButton.addListener(new DiscardButtonListener(this, 1));
      this.buttonRow.add(discardButton).expand();
      this.buttonRow.add(keepButton).expand();
   }

   @Override
   public final void act(float delta) {
      super.act(delta);
      GameScreen context = this.context;
      boolean hosting = context.networkManager.isHosting();
      NetworkManager network = context.networkManager;
      String infoKey;
      resolve: {
         if (hosting) {
            // A host without any other player in the lobby gets its own hint
            LobbyPlayer[] players = network.state.getPlayers2();
            LobbyPlayer otherPlayer = null;
            // A host counts as alone when every listed player carries the host's own address,
            // which includes an empty player list.
            for (LobbyPlayer player : players) {
               if (!Intrinsics.areEqual(player.getAddress(), network.getHostAddress())) {
                  otherPlayer = player;
                  break;
               }
            }
            if (otherPlayer == null) {
               infoKey = "online.lobby.host.nearby.alone.info";
               break resolve;
            }
         }
         // The checks run in order: client, host, then the type of the connected address. A host
         // with at least one other player reaches here and, unless isClient also holds, gets the
         // nearby host text.
         infoKey = network.isClient() ? "online.lobby.host.online.info"
               : network.isHosting() ? "online.lobby.host.nearby.info"
               : network.getConnectedAddress() instanceof NearbyAddress ? "online.lobby.join.nearby.info" : "online.lobby.join.online.info";
      }

      Label infoLabel = this.infoLabel;
      infoLabel.setText(context.strings.get(infoKey));
      ConnectivityWarningGroup connectivityWarnings = this.connectivityWarnings;
      // The mode is 1 while connectivityWarnings reports unavailable, else 0. Other values never occur, so
      // the mode == 1 test always holds in that branch.
      int mode = connectivityWarnings.unavailable ? 1 : 0;
      // Rebuilding swaps out the old table through clearChildren, so cells never pile up. While
      // the mode stays the same, the table is left as it is and only the label text changes.
      if (this.layoutMode != mode) {
         this.layoutMode = mode;
         Table table = new Table();
         table.setFillParent(true);
         Layout layout = context.layout;
         table.add(layout.topEdge()).colspan(3).row();
         PixelSnapLabel titleLabel = this.titleLabel;
         table.add(titleLabel).colspan(3).expandX().center().row();
         if (mode != 0) {
            if (mode == 1) {
               table.add(infoLabel).colspan(3).expand(1, 1).center().row();
               table.add(layout.leftEdge());
               // Vertical expand weights of 1, 10 and 1 give the player list ten of every twelve
               // shares of spare height, and it never goes below 256.
               table.add(this.playerList).expand(1, 10).minHeight(256.0F);
               table.add(layout.rightEdge()).row();
               table.add(layout.leftEdge());
               table.add(connectivityWarnings).expand(1, 1).center();
               table.add(layout.rightEdge()).row();
            }
         } else {
            table.add(layout.leftEdge());
            table.add(connectivityWarnings).expand(1, 1).center();
            table.add(layout.rightEdge()).row();
         }

         table.add(layout.leftEdge());
         // The footer takes the title's preferred height and fills the middle column.
         table.add(this.buttonRow).expandX().prefHeight(titleLabel.getPrefHeight()).fill();
         table.add(layout.rightEdge()).row();
         table.add(layout.bottomEdge()).colspan(3).row();
         this.clearChildren();
         this.addActor(table);
      }

   }
}
