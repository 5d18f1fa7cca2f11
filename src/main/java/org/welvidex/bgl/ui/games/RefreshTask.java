/*
 * Timer task that asks libGDX to draw one frame each time it runs.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;

public final class RefreshTask extends Timer.Task {
    @Override
    public final void run() {
        Gdx.graphics.requestRendering();
    }
}
