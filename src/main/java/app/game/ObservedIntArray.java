/*
 * Wraps a fixed-length int array so that changes made through increment, add or setIfChanged
 * notify listeners with their position. As a SyncModule, it saves and restores the whole array as
 * a block of ints.
 */
package app.game;

import com.badlogic.gdx.utils.Array;

/**
 * A flat array of int values whose changes are reported to listeners.
 */
public final class ObservedIntArray implements SyncModule {
	public final int[] values;
    public final Array<IntChangeListener> listeners = new Array<IntChangeListener>();
    /**
     * When false, changes still apply but fire nothing, and nothing is replayed when notification
     * is turned back on.
     */
    public boolean notifying = true;

    public ObservedIntArray(int count) {
        this.values = new int[count];
    }

    public final void fireChanged(int position) {
        if (!notifying) return;
        // The listeners are copied first, so a listener added during notification is first called
        // on the next change.
        Array<IntChangeListener> snapshot = new Array<IntChangeListener>(listeners);
        // A listener removed during notification still receives the current call, since it is in
        // the snapshot.
        for (int i = 0, n = snapshot.size; i < n; i++) snapshot.get(i).onChanged(position);
    }

    public final void increment(int position) {
        values[position]++;
        fireChanged(position);
        int newValue = values[position];
    }
    public final void add(int position, int addValue) {
        // A zero delta changes nothing and fires no event.
        if (addValue == 0) return;
        values[position] = values[position] + addValue;
        fireChanged(position);
    }
    public final void setIfChanged(int position, int value) {
        if (values[position] != value) {
            values[position] = value;
            fireChanged(position);
        }
    }

    public final void addListener(IntChangeListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(IntChangeListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override public final void setEnabled(boolean enabled) {
        this.notifying = enabled;
    }

    @Override
    public final void writeState(int offset, int[] data) {
        System.arraycopy(values, 0, data, offset, values.length);
    }

    @Override
    public final void readState(int offset, int[] data) {
        System.arraycopy(data, offset, values, 0, values.length);
        // -1 tells listeners that every position may have changed.
        fireChanged(-1);
    }

    @Override
    public final int getStateSize() {
        // The number of ints writeState writes and readState reads, starting at offset.
        return values.length;
    }
}
