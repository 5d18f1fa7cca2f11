/*
 * Lifecycle callback whose constructor decides its role: built with a GameScreen, start() shows a
 * resume prompt for that screen, and built with a PlayerPanel, stop() refreshes that panel's mask
 * from its world. The role is stored in type and the owner in target, and each method casts target
 * back to match its role. The other lifecycle method does nothing for each role.
 */
package org.welvidex.fpack.games;

import app.state.GameDefinition;
import app.game.BaseLifecycle;
import app.game.SyncState;
import org.welvidex.bgl.ui.widgets.Animatable;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.EndOfGameWidget;
import org.welvidex.fpack.widgets.PlayerPanel;
import app.core.AppHelpers;
import coroutines.util.CoroutineUtilsKt;

public final class GameActionTask extends BaseLifecycle {

    public final int type;
    public final Object target;

    public GameActionTask(GameScreen self) {
        this.type = 0;
        this.target = self;
    }

    public GameActionTask(PlayerPanel self) {
        this.type = 1;
        this.target = self;
    }

    /**
     * Does nothing while the screen has no game widget. Otherwise it passes the widget as the
     * Animatable, or null if it is not one, plus the world's spec, stage, value module and
     * rotation to showDialogWhenReady, with this task wrapped in a GameDefinition.
     */
    private final void showResumePrompt() {
        GameScreen screen = (GameScreen) this.target;
        ZoomControl widget = screen.gameWidget;
        if (widget != null) {
            GameDefinition definition = new GameDefinition(this);
            int mode = EndOfGameWidget.NO_SEAT_INDEX;
            Animatable animatable = (Animatable) (widget instanceof Animatable ? widget : null);
            app.game2.GameScreen context = screen.context;
            SyncState world = ((AnimatedGroup) widget).world;
            AppHelpers.showDialogWhenReady(animatable, context, screen.pauseToggle, world.spec, world.getStage(),
                    world.getValueModule(), screen.stage, CoroutineUtilsKt.rotationDegrees(world), definition);
        }
    }

    private final void updatePanelMask() {
        PlayerPanel self = (PlayerPanel) this.target;
        // Copies the world's current active mask onto the panel, so the panel tracks whatever mask
        // the world has when stop() runs.
        self.setMask(self.host.world.getActiveMask());
    }

    @Override
    public final void stop() {
        switch (this.type) {
            case 1:
                updatePanelMask();
                return;
            default:
                return;
        }
    }

    @Override
    public final void start() {
        switch (this.type) {
            case 0:
                showResumePrompt();
                return;
            default:
                return;
        }
    }
}
