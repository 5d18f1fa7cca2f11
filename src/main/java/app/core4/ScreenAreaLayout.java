package app.core4;

import com.badlogic.gdx.math.Rectangle;

import app.util2.Helpers;

public final class ScreenAreaLayout extends Layout {
    @Override
    public final Rectangle getBounds() {
        // Screen size minus the safe insets, with the origin at the bottom left. Width 1080 with
        // left and right insets of 40 gives x 40 and width 1000.
        return this.tmpRect.set(
			Helpers.dataStore.getSafeInsetLeft(), 
			Helpers.dataStore.getSafeInsetBottom(), 
			Helpers.dataStore.getWidth() - Helpers.dataStore.getSafeInsetLeft() - Helpers.dataStore.getSafeInsetRight(), 
			Helpers.dataStore.getHeight() - Helpers.dataStore.getSafeInsetBottom() - Helpers.dataStore.getSafeInsetTop());
    }
}
