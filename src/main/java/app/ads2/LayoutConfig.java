package app.ads2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

import app.core4.Layout;

/**
 * The whole display, origin at the bottom left.
 */
public final class LayoutConfig extends Layout {
    @Override
    public final Rectangle getBounds() {
        return this.tmpRect.set(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
}
