/*
 * Exposes a duration and a current time, both as floats.
 */
package org.welvidex.bgl.ui.widgets;

public interface Timed {
    float getDuration();
    float getTime();
}
