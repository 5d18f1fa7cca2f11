/*
 * Shows a waiting overlay in which three panels share one Stack, and act shows, each frame, the
 * panel matching the session's lobby state. An idle state shows the game-selection wait, a
 * StateHolder shows the lobby table, and a ConnectionKey shows the private-game wait. Any other
 * state keeps whatever was visible before. The title, the stack and a cancel button sit in a
 * LayoutTable built on the screen layout.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;

import app.core4.LayoutTable;
import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import com.badlogic.gdx.assets.AssetManager;
import kotlin.jvm.internal.Intrinsics;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.WaveLabel;
import org.welvidex.fpack.widgets.WidgetFactory;
import org.welvidex.fpack.network.LobbyStateIdle;

public final class LobbyModal extends ModalBackground {
   public final GameScreen context;
   public final LobbyTable lobbyTable;
   public final Table selectGameTable;
   public final Table privateGameTable;

   public LobbyModal(GameScreen context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Skin skin = context.skin;
      super(skin.getDrawable("black"));
      this.context = context;
      this.state = 2;
      this.setName("LobbyModal");
      I18NBundle strings = context.strings;
      AssetManager assets = context.assets;
      Actor cancelButton = WidgetFactory.createLabeledIcon(assets, strings, "icon-cancel", "cancel");
      cancelButton.addListener(new LobbyClickListener(this, LobbyClickListener.MODAL_DISCARD));
      this.selectGameTable = new Table();
      // A right-aligned spinner and a left-aligned text in two expanding cells meet at the middle.
      // The player list below spans both columns with twice the vertical expand weight.
      this.selectGameTable.add(WidgetFactory.createSpinner(assets, 64)).expand().right();
      Object[] args = new Object[1];
      NetworkManager network = context.networkManager;
      // The connected peer's name is looked up once here, so both texts keep it even if the
      // connection changes later.
      args[0] = network.getNameOf(network.getConnectedAddress());
      String selectText = strings.format("online.lobby.waiting.game.select", args);
      this.selectGameTable.add(new PixelSnapLabel(selectText, skin)).expand().left().row();
      this.selectGameTable.add(new PlayerList(context)).expand(1, 2).colspan(2).top().row();
      this.privateGameTable = new Table();
      this.privateGameTable.add(WidgetFactory.createSpinner(assets, 64)).expand().right();
      String privateText = strings.format("online.lobby.waiting.private.game", network.getNameOf(network.getConnectedAddress()));
      this.privateGameTable.add(new PixelSnapLabel(privateText, skin)).expand().left().row();
      this.privateGameTable.add(new PlayerList(context)).expand(1, 2).colspan(2).top().row();
      this.lobbyTable = new LobbyTable(context);
      // Until the first act every panel in the stack is visible, since the constructor hides none
      // of them.
      Stack stack = new Stack();
      stack.add(this.lobbyTable);
      stack.add(this.selectGameTable);
      stack.add(this.privateGameTable);
      String title = strings.get("online.lobby.title");
      PixelSnapLabel titleLabel = new WaveLabel(title, skin);
      LayoutTable layoutTable = new LayoutTable(context.layout);
      layoutTable.setFillParent(true);
      layoutTable.add(titleLabel).expandX().center().row();
      layoutTable.add(stack).expand().fill().row();
      // The cancel row takes the title's preferred height.
      layoutTable.add(cancelButton).expandX().prefHeight(titleLabel.getPrefHeight()).center().row();
      this.addActor(layoutTable);
   }

   @Override
   public final void act(float delta) {
      super.act(delta);
      // The state is read anew each frame from whichever session networkManager holds at that
      // moment.
      Object state = this.context.networkManager.state.getState();
      // Show only the panel that matches the current lobby state
      if (state instanceof LobbyStateIdle) {
         this.selectGameTable.setVisible(true);
         this.lobbyTable.setVisible(false);
         this.privateGameTable.setVisible(false);
      } else if (state instanceof StateHolder) {
         this.selectGameTable.setVisible(false);
         this.lobbyTable.setVisible(true);
         this.privateGameTable.setVisible(false);
      } else if (state instanceof ConnectionKey) {
         this.selectGameTable.setVisible(false);
         this.lobbyTable.setVisible(false);
         this.privateGameTable.setVisible(true);
      }

   }
}
