package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Timer;

import app.util2.Helpers;

/**
 * Flushes the data store each time it fires. ScoreLabelUpdater schedules it once per second.
 */
public final class FlushTask extends Timer.Task {
    @Override
    public final void run() {
        Helpers.dataStore.flush();
    }
}
