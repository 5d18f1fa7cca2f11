/*
 * Group of two images sized 72x72. A fitted 64x64 image is inset by 4 units and a 72x72 image is
 * added above it. During construction fade actions of 0.15 seconds are attached to both: the first
 * image fades toward alpha 0 and the second toward alpha 1, starting from alphas 0 and 1.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public final class CrossFadeImage extends WidgetGroup {
    public boolean started;

    public CrossFadeImage(Drawable toDrawable, Drawable fromDrawable) {
        Image fromImage = new Image(fromDrawable, Scaling.fit);
        fromImage.setSize(64.0f, 64.0f);
        Image toImage = new Image(toDrawable);
        toImage.setSize(72.0f, 72.0f);
        addActor(fromImage);
        fromImage.setPosition(4.0f, 4.0f);
        fromImage.getColor().a = 0.0f;
        // Added second, so this image draws over the inset one.
        addActor(toImage);
        toImage.getColor().a = 1.0f;
        this.started = false;
        setSize(72.0f, 72.0f);
        // The origin at the center (36, 36) makes scale or rotation of the group pivot around its
        // middle.
        setOrigin(getWidth() / 2, getHeight() / 2);
        if (!this.started) {
            this.started = true;
            // Clearing earlier actions first leaves only these two fades running.
            fromImage.clearActions();
            toImage.clearActions();
            Interpolation interpolation = Interpolation.fade;
            fromImage.addAction(Actions.fadeOut(0.15f, interpolation));
            toImage.addAction(Actions.fadeIn(0.15f, interpolation));
        }
    }
}
