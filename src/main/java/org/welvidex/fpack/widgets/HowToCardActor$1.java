/*
 * A one-shot Action that resets the group's card progress to zero and completes on its first act.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;

class HowToCardActor$1 extends Action {
    public final HowToCardGroup card;

    public HowToCardActor$1(HowToCardGroup group) {
        this.card = group;
    }

    @Override
    public final boolean act(float v) {
        card.card.progress = 0f;
        return true;
    }
}
