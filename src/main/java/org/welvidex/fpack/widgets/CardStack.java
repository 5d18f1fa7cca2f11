/*
 * Group showing four cards of shrinking size (12, 11, 10, 9) for one card value, spread along a
 * row or column depending on layoutType. The cards sit in a pooled group taken from the
 * AbstractCardGroup. Every CardStack adds itself to a shared array, and layout scales each stack
 * by the smallest fit ratio across all of them, so sibling stacks share one scale. Cards start
 * transparent, one context height lower; layout places them at rest or retargets their pending
 * delayed move.
 */
package org.welvidex.fpack.widgets;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game2.AbstractCardGroup;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteWidget;

public final class CardStack extends WidgetGroup implements Disposable {

    public final AbstractCardGroup context;
    public final int layoutType;
    public final PooledBatchGroup cardGroup;
    public final Array stacks;
    public final int[] sizes = {12, 11, 10, 9};
    public final SpriteWidget[] cards;
    public float stackWidth, stackHeight;
    public boolean animating;

    /**
     * Side effects on cardButton: it is marked hovered and its state refreshed, and the measuring
     * loop leaves it at state count-1, or unchanged when count is 0.
     */
    public CardStack(final AbstractCardGroup cardButton, final int card, int layoutType, final int count, Array stackArray) {
        super();
        this.layoutType = layoutType;
        stacks = stackArray;
        stackArray.add(this);
        context = cardButton;
        setTransform(false);
        cardButton.hovered = true;
        cardButton.updateState();
        // This item becomes the card container, and dispose disposes it along with the cards
        // inside.
        cardGroup = cardButton.getItem(12);
        addActor(cardGroup);
        // Cards get a rotation flag of 1 unless CardSelectButton reports the layout type as
        // special.
        final boolean rotated = !CardSelectButton.isSpecialType(layoutType);
        cards = new SpriteWidget[4];
        for (int i = 0; i < sizes.length; i++) {
            cards[i] = new SpriteWidget(cardButton, new ChainNode(CellUtil.create(card, 0, 0, sizes[i]), rotated ? 1 : 0));
            cards[i].getColor().a = 0f;
            cards[i].setPosition(getCardX(i), getCardY(i, true));
            // baseZ rises by 0.01 per card from 10, giving each card a distinct value in index
            // order.
            cards[i].baseZ = 10 + i * 0.01f;
            cards[i].fitToBounds = false;
            cardGroup.addActor(cards[i]);
        }
        // The loop measures the full stack extent over states 0 to count-1. Type 1 grows the
        // height by three sprite widths, types 0 and 2 grow the width by three sprite heights, and
        // other types keep the context size. For example, a width of 80 with sprite height 10
        // gives 110.
        stackWidth = cardButton.getWidth();
        stackHeight = cardButton.getHeight();
        for (int i = 0; i < count; i++) {
            cardButton.setState(i);
            if (layoutType == 1) {
                stackHeight = Math.max(stackHeight, cardButton.getHeight() + cardButton.getSpriteWidth() * (sizes.length - 1));
            } else if (layoutType == 2 || layoutType == 0) {
                stackWidth = Math.max(stackWidth, cardButton.getWidth() + cardButton.getSpriteHeight() * (sizes.length - 1));
            }
        }
        animating = false;
    }

    @Override
    public float getPrefWidth() {
        return context.getWidth();
    }

    @Override
    public float getPrefHeight() {
        return context.getHeight();
    }

    /**
     * Centers a context-sized card in this group. Types 0 and 2 then spread the cards one sprite
     * height apart around index 1.5, so a sprite height of 10 gives offsets -15, -5, +5 and +15.
     * Type 1 keeps x, and other types step 3 per card.
     */
    public float getCardX(final int i) {
        float x = (getWidth() - context.getWidth()) * 0.5f;
        if (layoutType != 1) {
            if (layoutType == 2) {
                x -= context.getSpriteHeight() * ((sizes.length - 1) * 0.5f - i);
            } else if (layoutType == 0) {
                x -= context.getSpriteHeight() * ((sizes.length - 1) * 0.5f - i);
            } else {
                x += i * 3;
            }
        }
        return x;
    }

    /**
     * Type 1 spreads the cards vertically by the sprite width with card 0 highest, types 0 and 2
     * keep the center, and other types step down 3 per card.
     */
    public float getCardY(final int i, boolean pile) {
        float y = (getHeight() - context.getHeight()) * 0.5f;
        if (layoutType == 1) {
            y += context.getSpriteWidth() * ((sizes.length - 1) * 0.5f - i);
        } else if (layoutType == 2) {
            // nothing
        } else if (layoutType == 0) {
            // nothing
        } else {
            y -= i * 3;
        }
        // The pile pose drops the card one context height below its rest position, which is where
        // the constructor places it.
        if (pile) {
            y -= context.getHeight();
        }
        return y;
    }

    @Override
    public void dispose() {
        cardGroup.dispose();
    }

    @Override
    public void layout() {
        super.layout();
        float scl = 1;
        for (final Object ne : stacks) {
            CardStack stack = (CardStack) ne;
            // Each stack's ratio is the smaller of its width and height fit against its measured
            // extent, capped at 1, and the minimum over all stacks wins. A stack still sized 0x0
            // brings scl to 0.
            scl = Math.min(scl, Math.min(1, Math.min(stack.getWidth() / stack.stackWidth, stack.getHeight() / stack.stackHeight)));
        }
        final Actor group = cardGroup;
        group.setSize(getWidth(), getHeight());
        group.setOrigin(Align.center);
        group.setScale(scl);
        for (int i = 0; i < sizes.length; ++i) {
            final SpriteWidget card = cards[i];
            if (card.getActions().size == 0) {
                cards[i].setPosition(getCardX(i), getCardY(i, false));
            } else {
                // A card with actions must have a DelayAction wrapping a MoveToAction first. Its
                // target is updated so the card lands at the new position instead of jumping
                // there.
                final MoveToAction mta = (MoveToAction) ((DelayAction) card.getActions().first()).getAction();
                mta.setPosition(getCardX(i), getCardY(i, false));
            }
        }
    }

}
