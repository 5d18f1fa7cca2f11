/*
 * Timer task that, when it fires, reports a long press at the owner's first pointer unless input
 * is already ignored. The listener's answer becomes `ignoreInput`.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.utils.Timer;

public final class PositionUpdateTask extends Timer.Task {

    public final TouchGestureHandler owner;

    public PositionUpdateTask(TouchGestureHandler touchWatcher) {
        this.owner = touchWatcher;
    }

    @Override
    public final void run() {
        TouchGestureHandler parent = owner;
        if (!parent.ignoreInput) {
            parent.ignoreInput = parent.listener.longPress(parent.firstPointer.x, parent.firstPointer.y);
        }
    }

}
