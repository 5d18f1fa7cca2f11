package org.welvidex.fpack.widgets;

import model.PreferenceListener;
import app.util2.Helpers;

public final class StopEventListener implements PreferenceListener {
    @Override
    public final void onChange(int preference) {
        Helpers.dataStore.flush();
    }
}
