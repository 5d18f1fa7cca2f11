/*
 * A singleton that leaves online play, asking for confirmation first when others would be
 * affected. A confirmation is shown to a joined client, and to a host whose lobby has players at
 * two or more distinct addresses. Yes calls sessions.a, hides the dialog, goes offline and runs
 * discardCallback. No calls sessions.a and only hides the dialog. In every other case the manager,
 * if there is one, goes offline and the callback runs right away.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.welvidex.fpack.widgets.a;

import unnamed.AssetManager;
import unnamed.ModalDialog;
import unnamed.OnlineContext;
import unnamed.SkinLabel;

public final class DisconnectDialog {

    private DisconnectDialog() {
    }

    public final static DisconnectDialog INSTANCE = new DisconnectDialog();

    public final void show(OnlineContext context, Stage stage, Runnable discardCallback) {
        final AssetManager assets = context.assets;
        final Skin skin = context.skin;
        final I18NBundle bundle = context.bundle;

        final NetworkManager manager = context.networkManager;
        // Breaking out of this labeled block skips the dialog and falls through to the immediate
        // offline path.
        check:
        {
            if (manager != null && !manager.isOffline()) {
                if (manager.isHosting()) {
                    final LobbyPlayer[] players = manager.getLobbyPlayers();
                    // Players are deduplicated by Address. For example, a host whose two local
                    // players share the host's address ends up with a list of size 1, so no dialog
                    // is shown.
                    final Set<Address> set = new HashSet<Address>();
                    final List<LobbyPlayer> list = new ArrayList<LobbyPlayer>();
                    for (final LobbyPlayer player : players) {
                        if (set.add(player.getAddress())) {
                            list.add(player);
                        }
                    }
                    if (list.size() <= 1) {
                        break check;
                    }
                }

                final ModalDialog dialog = new ModalDialog(skin, bundle.get("online.discard.title"), skin.getDrawable("dark-gray"), context.stage);
                final String message = manager.isHosting() ? "online.discard.host.message" : "online.discard.join.message";
                final SkinLabel text = new SkinLabel(bundle.get(message), skin);
                text.setAlignment(Align.center);
                dialog.getContentPane().add(text).colspan(2).pad(2.0f).row();

                final Actor yesButton = a.d(assets, "icon-cancel", bundle.get("online.discard.yes"));
                yesButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent e, float x, float y) {
                        context.sessions.a();
                        dialog.hide();
                        // The session goes offline before the callback runs.
                        context.networkManager.setOffline();
                        discardCallback.run();
                    }
                });
                dialog.getContentPane().add(yesButton).center().expand();

                final Actor noButton = a.d(assets, "icon-play", bundle.get("online.discard.no"));
                noButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent e, float x, float y) {
                        context.sessions.a();
                        dialog.hide();
                    }
                });
                dialog.getContentPane().add(noButton).center().expand();

                dialog.show(stage);
                // Returning here defers the callback. It runs only if Yes is clicked, and choosing
                // No leaves the session online.
                return;
            }
        }
        // With no manager, only the callback runs.
        if (manager != null) {
            manager.setOffline();
        }
        discardCallback.run();
    }

}
