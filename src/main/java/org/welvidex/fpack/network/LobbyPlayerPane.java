/*
 * Keeps a vertical list of EndPointPlayerPane widgets in step with the network's lobby players,
 * one pane per player address. Each frame, act first drops panes whose address matches no player,
 * then adds panes for new addresses, then moves the local player's and the host's panes to the
 * front.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

import kotlin.jvm.internal.Intrinsics;

import unnamed.AppContext;

public final class LobbyPlayerPane extends VerticalGroup {

    private final AppContext context;

    public LobbyPlayerPane(AppContext context) {
        this.context = context;
        // Rows are 8 pixels apart, centred horizontally, and the group grows to fill its cell.
        this.space(8f);
        this.columnCenter().grow();
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // Update players
        for (int i = 0; i < getChildren().size; i++) {
            Actor actor = getChildren().get(i);
            if (actor instanceof EndPointPlayerPane) {
                LobbyPlayer lplayer = null;
                EndPointPlayerPane ppp = (EndPointPlayerPane) actor;
                // Linear scan per pane. Children that are not EndPointPlayerPane are never
                // removed.
                for (LobbyPlayer p : this.context.getNetwork().getLobbyPlayers()) {
                    if (Intrinsics.areEqual(p.getAddress(), ppp.getAddress())) {
                        lplayer = p;
                        break;
                    }
                }
                if (lplayer == null) {
                    this.removeActor(actor);
                    // The next child now sits at the same index
                    i--;
                }
            }
        }

        final Address mineAddr = this.context.getNetwork().getLocalAddress();
        final Address lobbyAddr = this.context.getNetwork().getLobbyHostAddress();
        Actor mine = null, lobby = null;
        for (LobbyPlayer p : this.context.getNetwork().getLobbyPlayers()) {
            Actor a = null;
            // Looks up an existing pane by address, so each address gets at most one pane; new
            // panes are appended at the end.
            for (Actor ch : getChildren()) {
                if (ch instanceof EndPointPlayerPane &&
                        Intrinsics.areEqual(((EndPointPlayerPane) ch).getAddress(), p.getAddress())) {
                    a = ch;
                    break;
                }
            }
            if (a == null) {
                a = new EndPointPlayerPane(this.context, p.getAddress());
                this.addActor(a);
            }
            if (Intrinsics.areEqual(p.getAddress(), mineAddr))
                mine = a;
            if (Intrinsics.areEqual(p.getAddress(), lobbyAddr))
                lobby = a;
        }
        // toBack moves a pane to index 0. The host's pane is moved last, so it ends first with the
        // local player's pane second. If the local player is the host, that single pane is first.
        if (mine != null)
            mine.toBack();
        if (lobby != null)
            lobby.toBack();
    }

    public final AppContext getContext() {
        return this.context;
    }
}
