package org.welvidex.fpack.widgets;

import com.badlogic.gdx.utils.Timer;

import services.AppServices;

/**
 * Timer task that calls AppServices.current.refresh() each time it runs.
 */
public final class RefreshTask extends Timer.Task {

    @Override
    public final void run() {
        AppServices.current.refresh();
    }

}
