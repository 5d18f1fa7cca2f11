/*
 * Drives one card board in three layouts fixed by the constructor used: CrapetteGame2 gives mode
 * 0, CrapetteGame4 mode 1 and SpiderGame mode 2. Each override branches on mode and either adds
 * work around the AbstractCardBoard call or defers to it, and selection3 holds a differently typed
 * object per mode. In mode 0, setZoomMode fills selection3 with the rest of a history chain,
 * findAutoSelectIndex hands back its head while the game can select it, and stop empties it once
 * the head leaves the changed list.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

import app.game.Cell2;
import app.game.ChainNode;
import app.game.ChainNode;
import app.game.PackedSlotMap;
import app.games.CrapetteGame2;
import app.games.CrapetteGame4;
import app.games.SpiderGame;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.PawnGroup;
import app.game2.CardStyleClassic;
import filters.DefaultActorFilter;

public final class FoundationGameWidget extends AbstractCardBoard {
    public static final int DEFAULT_MODE = 0;
    /**
     * Set once per constructor; every cast of game and selection3 below is chosen by this value.
     */
    public final int mode;
    // Mode-specific state: pending zoom chain (mode 0), a point (mode 1) or the toggle button (mode 2)
    public final Object selection3;

    public FoundationGameWidget(CrapetteGame4 game, SoundManager soundManager,
                                CardStyleClassic cardStyle, AssetRequest bgTableau,
                                AssetRequest bgDeck, AssetRequest bgReserve) {
        this.mode = 1;
        super(game, soundManager, cardStyle, bgTableau, bgDeck, bgReserve);
        selection3 = new Vector2();
        // One actor per grid slot 0 to 15, indexed at depth 0 of that slot through packIndex,
        // matching the 16 visible slots createBoardView lays out for mode 1.
        for (int i = 0; i < 16; ++i) {
            ChainNode card = new ChainNode(4194304, 1);
            card.index = ((CrapetteGame4) this.game).firstLayer.packIndex(i, 0);
            addCardActor(card);
        }
        // Shadow parts are emptied, the service restarted and drag state reset, so the board
        // starts with no shadows or drag in progress.
        shadowService.parts.clear();
        shadowService.newParts.clear();
        shadowService.restart();
        dragDrop.reset();
        dragDrop.dragNodeStrategy = new DefaultActorFilter();
        // All widget listeners give way to a single BoardGestureListener, and boardGroup is made
        // untouchable so its card actors take no hits and taps land on the widget's gesture
        // listener.
        clearListeners();
        boardGroup.setTouchable(Touchable.disabled);
        addListener(new BoardGestureListener(this));
        invalidateLayout();
    }

    @Override
    public final void stop() {
        // In mode 0 the pending chain is kept only while its head is still among the game's
        // changed indices after flush. Otherwise the whole chain is dropped: queue [9, 12] with
        // changed [4] becomes empty, while changed [9, 4] keeps it.
        if (mode == DEFAULT_MODE) {
            super.stop();
            IntArray uf = (IntArray) selection3;
            if (uf.size > 0) {
                CrapetteGame2 game = (CrapetteGame2) this.game;
                game.flush();
                int c = uf.first();
                if (!game.changed.contains(c)) {
                    uf.clear();
                }
            }
        } else {
            super.stop();
        }
    }

    @Override
    public final void selectPawn(ChainNode card, int taps) {
        // Spider (mode 2) deals from its stock, slot 0, on a tap on the stock's top card.
        if (mode == 2 && ((SpiderGame) game).firstLayer.slotOf(card.index) == 0 && game.hasChanged(((SpiderGame) game).baseKey)) {
            setZoomMode(((SpiderGame) game).baseKey, true, false);
        } else {
            super.selectPawn(card, taps);
        }
    }

    @Override
    public final void setZoomMode(int index, boolean immediate, boolean ignoreHints) {
        // Mode 0 follows chains stored in history. A queue head equal to index is popped first. A
        // mapped index then restarts the queue with every element after the mapping's first, and
        // the zoom targets that first element. E.g. a mapping for 7 of [3, 9, 12] leaves the queue
        // [9, 12] and zooms 3. A one-element mapping leaves the queue empty.
        if (mode == DEFAULT_MODE) {
            IntArray uf = (IntArray) selection3;
            if (uf.size > 0 && uf.first() == index) {
                uf.removeIndex(0);
            }
            CrapetteGame2 game = (CrapetteGame2) this.game;
            if (game.history.hasMapping(index)) {
                IntArray h = game.history.getMapping(index);
                uf.clear();
                uf.addAll(h, 1, h.size - 1);
                int f = h.first();
                super.setZoomMode(f, immediate, ignoreHints);
            } else {
                super.setZoomMode(index, immediate, ignoreHints);
            }
        } else {
            super.setZoomMode(index, immediate, ignoreHints);
        }
    }

    @Override
    public final void setZoomListener(Cell2 under) {
        // Once pendingCount reaches shadowService.base and wasteTarget can be selected, the active
        // seat's waste actor plays the select effect with the excess. The seat is the lowest set
        // bit of activeMask: mask 0b10 gives seat 1 and wasteSlots[1], and pendingCount 5 over
        // base 3 passes 2.
        if (mode == DEFAULT_MODE) {
            super.setZoomListener(under);
            if (pendingCount >= shadowService.base) {
                CrapetteGame2 game = (CrapetteGame2) this.game;
                int t = game.wasteTarget;
                if (game.canSelect(t)) {
                    t = CrapetteGame2.wasteSlots[Integer.numberOfTrailingZeros(game.activeMask)];
                    cardActors.get(t).playSelectEffect(pendingCount - shadowService.base);
                }
            }
        } else {
            super.setZoomListener(under);
        }
    }

    @Override
    public final void layout() {
        // In mode 2 the toggle button's bottom centre goes to half the widget width and 16 units
        // above the padding bounds' y, read after super.layout().
        if (mode == 2) {
            super.layout();
            Actor uf = (Actor) selection3;
            float pos = getWidth() * 0.5f;
            uf.setPosition(pos, layout.paddingBounds.y + 8f * 2, Align.bottom);
        } else {
            super.layout();
        }
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        if (mode == DEFAULT_MODE) {
            CrapetteGame2 game = (CrapetteGame2) this.game;
            // flip is true when only one distinct seat is active. It then gives seat 1's waste,
            // tableau and stock, and reserve and foundation slots 0 to 3, a last argument of 0
            // instead of 180. The latter group also gets -1 instead of 1 just before it.
            boolean flip = game.setup.countDistinctActive() == 1;
            float ofs = flip ? 0 : 180;
            SlotLayout slotLayout = new SlotLayout((app.game.PawnGroup) game, boardGroup, cardSkin);
            slotLayout.addSlot(CrapetteGame2.wasteSlots[0], 0, 52, false, 0, -1.75f, 0.25f, 1, 0);
            slotLayout.addSlot(CrapetteGame2.tableauSlots[0], 0, 52, false, 0, -0.5f, 0.25f, 1, 0);
            slotLayout.addSlot(CrapetteGame2.stockSlots[0], 0, 24, false, 0, 0.75f, 0.25f, 1, 0);

            slotLayout.addSlot(CrapetteGame2.wasteSlots[1], 0, 52, false, 0, -1.75f, 5.25f, 1, ofs);
            slotLayout.addSlot(CrapetteGame2.tableauSlots[1], 0, 52, false, 0, -0.5f, 5.25f, 1, ofs);
            slotLayout.addSlot(CrapetteGame2.stockSlots[1], 0, 24, false, 0, 0.75f, 5.25f, 1, ofs);
            float rofs = flip ? 0 : 180;
            float radd = flip ? -1 : 1;
            // Row i sits at 1.25 + i, so the four rows fill 1.25 to 4.25 between seat 0's row at
            // 0.25 and seat 1's at 5.25. Per row, foundation i, reserve i, reserve i + 4 and
            // foundation i + 4 stand at -2, -1, 0 and 1.
            for (int i = 0; i < 4; ++i) {
                slotLayout.addSlot(CrapetteGame2.reserveSlots[i], 0, 13, false, 0, -1.0f, 1.25f + i, radd, rofs);
                slotLayout.addSlot(CrapetteGame2.reserveSlots[i + 4], 0, 13, false, 0, 0, 1.25f + i, 1, 0);

                slotLayout.addSlot(CrapetteGame2.foundationSlots[i], 0, 12, false, 2, -2.0f, 1.25f + i, radd, rofs);
                slotLayout.addSlot(CrapetteGame2.foundationSlots[i + 4], 0, 12, false, 2, 1, 1.25f + i, 1, 0);
            }
            return slotLayout;
        } else if (mode == 1) {
            SlotLayout slotLayout = new SlotLayout((app.game.PawnGroup) this.game, boardGroup, cardSkin);
            // Slot i goes to column i % 4 and row i >> 2, e.g. slot 9 to column 1, row 2, giving a
            // 4 by 4 grid. Slots 16 to 28 are registered but hidden.
            for (int i = 0; i < 16; ++i) {
                slotLayout.addSlot(i, 0, 1, true, 0, i % 4, i >> 2, 1, 0);
            }
            for (int i = 0; i < 13; ++i) {
                slotLayout.addHiddenSlot(i + 16);
            }
            return slotLayout;
        } else {
            SlotLayout slotLayout = new SlotLayout((app.game.PawnGroup) this.game, boardGroup, cardSkin);
            // Slots 0 and 19 share the origin. The eight LOW_RANKS slots run along row 0 from 2 to
            // 9, and the ten HIGH_RANKS slots along row -1.15 from 0 to 9.
            slotLayout.addSlot(0, 0, 54, false, 0, 0.0f, 0.0f, 1, 0);
            slotLayout.addSlot(19, 0, 54, false, 0, 0.0f, 0.0f, 1, 0);
            for (int i = 0; i < 8; ++i) {
                slotLayout.addSlot(SpiderGame.LOW_RANKS[i], 0, 13, true, 0, 2 + i, 0, 1, 0);
            }
            for (int i = 0; i < 10; ++i) {
                slotLayout.addSlot(SpiderGame.HIGH_RANKS[i], 0, 18, false, 1, i, -1.15f, 1, 0);
            }
            return slotLayout;
        }
    }

    @Override
    public final int findAutoSelectIndex() {
        // Returns an index to select automatically, or -1. Mode 0 checks in order: a single move
        // into a reserve slot, then a pair of moves by one owner whose first goes into a reserve
        // slot. Both need auto.foundation on (default true) and a human active seat. After that
        // come the queued chain head if selectable, then foundation rebalancing.
        if (mode == DEFAULT_MODE) {
            CrapetteGame2 game = (CrapetteGame2) this.game;
            game.flush();
            {
                IntArray newCards = game.changed;
                if (newCards.size == 1 && game.slotView.isMove(newCards.first())) {
                    int slot = game.slotView.getTarget(newCards.first());
                    if (CrapetteGame2.reserveSlots[0] <= slot && slot <= CrapetteGame2.reserveSlots[7]
                            && game.setup.game.ensureState().getBoolean("auto.foundation", true)) {
                        int activeSeat = Integer.numberOfTrailingZeros(game.activeMask);
                        if (game.setup.getSeat(activeSeat).isHuman()) {
                            return newCards.first();
                        }
                    }
                }
                if (newCards.size == 2 && game.slotView.isMove(newCards.first()) && game.slotView.isMove(newCards.get(1))) {
                    int slot = game.slotView.getTarget(newCards.first());
                    if (CrapetteGame2.reserveSlots[0] <= slot && slot <= CrapetteGame2.reserveSlots[7]
                            && game.setup.game.ensureState().getBoolean("auto.foundation", true)) {
                        int activeSeat = Integer.numberOfTrailingZeros(game.activeMask);
                        if (game.setup.getSeat(activeSeat).isHuman()
                                && game.slotView.getOwner(newCards.first()) == game.slotView.getOwner(newCards.get(1))) {
                            return newCards.first();
                        }
                    }
                }
            }
            {
                IntArray sel = (IntArray) selection3;
                if (sel.size > 0 && game.canSelect(sel.first())) return sel.first();
            }
            // Rebalancing runs only with optimize.zoom on (default false), this widget holding the
            // active mask's flag, and view width equal to scaled width within 0.00001.
            if (game.setup.game.ensureState().getBoolean("optimize.zoom", false)
                    && hasFlag(game.activeMask)) {
                if (Math.abs(layout.viewBounds.width - layout.scaledBounds.width) < 0.00001) {
                    int lo;
                    int hi = lo = 15;
                    int mx;
                    int mi = mx = 0;
                    PackedSlotMap cells = game.firstLayer;
                    // The game's foundationCounts array receives all eight foundation sizes and is
                    // left sorted in place. mx and mi take the largest size among foundations 0 to
                    // 3 and 4 to 7.
                    for (int i = 0; i < 8; ++i) {
                        int sz = game.foundationCounts[i] = cells.slotSize(CrapetteGame2.foundationSlots[i]);
                        if (i < 4) {
                            if (sz > mx) mx = sz;
                            if (sz < lo) lo = sz;
                        } else {
                            if (sz > mi) mi = sz;
                            if (sz < hi) hi = sz;
                        }
                    }
                    Arrays.sort(game.foundationCounts);
                    // minK is the fourth smallest size and maxK the largest. E.g. sizes [4,0,0,0]
                    // and [4,0,0,0] give mx = mi = 4, minK 0 and maxK 4, and since 4 + 0 < 4 + 4 -
                    // 1 the swap pass runs.
                    int minK = game.foundationCounts[3];
                    int maxK = game.foundationCounts[7];
                    if (maxK + minK < mx + mi - 1) {
                        // swap each left foundation above the median with a right foundation at or below it
                        boolean changed = false;
                        // Each left foundation larger than minK swaps with the first right
                        // foundation holding at most minK, with sizes re-read each time. In the
                        // example, foundation 0 swaps with foundation 5, the first right one
                        // holding 0.
                        for (int siLo = 0; siLo < 4; ++siLo) {
                            int slotLo = CrapetteGame2.foundationSlots[siLo];
                            int szLo = cells.slotSize(slotLo);
                            if (szLo > minK) {
                                for (int siHi = 0; siHi < 4; ++siHi) {
                                    int slotHi = CrapetteGame2.foundationSlots[4 + siHi];
                                    int szHi = cells.slotSize(slotHi);
                                    if (szHi <= minK) {
                                        cells.swap(slotLo, slotHi);
                                        changed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // A swap marks the game dirty yet still returns -1, so nothing is
                        // auto-selected on that pass.
                        if (changed) {
                            game.setDirty(true);
                            return -1;
                        }
                    }
                }
            }
            return -1;
        }
        // Mode 2 returns the first changed move whose target lies between LOW_RANKS[0] and
        // LOW_RANKS[7] inclusive, when auto.foundation is on. Mode 1 reaches -1 directly.
        if (mode == 2) {
            SpiderGame game = (SpiderGame) this.game;
            if (game.setup.game.ensureState().getBoolean("auto.foundation", true)) {
                game.flush();
                IntArray changed = game.changed;
                for (int i = 0; i < changed.size; ++i) {
                    int c = changed.get(i);
                    if (game.slotView.isMove(c) && game.slotView.getTarget(c) >= SpiderGame.LOW_RANKS[0]
                            && game.slotView.getTarget(c) <= SpiderGame.LOW_RANKS[7]) {
                        return c;
                    }
                }
            }
        }
        return -1;
    }

    public FoundationGameWidget(CrapetteGame2 game, SoundManager soundManager,
                                CardStyleClassic cardStyle, AssetRequest bgTableau,
                                AssetRequest bgDeck, AssetRequest bgReserve) {
        this.mode = DEFAULT_MODE;
        super(game, soundManager, cardStyle, bgTableau, bgDeck, bgReserve);
        selection3 = new IntArray();
        shadowService.setListener(new CardShadowFilter());
        dragDrop.dragNodeStrategy = new DefaultActorFilter();
        dragDrop.moveFilter = new PawnMoveFilter((PawnGroup) this.game);
        selection.localListener = new EventDispatcher(this, 2);
        // One actor per slot 0 to 21 at depth 0. Reserve slots take (offset from reserveSlots[0] &
        // 3) + 12 with 0x400000 set, so offset 5 gives 13; the rest take 4194313. Both seats'
        // waste actors get a HouseTapListener with 0, and their tableau actors one with 1.
        for (int i = 0; i < 22; ++i) {
            ChainNode card = new ChainNode(
                    i >= CrapetteGame2.reserveSlots[0] && i <= CrapetteGame2.reserveSlots[7]
                            ? (i - CrapetteGame2.reserveSlots[0] & 3) + 12 | 0x400000
                            : 4194313, 1);
            card.index = ((CrapetteGame2) this.game).firstLayer.packIndex(i, 0);
            Actor wa = addCardActor(card);
            if (i == CrapetteGame2.wasteSlots[0] || i == CrapetteGame2.wasteSlots[1]) {
                wa.addListener(new HouseTapListener(this, i, 0));
            } else if (i == CrapetteGame2.tableauSlots[0] || i == CrapetteGame2.tableauSlots[1]) {
                wa.addListener(new HouseTapListener(this, i, 1));
            }
        }
    }

    public FoundationGameWidget(SpiderGame game, SoundManager soundManager,
                                CardStyleClassic cardStyle, ShaderToggleButton toggleButton,
                                AssetRequest bgTableau, AssetRequest bgDeck, AssetRequest bgReserve) {
        this.mode = 2;
        super(game, soundManager, cardStyle, bgTableau, bgDeck, bgReserve);
        setToggleButton(toggleButton);
        selection3 = toggleButton;
        layout.setAspectAnchor(1.0f);
        // One actor for every slot except the last, at depth 0. Slots where isLowRank holds take 2
        // and the rest take 9, each with 0x400000 set; selection3 keeps the toggle button that
        // layout positions.
        for (int i = 0; i < ((SpiderGame) this.game).firstLayer.slots.length - 1; ++i) {
            ChainNode card = new ChainNode((SpiderGame.isLowRank(i) ? 2 : 9) | 0x400000, 1);
            card.index = ((SpiderGame) this.game).firstLayer.packIndex(i, 0);
            addCardActor(card);
        }
        selection.localListener = new EventDispatcher(this, 6);
        shadowService.setListener(new CardShadowFilter());
        dragDrop.moveFilter = new PawnMoveFilter((app.game.PawnGroup) this.game);
    }

}
