/*
 * Keeps an integer option within low..high, using index as the value that apply writes and that
 * check writes when the key is missing or out of range. assign takes a 0-based offset: with low 2
 * and high 5, count is 4 and assign(3) stores 5.
 */
package app.game;

import java.util.HashMap;

public final class RangeConstraint extends Constraint {
    public final int low;
    public final int high;
    public final int index;

    public RangeConstraint(int low, int high, String key, int index) {
        super(key);
        this.low = low;
        this.high    = high;
        this.index = index;
    }

    @Override
    public final void apply(Preferences options) {
        options.putInteger(index, key);
    }

    @Override
    public final void applyBetween(Preferences source,
            Preferences target) {
        int value = source.getInteger(index, key);
        target.putInteger(value, key);
    }

    @Override
    public final int count() {
        return high - low + 1;
    }

    @Override
    public final void assign(Preferences options, int val) {
        options.putInteger(low + val, key);
    }

    @Override
    public final void check(Preferences state) {
        boolean changed = false;
        final HashMap values = state.values;
        if (values.containsKey(key)) {
            int value = state.getInteger(0, key);
            // Values at either bound are valid; anything else is reset to index.
            if (! (low <= value && value <= high)) {
                changed = true;
            }
        }
        else {
            changed = true;
        }
        if (changed) state.putInteger(index, key);
    }
}
