/*
 * Draws its children with additive blending, saving the batch's current source and destination
 * blend factors first and putting them back afterward so later actors keep their blending.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;

public final class AdditiveBlendGroup extends Group {

    @Override
    public void drawChildren(final com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {

        final int dstFunc = batch.getBlendDstFunc();
        final int srcFunc = batch.getBlendSrcFunc();

        // GL_SRC_ALPHA, GL_ONE: additive blending
        batch.setBlendFunction(770, 1);

        super.drawChildren(batch, parentAlpha);


        // Restored in (src, dst) order, the same order setBlendFunction takes.
        batch.setBlendFunction(srcFunc, dstFunc);
    }
}
