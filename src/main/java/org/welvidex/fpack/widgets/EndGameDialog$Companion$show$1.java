/*
 * An Action that waits until a dialog has stopped animating, then fades out the modal background
 * and passes the stored values on to AppHelpers.showDialogWhenReady. The constructor only captures
 * its arguments. act returns false each frame while the animation runs, which keeps the action
 * attached, and returns true after the handoff, so the actor drops the action.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.welvidex.bgl.ui.widgets.Animatable;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModalBackground;

import app.game2.GameScreen;
import app.state.GameDefinition;
import app.core.AppHelpers;
import app.game.GameSetup;
import app.game.SlotGroup;

public final class EndGameDialog$Companion$show$1 extends Action {
    public final ModalBackground panel;
    public final GameScreen game;
    public final Animatable dialog;
    public final LifecycleHook layout;
    public final GameSetup player;
    public final int index;
    public final SlotGroup table;
    public final Stage stage;
    public final float delay;
    public final GameDefinition state;

    public EndGameDialog$Companion$show$1(Animatable dialog, ModalBackground panel,
            GameScreen game, LifecycleHook layout, GameSetup player,
            int index, SlotGroup table, Stage stage,
            float delay, GameDefinition state) {
        this.dialog = dialog;
        this.panel = panel;
        this.game = game;
        this.layout = layout;
        this.player = player;
        this.index = index;
        this.table = table;
        this.stage = stage;
        this.delay = delay;
        this.state = state;
    }

    @Override
    public final boolean act(float v) {
        if (dialog.isAnimating()) {
            return false;
        }

        // The background starts fading before the next dialog is requested.
        panel.hideWithFade();

        int scoreDifference = EndOfGameWidget.NO_SEAT_INDEX;
        AppHelpers.showDialogWhenReady(null, game, layout, player, index, table, stage, delay, state);
        return true;
    }
}
