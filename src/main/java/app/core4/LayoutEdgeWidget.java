/*
 * A spacer widget whose preferred size equals the stage-space gap between one edge of a layout and
 * the same edge of the viewport. On every act while on a stage it recomputes that gap and
 * invalidates its hierarchy only when the value changes, so the tables containing it re-layout to
 * follow safe-area or padding changes. Top and bottom spacers set their height, left and right
 * ones their width.
 */
package app.core4;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public final class LayoutEdgeWidget extends Widget {
    public final int edge;
    public final Layout layout;
    /**
     * The last gap computed, in stage units; it stays 0 until the first act on a stage.
     */
    public float cachedValue = 0.0F;

    public LayoutEdgeWidget(Layout layout, int edge) {
        this.edge = edge;
        this.layout = layout;
    }

    @Override
    public final void act(float delta) {
        switch (this.edge) {
            case 0: super.act(delta);
                if (this.getStage() != null) {
                    Rectangle bounds = this.layout.toStageBounds(this.getStage());
                    // Top gap: with a world height of 800, bounds.y of 40 and a height of 700, the
                    // gap is 800 - 700 - 40 = 60.
                    float value = (this.getStage().getViewport().getWorldHeight() - bounds.height) - bounds.y;
                    if (value != this.cachedValue) {
                        this.cachedValue = value;
                        // Comparing against the cached value keeps an unchanged gap from forcing a
                        // re-layout on every frame.
                        this.invalidateHierarchy();
                    }
                }
                break;
            case 1: super.act(delta);
                if (this.getStage() != null) {
                    // The stage origin is bottom-left, so the bottom gap is the y of the bounds.
                    float value = this.layout.toStageBounds(this.getStage()).y;
                    if (value != this.cachedValue) {
                        this.cachedValue = value;
                        this.invalidateHierarchy();
                    }
                }
                break;
            case 2: super.act(delta);
                if (this.getStage() != null) {
                    float value = this.layout.toStageBounds(this.getStage()).x;
                    if (value != this.cachedValue) {
                        this.cachedValue = value;
                        this.invalidateHierarchy();
                    }
                }
                break;
            // Covers code 3 and any other value, all treated as the right edge.
            default: super.act(delta);
                if (this.getStage() != null) {
                    Rectangle bounds = this.layout.toStageBounds(this.getStage());
                    // Right gap: with a world width of 1200, bounds.x of 30 and a width of 1100,
                    // the gap is 70.
                    float value = (this.getStage().getViewport().getWorldWidth() - bounds.width) - bounds.x;
                    if (value != this.cachedValue) {
                        this.cachedValue = value;
                        this.invalidateHierarchy();
                    }
                }
                break;
        }
    }

    @Override
    public final float getPrefHeight() {
        switch (this.edge) {
            case 0: return this.cachedValue;
            case 1: return this.cachedValue;
            // Left and right spacers fall back to Widget's default preferred height, which is 0.
            default: return super.getPrefHeight();
        }
    }
    @Override
    public final float getPrefWidth() {
        switch (this.edge) {
            case 2: return this.cachedValue;
            case 3: return this.cachedValue;
            // Top and bottom spacers likewise fall back to Widget's default preferred width of 0.
            default: return super.getPrefWidth();
        }
    }
}
