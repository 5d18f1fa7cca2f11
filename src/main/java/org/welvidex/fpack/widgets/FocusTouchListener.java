/*
 * Moves keyboard focus to whatever actor is touched and hides the on-screen keyboard unless that
 * actor is the text field given at construction, so tapping elsewhere on a form stops typing. The
 * kind value picks between two switch branches that run the same steps, and in both
 * ClickListener's own touchDown runs afterwards.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.Gdx;

public final class FocusTouchListener extends ClickListener {

    public final TextField field;
    public final int kind;

    public FocusTouchListener(TextField nameField, int kind) {
        this.kind = kind;
        this.field = nameField;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        int kind = this.kind;
        switch (kind) {
            case 0 -> {
                event.getStage().setKeyboardFocus(event.getTarget());
                if (!(event.getTarget() == this.field)) {
                    var globalState = Gdx.input;
                    globalState.setOnscreenKeyboardVisible(false);
                }
            }
            default -> {
                event.getStage().setKeyboardFocus(event.getTarget());
                if (!(event.getTarget() == this.field)) {
                    var globalState = Gdx.input;
                    globalState.setOnscreenKeyboardVisible(false);
                }
            }
        }
        // Returning the base result keeps ClickListener's press tracking, which decides whether
        // this listener goes on to receive touchUp and clicked.
        var result = super.touchDown(event, x, y, pointer, button);
        return result;
    }
}
