/*
 * Asks the user before a networked game is discarded, or discards it at once when no question is
 * needed. show leaves directly when there is no network manager, when the state is offline, or
 * when a LobbySession holds at most one distinct player id. Leaving directly resets the manager to
 * offline and then runs onDiscard. Otherwise it builds a two-button dialog. The confirm button
 * hands onDiscard to ConfirmClickListener, and the cancel button only dismisses the dialog.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;
import java.util.HashSet;

import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;
import kotlin.jvm.internal.Intrinsics;

import org.welvidex.fpack.widgets.WidgetFactory;

/** The "leave the online game?" dialog shown before a networked game is discarded (un-merged from ChessHelper). */
public final class DiscardDialog {
    public static void show(final GameScreen screen, final Stage stage, final Runnable onDiscard) {
        Intrinsics.checkNotNullParameter(screen, "context");
        Intrinsics.checkNotNullParameter(stage, "stage");

        final NetworkManager manager = screen.networkManager;

        boolean leaveDirectly = manager == null || manager.state instanceof OfflineState;
        if (!leaveDirectly && manager.state instanceof LobbySession) {
            // count players with distinct ids
            final HashSet ids = new HashSet();
            final ArrayList players = new ArrayList();
            for (final LobbyPlayer player : manager.state.getPlayers2()) {
                if (ids.add(player.getId()))
                    players.add(player);
            }
            // Players are counted once per id. For example, ids [a, a] count as one player, so
            // that session still leaves without asking.
            leaveDirectly = players.size() <= 1;
        }

        if (leaveDirectly) {
            if (manager != null)
                manager.resetToOffline();
            onDiscard.run();
            return;
        }

        final I18NBundle i18n = screen.strings;
        final PieceSetChooser dialog = new PieceSetChooser( screen.skin, i18n.get("online.discard.title"),
                screen.skin.getDrawable("dark-gray"), screen.layout);

        // LobbySession states get the host message, and any other online state gets the join
        // message.
        final String text = manager.state instanceof LobbySession
                ? "online.discard.host.message"
                : "online.discard.join.message";
        final Label label = new PixelSnapLabel(i18n.get(text), screen.skin);
        label.setAlignment(Align.center);

        final Table table = (Table) dialog.choices;
        // The message spans both button columns and ends its row, so the two buttons share the
        // next row.
        table.add(label).colspan(2).pad(2f).row();

        final Actor btnOK = WidgetFactory.createIconWithCaption(screen.assets, "icon-cancel", i18n.get("online.discard.yes"));
        btnOK.addListener(new ConfirmClickListener(screen, dialog, onDiscard, 0));
        table.add(btnOK).center().expand();

        final Actor btnCancel = WidgetFactory.createIconWithCaption(screen.assets, "icon-play", i18n.get("online.discard.no"));
        btnCancel.addListener(new DismissClickListener(screen, dialog, 0));
        table.add(btnCancel).center().expand();

        dialog.showOnStage(stage);
    }
}
