/*
 * Counts nested pause requests and hides the game container and options icon while any are active,
 * using a scale animation. pause2 and resume2 must be called in pairs. Only the step from zero to
 * one shrinks them, and only the return to zero grows them back. The top bar is forwarded every
 * call, and the game widget's paused flag follows the count.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class GameOverlayToggle implements LifecycleHook {
    /**
     * Number of pause2 calls not yet matched by resume2; any value above zero means paused.
     */
    public int suspendCount;
    public final GameScreen screen;

    public GameOverlayToggle(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void pause2() {
        GameScreen screen = this.screen;
        screen.topBar.pause2();
        if (suspendCount == 0) {
            Actor container = screen.gameContainer;
            // Clearing first replaces a half-finished grow or shrink, so the two animations never
            // run at once and the final scale is always the target of the last call.
            container.clearActions();
            Actor options = screen.optionsIcon;
            options.clearActions();
            Interpolation.PowOut pow2Out = Interpolation.pow2Out;
            container.addAction(Actions.scaleTo(0.0F, 0.0F, 0.5F, pow2Out));
            options.addAction(Actions.scaleTo(0.0F, 0.0F, 0.5F, pow2Out));
        }
        suspendCount++;
        ZoomControl zoom = screen.gameWidget;
        if (zoom != null) {
            ((AnimatedGroup) zoom).setPaused((suspendCount > 0));
        }
    }

    @Override
    public final void resume2() {
        GameScreen screen = this.screen;
        screen.topBar.resume2();
        // A resume2 without a matching pause2 makes the count negative, and the next pause2 then
        // leaves the icons visible.
        suspendCount--;
        if (suspendCount == 0) {
            Actor container = screen.gameContainer;
            container.clearActions();
            Actor options = screen.optionsIcon;
            options.clearActions();
            Interpolation.PowOut pow2Out = Interpolation.pow2Out;
            container.addAction(Actions.scaleTo(1.0F, 1.0F, 0.5F, pow2Out));
            options.addAction(Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.5F, pow2Out)));
        }
        ZoomControl zoom = screen.gameWidget;
        if (zoom != null) {
            ((AnimatedGroup) zoom).setPaused((suspendCount > 0));
        }
    }
}
