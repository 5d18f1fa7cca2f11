/*
 * Builds and drives a domino board screen with one column per seat plus one extra column, each
 * with a background, dotted track, highlight and a tile shown at its chain end, and one card-deck
 * hand per seat laid out around the board. The constructor wires drag-and-drop, shadows, pinch
 * zoom and listeners. stop() refreshes the score panel, highlights, end-of-deal table and per-seat
 * buttons after each game step. invalidateLayout and pawn events set bits in dirtyFlags, and the
 * next act() repositions tiles and column groups and then clears them.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.IntChangeListener;
import app.game.ObservedIntArray;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.MoveShadowService$MovePartEntry;
import java.util.Comparator;
import app.game2.DominoSkin;
import app.games.PuzzleGame;
import com.badlogic.gdx.files.FileHandle;
import future.TaggedValue;
import support.NoDelayInputHandler;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.CardDeck;
import org.welvidex.bgl.ui.widgets.CardFaceActor;
import org.welvidex.bgl.ui.widgets.CardStatusTable;
import org.welvidex.bgl.ui.widgets.CountBadge;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.ScoreTable;
import org.welvidex.bgl.ui.widgets.ShadowService;
import org.welvidex.bgl.ui.widgets.SideDeckLayout;
import org.welvidex.bgl.ui.widgets.TransformChain;
import org.welvidex.bgl.ui.widgets.ViewFitter;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

public final class DominoGameScreen extends BoardWidget implements IntChangeListener, PawnListener {
    public static final int DEFAULT_FLAGS;
    /**
     * Skin count seen at the last invalidateLayout; act() re-invalidates whenever the skin's count
     * differs from it.
     */
    public int skinVersion;
    /**
     * Reused node whose index act() rewrites for each column to locate where that column's chain
     * ends.
     */
    public final ChainNode probeNode = new ChainNode(CellUtil.encode(0, 1), 1);
    // bit 1: game state changed, bit 2: layout changed (place without animation)
    public int dirtyFlags = 3;
    /**
     * Scratch list cleared at the start of each double click in selectPawn.
     */
    public final IntArray candidateMoves = new IntArray();
    public final AssetRequest clickSound;
    public final DominoSkin skin;
    public final TaggedValue buttonFactory;
    public final PooledBatchGroup batchGroup;
    /**
     * One group per column (seat count + 1), holding that column's background and empty tile;
     * act() moves it relative to its chain end.
     */
    public final Group[] columnGroups;
    /**
     * One per seat; onChanged shows one only while that seat's bit in scoreTable.values[0] is
     * clear.
     */
    public final Image[] markers;
    /**
     * One per column; stop() fades each in or out.
     */
    public final Image[] highlights;
    /**
     * Tile actor per column mirroring slots[9]; act() rebuilds it when that value changes.
     */
    public final CardFaceActor[] slotPawns;
    public final PinchZoomListener zoomPanner;
    public final CardDeck[] playerSlots;
    public final SideDeckLayout handLayout;
    public final CardStatusTable scorePanel;
    public final CountBadge drawPile;
    public final ScoreTable scoreBoard;

    static {
        DEFAULT_FLAGS = 0;
    }

    public DominoGameScreen(PuzzleGame game, DominoSkin skin, com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable backgroundTile,
            com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable emptyTile, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion dottedLine, Drawable fadeEdgeRight,
            Drawable fadeEdgeLeft, Drawable fadeBlankRight, Drawable rowBackground, Label.LabelStyle textStyle,
            Drawable fadeBlankLeft, Drawable marchingCursor, Drawable buttonUp, Drawable fadeBlankBottom,
            Drawable drawButtonDown, Label.LabelStyle colorStyle, TaggedValue buttonFactory, Table scoreTable,
            SoundManager soundManager, AssetRequest clickSound, AssetRequest moveSound) {
        super(game, soundManager, moveSound);
        this.clickSound = clickSound;
        this.skin = skin;
        this.buttonFactory = buttonFactory;
        // True when exactly one distinct active colour exists; the draw pile then uses buttonUp
        // instead of marchingCursor.
        boolean singleColor = ((PuzzleGame) this.game).setup.countDistinctActive() == 1;
        boardGroup = new WidgetGroup();
        initBoard();
        // Columns are 69 × 2 × 1.1 = 151.8 apart, so column 3 starts at x 455.4; the backgrounds
        // below use the same spacing.
        for (int i = 0; i < ((PuzzleGame) this.game).setup.seats.size + 1; i++) {
            Actor track = new DottedTrack(this, dottedLine);
            track.setX(i * 69.0F * 2.0F * 1.1F);
            boardGroup.addActor(track);
        }
        batchGroup = this.skin.getItem(156);
        batchGroup.dispose();
        boardGroup.addActor(batchGroup);
        columnGroups = new Group[((PuzzleGame) this.game).setup.seats.size + 1];
        Group overlay = new Group();
        overlay.setTransform(false);
        boardGroup.addActor(overlay);
        int size = ((PuzzleGame) this.game).setup.seats.size;
        markers = new Image[size];
        // Markers cover only the seats, while highlights and slot pawns also include the extra
        // last column.
        highlights = new Image[size + 1];
        slotPawns = new CardFaceActor[size + 1];

        for (int i = 0; i < ((PuzzleGame) this.game).setup.seats.size + 1; i++) {
            Actor background = new Image(backgroundTile);
            Image empty = new Image(emptyTile);
            float x = i * 69.0F * 2.0F * 1.1F;
            // The extra column (index equal to the seat count) gets a white background and no icon
            // or marker, so markers has no entry for it.
            if (i == ((PuzzleGame) this.game).setup.seats.size) {
                background.setColor(Color.WHITE);
            } else {
                background.setColor(((PuzzleGame) this.game).setup.getColor(i));
                Image seatIcon = new Image(((PuzzleGame) this.game).setup.getSeat(i).playerIcon(), Scaling.fit);
                markers[i] = new Image(fadeEdgeLeft, Scaling.fit);
                seatIcon.setSize(seatIcon.getPrefWidth() * 0.5F, seatIcon.getPrefHeight() * 0.5F);
                markers[i].setSize(markers[i].getPrefWidth() * 0.5F, markers[i].getPrefHeight() * 0.5F);
                // The icon sits 6.9 (a tenth of 69) left of the column start.
                seatIcon.setPosition(x - 6.9F, 0.0F, Align.bottomLeft);
                // The marker's right edge sits at the column start plus 69.
                markers[i].setPosition(x + 69.0F, 0.0F, Align.bottomRight);
                overlay.addActor(seatIcon);
                overlay.addActor(markers[i]);
            }

            highlights[i] = new Image(fadeEdgeRight, Scaling.fit);
            // The highlight is 48.3 square (0.7 × 69), centred 34.5 into the column and 135.5 up.
            highlights[i].setSize(48.3F, 48.3F);
            highlights[i].setPosition(x + 34.5F, 135.5F, Align.center);
            highlights[i].setTouchable(Touchable.disabled);
            overlay.addActor(highlights[i]);
            columnGroups[i] = new Group();
            columnGroups[i].setTransform(false);
            columnGroups[i].addActor(background);
            columnGroups[i].addActor(empty);
            // The group takes the background's size; act() uses this width to centre the group.
            columnGroups[i].setSize(background.getWidth(), background.getHeight());
            boardGroup.addActor(columnGroups[i]);
        }

        layout.setPadding(0.0F, 0.0F);
        // One object serves as both shadow listener and drop validator, so shadows and drop checks
        // are answered by the same filter.
        PawnFilter2 filter = new PawnFilter2(this);
        shadowService.shadowMode = 4;
        shadowService.setListener(filter);
        dragDrop.dragNodeStrategy = new NextValueFilter(this);
        dragDrop.shadowService = shadowService;
        dragDrop.dropValidator = filter;
        dragDrop.setDragDistance(1000.0F, 150.0F);
        selection.localCallback = new NoDelayInputHandler();
        selection.localListener = new MoveAnimationListener(this);

        zoomPanner = new PinchZoomListener();
        zoomPanner.attach(boardGroup, layout);
        zoomPanner.setZoomRange(0.5F, 3.0F);
        // Registers this screen for scoreTable changes through onChanged; dispose() removes it.
        game.scoreTable.addListener(this);
        // The cast holds because createBoardView() returns a TransformChain; the bounds provider,
        // each player deck and the draw pile are chained onto it.
        TransformChain chain = (TransformChain) boardView;
        chain.addChild(new BoardBoundsProvider2(this));

        playerSlots = new CardDeck[((PuzzleGame) this.game).setup.seats.size];
        // Human hands sort ascending by rankOf(value) × 16 plus the low four bits of value: rank 2
        // with low bits 3 keys 35 and comes before rank 3 with low bits 0 (48). Other hands sort
        // by descending index.
        Comparator<ChainNode> humanPlacement = (a, b) -> (CellUtil.rankOf(a.value) * 16 + (a.value & 0xf)) - (CellUtil.rankOf(b.value) * 16 + (b.value & 0xf));
        Comparator<ChainNode> otherPlacement = (a, b) -> b.index - a.index;

        for (int i = 0; i < ((PuzzleGame) this.game).setup.seats.size; i++) {
            playerSlots[i] = new ContainsCardLabelWidget(this, (PuzzleGame) this.game, i, i + 1, this.skin, textStyle,
                    ((PuzzleGame) this.game).setup.getSeat(i).isHuman() ? humanPlacement : otherPlacement);
            // Human hands fan out with spread 0.9; other seats stack with spread 0.
            playerSlots[i].spread = ((PuzzleGame) this.game).setup.getSeat(i).isHuman() ? 0.9F : 0.0F;
            playerSlots[i].scale = 0.7F;
            addDisposable(playerSlots[i]);
            chain.addChild(playerSlots[i]);
            dragDrop.startDrag(playerSlots[i]);
        }

        layout.maxScale = 1.05F;
        layout.dirty = true;

        // Sides 0 and 1 get fixed offsets here; layout() sizes sides 2 and 3 from the draw pile
        // and score panel.
        handLayout = new SideDeckLayout(((PuzzleGame) this.game).setup, playerSlots);
        handLayout.setSideOffset(64.0F, 128.0F, 0);
        handLayout.setSideOffset(64.0F, 64.0F, 1);
        handLayout.minGap = 7.0F;
        addActor(handLayout);

        Actor drawIcon = new Image(fadeBlankBottom, Scaling.fit);
        drawIcon.setSize(24.0F, 32.0F);
        // Decorative tile whose two values are each drawn from 0 to 5 inclusive, tilted by -30
        // degrees.
        Actor randomTile = new CardFaceActor(skin,
                new ChainNode(CellUtil.encode(MathUtils.random(5), MathUtils.random(5)), 1));
        randomTile.setRotation(-30.0F);
        randomTile.setSize(32.0F, 32.0F);
        scorePanel = new CardStatusTable(this, textStyle, buttonUp, fadeBlankLeft, drawButtonDown, colorStyle, drawIcon,
                randomTile);
        scorePanel.setTransform(true);
        scorePanel.anchorMode = 1;
        addActor(scorePanel);

        drawPile = new CountBadge((PuzzleGame) this.game, this.skin, textStyle, singleColor ? buttonUp : marchingCursor);
        addDisposable(drawPile);
        addActor(drawPile);
        chain.addChild(drawPile);

        ConfirmMoveListener confirmListener = new ConfirmMoveListener(this);
        I18NBundle bundle = I18NBundle.createBundle(
                Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        scoreBoard = new ScoreTable(((PuzzleGame) this.game).setup, fadeBlankRight, fadeBlankLeft, rowBackground,
                textStyle, scoreTable, confirmListener, bundle,
                "mexican.train.deal.end", "mexican.train.score.player", "domino.score.deal", "domino.score.total");
        // invalidateLayout reads handLayout, so it must run after that field is set; onChanged(-1)
        // then sets the initial marker visibility.
        invalidateLayout();
        onChanged(-1);
    }

    @Override
    public final void stop() {
        super.stop();
        // Marks game state changed so the next act() moves tiles and columns, animated unless a
        // layout change is also pending.
        dirtyFlags |= 1;
        PuzzleGame puzzle = (PuzzleGame) this.game;
        CardDeck[] decks = playerSlots;
        for (int i = 0; i < puzzle.setup.seats.size; i++) {
            // Panel column 0 shows the seat's dice value, column 1 the size of slot seat + 1.
            String roundScore = Integer.toString(puzzle.dice.getValue(i));
            scorePanel.setCellText(i, 0, roundScore);
            scorePanel.setCellText(i, 1, Integer.toString(puzzle.slotMap.slotSize(i + 1)));
            // Cleared here and set again below only when this step ends the game.
            decks[i].alwaysHighlighted = false;
        }

        // Decides per column whether its highlight image fades in or out; the masks are recomputed
        // on every pass but do not depend on the column.
        for (int column = 0; column < puzzle.setup.seats.size + 1; column++) {
            int size = puzzle.setup.seats.size;
            ObservedIntArray properties = puzzle.scoreTable;
            int openMask = properties.values[0];
            // With activeMask 0 this yields 32, which matches no column.
            int activeSeat = Integer.numberOfTrailingZeros(puzzle.activeMask);
            int playableMask = 0;
            // Chain ends are examined only when scoreTable.values[3] is 0: a column counts as
            // playable when the tile at slots[column + 10] is a double and hasMatchingTile accepts
            // its colour.
            if (properties.values[3] == 0) {
                for (int slot = 0; slot < size + 1; slot++) {
                    ChainNode entry = puzzle.slotMap.slots[slot + 10];
                    if (entry != null) {
                        int value = entry.value;
                        if (CellUtil.isDouble(value) && puzzle.hasMatchingTile(CellUtil.colorOf(value, entry.count))) {
                            playableMask |= 1 << slot;
                        }
                    }
                }
            }

            // Example: activeSeat 1, openMask 0b100 and playableMask 0 fade out columns 1 and 2
            // and fade in the rest; with playableMask 0b001 only column 0 fades out.
            boolean showHighlight = !(playableMask == 0
                    ? column == activeSeat || (1 << column & openMask) != 0
                    : (1 << column & playableMask) != 0);
            // Pending fades are cleared first so an earlier 0.4 s fade cannot run alongside the
            // new one.
            highlights[column].clearActions();
            if (showHighlight) {
                highlights[column].addAction(Actions.fadeIn(0.4F, Interpolation.fade));
            } else {
                highlights[column].addAction(Actions.fadeOut(0.4F, Interpolation.fade));
            }
        }

        puzzle.flush();
        ScoreTable board = scoreBoard;
        // The end-of-deal table opens only when changed holds exactly one move and that move is
        // endGame; flush() runs before each read of changed.
        if (puzzle.changed.size == 1) {
            puzzle.flush();
            if (puzzle.changed.first() == puzzle.endGame) {
                int[] scores = puzzle.computeScores();
                for (int i = 0; i < puzzle.setup.seats.size; i++) {
                    decks[i].alwaysHighlighted = true;
                    // The deal score goes to column 0, and column 1 adds it to the dice value, so
                    // dice 12 and deal score 5 show 17.
                    board.setValue(i, 0, scores[i], 2);
                    int dealScore = scores[i];
                    board.setValue(i, 1, puzzle.dice.getValue(i) + dealScore, 1);
                }
                board.showIn(this);
            } else {
                board.hide();
            }
        } else {
            board.hide();
        }

        int bestMove = puzzle.findBestMove();
        for (int i = 0; i < puzzle.setup.seats.size; i++) {
            boolean human = puzzle.setup.getSeat(i).isHuman();
            // A seat is active when no stage is pending and its bit is set in activeMask; its deck
            // is raised and its hand rebuilt.
            boolean active = !puzzle.hasStage() && (puzzle.activeMask & 1 << i) != 0;
            decks[i].setRaised(active);
            // Hands are cleared on every step, so buttons from the previous step never remain.
            decks[i].hand.clearChildren();
            boolean humanTurn = human & active;
            // During a human seat's turn, a button created with false and listener 0 appears when
            // bestMove is legal, and one created with true and listener 1 appears when noMove is
            // legal; both can appear together.
            if (humanTurn && puzzle.isLegal(bestMove)) {
                WidgetGroup button = buttonFactory.createButton(false);
                button.addListener(new SelectActionListener(this, 0));
                decks[i].addCard(button);
            }
            if (humanTurn && puzzle.isLegal(puzzle.noMove)) {
                WidgetGroup button = buttonFactory.createButton(true);
                button.addListener(new SelectActionListener(this, 1));
                decks[i].addCard(button);
            }
        }
    }

    @Override
    public final void setZoomMode(int move, boolean zoom, boolean immediate) {
        PuzzleGame puzzle = (PuzzleGame) this.game;
        // An immediate endGame request is dropped while the setup still has a playable seat; no
        // sound plays and the superclass is not called.
        if (immediate && move == puzzle.endGame && puzzle.setup.hasPlayableSeat()) {
            return;
        }
        if (puzzle.slotView.isActive(move)) {
            soundManager.playSound(clickSound);
        }
        super.setZoomMode(move, zoom, immediate);
        // After endGame, pan and zoom go back to their reset state.
        if (move == puzzle.endGame) {
            zoomPanner.reset();
        }
    }

    @Override
    public final void onChanged(int index) {
        // The index is ignored; every marker is recomputed from values[0], e.g. openMask 0b010
        // hides only seat 1's marker.
        int openMask = ((PuzzleGame) this.game).scoreTable.values[0];
        for (int i = 0; i < ((PuzzleGame) this.game).setup.seats.size; i++) {
            markers[i].setVisible((1 << i & openMask) == 0);
        }
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // invalidateLayout records the new count, so this runs once per skin change.
        if (skin.getCount() != skinVersion) {
            invalidateLayout();
        }
        // The fit scale is measured in mode 1 (scale) and then in mode 0, and the zoom range comes
        // from their ratio: scale 1.5 with mode-0 fit 0.6 gives minZoom 0.4 and maxZoom 1.2 / 1.5
        // = 0.8.
        ViewFitter fitter = layout;
        fitter.recalculate();
        float scale = fitter.fitScale;
        fitter.fitMode = 0;
        fitter.dirty = true;
        fitter.recalculate();
        float minZoom = fitter.fitScale / scale;
        float maxZoom = Math.min(1.2F, scale) / scale;
        zoomPanner.setZoomRange(minZoom, maxZoom);
        // Mode 1 is left set and marked dirty so the next recalculation uses it again.
        fitter.fitMode = 1;
        fitter.dirty = true;
        if (dirtyFlags > 0) {
            // Bit 2 (layout changed) turns animation off for the whole pass, so tiles and columns
            // jump straight into place.
            final boolean animate = (dirtyFlags & 2) == 0;
            selection.updateAll(animate, false);

            for (int i = 0; i < ((PuzzleGame) this.game).setup.seats.size + 1; i++) {
                PuzzleGame puzzle = (PuzzleGame) this.game;
                // Every column mirrors the same node, slots[9]; a pawn whose value no longer
                // matches is removed and recreated.
                ChainNode node = puzzle.slotMap.slots[9];
                CardFaceActor pawn = slotPawns[i];
                if (pawn != null && pawn.card.value != node.value) {
                    pawn.remove();
                    slotPawns[i] = null;
                }

                if (slotPawns[i] == null) {
                    slotPawns[i] = new CardFaceActor(skin, new ChainNode(node));
                }

                // The probe stands one past the column's last tile (its index packs the column
                // and the chain length), which locates the end of that chain.
                probeNode.index = puzzle.slotMap.packIndex(i + 10, puzzle.slotMap.slotSize(i + 10));
                ViewPaneLimits view = boardView;
                PawnPosition position = gesture;
                view.bind(probeNode, position);
                // The pawn goes 138 above the probe's position; after converting into boardGroup
                // coordinates, the column group is placed 93 further up, with its centre 34.5
                // right of the probe's x.
                position.y += 138.0F;
                position.moveActorTo(slotPawns[i], animate ? 0.5F : 0.0F, false, 0.0F);
                position.reparent(columnGroups[i].getOriginX(), columnGroups[i].getOriginY(), boardGroup);
                position.x += 34.5F;
                position.x -= columnGroups[i].getWidth() * 0.5F;
                position.y += 93.0F;
                // The animated path clears earlier moves so only the latest 0.5 s pow2Out move
                // runs.
                if (animate) {
                    columnGroups[i].clearActions();
                    columnGroups[i].addAction(Actions.moveTo(position.x, position.y, 0.5F, Interpolation.pow2Out));
                } else {
                    position.applyTo(columnGroups[i], true);
                }
            }

            // Both bits are consumed together, so one pass serves a state change and a layout
            // change.
            dirtyFlags = 0;
        }
    }

    @Override
    public final void dispose() {
        // Removes the listener added in the constructor, so scoreTable stops calling onChanged on
        // a disposed screen.
        super.dispose();
        ((PuzzleGame) this.game).scoreTable.removeListener(this);
    }

    @Override
    public final void onPawnEvent(ChainNode node, int from, int to, Object data) {
        // Any pawn event only sets bit 1; the repositioning itself waits for the next act().
        dirtyFlags |= 1;
    }

    @Override
    public final boolean isZoomed() {
        // Always reports zoomed, whatever the pinch state.
        return true;
    }

    @Override
    public final void layout() {
        super.layout();
        CardStatusTable panel = scorePanel;
        // Panel and badge are packed first because their sizes set the hand layout's side offsets.
        panel.pack();
        CountBadge badge = drawPile;
        badge.pack();
        // Align 18 is top | right, so the badge's top-right corner sits at the widget's top-right,
        // pushed outward by the icon drawable's right and top padding.
        badge.setPosition(getWidth() + ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) badge.icon.getDrawable()).getRightWidth(),
                getHeight() + ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) badge.icon.getDrawable()).getTopHeight(), 18);
        // Side 3 gets the panel size minus its background's left and top padding; side 2 gets the
        // badge size minus its icon padding.
        float width = panel.getWidth() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) panel.getBackground()).getLeftWidth();
        float height = panel.getHeight() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) panel.getBackground()).getTopHeight();
        SideDeckLayout hand = handLayout;
        // The panel offset is set before the test and joined with a non-short-circuit |, so both
        // sides always update; the hand re-lays out and selections refresh only if either offset
        // changed.
        boolean panelChanged = hand.setSideOffset(width, height, 3);
        if (hand.setSideOffset(badge.getWidth() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) badge.icon.getDrawable()).getRightWidth(),
                badge.getHeight() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) badge.icon.getDrawable()).getTopHeight(), 2)
                | panelChanged) {
            hand.layout();
            selection.updateAll(true, true);
        }
    }

    @Override
    public final void invalidateLayout() {
        // Recording the count stops act() from invalidating again until the skin changes.
        skinVersion = skin.getCount();
        SideDeckLayout hand = handLayout;
        // The hand is validated first so its bounds are current when they become view bounds 1.
        hand.validate();
        Rectangle bounds = hand.bounds;
        layout.setViewBounds(1, bounds);
        super.invalidateLayout();
        // Bit 2 makes the next act() place everything without animation.
        dirtyFlags |= 2;
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        // The constructor casts boardView to TransformChain, so this must keep returning one.
        return new TransformChain();
    }

    @Override
    public final PawnActor createPawnActor(ChainNode node) {
        CardFaceActor card = new CardFaceActor(skin, node);
        // Board tiles pulse when focused.
        card.pulseOnFocus = true;
        return card;
    }

    @Override
    public final void selectPawn(ChainNode pawn, int clicks) {
        // A double click plays a move for this pawn directly: a move onto the active seat's own
        // chain (target activeSeat + 10, e.g. 12 for seat 2) is played at once; otherwise a random
        // one of the pawn's active moves is chosen.
        if (clicks == 2) {
            IntArray candidates = candidateMoves;
            candidates.clear();
            int i = 0;
            while (true) {
                PuzzleGame puzzle = (PuzzleGame) this.game;
                // flush() runs before every read of changed, including the size check.
                puzzle.flush();
                if (i >= puzzle.changed.size) {
                    break;
                }

                puzzle.flush();
                int move = puzzle.changed.get(i);
                if (puzzle.slotView.isActive(move) && puzzle.slotView.getPawn(move) == pawn) {
                    // prefer a move onto the active player's own train
                    if (puzzle.slotView.getTarget(move) == Integer.numberOfTrailingZeros(puzzle.activeMask) + 10) {
                        setZoomMode(move, true, false);
                        return;
                    }

                    candidates.add(move);
                }

                i++;
            }

            if (candidates.size > 0) {
                setZoomMode(candidates.random(), true, false);
                return;
            }
        } else {
            // Any other click count: if the pawn belongs to a shadowed move, a click plays and
            // that move's shadow part is selected.
            ShadowService shadows = shadowService;
            ShadowService service = shadows;
            for (int i = 0; i < service.entries.size; i++) {
                Array entries = service.entries;
                if (((MoveShadowService$MovePartEntry) entries.get(i)).pawn == pawn) {
                    soundManager.playClick();
                    setZoomMode(shadows.findShadowPart(pawn), true, false);
                    return;
                }
            }
        }

        // Fallback when no move was chosen: the pawn is passed to setZoomListener.
        setZoomListener(pawn);
    }
}
