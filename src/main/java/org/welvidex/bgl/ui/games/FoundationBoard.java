/*
 * Builds and arranges the card board for a KingPileLogic world: five centre columns, each pairing
 * a thirdSlots and a fourthSlots slot, plus one pair of slots per seat. The constructor adds
 * placeholder actors for these slots and hooks in the shadow filter, the drag-and-drop collector
 * and the move filter. layoutCells puts each seat pair on the side and rank the setup assigns,
 * fits the board to the view's aspect ratio and moves actors whose slot position changed. act runs
 * layoutCells animated every frame, and invalidateLayout runs it without animation.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.IntArray;

import java.util.Iterator;

/**
 * Card board with a central row of stacks and piles placed on up to four sides around it.
 */
public final class FoundationBoard extends org.welvidex.bgl.ui.widgets.AbstractCardBoard {

    public static final int STABILITY = 0;

    public FoundationBoard(app.games.KingPileLogic game,
                           app.core4.SoundManager sound,
                           app.game2.TarotCardSprites cardTex,
                           app.core4.AssetRequest idleRequest, app.core4.AssetRequest tableRequest,
                           app.core4.AssetRequest boardRequest) {
        super(game, sound, cardTex, idleRequest, tableRequest, boardRequest);
        shadowService.setListener(new CardShadowFilter());

        org.welvidex.bgl.ui.widgets.DragNDropService dnd = dragDrop;
        dnd.pathCollector = new paths.ChainActorCollector();
        dnd.moveFilter = new PawnMoveFilter((app.game.PawnGroup) this.game);

        selection.localListener = new EventDispatcher(this, 1);
        for (int t = 0; t < 5; t++) {
            app.game.ChainNode codA = new app.game.ChainNode(4194313, 1);
            codA.index = ((app.games.KingPileLogic) this.game).firstLayer.packIndex(app.games.KingPileLogic.fourthSlots[t], 0);
            addCardActor(codA);
            // The thirdSlots placeholders get t + 12 ORed with 0x400000, so t = 2 gives 14 |
            // 0x400000.
            app.game.ChainNode codB = new app.game.ChainNode(t + 12 | 0x400000, 1);
            codB.index = ((app.games.KingPileLogic) this.game).firstLayer.packIndex(app.games.KingPileLogic.thirdSlots[t], 0);
            addCardActor(codB);
        }
        for (int i = 0; i < ((app.games.KingPileLogic) this.game).setup.seats.size; i++) {
            app.game.ChainNode cod0 = new app.game.ChainNode(4194313, 1);
            cod0.index = ((app.games.KingPileLogic) this.game).firstLayer.packIndex(app.games.KingPileLogic.firstSlots[i], 0);
            // Only the actor in each seat's first slot gets a click dispatcher.
            addCardActor(cod0).addListener(new ClickDispatcher(this, 1));
            app.game.ChainNode cod1 = new app.game.ChainNode(4194313, 1);
            cod1.index = ((app.games.KingPileLogic) this.game).firstLayer.packIndex(app.games.KingPileLogic.secondSlots[i], 0);
            addCardActor(cod1);
        }
    }

    public final void layoutCells(boolean animate) {
        org.welvidex.bgl.ui.widgets.SpriteSource cc = this.cardSkin;
        float cardW = cc.getWidth();
        float cardH = cc.getHeight();
        float cardAspectRatio = cardW * 1.0f / cardH;

        app.games.KingPileLogic game = (app.games.KingPileLogic) this.game;
        int n = game.setup.seats.size;

        // Number of piles on each side: 0 bottom, 1 right, 2 top, 3 left.
        int bottomCount = game.setup.countPositionsOnSide(0);
        int rightCount = game.setup.countPositionsOnSide(1);
        int topCount = game.setup.countPositionsOnSide(2);
        int leftCount = game.setup.countPositionsOnSide(3);
        // Starting at 6 keeps the centre stack height from shrinking below six cards' worth,
        // whatever the stacks hold.
        int maxInternalLength = 6;
        for (int t = 0; t < 5; t++) {
            int len = game.firstLayer.slotSize(app.games.KingPileLogic.fourthSlots[t]);
            if (len > maxInternalLength) maxInternalLength = len;
        }

        // Heights here are in card heights. With sprite width 20, card height 100 and six cards,
        // the centre stack is 20 * 5 / 100 + 2 = 3.0.
        float centerStackH = cc.getSpriteWidth() * (maxInternalLength - 1) / cardH + 2.0f;
        // Each occupied top or bottom side adds (cardH + 16) / cardH, which is 1.16 for a card
        // height of 100.
        float columnH = (topCount == 0 ? 0.0f : cardH + 16.0f) / cardH
                + ((bottomCount == 0 ? 0.0f : cardH + 16.0f) / cardH + centerStackH);

        // Side piles lie rotated, so each occupied left or right side adds a card height plus 16,
        // in card widths, to the five centre columns. Top and bottom rows need 2.2 widths per
        // pile: two cards with a tenth spare.
        float boardW = Math.max((leftCount == 0 ? 0.0f : cardH + 16.0f) / cardW
                        + ((rightCount == 0 ? 0.0f : cardH + 16.0f) / cardW + 5.0f),
                Math.max(bottomCount, topCount) * 2 * 1.0f * 1.1f);
        float boardH = Math.max(columnH, Math.max(rightCount, leftCount) * 2 * 1.0f * 1.1f);

        // Letterbox extras on the axis that has spare room.
        float viewAR = getWidth() / getHeight();
        float boardPixelW = boardW * cardW;
        float boardPixelH = boardH * cardH;
        float contentAR = boardPixelW / boardPixelH;
        float extraCellW;
        // Only one axis gets extra room: a 2.0 view with a 1000 by 1000 pixel board gives
        // extraCellW = (2000 - 1000) * 0.5 / cardW and extraCellH = 0.
        if (viewAR <= contentAR) {
            extraCellW = 0.0f;
        } else {
            extraCellW = (boardPixelH * viewAR - boardPixelW) * 0.5f / cardW;
        }
        float extraCellH;
        if (viewAR >= contentAR) {
            extraCellH = 0.0f;
        } else {
            extraCellH = (boardPixelW / viewAR - boardPixelH) * 0.5f / cardH;
        }

        for (int i = 0; i < n; i++) {
            final int slotType = game.setup.sideOf(i);
            final int slotIndex = game.setup.rankOnSide(i);
            org.welvidex.bgl.ui.widgets.StackSlot slot = ((org.welvidex.bgl.ui.widgets.SlotLayout) this.boardView)
                    .findSlot(app.games.KingPileLogic.firstSlots[i]);
            org.welvidex.bgl.ui.widgets.StackSlot slot1 = ((org.welvidex.bgl.ui.widgets.SlotLayout) this.boardView)
                    .findSlot(app.games.KingPileLogic.secondSlots[i]);

            if (slotType == 3) {
                // Left piles run downward as slotIndex grows, with step being the spare height
                // shared evenly between them; the second slot sits one aspect ratio lower.
                float step = (boardH - leftCount * 2 * cardAspectRatio) / leftCount;
                slot.offset.set(-0.5f * cardH / cardW - 2.5f - 16.0f / cardW - extraCellW,
                        boardH - step * 0.5f - (step + cardAspectRatio) * slotIndex - boardH * 0.5f
                                - cardAspectRatio * 0.5f,
                        0);
                slot.rotation = 90.f;
                slot1.offset.set(slot.offset).add(0, -cardAspectRatio, 0);
                slot1.rotation = 90.f;
            } else if (slotType == 2) {
                // Top piles run from right to left. With boardW 5 and two piles, step is 0.5 and x
                // is 1.75 for rank 0 and -0.75 for rank 1, and the second slot sits one width
                // further left.
                float step = (boardW - topCount * 2 * 1.0f) / topCount;
                slot.offset.set(boardW - step * 0.5f - (step + 2.0f) * slotIndex - boardW * 0.5f - 0.5f,
                        16.0f / cardH + 2.0f + extraCellH,
                        0);
                slot.rotation = 0.f;
                slot1.offset.set(slot.offset).add(-1, 0, 0);
                slot1.rotation = 0.f;
            } else if (slotType == 1) {
                // Right piles run upward, with the second slot one aspect ratio higher.
                float step = (boardH - rightCount * 2 * cardAspectRatio) / rightCount;
                slot.offset.set(16.0f / cardW + (cardH * 0.5f / cardW + 2.5f) + extraCellW,
                        cardAspectRatio * 0.5f + ((step + cardAspectRatio) * slotIndex + step * 0.5f - boardH * 0.5f),
                        0);
                slot.rotation = 90.f;
                slot1.offset.set(slot.offset).add(0, cardAspectRatio, 0);
                slot1.rotation = 90.f;
            } else if (slotType == 0) {
                // Bottom piles run from left to right below the centre stack, with the second slot
                // one width to the right.
                float step = (boardW - bottomCount * 2 * 1.0f) / bottomCount;
                slot.offset.set((step + 2.0f) * slotIndex + step * 0.5f - boardW * 0.5f + 0.5f,
                        1.0f - centerStackH - 16.0f / cardH - extraCellH,
                        0);
                slot.rotation = 0.f;
                slot1.offset.set(slot.offset).add(1, 0, 0);
                slot1.rotation = 0.f;
            }
        }

        Iterator iterator = cardActors.iterator();
        while (iterator.hasNext()) {
            org.welvidex.bgl.ui.widgets.SpriteWidget actor = (org.welvidex.bgl.ui.widgets.SpriteWidget) iterator.next();
            int slotType = game.firstLayer.slotOf(actor.card.index);
            // Actors in slots numbered 12 or more are not repositioned here.
            if (slotType >= 12) continue;
            this.boardView.bind(actor.card, scratchPosition);
            // A move happens only when the actor drifts more than 0.01 from its bound slot
            // position, so a settled board issues no moves from the per-frame call.
            if (Math.abs(actor.getX() - scratchPosition.x) > 0.01f
                    || Math.abs(actor.getY() - scratchPosition.y) > 0.01f) {
                // scratchPosition is shared, so z must be set again before each move.
                scratchPosition.z = -0.1f;
                scratchPosition.moveActorTo(actor, animate ? 0.5f : 0.f, false, 0.f);
                // Every node in that slot then follows, from the top node down via prev, always
                // over 0.5 s even when animate is false.
                for (app.game.ChainNode cod = game.firstLayer.slots[slotType]; cod != null; cod = cod.prev) {
                    this.boardView.bind(cod, scratchPosition);
                    scratchPosition.moveActorTo((org.welvidex.bgl.ui.widgets.SpriteWidget) cod.payload, 0.5f, false, 0.f);
                }
            }
        }
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        layoutCells(true);
    }

    @Override
    public final void invalidateLayout() {
        // Slot offsets are recomputed without animation before the superclass invalidation runs.
        layoutCells(false);
        super.invalidateLayout();
    }

    @Override
    public final org.welvidex.bgl.ui.widgets.ViewPaneLimits createBoardView() {
        org.welvidex.bgl.ui.widgets.SlotLayout layout = new org.welvidex.bgl.ui.widgets.SlotLayout(
                (app.game.PawnGroup) this.game, boardGroup, this.cardSkin);
        int n = ((app.games.KingPileLogic) this.game).setup.seats.size;

        for (int i = 0; i < n; i++) {
            // Seat slots are registered at the origin; layoutCells later overwrites their offsets
            // and rotation.
            layout.addSlot(app.games.KingPileLogic.firstSlots[i], 1, 81, true, 0, 0, 0, 1, 0);
            layout.addSlot(app.games.KingPileLogic.secondSlots[i], 1, 81, true, 0, 0, 0, 1, 0);
        }
        for (int t = 0; t < 5; t++) {
            // Centre columns run from -2 to 2 around the middle.
            float column = t + -2.0f;
            layout.addSlot(app.games.KingPileLogic.thirdSlots[t], 1, 22, true, 0, column, 1, 1, 0);
            layout.addSlot(app.games.KingPileLogic.fourthSlots[t], 1, 22, false, 1, column, 0, 1, 0);
        }
        return layout;
    }

    @Override
    public final int findAutoSelectIndex() {
        app.games.KingPileLogic game = (app.games.KingPileLogic) this.game;
        // Unlike ChainBoard, this method flushes only when the option is on, and it has no queued
        // fallback.
        if (game.setup.game.ensureState().getBoolean("auto.foundation", true)) {
            game.flush();
            IntArray changed = game.changed;
            for (int i = 0, n = changed.size; i < n; ++i) {
                int id = changed.get(i);
                if (game.slotView.isMove(id)
                        && app.games.KingPileLogic.inThirdGroup(game.slotView.getTarget(id))) {
                    return id;
                }
            }
        }
        return -1;
    }
}
