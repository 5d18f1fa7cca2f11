/*
 * A container that, on each act, keeps the child that matches the network state. That child is a
 * lobby host panel while the network manager is hosting or a client, and a mode-select panel
 * otherwise. A child is replaced only when its type is wrong, so one panel stays in place across
 * frames until the state changes. findPlayerWindow looks up the PlayerCard for a profile inside
 * the host panel.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Iterator;

import app.game.PlayerProfile;
import app.game2.GameScreen;
import app.net.TaskRunner;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.AvatarSelector;

public final class StatusContainer extends Container implements Disposable {
    public final GameScreen context;
    public final int size;
    public final AvatarSelector selector;

    public StatusContainer(GameScreen context, AvatarSelector selector) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(selector, "selector");
        this.context = context;
        this.selector = selector;
        // Passed to every LobbyHostPanel this container creates.
        this.size = 64;
        // Makes the child fill the container's area.
        fill();
    }

    // Shows the lobby panel while hosting or connected, the mode selection otherwise.
    @Override
    public final void act(float delta) {
        super.act(delta);
        GameScreen gameScreen = this.context;
        // networkManager is dereferenced without a null check, so it must exist for this container
        // to act.
        if (gameScreen.networkManager.isHosting() || gameScreen.networkManager.isClient()) {
            // A child of the wrong type is removed first, so the null check below builds the right
            // panel in the same frame.
            if (getActor() != null && !(getActor() instanceof LobbyHostPanel)) {
                setActor(null);
            }
            if (getActor() == null) {
                Actor lobbyHostPanel = new LobbyHostPanel(gameScreen, this.selector, this.size);
                setActor(lobbyHostPanel);
            }
        } else {
            if (getActor() != null && !(getActor() instanceof ModeSelectPanel)) {
                setActor(null);
            }
            if (getActor() == null) {
                Actor modeSelectPanel = new ModeSelectPanel(gameScreen, new TaskRunner(this, 4));
                setActor(modeSelectPanel);
            }
        }
    }

    /**
     * Returns null when the current child is not a LobbyHostPanel or no card matches. Otherwise it
     * returns the first PlayerCard among the panel's player icons whose player equals the profile.
     */
    public final PlayerCard findPlayerWindow(PlayerProfile playerProfile) {
        Object obj;
        Actor actor = getActor();
        LobbyHostPanel lobbyHostPanel;
        if (actor instanceof LobbyHostPanel) {
            lobbyHostPanel = (LobbyHostPanel) actor;
        } else {
            lobbyHostPanel = null;
        }
        if (lobbyHostPanel == null) {
            return null;
        }
        SnapshotArray<Actor> children = lobbyHostPanel.playerIcons.getChildren();
        Intrinsics.checkNotNullExpressionValue(children, "getChildren(...)");
        Iterator it = CollectionsKt.filterIsInstance(children, PlayerCard.class).iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                if (Intrinsics.areEqual(((PlayerCard) obj).player, playerProfile)) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        return (PlayerCard) obj;
    }

    @Override // com.badlogic.gdx.utils.Disposable
    public final void dispose() {
    }
}
