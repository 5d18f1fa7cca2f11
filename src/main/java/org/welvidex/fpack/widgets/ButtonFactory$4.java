/*
 * An Action that never finishes and cycles a Label through a fixed list of texts, changing the
 * text about every 1.1 seconds of accumulated time, with fade actions queued on the target in the
 * tenth of a second before each change.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Swaps label while fading out and in */
class ButtonFactory$4 extends Action {
    public final String[] labels;
    public float elapsed = 0f;
    public int index = 0;

    public ButtonFactory$4(String[] ss) {
        this.labels = ss;
    }

    @Override
    public final boolean act(float delta) {

        if ((elapsed += delta) > 1f) {
            target.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.fadeIn(0.1f)));
        }

        if (elapsed > 1.1f) {
            // The index is raised, then wrapped: with three labels it goes 0, 1, 2, 0; an empty
            // array makes the modulo throw ArithmeticException.
            index = ++index % labels.length;
            ((Label) target).setText(labels[index]);
            elapsed = 0f;
        }

        return false;
    }
}
