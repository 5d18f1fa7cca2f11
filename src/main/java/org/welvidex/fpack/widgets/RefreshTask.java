package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Timer;

import com.badlogic.gdx.Gdx;

/**
 * Timer task that requests a frame (non-continuous rendering) each time it runs.
 */
public final class RefreshTask extends Timer.Task {

    @Override
    public final void run() {
        Gdx.graphics.requestRendering();
    }

}
