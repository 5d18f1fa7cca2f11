/*
 * Keeps a vertical list of player rows in step with the current session's players on every act.
 * Rows whose address no longer appears are removed, and a row is appended for each player that has
 * none. The rows of the host and of the connected peer are then moved to the top.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import java.util.Iterator;

import app.game2.GameScreen;
import kotlin.jvm.internal.Intrinsics;
import org.welvidex.fpack.network.Address;

public final class PlayerList extends VerticalGroup {
   public final GameScreen context;

   public PlayerList(GameScreen context) {
      Intrinsics.checkNotNullParameter(context, "context");
      super();
      this.context = context;
      this.space(8.0F);
      this.columnCenter();
      this.grow();
   }

   @Override
   public final void act(float delta) {
      super.act(delta);
      int index = 0;
      GameScreen context;
      // Drop rows of players that have left the lobby
      while (true) {
         // Size is reread on each pass, and index does not advance after a removal, so the child
         // sliding into the freed slot is checked too. For example, removing index 1 of 3 children
         // leaves 2, and the next check is still at index 1.
         int size = this.getChildren().size;
         LobbyPlayer found = null;
         context = this.context;
         if (index >= size) {
            break;
         }

         Actor child = this.getChildren().get(index);
         // Children that are not player rows are never removed.
         if (child instanceof LobbyPlayersTable) {
            for (LobbyPlayer player : context.networkManager.state.getPlayers2()) {
               if (Intrinsics.areEqual(player.getAddress(), ((LobbyPlayersTable) child).address)) {
                  found = player;
                  break;
               }
            }

            if (found == null) {
               this.removeActor(child);
               continue;
            }
         }

         index++;
      }

      Address hostAddress = context.networkManager.getHostAddress();
      Address connectedAddress = context.networkManager.getConnectedAddress();
      LobbyPlayer[] players = context.networkManager.state.getPlayers2();
      Actor hostRow = null;
      Actor connectedRow = null;

      // Add rows for new players and remember the host's and the connected player's rows
      for (LobbyPlayer player : players) {
         // A linear scan of the children finds each player's row by address.
         Iterable children = this.getChildren();
         Iterator iterator = children.iterator();
         Object match;
         Actor candidate;
         do {
            if (!iterator.hasNext()) {
               match = null;
               break;
            }

            match = iterator.next();
            candidate = (Actor) match;
         } while (!(candidate instanceof LobbyPlayersTable) || !Intrinsics.areEqual(((LobbyPlayersTable) candidate).address, player.getAddress()));

         Actor row = (Actor) match;
         if (row == null) {
            row = new LobbyPlayersTable(context, player.getAddress());
            this.addActor(row);
         }

         if (Intrinsics.areEqual(player.getAddress(), hostAddress)) {
            hostRow = row;
         }

         if (Intrinsics.areEqual(player.getAddress(), connectedAddress)) {
            connectedRow = row;
         }
      }

      if (hostRow != null) {
         hostRow.toBack();
      }

      // Moving the connected peer's row back last puts it first and the host's row second; when
      // both addresses match, that single row ends up first.
      if (connectedRow != null) {
         connectedRow.toBack();
      }

   }
}
