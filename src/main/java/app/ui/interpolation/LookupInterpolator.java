/*
 * Interpolator that maps an input through a table of equally spaced samples. Inputs at or beyond 0
 * and 1 clamp to 0 and 1. Between them it blends the two samples around the input by the position
 * inside their segment.
 */
package app.ui.interpolation;

import android.view.animation.Interpolator;

import app.math.CapacityMath;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        // Width of one segment in input units. It needs at least two samples; with 5 samples it is
        // 0.25.
        this.step = 1.0f / (values.length - 1);
    }

    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        float[] values = this.values;
        // Capped at length - 2 so that min + 1 stays inside the array. With 5 samples and input
        // 0.999, (int) 3.996 gives 3.
        int min = Math.min((int) ((values.length - 1) * input), values.length - 2);
        float start = values[min];
        // This is the position inside the segment. With 5 samples and input = 0.3: min = 1 and the
        // fraction is (0.3 - 0.25)/0.25 = 0.2.
        return CapacityMath.lerp(values[min + 1], start, (input - (min * this.step)) / this.step, start);
    }
}
