/*
 * Groups four reusable rectangles with drag, timing and visibility fields; the rectangles are
 * final, so callers change their values in place instead of replacing them.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Rectangle;

/**
 * Holds bounds data to be reused.
 */
public final class BoundsState {
    public final Rectangle currentBounds = new Rectangle();
    public final Rectangle startBounds = new Rectangle();
    public final Rectangle targetBounds = new Rectangle();
    public final Rectangle endBounds = new Rectangle();
    public boolean dragging;
    public float time;
    public float duration;
    /**
     * Starts true, while dragging, time and duration start at false and zero.
     */
    public boolean visible = true;
}
