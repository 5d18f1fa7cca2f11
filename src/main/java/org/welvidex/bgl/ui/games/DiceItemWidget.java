/*
 * Item widget for a Yahtzee board whose second icon is a spinning model preview. Each frame the
 * preview turns at a fixed rate. When the item is shown, a non-zero bitmask picks the preview's
 * face and the board's rotation index sets the angle of the widget and the preview.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ZoomControl;

public final class DiceItemWidget extends ItemWidget {

    public final YahtzeeBoard board;

    public DiceItemWidget(
        YahtzeeBoard board,
        ZoomControl actor,
        ModelPreviewActor diceRoll,
        ShaderLabel label,
        Drawable diceImage,
        Label.LabelStyle textStyle
    ) {
        super(actor, diceRoll, label, diceImage, textStyle);
        this.board = board;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        ModelPreviewActor diceRoll = (ModelPreviewActor) icon2;
        // Turns -22.5 degrees per second of delta, one full turn every 16 seconds.
        diceRoll.spin(delta * -360.0f / 16f);
    }

    @Override
    public final void showItem() {
        super.showItem();

        //Update pose
        AnimatedGroup diceRoll = (AnimatedGroup) owner;

        // Zero or negative masks leave the pose unchanged. The face is the lowest set bit, so a
        // mask of 0b1000 gives n = 3.
        if (bitmask > 0) {
            // Determine dice roll.
            int n = Integer.numberOfTrailingZeros(bitmask);

            //Derive dice orientation
            int face = board.getRotationIndex();
            // Rotation index 2 gives 180 degrees, applied to both the widget and the renderer so
            // they agree.
            float a_exp = 90f * face;
            ModelPreviewActor dice_renderer = (ModelPreviewActor) icon2;
            setRotation(a_exp);
            dice_renderer.setRotationIndex(n);
            dice_renderer.rotationAngle = a_exp;
        }
    }
}
