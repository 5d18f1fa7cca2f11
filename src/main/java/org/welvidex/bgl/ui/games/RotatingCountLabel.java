/*
 * Shows a die item that turns with its holder and spins all the time. When any bit of bitmask is
 * set, showItem sets the label's rotation to a quarter turn per holder rotation index. It shows
 * the face numbered by the lowest set bit, and copies the label's rotation into the preview icon.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class RotatingCountLabel extends ItemWidget {

    public final ZanzibarWidget holder;


    public RotatingCountLabel(
            final ZanzibarWidget diceIconHolder, final ZoomControl host, final ModelPreviewActor icon, final ShaderLabel placement,
            final Drawable drawable, final Label.LabelStyle labelStyle) {
        super(host, icon, placement, drawable, labelStyle);
        this.holder = diceIconHolder;
    }

    @Override
    public final void showItem() {
        super.showItem();
        if (bitmask > 0) {
            // The lowest set bit picks the face: bitmask 0b100 gives face 2, and 0b110 also gives
            // face 2.
            final int face = Integer.numberOfTrailingZeros(bitmask);
            // A holder rotation index of 3 gives 270 degrees, and that same angle is then stored
            // in the icon's rotationAngle.
            this.setRotation(this.holder.getRotationIndex() * 90.0f);
            final ModelPreviewActor diceIcon = (ModelPreviewActor) this.icon2;
            diceIcon.setRotationIndex(face);
            diceIcon.rotationAngle = this.getRotation();
        }
    }

    @Override
    public final void act(final float delta) {
        // After the base act, the icon is spun by -22.5 × delta each frame, so a second of frames
        // adds up to -22.5 whatever the frame rate.
        super.act(delta);
        ((ModelPreviewActor) this.icon2).spin(delta * -22.5f);
    }
}
