/*
 * Answers every preference change by requesting a render; the preference value is ignored.
 */
package org.welvidex.fpack.widgets;

import app.game.ChangeListener;
import com.badlogic.gdx.Gdx;

public final class StopEventListener implements ChangeListener {
    @Override
    public final void onChange(int preference) {
        Gdx.graphics.requestRendering();
    }
}
