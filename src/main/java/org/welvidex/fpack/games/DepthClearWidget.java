/*
 * Modal background that clears the depth buffer before drawing itself and its children. It holds
 * the screen passed in and disposes it along with itself when that screen is Disposable.
 */
package org.welvidex.fpack.games;

import android.opengl.GLES20;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.graphics.g2d.Batch;

import org.welvidex.bgl.ui.widgets.ModalBackground;

/**
 * Modal background that clears the depth buffer before drawing
 * and stretches its children over its whole area.
 */
public final class DepthClearWidget extends ModalBackground {

    public final Actor content;

    public DepthClearWidget(Drawable drawable, GameDisposableScreen screen) {
        super(drawable);
        this.content = screen;
    }

    @Override
    public final void dispose() {
        super.dispose();
        if (content instanceof Disposable) {
            ((Disposable) content).dispose();
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // glClear respects the depth write mask, so writing must be on for the clear to work; it
        // is switched off again so later drawing leaves depth unchanged.
        GLES20.glDepthMask(true);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDepthMask(false);
        super.draw(batch, parentAlpha);
    }

    @Override
    public final void layout() {
        super.layout();
        for (int i = 0; i < getChildren().size; ++i) {
            getChildren().get(i).setBounds(0f, 0f, getWidth(), getHeight());
        }
    }

}
