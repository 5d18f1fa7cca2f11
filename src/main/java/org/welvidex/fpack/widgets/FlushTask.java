package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Timer;

import com.badlogic.gdx.Gdx;

/**
 * Requests a new frame each time it fires. ScoreLabelUpdater schedules it once per second.
 */
public final class FlushTask extends Timer.Task {
    @Override
    public final void run() {
        Gdx.graphics.requestRendering();
    }
}
