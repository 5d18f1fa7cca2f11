/*
 * Drawable that overlays the skin's "warning" region on a named region. Its minimum width and
 * height are both size.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;

public final class WarningRegionWidget extends com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable {
    public final com.badlogic.gdx.graphics.g2d.TextureRegion tileRegion;
    public final com.badlogic.gdx.graphics.g2d.TextureRegion warningRegion;
    public final int size;

    public WarningRegionWidget(GameScreen screen, String name, int size) {
        this.size = size;
        this.tileRegion = screen.skin.getRegion(name);
        this.warningRegion = screen.skin.getRegion("warning");
    }

    @Override
    public float getMinWidth() {
        return size;
    }

    @Override
    public float getMinHeight() {
        return size;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float x, float y, float width, float height) {
        // Each region covers 75% of the area: the named one anchored bottom-left, the warning
        // top-right. For example, at (0, 0) with 40×40, they span 0–30 and 10–40.
        batch.draw(tileRegion, x, y, width * 0.75f, height * 0.75f);
        batch.draw(warningRegion, x + width * 0.25f, y + height * 0.25f, width * 0.75f, height * 0.75f);
    }
}
