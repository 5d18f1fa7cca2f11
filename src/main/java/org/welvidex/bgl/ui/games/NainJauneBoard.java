/*
 * Builds and refreshes the table view for a card game whose logic is a BearOffSearch. The
 * constructor creates a score table, a bid table with five fixed card sprites, one CardDeck per
 * seat, a side-deck layout that arranges those decks, and an end-of-deal ScoreTable, and it wires
 * a single validator to both shadows and drops. stop() runs after the base refresh and reads slot
 * sizes from the model's first layer to fill the bid labels and scores, rebuild the active seat's
 * hand extras and, when the deal has ended, compute and show per-seat end-of-deal totals.
 * setZoomMode adds banners for particular cards and a short-lived skip notice. layout() pins the
 * bid table to the top-right corner and passes both tables' sizes to the side deck as offsets.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import support.NoDelayInputHandler;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.games.BearOffSearch;
import app.game2.CardStyleClassic;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.files.FileHandle;
import app.font.PixelSnapLabel;
import org.welvidex.fpack.games.GameScreenFactory;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.AnimCountedAction;
import org.welvidex.bgl.ui.widgets.AnimationCounter;
import org.welvidex.bgl.ui.widgets.ItemRankComparator;
import org.welvidex.bgl.ui.widgets.SideDeckLayout;
import org.welvidex.bgl.ui.widgets.CardStatusTable;
import org.welvidex.bgl.ui.widgets.CardDeck;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ScoreTable;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.bgl.ui.widgets.TransformChain;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.fpack.widgets.WidgetFactory;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import java.util.Comparator;
import coroutines.util.CoroutineUtilsKt;

public final class NainJauneBoard extends AbstractCardBoard {

    public static final int DEFAULT_FLAG = 0;
    public final CardDeck[] playerSeats;
    public final SideDeckLayout handGroup;
    public final CardStatusTable scoreTable;
    public final ScoreTable endOfDealTable;
    public final Table bidTable;
    public final GameScreenFactory factory;
    public final ShaderProgram shader;
    public final I18NBundle bundle;
    public final Label.LabelStyle fontStyle;
    /** The board's logic, typed: the same object as AnimatedGroup.world. */
    public final BearOffSearch model;

    public NainJauneBoard(BearOffSearch model, CardStyleClassic cardStyle, Drawable background, Drawable tbackground, Label.LabelStyle smalLabelStyle,
        Drawable clipBackground, GameScreenFactory factory, Table table, Drawable mapFilter, Drawable roundedBackground, Label.LabelStyle labelStyle,
        Label.LabelStyle fontStyle, ShaderProgram shader, SoundManager sfxManager, AssetRequest assetRequest, AssetRequest assetRequest2, AssetRequest assetRequest3) {
        super(model, sfxManager, cardStyle, assetRequest, assetRequest2, assetRequest3);
        this.model = model;
        this.factory = factory;
        this.shader = shader;
        this.fontStyle = fontStyle;

        // With one seat the per-seat name labels and backgrounds are hidden further down.
        boolean singlePlayer = this.model.spec.seats.size == 1;

        selection.localCallback = new NoDelayInputHandler();
        selection.localListener = new MoveAnimationHandler(this, 2);
        dragDrop.dragNodeStrategy = new PileDropFilter(this);
        dragDrop.pathCollector = new paths.ChainActorCollector();

        // This bundle feeds the banner texts and the end-of-deal table keys; the skip and start
        // notices read factory.context.strings instead.
        bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");

        //Score table
        scoreTable = new CardStatusTable(this, smalLabelStyle, mapFilter, clipBackground, roundedBackground, labelStyle, new Actor[]{null});
        scoreTable.anchorMode = 1;
        addActor(scoreTable);

        //Bid table
        bidTable = new Table();
        bidTable.defaults().pad(2f);
        bidTable.setBackground(mapFilter);
        bidTable.setTransform(true);
        // Five fixed cards, one per bid row: index i is paired with the label "bid.i", and stop()
        // fills that label from slot 18+i.
        int[] defaultHand = {
            CellUtil.make(0x02, 0x09), CellUtil.make(0x03, 0x0a), CellUtil.make(0x00, 0x0b), CellUtil.make(0x01, 0x0c),
            CellUtil.make(0x02, 0x06)
        };
        for (int i = 0; i < 5; i++) {
            final SpriteWidget spriteWidget = new SpriteWidget(cardStyle, new ChainNode(defaultHand[i], 1));
            spriteWidget.setRotation(-30f);
            spriteWidget.setSize(32f, 32f);
            bidTable.add(spriteWidget).colspan(i == 4 ? 2 : 1).right();
            final Label label = new PixelSnapLabel("-", smalLabelStyle);
            label.setName("bid." + i);
            bidTable.add(label).colspan(i == 4 ? 2 : 1).left();

            // A row break follows each odd i, giving rows (0,1), (2,3) and (4); the colspan of 2
            // stretches the lone last pair across the four columns of the rows above.
            if ((i & 1) == 1) bidTable.row();
        }

        // The bid table is drawn inside this pooled group, which is registered with addDisposable
        // so the board releases it with its other resources.
        final PooledBatchGroup dynStyle = cardStyle.getItem(0x14);
        addDisposable(dynStyle);
        dynStyle.addActor(bidTable);
        addActor(dynStyle);

        TransformChain groupView = (TransformChain) boardView;

        //Cartes des joueurs
        playerSeats = new CardDeck[this.model.spec.seats.size];
        ItemRankComparator cmp = new ItemRankComparator(ItemRankComparator.RANKS, 1, false);
        // Playable seats sort their hand with the rank comparator; other seats keep nodes in
        // descending index order.
        Comparator<ChainNode> rcmp = (a, b) -> b.index - a.index;

        for (int i = 0; i < this.model.spec.seats.size; ++i) {
            // Seat i's deck is bound to model slot firstPoints[i].
            playerSeats[i] = new CardDeck((PawnGroup) this.model, i, BearOffSearch.firstPoints[i],
                cardSkin, smalLabelStyle, this.model.spec.getSeat(i).isPlayable() ? cmp : rcmp);

            playerSeats[i].labelVisible = !singlePlayer;
            playerSeats[i].label.setVisible(!singlePlayer);
            playerSeats[i].background.setVisible(!singlePlayer);
            playerSeats[i].scale = 0.7f;
            addDisposable(playerSeats[i]);
            groupView.addChild(playerSeats[i]);

            dragDrop.startDrag(playerSeats[i]);
        }

        layout.maxScale = 1.05f;
        layout.dirty = true;

        //Mode side deck
        handGroup = new SideDeckLayout(this.model.spec, playerSeats);
        // Sides 0 and 1 get fixed offsets here; layout() sets sides 2 and 3 from the measured
        // score and bid tables.
        handGroup.setSideOffset(64f, 128f, 0);
        handGroup.setSideOffset(64f, 64f, 1);
        handGroup.minGap = 7f;
        addActor(handGroup);

        //End of deal score table
        NainJauneClickListener axisCalculator = new NainJauneClickListener(this);
        endOfDealTable = new ScoreTable(this.model.spec, background, clipBackground, tbackground, smalLabelStyle, table, axisCalculator, bundle,
            "end.of.deal.title", "end.of.deal.player", "end.of.deal.score", "end.of.deal.hand", "nain.jaune.missed", "nain.jaune.bid", "end.of.deal.total");

        // One validator serves the shadows (a tap plays only the tapped card's own move) and the drops.
        NainJauneDropValidator validator = new NainJauneDropValidator(this);
        shadowService.setListener(validator);
        dragDrop.dropValidator = validator;
    }

    @Override
    public void stop() {
        super.stop();

        final BearOffSearch nm = (BearOffSearch) world;

        int bid;

        //Set bids
        for (int i = 0; i < 5; i++) {
            // A bid is the number of items in slot 18+i; an empty slot shows "-".
            bid = nm.firstLayer.slotSize(18 + i);
            Label bidLabel = bidTable.findActor("bid." + i);
            bidLabel.setText(bid == 0 ? "-" : Integer.toString(bid));
        }

        //Set cards
        for (int i = 0; i < nm.spec.seats.size; ++i) {
            // Bit i of activeMask marks seat i as playing, so seat 2 is active when bit value 4 is
            // set.
            final boolean playersTurn = (nm.activeMask & (1 << i)) != 0;
            playerSeats[i].setRaised(playersTurn);
            // The hand is emptied on every refresh so the buttons and notices added below are
            // never stacked twice.
            playerSeats[i].hand.clearChildren();

            // Extras are added only for an active seat that the board also flags, so seats without
            // the flag get no button or notice.
            if (playersTurn && hasFlag(1 << i)) {
                if (nm.hasChanged(nm.startSlotB)) {
                    // The caption count stays 0 unless slot 16 is empty and a flush leaves exactly
                    // one changed entry; then it is the rank of slots[16] plus 2, so rank 3 gives
                    // 5.
                    int takeDealSize = 0;
                    if (nm.firstLayer.isSlotEmpty(16)) {
                        nm.flush();
                        if (nm.changed.size == 1) {
                            takeDealSize = CellUtil.getRank(nm.firstLayer.slots[16], 1) + 2;
                        }
                    }
                    Table btnTake = WidgetFactory.createIconWithCaption(factory.context.assets, "icon-play",
                        factory.context.strings.format("nain.jaune.skip", takeDealSize));
                    // The caption table itself becomes the clickable button, handled by a
                    // dispatcher with code 4.
                    btnTake.addListener(new ClickDispatcher(this, 4));
                    playerSeats[i].addCard(btnTake);
                } else if (!nm.hasChanged(nm.startSlotA)) {
                    final CardDeck da = playerSeats[i];
                    Table table = new Table();
                    table.setTouchable(Touchable.disabled);
                    table.pad(16f);
                    Table tableMeld = new Table();
                    tableMeld.setBackground(factory.context.skin.getDrawable("gray"));
                    tableMeld.add(new PixelSnapLabel(factory.context.strings.get("nain.jaune.start.sequence"),
                        factory.context.skin)).pad(2f, 4f, 2f, 4f);
                    table.add(tableMeld);

                    da.addCard(table);
                }
            }

            //Update score
            scoreTable.setCellText(i, 0, Integer.toString(nm.firstLayer.slotSize(BearOffSearch.secondPoints[i])));
        }

        //End of deal
        nm.flush();
        // The deal counts as over only when the flush leaves one changed entry and, after a second
        // flush, the first changed entry is startSlotA.
        if (nm.changed.size == 1) {
            nm.flush();
            if (nm.changed.first() == nm.startSlotA) {
                //Estimate party type
                boolean capot = false;
                // Capot is set as soon as any seat's score minus its checkers and points drops
                // below 15; it cancels the 15-point deduction for every seat.
                for (int i = 0; i < nm.spec.seats.size; ++i) {
                    capot |= nm.firstLayer.slotSize(BearOffSearch.secondPoints[i]) - nm.countCheckers(i)
                        - nm.countPointsAt(i) < 15;
                }

                for (int i = 0; i < nm.spec.seats.size; ++i) {
                    int courrent = nm.firstLayer.slotSize(BearOffSearch.secondPoints[i]);
                    int p = 0, q = 0, t;
                    // A seat whose firstPoints slot still holds cards collects, from every seat,
                    // the smaller of that seat's score and its checker count; an emptied seat
                    // instead loses up to its checkers in p and then up to its points in q.
                    if (!nm.firstLayer.isSlotEmpty(BearOffSearch.firstPoints[i])) {
                        p = 0;
                        for (int j = 0; j < nm.spec.seats.size; ++j) {
                            p += Math.min(nm.firstLayer.slotSize(BearOffSearch.secondPoints[j]), nm.countCheckers(j));
                        }
                    } else {
                        p = -Math.min(courrent, nm.countCheckers(i));
                        q = -Math.min(courrent + p, nm.countPointsAt(i));
                    }
                    // Example without capot: score 40, checkers 10, points 5 and an empty first
                    // slot give p=-10, q=-min(30,5)=-5, t=max(0,40-10-5-15)=10; the total never
                    // goes below 0.
                    t = Math.max(0, courrent + p + q - (capot ? 0 : 15));
                    endOfDealTable.setValue(i, 0, courrent, 1);
                    endOfDealTable.setValue(i, 1, p, 2);
                    endOfDealTable.setValue(i, 2, q, 2);
                    endOfDealTable.setValue(i, 3, capot ? 0 : -15, 1);
                    endOfDealTable.setValue(i, 4, t, 1);

                    // Every deck stays highlighted while the end-of-deal table is open; the code
                    // after the early return clears the flag again.
                    playerSeats[i].alwaysHighlighted = true;
                }
                // The table is turned to the world's rotation so it reads the right way up for the
                // current orientation.
                endOfDealTable.setRotation(CoroutineUtilsKt.rotationDegrees(world));
                endOfDealTable.showIn(this);
                selection.updateAll(true, false);

                // Returning here keeps the table shown and the highlights on; the code below would
                // hide and clear them.
                return;
            }
        }

        //Hide end of deal table
        endOfDealTable.hide();

        for (int i = 0; i < nm.spec.seats.size; ++i) {
            playerSeats[i].alwaysHighlighted = false;
        }

        selection.updateAll(true, false);
    }

    /**
     * Pops up a rotated, localized banner that grows, holds and fades, and counts as a running
     * animation until its container is removed.
     */
    public void showBanner(String bundleKey) {
        final BearOffSearch nm = (BearOffSearch) world;
        int orient;
        GameSetup spec;

        // Orientation stays 0 with no active seat or a single seat; otherwise it is the side of
        // the lowest active seat.
        if (nm.activeMask == 0) {
            orient = 0;
        } else {
            spec = nm.spec;
            if (spec.seats.size > 1) {
                int seat = Integer.numberOfTrailingZeros(nm.activeMask);
                orient = spec.sideOf(seat);
            } else {
                orient = 0;
            }
        }

        // For sides 1 and 3 the banner is turned a quarter, so the aspect ratio is inverted; e.g.
        // 1024x768 on side 0 gives t=0.75, above 1/8, hence scale 1024/512=2.
        float w = getHeight() / getWidth();
        float t = orient == 1 || orient == 3 ? 1f / w : w;
        float scale = t > 1f / 8 ? getWidth() / 512 : getHeight() / 64;
        CenteredScaledLabel banner;
        banner = new CenteredScaledLabel(shader, bundle.get(bundleKey), fontStyle);
        banner.setAlignment(Align.center);
        banner.pack();
        banner.setOrigin(Align.center);
        banner.setScale(0.1f);

        Group ct = new Group();
        // The container ignores touches so the banner never takes input meant for the board.
        ct.setTouchable(Touchable.disabled);
        ct.addActor(banner);
        ct.setRotation(orient * 90);
        addActor(ct);

        CoroutineUtilsKt.fitRotatedToStage(ct);

        // The steps last 0.5 + 0.3 + 0.4 = 1.2 s, matching the counted delay below, so the
        // container is removed just after the fade ends.
        banner.addAction(Actions.sequence(Actions.scaleTo(scale, scale, 0.5f, Interpolation.elasticOut), Actions.delay(0.3f), Actions.fadeOut(0.4f)));

        final AnimationCounter counter = animation;
        DelayAction delay = Actions.delay(1.2f);
        // Wrapping the delay in an AnimCountedAction ties it to the board's animation counter for
        // its full length.
        AnimCountedAction counted = Actions.action(AnimCountedAction.class);
        counted.counter = counter;
        counted.action = delay;
        ct.addAction(Actions.sequence(counted, Actions.removeActor()));
    }

    @Override
    public void setZoomMode(int cellIndex, boolean cursor, boolean automatic) {
        BearOffSearch bearOffSearch = (BearOffSearch) world;
        if (bearOffSearch.slotView.isMove(cellIndex)) {
            ChainNode cell = bearOffSearch.slotView.getPawn(cellIndex);
            final int rank = CellUtil.getRank(cell, 1);
            final int suit = CellUtil.getSuit(cell);

            // Five specific rank and suit pairs each get their own banner key; all other cards get
            // none.
            if (rank == 12 && suit == 1) showBanner("nain.jaune.king.hearts");
            else if (rank == 11 && suit == 0) showBanner("nain.jaune.queen.spades");
            else if (rank == 10 && suit == 3) showBanner("nain.jaune.jack.clubs");
            else if (rank == 9 && suit == 2) showBanner("nain.jaune.ten.squares");
            else if (rank == 6 && suit == 2) showBanner("nain.jaune.seven.squares");
        }
        int player;
        // An automatic zoom on startSlotA is skipped entirely, including the base zoom, when the
        // setup has a playable seat.
        if (!automatic || cellIndex != bearOffSearch.startSlotA || !bearOffSearch.spec.hasPlayableSeat()) {
            player = Integer.numberOfTrailingZeros(bearOffSearch.activeMask);
            // The count uses the same rule as the skip button in stop(): rank of slots[16] plus 2,
            // else 0.
            int bearOffSize = 0;
            if (bearOffSearch.firstLayer.isSlotEmpty(16)) {
                bearOffSearch.flush();
                if (bearOffSearch.changed.size == 1) {
                    bearOffSize = CellUtil.getRank(bearOffSearch.firstLayer.slots[16], 1) + 2;
                }
            }

            super.setZoomMode(cellIndex, cursor, automatic);
            if (!cursor && cellIndex == bearOffSearch.startSlotB) {
                //Display skip notice
                Table t5 = new Table();
                t5.setTouchable(Touchable.disabled);
                t5.pad(16f);
                Table tableSkip = new Table();
                tableSkip.setBackground(factory.context.skin.getDrawable("gray"));
                tableSkip.add(new PixelSnapLabel(factory.context.strings.format("nain.jaune.skip", Integer.valueOf(bearOffSize)),
                    factory.context.skin)).pad(2f, 4f, 2f, 4f);
                t5.add(tableSkip);
                // The notice stays for one second, fades for half a second and then removes
                // itself.
                t5.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeOut(.5f), Actions.removeActor()));
                playerSeats[player].addCard(t5);

            }
        }

    }

    @Override
    public boolean isZoomed() {
        // Always reports zoomed, whatever the base class tracks.
        return true;
    }

    @Override
    public void layout() {
        super.layout();

        //Score table
        scoreTable.pack();

        //Bid table
        bidTable.pack();
        // Aligning the top-right corner to width and height plus the background's right and top
        // padding pushes that padding off the board edge.
        bidTable.setPosition(getWidth() + ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) bidTable.getBackground()).getRightWidth(),
            getHeight() + ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) bidTable.getBackground()).getTopHeight(), Align.top | Align.right);

        // Side 3 gets the score table's size and side 2 the bid table's, each minus the padding
        // that hangs off the edge; the non-short-circuit |= makes sure both calls run.
        boolean changed = handGroup.setSideOffset(scoreTable.getWidth() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) scoreTable.getBackground()).getLeftWidth(),
            scoreTable.getHeight() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) scoreTable.getBackground()).getTopHeight(), 3);
        changed |= handGroup.setSideOffset(bidTable.getWidth() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) bidTable.getBackground()).getRightWidth(),
            bidTable.getHeight() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) bidTable.getBackground()).getTopHeight(), 2);
        // The side deck is re-laid and the selection refreshed only when an offset really changed,
        // which keeps repeated layout passes cheap.
        if (changed) {
            handGroup.layout();
            selection.updateAll(true, false);
        }
    }

    @Override
    public void invalidateLayout() {
        // The side deck is validated first so its bounds are up to date before they become view
        // bounds for index 1 and the base class recomputes.
        handGroup.validate();
        layout.setViewBounds(1, handGroup.bounds);
        super.invalidateLayout();
    }

    @Override
    public ViewPaneLimits createBoardView() {
        // Create visual track
        final TransformChain track = new TransformChain();

        // First layer
        final SlotLayout slotLayout = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        // Slot 16 is the only visible slot on the track; slot 17 is registered as hidden.
        slotLayout.addSlot(16,
            0, 52, true,
            0, 0f, 0f, 1f, 0f);

        slotLayout.addHiddenSlot(17);
        track.addChild(slotLayout);

        return track;
    }

    @Override
    public PawnActor createPawnActor(ChainNode node) {
        // Nodes with this value get no actor at all; every other node uses the base actor.
        return node.value == 0x10000 ? null : super.createPawnActor(node);
    }
}
