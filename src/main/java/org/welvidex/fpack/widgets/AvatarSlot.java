package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import org.welvidex.bgl.ui.widgets.WidgetDragHandler;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;

/**
 * The frame of one seat of an AvatarSelector, laid over the card seated there (AvatarSelector.layout
 * places it 4 below and left of the card). Dragged onto a card or a profile picker it seats that
 * player (SeatDropTarget); dragged onto another seat's frame it swaps the two seats.
 */
public final class AvatarSlot extends WidgetGroup {
    public final AvatarSelector selector;
    public final int seat;
    /** The card seated here. */
    public PlayerCard card;
    /** The selector, in whose coordinates the frame is placed. */
    public final Actor actor;
    public final Vector2 tmpVec = new Vector2();
    /** Where a drag left the frame, in stage then parent coordinates (WidgetDragSource). */
    public final Vector2 position = new Vector2();
    public final WidgetDragSource source;
    public final WidgetDragHandler target;

    public AvatarSlot(AvatarSelector selector, int seat, PlayerCard card) {
        this.selector = selector;
        this.seat = seat;
        this.actor = selector;
        this.card = card;
        Image frame = new Image(selector.context.skin.getDrawable("ui-frame"));
        frame.setFillParent(true);
        frame.setTouchable(Touchable.disabled);
        addActor(frame);
        this.source = new WidgetDragSource(this);
        this.target = new WidgetDragHandler(this);
        refresh();
    }

    /** Fits the frame to its card, 4 larger on each side, and lets the selector place it again. */
    public final void refresh() {
        setSize(card.getWidth() + 8, card.getHeight() + 8);
        selector.invalidate();
    }
}
