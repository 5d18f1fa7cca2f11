/*
 * Renders a shadow that can follow a board point. When the user object is an Integer index, act
 * moves the actor to that point's coordinates on the backgammon screen. draw paints the owner's
 * shadow drawable at a fixed 60 by 350 size, offset 2 to the right.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class TileActor extends Actor {
    public final PawnSelector owner;

    public TileActor(PawnSelector owner) {
        this.owner = owner;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // Any other user object leaves the position alone, so the actor can also be placed by
        // hand.
        if (getUserObject() != null && getUserObject() instanceof Integer) {
            int i = ((Integer) getUserObject()).intValue();
            setPosition(BackgammonGameScreen.pointX[i], BackgammonGameScreen.pointY[i]);
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        float x = getX(), y = getY();
        // Only alpha is applied, so the shadow fades with its parent without being tinted.
        batch.setColor(1f, 1f, 1f, parentAlpha * getColor().a);
        owner.shadowDrawable.draw(batch, x + 2.0f, y, 60.0f, 350.0f);
    }
}
