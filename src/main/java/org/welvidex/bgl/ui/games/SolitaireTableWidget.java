/*
 * Card table for a KlondikeGame2 world with 13 slots. The constructor sets up selection, shadow
 * and drag filters, and adds a placeholder card actor for every slot except 1; slot 0's
 * placeholder is kept as stockButton. createBoardView builds four SlotLayouts inside a
 * SelectableTransform. Each frame, act() passes a two-bit flag to it and lays out again when the
 * choice changes. stop() keeps the stock placeholder's face in step with the world.
 * findAutoSelectIndex chooses an index for auto-play from the world's changed list.
 */
package org.welvidex.bgl.ui.games;

import filters.DefaultActorFilter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import app.games.KlondikeGame;
import app.games.KlondikeGame2;
import app.game.Cell2;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PawnGroup;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.SelectableTransform;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.SpriteSource;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.bgl.ui.widgets.ToggleListener;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game2.CardStyleClassic;

public final class SolitaireTableWidget extends AbstractCardBoard implements ToggleListener {

    public static final int DEFAULT_FLAGS = 0;

    public final Actor toggleButton;
    public SpriteWidget stockButton;
    /**
     * The value is stored inverted from onToggled's argument. When it is false, act() sets bit 0
     * of the layout flag.
     */
    public boolean showHints = true;

    public SolitaireTableWidget(KlondikeGame2 world, SoundManager soundManager, CardStyleClassic cardStyleClassic, ShaderToggleButton shaderToggleButton, AssetRequest drop, AssetRequest pickup, AssetRequest click) {
        super(world, soundManager, cardStyleClassic, drop, pickup, click);
        setToggleButton(shaderToggleButton);
        toggleButton = shaderToggleButton;

        layout.setAspectAnchor(.95f);

        selection.localListener = new EventDispatcher(SolitaireTableWidget.this, 5);
        shadowService.setListener(new CardShadowFilter());
        dragDrop.moveFilter = new PawnMoveFilter((PawnGroup) world);
        dragDrop.dragNodeStrategy = new DefaultActorFilter();

        // Each placeholder type has 0x400000 set. Foundations add 12 plus a suit of 0 to 3, taken
        // from the offset to FOUNDATION_PILES[0]; other slots add 9. If FOUNDATION_PILES[0] were
        // 2, slot 4 would give 0x400000 | 14.
        for (int i = 0 ; i < 13 ; i++) {
            if (i == 1) continue;
            int pieceType = 0x400000;
            if (KlondikeGame2.isFoundation(i)) {
                int suit = (i - KlondikeGame2.FOUNDATION_PILES[0]) & 3;
                pieceType |= 12 + suit;
            } else {
                pieceType |= 9;
            }
            ChainNode pawn = new ChainNode(pieceType, 1);
            // The placeholder takes node position 0 of slot i.
            pawn.index = world.state.nodeIndex(i, 0);
            SpriteWidget widget = addCardActor(pawn);
            if (i == 0) {
                stockButton = widget;
                stockButton.addListener(new ClickDispatcher(SolitaireTableWidget.this, 3));
            }
        }
    }

    @Override
    public final void selectPawn(ChainNode card, int taps) {
        KlondikeGame2 klondike = (KlondikeGame2) world;
        // The stock's cards cover stockButton: a tap on one draws, as a tap on the placeholder does.
        if (klondike.firstLayer.slotOf(card.index) == 0 && klondike.hasChanged(klondike.stockIndex)) {
            // The tap goes to the stock index as a zoom with removeZoom set, instead of the usual
            // card selection.
            setZoomMode(klondike.stockIndex, true, false);
        } else {
            super.selectPawn(card, taps);
        }
    }

    @Override
    public final void act(float delta) {
        // auto.landscape defaults to true. Bit 1 is set only when that option holds and the widget
        // is wider than it is tall.
        int flag = ((KlondikeGame) ((KlondikeGame2) world).spec.game).ensureState().getBoolean("auto.landscape", (!false)) && getWidth() > getHeight() ? 2 : 0;
        if (!showHints) {
            flag |= 1;
        }
        // Layout is redone only when select reports a switch, not on every frame.
        if (((SelectableTransform) boardView).select(flag)) {
            invalidateLayout();
        }
        super.act(delta);
    }

    @Override
    public final void stop() {
        super.stop();
        // The face is 9 when the selected index has changed and 17 otherwise. Comparing values
        // first means a node is rebuilt only when the face actually differs.
        int pieceType = 0x400000 | ((((KlondikeGame2) world).hasChanged(((KlondikeGame2) world).selected)) ? 9 : 17);
        if (stockButton.card.value != pieceType) {
            stockButton.card = new ChainNode(pieceType, 1);
            stockButton.initialize();
        }
    }

    @Override
    public final void layout() {
        super.layout();
        // The button is centred across the widget, with its bottom edge 16 above the padding
        // bounds.
        toggleButton.setPosition(getWidth() * .5f, layout.paddingBounds.y + 16, Align.bottom);
    }

    @Override
    public final void onToggled(boolean showHints) {
        this.showHints = !showHints;
    }

    @Override
    public final void setZoomListener(Cell2 cell) {
        super.setZoomListener(cell);
        // The effect is passed how far pendingCount exceeds the shadow base, and only runs while nodes[0]
        // is null.
        if (pendingCount > shadowService.base && ((KlondikeGame2) world).hasChanged(((KlondikeGame2) world).selected) && ((KlondikeGame2) world).state.nodes[0] == null) {
            // For example, a pendingCount of 7 with a base of 4 passes 3.
            stockButton.playSelectEffect(pendingCount - shadowService.base);
        }
    }

    @Override
    public final int findAutoSelectIndex() {
        KlondikeGame2 klondike = (KlondikeGame2) world;
        // The flush updates changed before any of the checks below read it.
        klondike.flush();
        // With slot 1 empty, the selected index wins over any foundation move, as long as it is
        // among the changed indices.
        if (klondike.state.isSlotEmpty(1) && klondike.changed.contains(klondike.selected)) {
            return klondike.selected;
        }
        // auto.foundation defaults to true. When it is off, only the rule above can give an index;
        // otherwise the result is -1.
        if (((KlondikeGame) klondike.spec.game).ensureState().getBoolean("auto.foundation", (!false))) {
            IntArray changed = klondike.changed;
            int changedLen = changed.size;
            for (int i = 0 ; i < changedLen ; i++) {
                int nodeIndex;
                ChainNode pawn;
                // A candidate is a move whose target is a foundation. pawn is the packed node at
                // the move's source position, and moves whose source is already a foundation are
                // skipped.
                if (klondike.slotView.isMove(nodeIndex = changed.get(i)) && KlondikeGame2.isFoundation(klondike.slotView.getTarget(nodeIndex))) {
                    pawn = klondike.state.getPacked(klondike.slotView.getPosition(nodeIndex));
                    if (!KlondikeGame2.isFoundation(klondike.state.slotOf(pawn.index))) {
                        // When the count from pawn is below 2, the move is returned at once, with
                        // no foundation check.
                        int size = CellUtil.countCells(pawn, 1);
                        if (size < 2) {
                            return nodeIndex;
                        }
                        // A red pawn tests colours 1 and 2; any other tests 0 and 3. Each colour
                        // is checked with size - 1 and size - 2 against all four foundation tops.
                        boolean currentRed = CellUtil.isRed(pawn);
                        int color = currentRed ? 1 : 0;
                        int altColor = currentRed ? 2 : 3;
                        // both color checks must find a matching foundation
                        boolean canCurrent = CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[0]], color, size - 1, color, size - 2)
                                || CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[1]], color, size - 1, color, size - 2)
                                || CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[2]], color, size - 1, color, size - 2)
                                || CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[3]], color, size - 1, color, size - 2);
                        // When this fails, the loop goes on, so the first index in changed order
                        // that passes wins.
                        if (canCurrent
                                && (CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[0]], altColor, size - 1, altColor, size - 2)
                                || CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[1]], altColor, size - 1, altColor, size - 2)
                                || CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[2]], altColor, size - 1, altColor, size - 2)
                                || CellUtil.canStack(klondike.state.nodes[KlondikeGame2.FOUNDATION_PILES[3]], altColor, size - 1, altColor, size - 2))) {
                            return nodeIndex;
                        }
                    }
                }
            }
        }
        // No changed index qualified.
        return -1;
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        KlondikeGame2 klondike;
        // Only slot 1 gets the draw count: 3 with draw.by.three and 0 without. The flat layouts
        // below use 4 instead.
        int drawnCards = (klondike = (KlondikeGame2) world).spec.options.getBoolean("draw.by.three", false) ? 3 : 0;
        PawnGroup world = klondike;
        SpriteSource cardsActor = cardSkin;
        SlotLayout topLayout = new SlotLayout(world, boardGroup, cardsActor);
        // Every layout gives slots 0-1 a third argument of 52, slots 2-5 a third argument of 13,
        // and slots 6-12 a third argument of 26. Here slots 2-5 sit at 0 and slots 0-1 at 8; the
        // flipped layout swaps these two, while slots 6-12 keep 7 down to 1.
        topLayout.addSlot(0, 0, 52, false, 0, 8, -1.6f, 1, 0);
        topLayout.addSlot(1, 0, 52, false, drawnCards, 8, -0f, 1, 0);
        topLayout.addSlot(2, 0, 13, false, 0, 0, 0, 1, 0);
        topLayout.addSlot(3, 0, 13, false, 0, 0, -1, 1, 0);
        topLayout.addSlot(4, 0, 13, false, 0, 0, -2, 1, 0);
        topLayout.addSlot(5, 0, 13, false, 0, 0, -3, 1, 0);
        topLayout.addSlot(6, 0, 26, false, 1, 7, 0, 1, 0);
        topLayout.addSlot(7, 0, 26, false, 1, 6, 0, 1, 0);
        topLayout.addSlot(8, 0, 26, false, 1, 5, 0, 1, 0);
        topLayout.addSlot(9, 0, 26, false, 1, 4, 0, 1, 0);
        topLayout.addSlot(10, 0, 26, false, 1, 3, 0, 1, 0);
        topLayout.addSlot(11, 0, 26, false, 1, 2, 0, 1, 0);
        topLayout.addSlot(12, 0, 26, false, 1, 1, 0, 1, 0);
        world = klondike;
        cardsActor = cardSkin;
        SlotLayout flippedLayout = new SlotLayout(world, boardGroup, cardsActor);
        flippedLayout.addSlot(0, 0, 52, false, 0, 0, -1.6f, 1, 0);
        flippedLayout.addSlot(1, 0, 52, false, drawnCards, 0, -0f, 1, 0);
        flippedLayout.addSlot(2, 0, 13, false, 0, 8, 0, 1, 0);
        flippedLayout.addSlot(3, 0, 13, false, 0, 8, -1, 1, 0);
        flippedLayout.addSlot(4, 0, 13, false, 0, 8, -2, 1, 0);
        flippedLayout.addSlot(5, 0, 13, false, 0, 8, -3, 1, 0);
        flippedLayout.addSlot(6, 0, 26, false, 1, 7, 0, 1, 0);
        flippedLayout.addSlot(7, 0, 26, false, 1, 6, 0, 1, 0);
        flippedLayout.addSlot(8, 0, 26, false, 1, 5, 0, 1, 0);
        flippedLayout.addSlot(9, 0, 26, false, 1, 4, 0, 1, 0);
        flippedLayout.addSlot(10, 0, 26, false, 1, 3, 0, 1, 0);
        flippedLayout.addSlot(11, 0, 26, false, 1, 2, 0, 1, 0);
        flippedLayout.addSlot(12, 0, 26, false, 1, 1, 0, 1, 0);
        drawnCards = klondike.spec.options.getBoolean("draw.by.three", false) ? 4 : 0;
        world = klondike;
        cardsActor = cardSkin;
        SlotLayout topFlatLayout = new SlotLayout(world, boardGroup, cardsActor);
        // In the flat layouts, slots 6-12 run 6 down to 0. The flipped flat layout reverses them
        // to 0 up to 6 and moves slots 2-5 from 0-3 to 3-6.
        topFlatLayout.addSlot(0, 0, 52, false, 0, 6, -1, 1, 0);
        topFlatLayout.addSlot(1, 0, 52, false, drawnCards, 4.25f, -1, 1, 0);
        topFlatLayout.addSlot(2, 0, 13, false, 0, 0, -1, 1, 0);
        topFlatLayout.addSlot(3, 0, 13, false, 0, 1, -1, 1, 0);
        topFlatLayout.addSlot(4, 0, 13, false, 0, 2, -1, 1, 0);
        topFlatLayout.addSlot(5, 0, 13, false, 0, 3, -1, 1, 0);
        topFlatLayout.addSlot(6, 0, 26, false, 1, 6, -2.05f, 1, 0);
        topFlatLayout.addSlot(7, 0, 26, false, 1, 5, -2.05f, 1, 0);
        topFlatLayout.addSlot(8, 0, 26, false, 1, 4, -2.05f, 1, 0);
        topFlatLayout.addSlot(9, 0, 26, false, 1, 3, -2.05f, 1, 0);
        topFlatLayout.addSlot(10, 0, 26, false, 1, 2, -2.05f, 1, 0);
        topFlatLayout.addSlot(11, 0, 26, false, 1, 1, -2.05f, 1, 0);
        topFlatLayout.addSlot(12, 0, 26, false, 1, 0, -2.05f, 1, 0);
        world = klondike;
        cardsActor = cardSkin;
        SlotLayout flippedFlatLayout = new SlotLayout(world, boardGroup, cardsActor);
        flippedFlatLayout.addSlot(0, 0, 52, false, 0, 0, -1, 1, 0);
        flippedFlatLayout.addSlot(1, 0, 52, false, drawnCards, 1.25f, -1, 1, 0);
        flippedFlatLayout.addSlot(2, 0, 13, false, 0, 3, -1, 1, 0);
        flippedFlatLayout.addSlot(3, 0, 13, false, 0, 4, -1, 1, 0);
        flippedFlatLayout.addSlot(4, 0, 13, false, 0, 5, -1, 1, 0);
        flippedFlatLayout.addSlot(5, 0, 13, false, 0, 6, -1, 1, 0);
        flippedFlatLayout.addSlot(6, 0, 26, false, 1, 0, -2.05f, 1, 0);
        flippedFlatLayout.addSlot(7, 0, 26, false, 1, 1, -2.05f, 1, 0);
        flippedFlatLayout.addSlot(8, 0, 26, false, 1, 2, -2.05f, 1, 0);
        flippedFlatLayout.addSlot(9, 0, 26, false, 1, 3, -2.05f, 1, 0);
        flippedFlatLayout.addSlot(10, 0, 26, false, 1, 4, -2.05f, 1, 0);
        flippedFlatLayout.addSlot(11, 0, 26, false, 1, 5, -2.05f, 1, 0);
        flippedFlatLayout.addSlot(12, 0, 26, false, 1, 6, -2.05f, 1, 0);
        // The alternatives are added in this order, and act() passes flag values 0 to 3. Flat
        // layouts come before the non-flat ones, and the unflipped form of each comes first.
        SelectableTransform transform = new SelectableTransform();
        transform.addAlternative(topFlatLayout);
        transform.addAlternative(flippedFlatLayout);
        transform.addAlternative(topLayout);
        transform.addAlternative(flippedLayout);
        return transform;
    }
}
