package app.games2;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.ScoreLabelUpdater;

/**
 * A {@link ScoreLabelUpdater} that also keeps the game screen factory, its UI and a slot index.
 */
public final class GameOptionsPanel extends ScoreLabelUpdater {

    public final int slotIndex;
    public final GameScreenFactory game;
    public final ZoomControl gameUi;

    /**
     * gameUi is taken as an AnimatedGroup but kept as a ZoomControl. panel and flipped go only to
     * the base; slotIndex is only stored.
     */
    public GameOptionsPanel(final GameScreenFactory game, final AnimatedGroup uiStage, final PlayerPanel panel, final boolean flipped, final AnimatedGroup gameUi, final int slotIndex) {
        super(uiStage, panel, flipped);

        this.slotIndex = slotIndex;
        this.game = game;
        this.gameUi = gameUi;
    }
}
