package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.InputAdapter;
import org.welvidex.bgl.ui.widgets.ViewPaneGestureListener;
import com.badlogic.gdx.Gdx;
import tracking.GestureTracker;

/**
 * Input handler that handles touch and mouse interactions and
 * forwards detected gestures to a {@link ViewPaneGestureListener}.
 */
public final class TouchGestureHandler extends InputAdapter {
    /**
     * The tap square size in pixels
     */
    public final float tapRadius;
    /**
     * The maximum time in nanoseconds in which a second consecutive tap is interpreted as a double tap.
     */
    public final long doubleTapInterval;
    /**
     * The time in seconds for which a touch down must be held without movement on the previous position to be interpreted as long press.
     */
    public final float longPressDelay;
    /**
     * The maximum time in nanoseconds since the last movement for a release to be interpreted as a fling.
     */
    public final long clickTimeout;
    /**
     * Interface used to dispatch interpreted tap events
     */
    public final ViewPaneGestureListener listener;
    /**
     * Tracks the mouse/finger drag gesture to detect quick flick
     */
    public final GestureTracker gestureTracker = new GestureTracker(1);
    public final Vector2 firstPointer = new Vector2();
    public final Vector2 secondPointer = new Vector2();
    public final Vector2 lastFirstPointer = new Vector2();
    public final Vector2 lastSecondPointer = new Vector2();
    public final PositionUpdateTask longPressTask = new PositionUpdateTask(this);
    /**
     * The current tap count.
     */
    public int tapCount;
    /**
     * The time of the last event.
     */
    public long lastTapTime;
    /**
     * The x-coordinate of the last event.
     */
    public float lastTapX;
    /**
     * The y-coordinate of the last event.
     */
    public float lastTapY;
    /**
     * The last pointer index that went up in the last tap.
     */
    public int lastPointer;
    public int lastButton;
    /**
     * Ignore input
     */
    public boolean ignoreInput;
    /**
     * pinch operation in progress
     */
    public boolean pinching;
    /**
     * Whether the current touch may still be a tap.
     */
    public boolean tapPending;
    /**
     * Whether pan events were sent since the last release.
     */
    public boolean releasePending;
    /**
     * first touch at the origin of the tap
     */
    public float downX;
    public float downY;

    public long gestureStartTime;

    /**
     * Instantiates a new touch gesture handler with the given gesture listener.
     *
     * @param listener The gesture listener
     */
    public TouchGestureHandler(ViewPaneGestureListener listener) {
        tapRadius = 20.0F;
        // 4E08 ns is 0.4 s.
        doubleTapInterval = (long) 4E08F;
        longPressDelay = 1.1F;
        clickTimeout = (long) 2.1474836E18F;
        this.listener = listener;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        onTouchDown(screenX, screenY, pointer);
        // Returning false lets other input processors see the touch-down too.
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return onTouchUp(screenX, screenY, pointer, button);
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        return onTouchDrag(screenX, screenY, pointer);
    }

    public boolean isWithinTapRadius(float x1, float y1, float x2, float y2) {
        // This tests a square, not a circle. An offset of (19, 19) still counts as a tap; (20, 0)
        // does not.
        return Math.abs(x1 - x2) < tapRadius && Math.abs(y1 - y2) < tapRadius;
    }

    public void onTouchDown(float x, float y, int pointer) {
        // Only pointers 0 and 1 are tracked; further fingers are ignored here and in drag and up.
        if (pointer > 1)
            return;

        Input sessionState = Gdx.input;
        final Vector2 firstPointer = this.firstPointer;
        final Vector2 secondPointer = this.secondPointer;
        final Vector2 lastFirstPointer = this.lastFirstPointer;
        final Vector2 lastSecondPointer = this.lastSecondPointer;
        final GestureTracker tracker = gestureTracker;
        final Timer.Task longPressTask = this.longPressTask;

        if (pointer == 0) {
            firstPointer.set(x, y);
            // Start new tracker
            tracker.start(x, y, gestureStartTime = sessionState.getCurrentEventTime());

            boolean isTwoTouches;
            // touched is read under the session-state lock because other code may update it.
            synchronized (sessionState) {
                isTwoTouches = sessionState.isTouched(1);
            }

            if (!isTwoTouches) {
                // Second pointer is up, start long press timer
                tapPending = true;
                pinching = false;
                ignoreInput = false;
                downX = x;
                downY = y;
                // A long press that is already scheduled keeps its original start time rather than
                // restarting.
                if (!longPressTask.isScheduled())
                    Timer.schedule(longPressTask, longPressDelay);
            } else {
                // Second pointer is still down: restore pinch condition
                x = (firstPointer.x + secondPointer.x) / 2;
                y = (firstPointer.y + secondPointer.y) / 2;
                // Restart tracker at middle position
                tracker.start(x, y, gestureStartTime);
                tapPending = false;
                pinching = true;
                // Drop last pointers
                lastFirstPointer.set(firstPointer);
                lastSecondPointer.set(secondPointer);
                longPressTask.cancel();
            }

        } else {
            secondPointer.set(x, y);
            // Start pinch event
            x = (firstPointer.x + secondPointer.x) / 2;
            y = (firstPointer.y + secondPointer.y) / 2;
            // Restart tracker at middle position
            tracker.start(x, y, gestureStartTime);
            // Start pinching
            tapPending = false;
            pinching = true;
            // Drop last pointers
            lastFirstPointer.set(firstPointer);
            lastSecondPointer.set(secondPointer);
            longPressTask.cancel();
        }

        listener.getClass();
    }

    public boolean onTouchDrag(float x, float y, int pointer) {
        if (pointer > 1)
            return false;

        // ignoreInput is cleared only by a fresh single-finger touch-down.
        if (ignoreInput)
            return false;

        final Vector2 firstPointer = this.firstPointer;
        final Vector2 secondPointer = this.secondPointer;
        if (pointer == 0)
            firstPointer.set(x, y);
        else
            secondPointer.set(x, y);

        ViewPaneGestureListener listener = this.listener;
        final GestureTracker tracker = gestureTracker;
        // The pan position during a pinch is the midpoint of the two fingers.
        if (pinching) {
            // Send a pinch event
            //
            // Always index 0 for first finger pressed.
            x = (firstPointer.x + secondPointer.x) / 2;
            y = (firstPointer.y + secondPointer.y) / 2;
            tracker.update(x, y, gestureStartTime);

            // With no listener, the pinch drag is reported as unhandled.
            if (listener != null) {
                listener.pinch(/*old first*/lastFirstPointer,
                        /*old second*/lastSecondPointer,
                        /*first*/firstPointer,
                        /*second*/secondPointer);
                listener.pan(x, y, tracker.deltaX, tracker.deltaY);
                // For example, fingers that start 100 px apart and end 150 px apart give zoom(100,
                // 150).
                listener.zoom(lastFirstPointer.dst(lastSecondPointer), firstPointer.dst(secondPointer));
                return true;
            }
        } else {
            // Update tracker
            tracker.update(x, y, Gdx.input.getCurrentEventTime());

            // Once the finger leaves the tap square, the tap is lost for this touch even if the
            // finger returns.
            if (tapPending && !isWithinTapRadius(x, y, downX, downY)) {
                longPressTask.cancel();
                tapPending = false;
            }

            if (!tapPending) {
                releasePending = true;
                listener.pan(x, y, tracker.deltaX, tracker.deltaY);
                return true;
            }
        }

        return false;
    }

    public boolean onTouchUp(float x, float y, int pointer, int button) {
        if (pointer > 1)
            return false;

        // A release outside the tap square is not a tap, even if no drag was reported.
        if (tapPending && !isWithinTapRadius(x, y, downX, downY))
            tapPending = false;

        boolean wasPanning = releasePending;
        // releasePending is cleared before the branches, so panStop below runs whenever any pan
        // was sent.
        releasePending = false;

        longPressTask.cancel();

        // Ignored input still cancels the long press and clears the pan state above.
        if (ignoreInput) {
            return false;
        } else if (tapPending) {
            // Fire a tap
            if (lastButton != button || this.lastPointer != pointer || TimeUtils.nanoTime() - lastTapTime > doubleTapInterval || !isWithinTapRadius(x, y, lastTapX, lastTapY))
                tapCount = 0;
            // The count starts over unless button and pointer match, the gap is within 0.4 s and
            // the release is inside the last tap's square. A double tap arrives as tapCount 2.
            tapCount++;
            lastTapTime = TimeUtils.nanoTime();
            lastTapX = x;
            lastTapY = y;
            lastButton = button;
            lastPointer = pointer;
            gestureStartTime = 0;
            listener.tap(x, y, tapCount, button);
            return true;
        } else if (pinching) {
            // Lifting one finger ends the pinch. The tracker restarts at the remaining finger so
            // the next pan does not jump from the midpoint.
            pinching = false;
            listener.getClass();
            releasePending = true;
            // Drop the remaining finger
            final GestureTracker tracker = this.gestureTracker;
            if (pointer == 0)
                tracker.start(secondPointer.x, secondPointer.y, Gdx.input.getCurrentEventTime());
            else
                tracker.start(firstPointer.x, firstPointer.y, Gdx.input.getCurrentEventTime());
            return false;
        } else {
            // gestureStartTime is reset even when no tap fires.
            boolean stoppedWithFlick = wasPanning && !releasePending && listener.panStop(x, y, pointer, button);
            gestureStartTime = 0;
            // Fling if the release follows a recent movement
            long stopTime = Gdx.input.getCurrentEventTime();
            // A fling needs a release soon after the last tracked movement. The release point is
            // added first so the velocity includes it.
            if (stopTime - gestureTracker.lastTime < clickTimeout) {
                gestureTracker.update(x, y, stopTime);
                listener.fling(gestureTracker.getVelocityX(),
                        gestureTracker.getVelocityY(),
                        button);
                return true;
            }
            return stoppedWithFlick;
        }
    }

}
