/*
 * An item widget that, after the base showItem, picks a pair of drawables for the two images in
 * its secondary icon from the lowest set bit of bitmask.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class CardFaceActor extends ItemWidget {
    public final Drawable firstDrawable;
    public final Drawable secondDrawable;
    public final Drawable thirdDrawable;
    public final Drawable fourthDrawable;

    public CardFaceActor(ZoomControl view, Group item, ShaderLabel label, Drawable face, Label.LabelStyle labelStyle, TextureRegionDrawable firstDrawable, TextureRegionDrawable secondDrawable, TextureRegionDrawable thirdDrawable, TextureRegionDrawable fourthDrawable) {
        super(view, item, label, face, labelStyle);

        this.firstDrawable = firstDrawable;
        this.secondDrawable = secondDrawable;
        this.thirdDrawable = thirdDrawable;
        this.fourthDrawable = fourthDrawable;
    }

    @Override
    public void showItem() {
        super.showItem();
        int idx = bitmask;
        // A zero or negative mask keeps the base look. A positive mask becomes the index of its
        // lowest set bit, e.g. 6 gives 1.
        if (idx <= 0) return;
        idx = Integer.numberOfTrailingZeros(idx);
        Group icon2 = (Group) this.icon2;
        // The icon starts transparent at three-quarter scale; its first two children are cast to
        // Image.
        icon2.setColor(1f, 1f, 1f, 0f);
        icon2.setScale(.75f);
        Image image = (Image) icon2.getChildren().get(0);
        Image image2 = (Image) icon2.getChildren().get(1);

        // Bit 0 as the lowest set bit selects the first pair, e.g. masks 1 or 5. Any higher lowest
        // bit, e.g. mask 4, selects the third and fourth drawables.
        if (idx == 0) {
            image.setDrawable(firstDrawable);
            image2.setDrawable(secondDrawable);
        } else {
            image.setDrawable(thirdDrawable);
            image2.setDrawable(fourthDrawable);
        }
        icon2.setOrigin(Align.bottom | Align.right);

    }

}
