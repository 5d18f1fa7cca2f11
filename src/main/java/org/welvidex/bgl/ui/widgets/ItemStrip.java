/*
 * Shows a row or column of preview actors created by SkinSpec, centred and evenly spaced along the
 * strip's longer side. All items start fully transparent; showItem fades one in with a rotation
 * index or fades it out. While listener is set, act passes the strip to its layoutActor every
 * frame.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import app.games.AnchorLayout;

public final class ItemStrip extends WidgetGroup {

    public final ModelPreviewActor[] items;
    /**
     * Spacing between items, also subtracted from the cross size; no item grows beyond
     * maxItemSize.
     */
    public final int padding = 10;
    public final float maxItemSize = 96f;
    public AnchorLayout listener;

    public ItemStrip(final int size, final SkinSpec specs) {
        items = new ModelPreviewActor[size];
        for (int i = 0; i < size; i++) {
            items[i] = specs.createView();
        }
        // With transform off, the group's own rotation and scale are not applied to its items.
        setTransform(false);
        for (int i = 0, l = items.length; i < l; i++) {
            Actor actor = items[i];
            actor.getColor().a = 0f;
            addActor(actor);
        }
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        if (listener != null) {
            listener.layoutActor(this);
        }
    }

    /**
     * A value of 0 hides the item and marks it highlighted; a value n from 1 up shows rotation
     * index n - 1 and sets highlighted to move. clearActions first cancels any fade still running,
     * and a new fade is added only when alpha is not already at its target.
     */
    public void showItem(final int index, final int value, final boolean move) {
        items[index].clearActions();
        if (value == 0) {
            items[index].highlighted = true;
            if (items[index].getColor().a != 0f) {
                items[index].addAction(Actions.fadeOut(0.4f, Interpolation.fade));
            }
        } else {
            items[index].setRotationIndex(value - 1);
            items[index].highlighted = move;
            if (items[index].getColor().a != 1f) {
                items[index].addAction(Actions.fadeIn(0.4f, Interpolation.pow2Out));
            }
        }
    }

    @Override
    public void layout() {
        // Skipped until both sides are at least 1 unit.
        if (getWidth() < 1 || getHeight() < 1) {
            return;
        }

        // Lays items out along the longer side. At 400 by 100 with three items, size is min(90,
        // 96) = 90 and x is 55, 155 and 255, so the 290-unit row is centred on 200, with y at 5.
        if (getWidth() > getHeight()) {
            int i;
            int l;
            final float size = Math.min(getHeight() - padding, maxItemSize);
            for (i = 0, l = items.length; i < l; i++) {
                final Actor actor = items[i];
                actor.setSize(size, size);
                actor.setX(getWidth() * 0.5f + (padding + size) * (i - items.length * 0.5f) + padding * 0.5f);
                actor.setY(getHeight() * 0.5f - size * 0.5f);
            }
        } else {
            int i;
            int l;
            final float size = Math.min(getWidth() - padding, maxItemSize);
            for (i = 0, l = items.length; i < l; i++) {
                final Actor actor = items[i];
                actor.setSize(size, size);
                actor.setX(getWidth() * 0.5f - size * 0.5f);
                actor.setY(getHeight() * 0.5f + (padding + size) * (i - items.length * 0.5f) + padding * 0.5f);
            }
        }
    }

}
