/*
 * Pairs an action with a start time and index and works out how long remains until it ends on a
 * given TimeLine. For Timed or TemporalAction actions, the action's unplayed time is added to the
 * wait before its start; for others, only that wait counts.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public final class TimelineEntry {

    public final Action action;
    public final int index;
    public final float startTime;

    public TimelineEntry(float startTime, int index, Action action) {
        this.startTime = startTime;
        this.index = index;
        this.action = action;
    }

    public final float getRemainingTime(TimeLine timeline) {
        if (action instanceof Timed) {
            var timed = (Timed) action;
            // Example: duration 3, time 1, startTime 5, elapsed 4 gives 2 + 1 = 3.
            return timed.getDuration() - timed.getTime() + (startTime - timeline.elapsed);
        }
        if (action instanceof TemporalAction) {
            var temporal = (TemporalAction) action;
            return temporal.getDuration() - temporal.getTime() + (startTime - timeline.elapsed);
        }
        return startTime - timeline.elapsed;
    }
}
