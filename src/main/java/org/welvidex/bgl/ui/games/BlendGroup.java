/*
 * Draws every child of the group with additive blending. It switches the batch's blend function
 * just before the children draw and sets it back right after.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.Batch;

// Draws its children with additive blending.
public final class BlendGroup extends Group {
    @Override
    public void drawChildren(Batch batch, float parentAlpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.drawChildren(batch, parentAlpha);
        // Sets standard alpha blending again, so siblings drawn after this group blend normally.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
