package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Timer;

/**
 * A {@link com.badlogic.gdx.utils.Timer.Task} that schedules
 * future ticks based on the owner's repeat interval function.
 */
public final class RepeatTask extends Timer.Task {
    public final RepeatClickListener owner;

    public RepeatTask(RepeatClickListener owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        // The delay is asked for with the count before incrementing. The owner's hold task is this
        // task, so it keeps rescheduling itself until cancelled.
        float delay = owner.nextDelay(owner.tapCount);
        owner.tapCount++;
        Timer.schedule(owner.holdTask, delay);
    }
}
