package org.welvidex.fpack.widgets;

import model.PreferenceListener;
import com.badlogic.gdx.Gdx;

public final class StopEventListener implements PreferenceListener {
    @Override
    public final void onChange(int preference) {
        Gdx.graphics.requestRendering();
    }
}
