/*
 * A ShaderToggleButton that, on every draw, shows onImage when checked and offImage otherwise,
 * then draws itself.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class ToggleStateWidget extends ShaderToggleButton {

    public final Image onImage;
    public final Image offImage;

    public ToggleStateWidget(AssetManager assets, Image onImage, Image offImage) {
        this.onImage = onImage;
        this.offImage = offImage;
        super(assets);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // Visibility is set just before drawing, so it follows the checked state every frame
        // without a change listener.
        this.onImage.setVisible(this.checked);
        this.offImage.setVisible(!this.checked);
        super.draw(batch, alpha);
    }
}
