/*
 * Extends an item widget so that, after the normal item display, a second icon shows one of two
 * drawables chosen from the lowest set bit of the widget's bitmask.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class BitValueImage extends ItemWidget {

    public final Drawable onDrawable;
    public final Drawable offDrawable;

    public BitValueImage(ZoomControl zoom, Image grid, ShaderLabel label, Drawable background, Label.LabelStyle badgeStyle, TextureRegionDrawable bitOn, TextureRegionDrawable bitOff) {
        super(zoom, grid, label, background, badgeStyle);
        onDrawable = bitOn;
        offDrawable = bitOff;
    }

    @Override
    public final void showItem() {
        super.showItem();
        // A bitmask of zero or below leaves the second icon as the base display set it.
        if (bitmask <= 0) return;
        // Position of the lowest set bit, where only bit 0 selects onDrawable; for example,
        // bitmask 6 gives 1 and so offDrawable.
        var layerValue = Integer.numberOfTrailingZeros(bitmask);
        var icon2 = this.icon2;
        // The icon starts fully transparent at half scale, anchored at its bottom-right corner.
        icon2.setColor(1, 1, 1, 0);
        icon2.setScale(0.5f);
        ((Image) icon2).setDrawable(layerValue == 0 ? onDrawable : offDrawable);
        icon2.setOrigin(Align.bottomRight);
    }
}
