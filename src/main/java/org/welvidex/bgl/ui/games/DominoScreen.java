/*
 * Builds and refreshes the board view for a domino game. The constructor wires selection,
 * drag-and-drop and pinch zoom, and puts one deck per seat into the board view, then adds a side
 * layout, a status panel, a count badge and a score dialog. stop() re-reads the game after each
 * turn: it fills the status rows, raises the decks of seats in turn, offers hand and draw icons to
 * a human in turn, and shows or hides the end-of-deal score table. act() compares the skin count
 * with lastVersion to trigger invalidateLayout(), and layout() feeds the badge and panel sizes
 * back into the side offsets.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.TablePawn;
import app.game2.DominoSkin;
import app.games.DominoGame;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.files.FileHandle;
import future.TaggedValue;
import support.NoDelayInputHandler;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.CardDeck;
import org.welvidex.bgl.ui.widgets.CardFaceActor;
import org.welvidex.bgl.ui.widgets.CardStatusTable;
import org.welvidex.bgl.ui.widgets.CountBadge;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import org.welvidex.bgl.ui.widgets.ScoreTable;
import org.welvidex.bgl.ui.widgets.SideDeckLayout;
import org.welvidex.bgl.ui.widgets.TransformChain;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import java.util.Comparator;

/**
 * Board screen for {@link app.games.DominoGame}.
 *
 * <p>Shows one deck per seat, a status panel, a count badge and the score
 * table at the end of a deal.</p>
 */
public final class DominoScreen extends BoardWidget {

    public static final int INITIAL_INDEX = 0;

    /**
     * Click sound that setZoomMode plays for tile moves and for the draw move.
     */
    public final AssetRequest sound;

    /** One deck per seat. */
    public final CardDeck[] cardDecks;

    /** Status panel with a row per seat. */
    public final CardStatusTable statusTable;

    /**
     * Placed at the top-right corner by layout(); it shows the none icon when
     * game.spec.countDistinctActive() is 1, otherwise the draw icon.
     */
    public final CountBadge countBadge;

    /** Score table shown at the end of a deal. */
    public final ScoreTable scoreTable;

    /** Skin count seen by the last layout invalidation. */
    public int lastVersion;

    /**
     * Supplies the board group and the card faces, and its count is what act() compares with
     * lastVersion.
     */
    public final DominoSkin skin;

    /**
     * Pinch zoom on the board group, limited to 0.5x to 3x, and reset whenever the pass move
     * becomes the zoom mode.
     */
    public final PinchZoomListener zoomListener;
    /**
     * Places the seat decks around the board. Side indices 0 and 1 get fixed offsets in the
     * constructor, while indices 2 and 3 follow the badge and status panel sizes in layout().
     */
    public final SideDeckLayout sideLayout;
    /**
     * Creates the icon groups that stop() adds to the deck of a human in turn: false gives the
     * first icon, true gives the draw icon.
     */
    public final TaggedValue iconFactory;

    public DominoScreen(final DominoGame game,
                        final DominoSkin skin,
                        final Drawable handIcon,
                        final Drawable filmIcon,
                        final Label.LabelStyle labelStyle,
                        final Drawable moveIcon,
                        final Drawable drawIcon,
                        final Drawable noneIcon,
                        final Drawable pawnIcon,
                        final Drawable statusIcon,
                        final Label.LabelStyle textStyle,
                        final TaggedValue iconFactory,
                        final Table buildDialogContainer,
                        SoundManager soundManager,
                        AssetRequest _click,
                        AssetRequest _boardSound) {
        super(game, soundManager, _boardSound);
        this.sound = _click;
        this.skin = skin;
        this.iconFactory = iconFactory;
        final boolean OneWay = game.spec.countDistinctActive() == 1;
        // The board group is taken from the skin and set before initBoard() runs and before the
        // zoom listener attaches to it.
        boardGroup = skin.getItem(156);
        initBoard();
        // One filter object serves both as the shadow-service listener and as the drop validator,
        // so the same object decides both.
        final CellSelectFilter cellFilter = new CellSelectFilter(this);
        shadowService.setListener(cellFilter);
        shadowService.shadowMode = 2;
        shadowService.delay = 0.4f;
        dragDrop.dropValidator = cellFilter;
        dragDrop.setDragDistance(1000f, 30f);

        selection.localCallback = new NoDelayInputHandler();
        selection.localListener = new BezierMoveCallback(this);

        zoomListener = new PinchZoomListener();
        zoomListener.attach(boardGroup, layout);
        zoomListener.setZoomRange(0.5f, 3.0f);
        ((TransformChain) boardView).addChild(new BoardBoundsProvider(this));

        // decks
        cardDecks = new CardDeck[game.spec.seats.size];
        // Human hands sort by rank times 16 plus the value's low nibble. For example, rank 1 with
        // nibble 5 gives key 21 and rank 2 with nibble 3 gives key 35, so the first piece sorts
        // earlier.
        final Comparator<ChainNode> playableOrder = (a, b) -> (CellUtil.rankOf(a.value) * 16 + (a.value & 0xf)) - (CellUtil.rankOf(b.value) * 16 + (b.value & 0xf));
        // Non-human hands sort by descending index.
        final Comparator<ChainNode> otherOrder = (a, b) -> b.index - a.index;
        for (int i = 0; i < game.spec.seats.size; i++) {
            // Seat i uses slot 2 + i of the first layer; stop() counts that same slot and walks it
            // when scoring.
            cardDecks[i] = new PileHolderWidget(this, game, i, 2 + i, skin, labelStyle, game.spec.getSeat(i).isHuman() ? playableOrder : otherOrder);
            // Only human hands are fanned out; the other hands stack with spread 0.
            cardDecks[i].spread = game.spec.getSeat(i).isHuman() ? 0.9f : 0f;
            cardDecks[i].scale = 0.7f;
            addDisposable(cardDecks[i]);
            ((TransformChain) boardView).addChild(cardDecks[i]);
            dragDrop.startDrag(cardDecks[i]);
        }
        layout.maxScale = 1.05f;
        layout.dirty = true;
        sideLayout = new SideDeckLayout(game.spec, cardDecks);
        sideLayout.setSideOffset(64f, 128f, 0);
        sideLayout.setSideOffset(64f, 64f, 1);

        sideLayout.minGap = 7f;
        addActor(sideLayout);
        final Image cardIcon = new Image(pawnIcon, Scaling.fit);
        cardIcon.setSize(24f, 32f);
        // The status panel's sample tile gets a random value from 0 to 5 on each end, so its face
        // differs between screen instances.
        final ChainNode dummy = new ChainNode(CellUtil.pack(MathUtils.random(5), MathUtils.random(5)), 1);
        final Actor cardPawn = new CardFaceActor(skin, dummy);
        cardPawn.setRotation(-30f);
        cardPawn.setSize(32f, 32f);
        statusTable = new CardStatusTable(this, labelStyle, noneIcon, moveIcon, statusIcon, textStyle, cardIcon, cardPawn);
        statusTable.anchorMode = 1;
        statusTable.setTransform(true);
        addActor(statusTable);

        countBadge = new CountBadge(game, skin, labelStyle, OneWay ? noneIcon : drawIcon);
        addDisposable(countBadge);
        addActor(countBadge);
        ((TransformChain) boardView).addChild(countBadge);

        final ConfirmClickListener2 okListener = new ConfirmClickListener2(this);

        final I18NBundle strings = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        scoreTable = new ScoreTable(game.spec, handIcon, moveIcon, filmIcon, labelStyle, buildDialogContainer, okListener, strings,
            "domino.deal.end", "domino.score.player",
            new String[] {"domino.score.hand", "domino.score.deal", "domino.score.total"});
        // The first invalidation stores the skin count in lastVersion before act() starts
        // comparing against it.
        invalidateLayout();
    }

    @Override
    public final void setZoomMode(final int zoomMode, final boolean animate, boolean temporary) {
        final DominoGame g = (DominoGame) world;
        // The sound plays for a tile move (helper membership) and for the draw move (the draw
        // action's empty value).
        if (g.helper.isActive(zoomMode))
            soundManager.playSound(sound);
        if (zoomMode == g.drawMove) {
            // drawMove = the draw action's newEmpty(), count 0
                soundManager.playSound(sound);
        }
        // A temporary switch to the pass move is dropped while some seat is playable. Any
        // non-temporary switch, any other move, or a game with no playable seat goes through to
        // the base class.
        if (!temporary || zoomMode != g.passMove || !g.spec.hasPlayableSeat()) {
            super.setZoomMode(zoomMode, animate, temporary);
            if (zoomMode == g.passMove) {
                // Landing on the pass move also resets the pinch zoom.
                zoomListener.reset();
            }
        }
    }

    @Override
    public final void stop() {
        super.stop();
        int seatIdx;

        final DominoGame g = (DominoGame) world;
        // The next player's seat; hasChanged tests it to decide whether to offer the hand icon.
        final int currentSeat = g.getNextPlayer();
        for (seatIdx = 0; seatIdx < g.spec.seats.size; seatIdx++) {
            final String name = g.spec.getSeat(seatIdx).name;
            statusTable.setCellText(seatIdx, 0, name);
            // The second column shows how many pieces sit in that seat's slot.
            statusTable.setCellText(seatIdx, 1, Integer.toString(g.firstLayer.slotSize(2 + seatIdx)));

            final boolean active = g.spec.getSeat( seatIdx ).isHuman();
            // Bit seatIdx of activeMask marks a seat in turn: with activeMask 0b0101, seats 0 and
            // 2 are raised.
            boolean current = 0 != (g.activeMask & (1 << seatIdx));
            cardDecks[seatIdx].setRaised(current);
            // Hand children are cleared on every pass, so icons from an earlier turn never remain.
            cardDecks[seatIdx].hand.clearChildren();
            if (current && active) {
                if (g.hasChanged(currentSeat)) {
                    // The hand icon is wired to click index 0; the draw icon below uses index 1.
                    final WidgetGroup group = iconFactory.createIcon(false);
                    group.addListener(new GroupClickListener(this, 0));
                    cardDecks[seatIdx].addCard(group);
                }
                if (g.hasChanged(g.drawMove)) {
                    final WidgetGroup group = iconFactory.createIcon(true);
                    group.addListener(new GroupClickListener(this, 1));
                    cardDecks[seatIdx].addCard(group);
                }
            }
        }

        g.flush();
        // If the only pending change is the end move, the turn ends early: the board jumps to that
        // mode without animation, and the score table is left as it was.
        if (g.changed.size == 1) {
            g.flush();
            final int first = g.changed.first();
            final int endMove = g.endMove;
            if (first == endMove) {
                setZoomMode(endMove, false, false);
                selection.updateAll(true, false);
                return;
            }
        }
        g.flush();
        if (g.changed.size == 1) {
            g.flush();
            // If the only pending change is the pass move, the deal has ended and the score table
            // is shown; any other state hides it.
            if (g.changed.first() == g.passMove) {
                final int[] dealScores = g.computeScores();
                final int[] remainings = new int[g.spec.seats.size];
                for (int i2 = 0; i2 < g.spec.seats.size; i2++) {
                    int score = 0;
                    // Walks the seat's chain from the slot head through prev links, adding each
                    // piece's low nibble plus its weight. A piece with nibble 4 and weight 3 adds
                    // 7, and an empty slot scores 0.
                    for (ChainNode pawn = g.firstLayer.slots[2 + i2]; pawn != null; pawn = pawn.prev) {
                        score += (pawn.value & 0x0F) + CellUtil.weightOf(pawn.value);
                    }
                    remainings[i2] = score;
                }
                for (seatIdx = 0; seatIdx < g.spec.seats.size; seatIdx++) {
                    scoreTable.setValue(seatIdx, 0, remainings[seatIdx], 1);
                    scoreTable.setValue(seatIdx, 1, dealScores[seatIdx], 2);
                    // The third column is the running value from pathfinder plus this deal's
                    // score.
                    scoreTable.setValue(seatIdx, 2, g.pathfinder.getValue(seatIdx) + dealScores[seatIdx], 1);
                }
                // The dialog is turned to match the world's rotation before it is shown.
                scoreTable.setRotation(CoroutineUtilsKt.rotationDegrees(world));
                scoreTable.showIn(this);
            } else {
                scoreTable.hide();
            }
        } else {
            scoreTable.hide();
        }
        selection.updateAll(true, false);
    }

    @Override
    public final boolean isZoomed() {
        return true;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // Any change in the skin count triggers one invalidation, which stores the new count so
        // the call is not repeated until the count changes again.
        if (skin.getCount() != lastVersion) {
            invalidateLayout();
        }
    }

    @Override
    public final void layout() {
        super.layout();
        final CardStatusTable st = statusTable;
        st.pack();
        final CountBadge badge = countBadge;
        badge.pack();
        // The badge's top-right corner is pushed past the widget's corner by the icon drawable's
        // right and top padding, so that padding lies outside the widget. Icon drawables that are
        // not BaseDrawable make these casts throw.
        badge.setPosition(
            getWidth() + ((BaseDrawable) badge.icon.getDrawable()).getRightWidth(),
            getHeight() + ((BaseDrawable) badge.icon.getDrawable()).getTopHeight(),
            Align.topRight
        );
        // The status panel's size minus its background's left and top padding becomes the offset
        // for side index 3.
        final float wTop = st.getWidth() - ((BaseDrawable) st.getBackground()).getLeftWidth();
        final float hTop = st.getHeight() - ((BaseDrawable) st.getBackground()).getTopHeight();
        boolean topChanged = sideLayout.setSideOffset(wTop, hTop, 3);
        boolean sideChanged = sideLayout.setSideOffset(
            badge.getWidth() - ((BaseDrawable) badge.icon.getDrawable()).getRightWidth(),
            badge.getHeight() - ((BaseDrawable) badge.icon.getDrawable()).getTopHeight(),
            2
        );
        // The decks are laid out and the selection refreshed only when either offset actually
        // changed, so unchanged sizes cost no relayout.
        if (topChanged | sideChanged) {
            sideLayout.layout();
            selection.updateAll(true, true);
        }
    }

    @Override
    public final void invalidateLayout() {
        // The count is stored first, so act() stops calling this method until the skin count
        // changes.
        lastVersion = skin.getCount();
        final SideDeckLayout sl = sideLayout;
        sl.validate();
        // The side layout's validated bounds become the board layout's view bounds at index 1.
        layout.setViewBounds(1, sl.bounds);
        super.invalidateLayout();
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        // Returning a TransformChain is what lets the constructor cast boardView when adding the
        // decks, the badge and the bounds provider.
        return new TransformChain();
    }

    @Override
    public final PawnActor createPawnActor(ChainNode pawn) {
        final CardFaceActor actor = new CardFaceActor(skin, pawn);
        // New card faces start with initializing set.
        actor.initializing = true;
        return actor;
    }
}
