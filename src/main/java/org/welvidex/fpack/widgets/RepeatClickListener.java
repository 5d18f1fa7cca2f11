package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

/**
 * A clickable listener that repeatedly fires while the pointer
 * remains pressed. The repetition speed can be customized
 * by supplying a custom repeat interval function.
 */
public abstract class RepeatClickListener extends ClickListener {
    public final RepeatTask holdTask = new RepeatTask(this);
    public int tapCount;

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        nextDelay(0);
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Repeats are armed only for a press the listener accepted.
        boolean result = super.touchDown(event, x, y, pointer, button);
        if (result) {
            // A new press cancels any pending repeat and restarts the count; the first repeat
            // comes after a 0.4 s hold.
            if (holdTask.isScheduled()) {
                holdTask.cancel();
            }
            tapCount = 0;
            Timer.schedule(holdTask, 0.4f);
        }

        return result;
    }

    @Override
    public final void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        // Repeats stop once the pointer leaves the actor and do not resume if it returns.
        if (!isPressed()) {
            holdTask.cancel();
        }
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Must run before super.touchUp: once a repeat has fired, cancelling keeps the release
        // from also counting as a click.
        if (tapCount > 0) {
            cancel();
        }
        super.touchUp(event, x, y, pointer, button);
        if (!isPressed()) {
            holdTask.cancel();
        }
    }

    /**
     * @param taps the number of repeats already fired during the current press
     * @return the duration in seconds until the next click event is triggered
     */
    public abstract float nextDelay(int taps);
}
