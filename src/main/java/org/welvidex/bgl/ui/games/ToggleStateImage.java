/*
 * An item widget whose second icon shows one of two drawables, chosen by the lowest set bit of
 * bitmask.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class ToggleStateImage extends ItemWidget {

    public final Drawable onDrawable, offDrawable;

    public ToggleStateImage(ZoomControl w, Image icon, ShaderLabel heading, Drawable bgd, LabelStyle labelStyle, TextureRegionDrawable on, TextureRegionDrawable off) {
        super(w, icon, heading, bgd, labelStyle);
        onDrawable = on;
        offDrawable = off;
    }

    @Override
    public void showItem() {
        super.showItem();
        // A zero or negative bitmask leaves the icon untouched.
        if (bitmask <= 0) return;

        // State 0 means bit 0 is set: bitmask 5 gives the on drawable, while bitmask 4 gives state
        // 2 and the off drawable.
        int state = Integer.numberOfTrailingZeros(bitmask);

        Actor icon2 = this.icon2;
        {
            // The icon starts fully transparent at three quarters size, scaled about its
            // bottom-right corner.
            icon2.setColor(1, 1, 1, 0);
            icon2.setScale(0.75f);
            ((Image) icon2).setDrawable(state == 0 ? onDrawable : offDrawable);
            icon2.setOrigin(Align.bottomRight);
        }
    }
}
