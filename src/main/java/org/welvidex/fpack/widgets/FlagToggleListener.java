package org.welvidex.fpack.widgets;

import app.game.ChangeListener;
import com.badlogic.gdx.Gdx;

/** Marks the changed index as dirty and requests an update */
public final class FlagToggleListener implements ChangeListener {
    public final ScoreLabelUpdater owner;

    public FlagToggleListener(ScoreLabelUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onChange(int newValue) {
        // Each value sets its own bit, so 3 sets 0b1000. Java masks the shift count to 5 bits, so
        // 32 sets bit 0 again.
        owner.dirtyMask |= 1 << newValue;
        Gdx.graphics.requestRendering();
    }
}
