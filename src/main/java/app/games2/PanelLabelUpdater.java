/*
 * Listens for per-seat changes and rewrites that seat's tile text in the player panel as the seat
 * name, a dash and the score description, both read from the game state behind gameUi, which must
 * be a CrapetteGame3.
 */
package app.games2;

import app.game.ChangeListener;
import app.games.CrapetteGame3;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.PlayerPanel;

public final class PanelLabelUpdater implements ChangeListener {

    public final PlayerPanel panel;
    public final ZoomControl gameUi;

    public PanelLabelUpdater(final AnimatedGroup gameUi, final PlayerPanel panel) {
        this.panel = panel;
        this.gameUi = gameUi;
    }

    @Override
    public final void onChange(final int who) {
        final PlayerPanel target = this.panel;
        final AnimatedGroup ui = (AnimatedGroup) this.gameUi;
        // who is used both as the tile index in the panel and as the seat index in the spec, so
        // the two numberings must agree.
        target.setTileText(who, ((CrapetteGame3) ui.world).spec.getSeat(who).name + " - " + ((CrapetteGame3) ui.world).getScores().describe(who));
    }
}
