/*
 * Each frame sets the group's rotation to the owner's targetAngle and refits it to the stage. It
 * then places the owner's moveAction at the group's right edge, half the indicator's height below
 * its top.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import coroutines.util.CoroutineUtilsKt;

public final class SpinnerGroup extends WidgetGroup {
    public final Image indicator;
    public final DiceRollerWidget owner;

    public SpinnerGroup(DiceRollerWidget owner, Image indicator) {
        this.owner = owner;
        this.indicator = indicator;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        var layer = owner;
        this.setRotation(layer.targetAngle);
        CoroutineUtilsKt.fitRotatedToStage(this);
        layer.moveAction.setPosition(getWidth(), (getHeight() - indicator.getHeight() * 0.5f));
    }
}
