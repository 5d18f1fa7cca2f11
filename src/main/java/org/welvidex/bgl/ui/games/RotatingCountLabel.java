package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import org.welvidex.bgl.ui.widgets.DiceIcon;
import org.welvidex.bgl.ui.widgets.DiceItem;
import org.welvidex.bgl.ui.widgets.IconLabel;
import org.welvidex.bgl.ui.widgets.LabelHost;
import org.welvidex.bgl.ui.widgets.LabelPlacement;

/**
 * Dice label that shows the lowest face in the mask, turned by the holder's quarter turns, and
 * keeps spinning.
 */
public final class RotatingCountLabel extends IconLabel {

    public final ZanzibarWidget holder;


    public RotatingCountLabel(
            final ZanzibarWidget diceIconHolder, final LabelHost host, final DiceIcon icon, final LabelPlacement placement,
            final Drawable drawable, final Label.LabelStyle labelStyle) {
        super(host, icon, placement, drawable, labelStyle);
        this.holder = diceIconHolder;
    }

    @Override
    public final void showItem() {
        super.showItem();
        final DiceItem diceItem = (DiceItem) this.item;
        // A positive mask has at least one face bit. A mask of 0b1000 shows face 3, and a zero
        // mask leaves the icon as it was.
        if (diceItem.dice.getMask() > 0) {
            final int face = Integer.numberOfTrailingZeros(diceItem.dice.getMask());
            // Three quarter turns give 270 degrees, which is stored as the icon's base rotation.
            this.setRotation(this.holder.getQuarterTurns() * 90.0f);
            final DiceIcon diceIcon = (DiceIcon) this.icon;
            diceIcon.showFace(face);
            diceIcon.baseRotation = this.getRotation();
        }
    }

    @Override
    public final void act(final float delta) {
        super.act(delta);
        ((DiceIcon) this.icon).spin(delta * -22.5f);
    }
}
