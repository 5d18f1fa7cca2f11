/*
 * Drives the card board for a FreeCell world: the constructor adds placeholder actors for 16
 * slots, and createBoardView registers those slots as two rows of eight columns. When setZoomMode
 * gets an id the move cache marks active, it zooms the first child move and queues the rest in
 * pendingIds. Each queued id then pops the head as it is zoomed. findAutoSelectIndex prefers a
 * foundation move, then falls back to the queue head, and stop drops the queue once its head
 * leaves the changed list.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.IntArray;

public final class ChainBoard extends org.welvidex.bgl.ui.widgets.AbstractCardBoard {

    public static final int STABILITY = 0;

    /**
     * Holds the queued child moves of a multi-step move, in order; only the head is ever started
     * or checked.
     */
    public final IntArray pendingIds = new IntArray();
    public final com.badlogic.gdx.scenes.scene2d.Actor overlay;

    public ChainBoard(app.games.FreeCell game,
                      app.core4.SoundManager sound,
                      app.game2.CardStyleClassic cardTex,
                      org.welvidex.fpack.widgets.ShaderToggleButton zoomButton,
                      app.core4.AssetRequest idleRequest, app.core4.AssetRequest tableRequest,
                      app.core4.AssetRequest boardRequest) {
        super(game, sound, cardTex, idleRequest, tableRequest, boardRequest);

        this.setToggleButton(zoomButton);
        this.overlay = zoomButton;
        layout.userScale = 1.0f;
        for (int i = 0; i < 16; i++) {
            // Foundation slots take their offset from FOUNDATIONS[0] masked to 0..3, add 12 and OR
            // in 0x400000, so the slot at FOUNDATIONS[0] + 2 gets 14 | 0x400000; every other slot
            // shares one constant.
            app.game.ChainNode n = new app.game.ChainNode(
                    app.games.FreeCell.isFoundation(i)
                            ? ((i - app.games.FreeCell.FOUNDATIONS[0]) & 3) + 12 | 0x400000
                            : 4194313,
                    1);
            n.index = ((app.games.FreeCell) this.game).firstLayer.packIndex(i, 0);
            addCardActor(n);
        }

        selection.localListener = new EventDispatcher(this, 4);
    }

    @Override
    public final void stop() {
        super.stop();
        IntArray array = pendingIds;
        if (array.size != 0) {
            app.game.SyncState game = (app.games.FreeCell) this.game;
            // Flushing first makes the changed list current before the queue head is checked
            // against it.
            game.flush();
            int id = array.first();
            if (!game.changed.contains(id)) {
                array.clear();
            }
        }
    }

    @Override
    public final void setZoomMode(int id, boolean allowed, boolean force) {
        // The head is popped only on an exact match, which keeps the queue in step as each queued
        // id is zoomed in turn.
        if (pendingIds.size > 0 && pendingIds.first() == id) {
            pendingIds.removeIndex(0);
        }

        app.game.SyncState game = this.game;
        if (((app.games.FreeCell) game).moveCache.isActive(id)) {
            IntArray ids = ((app.games.FreeCell) game).moveCache.childrenOf(id);
            pendingIds.clear();
            // Children are copied from offset 1 with count size - 1, so children [a, b, c] zoom a
            // now and leave [b, c] queued; a single child leaves the queue empty.
            pendingIds.addAll(ids, 1, ids.size - 1);
            super.setZoomMode(ids.first(), allowed, force);
        } else {
            super.setZoomMode(id, allowed, force);
        }
    }

    /**
     * Centers the overlay horizontally, just above the board area.
     */
    @Override
    public final void layout() {
        super.layout();
        float x = getWidth() * 0.5f;
        float y = layout.offsetY + 16.0f;
        // Align.bottom anchors the overlay's bottom-center point, not its corner, at these
        // coordinates.
        overlay.setPosition(x, y, com.badlogic.gdx.utils.Align.bottom);
    }

    @Override
    public final org.welvidex.bgl.ui.widgets.ViewPaneLimits createBoardView() {
        org.welvidex.bgl.ui.widgets.SlotLayout layout = new org.welvidex.bgl.ui.widgets.SlotLayout(
                (app.game.PawnGroup) this.game, boardGroup, this.cardSkin);

        for (int i = 0; i < 8; i++) {
            float column = i;
            // Slot i and slot i + 8 share column i; the second uses 1 instead of 0 before the
            // column and -1.25 instead of 0 after it.
            layout.addSlot(i, 0, 13, true, 0, column, 0.f, 1, 0);
            layout.addSlot(i + 8, 0, 13, true, 1, column, -1.25f, 1, 0);
        }
        return layout;
    }

    @Override
    public final int findAutoSelectIndex() {
        app.games.FreeCell game = (app.games.FreeCell) this.game;

        game.flush();
        // The option defaults to on; with it off, only the pending queue is consulted.
        if (game.setup.game.ensureState().getBoolean("auto.foundation", true)) {
            IntArray changed = game.changed;
            for (int i = 0, n = changed.size; i < n; ++i) {
                int id = changed.get(i);
                // The only candidates weighed are moves that target a foundation with a card that
                // is not already on one.
                if (game.slotView.isActive(id) && app.games.FreeCell.isFoundation(game.slotView.getTarget(id))) {
                    app.game.ChainNode cod = game.firstLayer.getPacked(game.slotView.getPosition(id));
                    if (!app.games.FreeCell.isFoundation(game.firstLayer.slotOf(cod.index))) {
                        int rank = app.game.CellUtil.getRank(cod, 1);
                        // Ranks below 2 are returned at once, without checking the foundations.
                        if (rank < 2) {
                            return id;
                        }
                        // A red card checks suits 1 and 2, and any other card checks 0 and 3, each
                        // at rank - 1 or rank - 2 on any of the four foundations.
                        int firstSuit = app.game.CellUtil.isRed(cod) ? 1 : 0;
                        int secondSuit = firstSuit != 0 ? 2 : 3;
                        int belowRank = rank - 1;
                        int twoBelowRank = rank - 2;
                        int[] foundations = app.games.FreeCell.FOUNDATIONS;
                        // Auto-move only when both paired suits already reach one of the two ranks below.
                        if (!app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[0]],
                                firstSuit, belowRank, firstSuit, twoBelowRank)
                                && !app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[1]],
                                firstSuit, belowRank, firstSuit, twoBelowRank)
                                && !app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[2]],
                                firstSuit, belowRank, firstSuit, twoBelowRank)
                                && !app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[3]],
                                firstSuit, belowRank, firstSuit, twoBelowRank)) {
                            continue;
                        }
                        if (!app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[0]],
                                secondSuit, belowRank, secondSuit, twoBelowRank)
                                && !app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[1]],
                                secondSuit, belowRank, secondSuit, twoBelowRank)
                                && !app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[2]],
                                secondSuit, belowRank, secondSuit, twoBelowRank)
                                && !app.game.CellUtil.containsEither(game.firstLayer.slots[foundations[3]],
                                secondSuit, belowRank, secondSuit, twoBelowRank)) {
                            continue;
                        }
                        return id;
                    }
                }
            }
        }
        IntArray array = pendingIds;
        // As a fallback, the queued head is returned only if the game still reports it playable;
        // otherwise the result is -1.
        if (array.size > 0 && game.isPlayable(array.first())) {
            return array.first();
        }
        return -1;
    }
}
