/*
 * Reports the window area inside the device's safe-area insets, in y-up pixels with the origin at
 * the bottom left.
 */
package app.core4;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.math.Rectangle;


public final class ScreenAreaLayout extends Layout {
    @Override
    public final Rectangle getBounds() {
        // For example, a 1080x2400 window with a left inset of 0, a top inset of 100 and a bottom
        // inset of 60 gives (0, 60, 1080, 2240), written into the shared tmpRect.
        return this.tmpRect.set(
			Gdx.graphics.getSafeInsetLeft(), 
			Gdx.graphics.getSafeInsetBottom(), 
			Gdx.graphics.getWidth() - Gdx.graphics.getSafeInsetLeft() - Gdx.graphics.getSafeInsetRight(), 
			Gdx.graphics.getHeight() - Gdx.graphics.getSafeInsetBottom() - Gdx.graphics.getSafeInsetTop());
    }
}
