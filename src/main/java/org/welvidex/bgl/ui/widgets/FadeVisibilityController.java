/*
 * Counts nested pause requests on one actor. The first pause2 fades it out over 0.5 s and then
 * hides it, and the resume2 that brings the count back to zero shows it and fades it in.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class FadeVisibilityController implements LifecycleHook {

    public final com.badlogic.gdx.scenes.scene2d.Actor actor;
    /**
     * pause2 calls not yet matched by resume2. An extra resume2 drives the count below zero, and
     * no fade then fires until it climbs back.
     */
    public int activeCount = 0;

    public FadeVisibilityController(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        this.actor = actor;
    }

    @Override
    public final void pause2() {
        if (++activeCount == 1 && actor != null) {
            // Cancels a fade that may still be running the other way.
            actor.clearActions();
            actor.addAction(Actions.sequence(
                Actions.fadeOut(0.5f),
                Actions.hide()
            ));
        }
    }

    @Override
    public final void resume2() {
        if (--activeCount == 0 && actor != null) {
            actor.clearActions();
            actor.addAction(Actions.sequence(
                Actions.show(),
                Actions.fadeIn(0.5f)
            ));
        }
    }
}
