/*
 * Draws two sprite drawables side by side, each two thirds of the width, with the second starting
 * at one third. They overlap across the middle third: for width 90 the first covers 0 to 60 and
 * the second 30 to 90.
 */
package app.game2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public final class SplitDrawable2 extends
        BaseDrawable implements
        TransformDrawable {
    public final TransformDrawable first, second;


    public SplitDrawable2(com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable first, com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable second) {
        this.first = first;
        this.second = second;
        setMinHeight(first.getMinHeight());
        // Minimum width is about four thirds of the first drawable's minimum width.
        setMinWidth(first.getMinWidth() * 1.33333F);
    }

    @Override
    public final void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        float middle = width / 3f;
        first.draw(batch, x, y, originX, originY, width - middle, height, scaleX, scaleY, rotation);
        // Shifting originX back by middle keeps both drawables scaling and rotating about the same
        // point.
        second.draw(batch, x + middle, y, originX - middle, originY, width - middle, height, scaleX, scaleY, rotation);
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height) {
        float middle = width / 3f;
        first.draw(batch, x, y, width - middle, height);
        second.draw(batch, x + middle, y, width - middle, height);
    }

}
