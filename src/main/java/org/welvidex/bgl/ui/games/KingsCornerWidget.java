/*
 * Shows a Kings Corner table on top of AbstractCardBoard. It adds eight card actors, one CardDeck
 * per seat placed by a SideDeckLayout, a score column and an end-of-deal score table with
 * localized strings. Drag and drop uses rule filters and a slot collector in which entries 4 to 11
 * share a chain-actor collector. After each move, stop sets each seat's raised state, end-turn
 * button and score, then shows the end-of-deal table if the only changed slot is loseSlot and
 * hides it in every other case. createBoardView builds two slot layouts that differ only in the
 * mode of the four THIRD_GROUP slots, and act picks one from the "stack.pile" option and attaches
 * pinch zoom only for the first.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game.PawnGroup;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.files.FileHandle;
import app.games.KingsCornerGame;
import app.games.ReserveCardPlayer;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.CardDeck;
import org.welvidex.bgl.ui.widgets.CardStatusTable;
import org.welvidex.bgl.ui.widgets.ItemRankComparator;
import org.welvidex.bgl.ui.widgets.NodeCollector;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import org.welvidex.bgl.ui.widgets.ScoreTable;
import org.welvidex.bgl.ui.widgets.SelectableTransform;
import org.welvidex.bgl.ui.widgets.SideDeckLayout;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.TransformChain;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.fpack.widgets.WidgetFactory;
import org.welvidex.fpack.games.GameScreenFactory;
import app.game2.CardStyleClassic;
import java.util.Comparator;
import support.NoDelayInputHandler;
import coroutines.util.CoroutineUtilsKt;

public final class KingsCornerWidget extends AbstractCardBoard {
    public static final int DEFAULT_INDEX = 0;

    public final ScoreTable endOfDealDialog;
    public final CardStatusTable scoreBoard;
    public final CardDeck[] decks;
    public final SideDeckLayout tableau;
    public final GameScreenFactory factory;
    public final PinchZoomListener pinchZoom = new PinchZoomListener();

    public KingsCornerWidget(ReserveCardPlayer world, CardStyleClassic widgetSkin, Drawable endOfDealBg, Drawable endOfDealCellTexture, Label.LabelStyle style, Drawable tableCellTexture, Drawable tableCellTexture2, Drawable tableSelectTexture, Label.LabelStyle labelStyle, GameScreenFactory factory, Table table, SoundManager soundManager, AssetRequest soundCardBacks, AssetRequest soundCardFronts, AssetRequest soundCorrect) {
        super(world, soundManager, widgetSkin, soundCardBacks, soundCardFronts, soundCorrect);
        this.factory = factory;

        int i;
        // Eight card actors with indices SECOND_GROUP[0] through SECOND_GROUP[0] + 7, each packed
        // through firstLayer at level 0.
        for (i = 0; i < 8; ++i) {
            int cardIndex = ReserveCardPlayer.SECOND_GROUP[0] + i;
            ChainNode card = new ChainNode(4194304, 1);
            card.index = ((ReserveCardPlayer) this.world).firstLayer.packIndex(cardIndex, 0);
            this.addCardActor(card);
        }

        this.scoreBoard = new CardStatusTable(
                this,
                style,
                tableCellTexture2,
                tableCellTexture,
                tableSelectTexture,
            labelStyle,
            new Actor[]{null});
        this.scoreBoard.anchorMode = 1;
        this.addActor(this.scoreBoard);
        TransformChain chain = (TransformChain) this.boardView;
        // One deck per seat, indexed like the seats in spec.
        this.decks = new CardDeck[((ReserveCardPlayer) this.world).spec.seats.size];

        // Human seats sort their hands with the rank comparator. The others use DEFAULT_POLICY,
        // which puts higher indices first: for indices 5 and 9 it returns 4, so 9 comes before 5.
        ItemRankComparator TARGET_HEURISTIC_POLICY = new ItemRankComparator(ItemRankComparator.RANKS, 1, false);
        Comparator<ChainNode> DEFAULT_POLICY = (a, b) -> b.index - a.index;

        for (i = 0; i < ((ReserveCardPlayer) this.world).spec.seats.size; ++i) {
            this.decks[i] = new CardDeck((PawnGroup) this.world, i, ReserveCardPlayer.FIRST_GROUP[i], widgetSkin, style,
                    ((ReserveCardPlayer) this.world).spec.getSeat(i).isHuman() ? TARGET_HEURISTIC_POLICY : DEFAULT_POLICY);
            this.decks[i].labelVisible = true;
            this.decks[i].label.setVisible(true);
            this.decks[i].background.setVisible(true);
            this.decks[i].scale = 0.7f;
            // Each deck is added to the board view's transform chain, so it follows the same
            // transforms as the board.
            chain.addChild(this.decks[i]);
        }

        this.tableau = new SideDeckLayout(((ReserveCardPlayer) this.world).spec, this.decks);
        this.tableau.showHiddenGap = false;
        // Sides 0 and 1 get fixed offsets here; layout sets side 3 from the score board's size.
        this.tableau.setSideOffset(64.0F, 128.0F, 0);
        this.tableau.setSideOffset(64.0F, 64.0F, 1);
        this.tableau.minGap = 7.0F;
        this.addActor(this.tableau);
        PieceActor avatarRenderer = new PieceActor(this);

        // Strings are read from the classpath as UTF-8; the same bundle serves the table headings
        // and the target-score header.
        I18NBundle bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        this.endOfDealDialog = new ScoreTable(((ReserveCardPlayer) this.world).spec, endOfDealBg, tableCellTexture, endOfDealCellTexture, style, table, avatarRenderer, bundle, "end.of.deal.title", "end.of.deal.player", "end.of.deal.score", "end.of.deal.hand", "end.of.deal.total");

        // The header shows the "score.target" option formatted into the "kings.corner.aim" string.
        this.endOfDealDialog.addHeader(bundle.format("kings.corner.aim", ((ReserveCardPlayer) this.world).spec.options.getInteger(0, "score.target")));

        this.selection.localCallback = new NoDelayInputHandler();
        this.selection.localListener = new CellChangeListener(this);
        CellAcceptFilter dropRules = new CellAcceptFilter(this);
        // One filter serves as both the shadow listener and the drop validator, so the drop
        // preview and the drop itself follow the same rule.
        this.shadowService.setListener(dropRules);
        this.dragDrop.dropValidator = dropRules;
        this.dragDrop.moveFilter = new TileAcceptFilter(this);
        this.dragDrop.dragNodeStrategy = new DropTargetValidator(this);

        SlotNodeCollector targetStrategy = new SlotNodeCollector(((ReserveCardPlayer) this.world).firstLayer);
        NodeCollector scanMode = new paths.ChainActorCollector();

        // Entries 4 to 11 share the stack collector. Other entries keep what the SlotNodeCollector
        // constructor put there.
        for (i = 4; i < 12; ++i) {
            targetStrategy.data[i] = scanMode;
        }

        // The collector must be filled before it is handed to drag and drop.
        this.dragDrop.pathCollector = targetStrategy;
        // Each seat's deck is passed to startDrag once the drag and drop setup is complete.
        for (i = 0; i < ((ReserveCardPlayer) this.world).spec.seats.size; ++i) {
            this.dragDrop.startDrag(this.decks[i]);
        }
    }

    @Override
    public final void stop() {
        super.stop();

        int partnerSlot;
        for (partnerSlot = 0; partnerSlot < ((ReserveCardPlayer) this.world).spec.seats.size; ++partnerSlot) {
            // Bit partnerSlot of activeMask raises that seat: a mask of 0b0101 raises seats 0 and
            // 2.
            boolean raised = (((ReserveCardPlayer) this.world).activeMask & 1 << partnerSlot) != 0;
            this.decks[partnerSlot].setRaised(raised);
            this.decks[partnerSlot].alwaysHighlighted = false;
            // Hands are cleared on every call, so an end-turn card from an earlier move never
            // stays.
            this.decks[partnerSlot].hand.clearChildren();
            // The end-turn card goes only to a raised seat whose flag bit is set, and only when
            // winSlot has changed.
            if (raised && this.hasFlag(1 << partnerSlot)
                    && ((ReserveCardPlayer) this.world).hasChanged(((ReserveCardPlayer) this.world).winSlot)) {
                app.game2.GameScreen context = this.factory.context;
                Table endTurnCard = WidgetFactory.createIconWithCaption(
                        context.assets,
                        "icon-play",
                        context.strings.get("kings.corner.end.turn")
                );
                // A click on the card is sent back to this board with code 2.
                endTurnCard.addListener(new ClickDispatcher(this, 2));
                this.decks[partnerSlot].addCard(endTurnCard);
            }

            // Column 0 of the score column shows the seat's value from the value module.
            String scoreText = Integer.toString(((ReserveCardPlayer) this.world).getValueModule().getValue(partnerSlot));
            this.scoreBoard.setCellText(partnerSlot, 0, scoreText);
        }

        ((ReserveCardPlayer) this.world).flush();
        // The end-of-deal table opens only when exactly one slot changed and that slot is
        // loseSlot.
        if (((ReserveCardPlayer) this.world).changed.size == 1) {
            ((ReserveCardPlayer) this.world).flush();
            if (((ReserveCardPlayer) this.world).changed.first() == ((ReserveCardPlayer) this.world).loseSlot) {
                for (partnerSlot = 0; partnerSlot < ((ReserveCardPlayer) this.world).spec.seats.size; ++partnerSlot) {
                    int score = ((ReserveCardPlayer) this.world).tracker.getValue(partnerSlot);
                    int cards = ((ReserveCardPlayer) this.world).countSlot(partnerSlot);
                    this.endOfDealDialog.setValue(partnerSlot, 0, score, 1);
                    this.endOfDealDialog.setValue(partnerSlot, 1, cards, 2);
                    // The third column is the sum of the other two: a score of 12 and 3 cards
                    // gives 15.
                    this.endOfDealDialog.setValue(partnerSlot, 2, score + cards, 1);
                    // Every deck stays highlighted while the table is shown.
                    this.decks[partnerSlot].alwaysHighlighted = true;
                }

                this.endOfDealDialog.setRotation(CoroutineUtilsKt.rotationDegrees(this.world));
                this.endOfDealDialog.showIn(this);
                this.selection.updateAll(true, false);
                // Returning here keeps the table open and skips the hide and unhighlight steps
                // below.
                return;
            }
        }

        // In every other case the table is hidden and the highlights set above are cleared.
        this.endOfDealDialog.hide();

        for (partnerSlot = 0; partnerSlot < ((ReserveCardPlayer) this.world).spec.seats.size; ++partnerSlot) {
            this.decks[partnerSlot].alwaysHighlighted = false;
        }

        this.selection.updateAll(true, false);
    }

    @Override
    public final void setZoomMode(int slot, boolean instant, boolean shouldAutoZoom) {
        // The base zoom is skipped only when auto-zoom is asked for loseSlot and the spec has a
        // playable seat; every other call goes to super.
        if (!shouldAutoZoom || slot != ((ReserveCardPlayer) this.world).loseSlot || !((ReserveCardPlayer) this.world).spec.hasPlayableSeat()) {
            super.setZoomMode(slot, instant, shouldAutoZoom);
        }

    }

    @Override
    public final void act(float delta) {
        // A true "stack.pile" option (true by default) selects alternative 1, the combined layout;
        // false selects 0, the zoomed layout.
        int variant = ((KingsCornerGame) ((ReserveCardPlayer) this.world).spec.mode).ensureState().getBoolean("stack.pile", true) ? 1 : 0;
        boolean isSelected = ((SelectableTransform) ((TransformChain) this.boardView).children.get(0)).select(variant);
        // Zoom is rewired and the layout rebuilt only when select returns true, not on every
        // frame.
        if (isSelected) {
            this.pinchZoom.detach();
            if (variant == 0) {
                // Pinch zoom is attached only for the zoomed layout and stays detached for the
                // combined one.
                this.pinchZoom.attach(this.boardGroup, this.layout);
            }

            this.invalidateLayout();
        }

        super.act(delta);
    }

    @Override
    public final void dispose() {
        CardDeck[] decks = this.decks;

        for (CardDeck deck : decks) {
            deck.dispose();
        }

        super.dispose();
    }

    @Override
    public final boolean isZoomed() {
        // Always reports zoomed, whatever the zoom mode.
        return true;
    }

    @Override
    public final void layout() {
        super.layout();
        this.scoreBoard.pack();
        // The table's background must be a BaseDrawable. Its left and top border sizes are taken
        // off the packed width and height, so side 3 is set from the size inside those borders.
        float pad = this.scoreBoard.getWidth() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) this.scoreBoard.getBackground()).getLeftWidth();
        float height = this.scoreBoard.getHeight() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) this.scoreBoard.getBackground()).getTopHeight();
        // The tableau is laid out again and the selection refreshed only when setSideOffset
        // returns true.
        boolean result = this.tableau.setSideOffset(pad, height, 3);
        if (result) {
            this.tableau.layout();
            this.selection.updateAll(true, false);
        }

    }

    @Override
    public final void invalidateLayout() {
        // The tableau is validated first so its bounds are current before they become view 1.
        this.tableau.validate();
        Rectangle bounds = this.tableau.bounds;
        this.layout.setViewBounds(1, bounds);
        super.invalidateLayout();
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        SlotLayout zoomedLayout = new SlotLayout((PawnGroup) this.world, this.boardGroup, this.cardSkin);
        // Slot 12 holds up to 52 cards at the centre, with no offset and no rotation.
        zoomedLayout.addSlot(12, 0, 52, true, 0, 0.0F, 0.0F, 1.0F, 0.0F);
        // The four THIRD_GROUP slots sit at ±1.3 on x and ±1.1 on y, turned 90, 180, 270 and 0
        // degrees to face the centre.
        zoomedLayout.addSlot(ReserveCardPlayer.THIRD_GROUP[0], 0, 13, false, 1, 1.3F, 0.0F, 1.0F, 90.0F);
        zoomedLayout.addSlot(ReserveCardPlayer.THIRD_GROUP[1], 0, 13, false, 1, 0.0F, 1.1F, 1.0F, 180.0F);
        zoomedLayout.addSlot(ReserveCardPlayer.THIRD_GROUP[2], 0, 13, false, 1, -1.3F, 0.0F, 1.0F, 270.0F);
        zoomedLayout.addSlot(ReserveCardPlayer.THIRD_GROUP[3], 0, 13, false, 1, 0.0F, -1.1F, 1.0F, 0.0F);
        // The four SECOND_GROUP slots sit on the diagonals at ±1.25, ±0.9, turned 135, 225, 315
        // and 45 degrees.
        zoomedLayout.addSlot(ReserveCardPlayer.SECOND_GROUP[0], 0, 13, false, 5, 1.25F, 0.9F, 1.0F, 135.0F);
        zoomedLayout.addSlot(ReserveCardPlayer.SECOND_GROUP[1], 0, 13, false, 5, -1.25F, 0.9F, 1.0F, 225.0F);
        zoomedLayout.addSlot(ReserveCardPlayer.SECOND_GROUP[2], 0, 13, false, 5, -1.25F, -0.9F, 1.0F, 315.0F);
        zoomedLayout.addSlot(ReserveCardPlayer.SECOND_GROUP[3], 0, 13, false, 5, 1.25F, -0.9F, 1.0F, 45.0F);
        // A copy of the layout above in which the THIRD_GROUP slots use mode 6 instead of 1.
        SlotLayout combined = new SlotLayout((PawnGroup) this.world, this.boardGroup, this.cardSkin);
        combined.addSlot(12, 0, 52, true, 0, 0.0F, 0.0F, 1.0F, 0.0F);
        combined.addSlot(ReserveCardPlayer.THIRD_GROUP[0], 0, 13, false, 6, 1.3F, 0.0F, 1.0F, 90.0F);
        combined.addSlot(ReserveCardPlayer.THIRD_GROUP[1], 0, 13, false, 6, 0.0F, 1.1F, 1.0F, 180.0F);
        combined.addSlot(ReserveCardPlayer.THIRD_GROUP[2], 0, 13, false, 6, -1.3F, 0.0F, 1.0F, 270.0F);
        combined.addSlot(ReserveCardPlayer.THIRD_GROUP[3], 0, 13, false, 6, 0.0F, -1.1F, 1.0F, 0.0F);
        combined.addSlot(ReserveCardPlayer.SECOND_GROUP[0], 0, 13, false, 5, 1.25F, 0.9F, 1.0F, 135.0F);
        combined.addSlot(ReserveCardPlayer.SECOND_GROUP[1], 0, 13, false, 5, -1.25F, 0.9F, 1.0F, 225.0F);
        combined.addSlot(ReserveCardPlayer.SECOND_GROUP[2], 0, 13, false, 5, -1.25F, -0.9F, 1.0F, 315.0F);
        combined.addSlot(ReserveCardPlayer.SECOND_GROUP[3], 0, 13, false, 5, 1.25F, -0.9F, 1.0F, 45.0F);
        // The order of alternatives sets their index: 0 is the zoomed layout and 1 the combined
        // one, as act uses them.
        SelectableTransform selectable = new SelectableTransform();
        selectable.addAlternative(zoomedLayout);
        selectable.addAlternative(combined);
        TransformChain root = new TransformChain();
        root.addChild(selectable);
        return root;
    }
}
