/*
 * Builds and drives the crazy eights card table on top of the generic card board: one CardDeck per
 * seat, a table tray holding slots 0x11 and 0x10, a status table or per-deck labels, an
 * end-of-deal score table, a suit-choice modal and an edge chaser that tracks the active seat. The
 * constructor wires these widgets and subscribes to the game's counters, then calls onChanged(-1)
 * once so the played-card sprite and the rotation direction start in sync. Each refresh recomputes
 * deck highlighting, status cells and the score table, and decides whether the suit modal is
 * visible. setZoomMode turns moves onto pile 0x10 into rule splashes; layout and invalidateLayout
 * keep the side decks fitted around the status table.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import app.game.IntChangeListener;
import app.game.ChainNode;
import app.game.CellUtil;
import app.games.CardAttackPlayer;
import app.games.CrazyEightsGame;
import app.game2.CardStyleClassic;
import app.core4.SoundManager;
import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import coroutines.util.CoroutineUtilsKt;
import java.util.Comparator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import support.NoDelayInputHandler;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.AnimationCounter;
import org.welvidex.bgl.ui.widgets.CardDeck;
import org.welvidex.bgl.ui.widgets.CardStatusTable;
import org.welvidex.bgl.ui.widgets.EdgeChaser;
import org.welvidex.bgl.ui.widgets.ItemRankComparator;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ScoreTable;
import org.welvidex.bgl.ui.widgets.SideDeckLayout;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.TransformChain;
import org.welvidex.bgl.ui.widgets.ViewFitter;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

import org.welvidex.bgl.ui.widgets.AnimCountedAction;

public final class CrazyEightsScreen extends AbstractCardBoard implements IntChangeListener {

	/**
	 * Passed as turnCount to showSplash, so the product with counters.values[3] drops out and the
	 * splash faces the first active seat's own side.
	 */
	public static final int ZERO = 0;
	/** The crazy eights logic (the board's world, typed). */
	public final CardAttackPlayer state;
	/**
	 * Scratch point reused by refresh when converting a deck's centre to parent coordinates, so no
	 * Vector2 is allocated per refresh.
	 */
	public final Vector2 tmpPoint = new Vector2();
	public final ShaderProgram labelShader;
	public final Label.LabelStyle labelStyle;
	public final I18NBundle bundle;
	public final EdgeChaser edgeChaser;
	public final CardStatusTable statusTable;
	public final CardDeck[] cardDecks;
	public final SideDeckLayout sideLayout;
	public final ScoreTable scoreTable;
	public final ModalBackground modal;

	/**
	 * Sprite showing the most recently played card above the table pile; onChanged fades out and
	 * replaces it, and it is null while counters.values[1] is negative.
	 */
	public SpriteWidget playedCard;

	public CrazyEightsScreen(CardAttackPlayer g,
							 CardStyleClassic cardSkin,
							 Drawable viewPaneBg,
							 TextureRegion dashedLineDrawable,
							 Drawable dashedLineDownDrawable,
							 Label.LabelStyle labelStyle,
							 Drawable labelBackground,
							 Drawable headerBg,
							 Drawable splitDrw,
							 Drawable frameDrawable,
							 Label.LabelStyle fontStyle1,
							 Table headersTbl,
							 Label.LabelStyle fontStyle,
							 ShaderProgram labelShader,
							 SoundManager soundManager,
							 AssetRequest cardClick,
							 AssetRequest cardDrag,
							 AssetRequest prompt) {
		super(g, soundManager, cardSkin, cardClick, cardDrag, prompt);
		this.state = g;

		// With exactly one distinct active seat the shared status table is shown and every deck
		// hides its own label and background; otherwise the reverse.
		boolean showStatusView = (state.spec.countDistinctActive() == 1);

		this.labelShader = labelShader;
		this.labelStyle = fontStyle;

		// The drop validator set here is reused below as the shadow listener, so it must be
		// assigned before shadowService.setListener is called.
		this.selection.localCallback = new NoDelayInputHandler();
		this.selection.localListener = new SelectionListener(this);
		this.dragDrop.dropValidator = new MoveValidator(this);
		this.dragDrop.pathCollector = new paths.ChainActorCollector();

		bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
		edgeChaser = new EdgeChaser(dashedLineDrawable, dashedLineDownDrawable);
		edgeChaser.tint.set(Color.BLACK);
		edgeChaser.idleDelay = 0.1f;
		// The rotation indicator is only added to the stage for more than two seats, though act
		// still toggles its visibility every frame.
		if (state.spec.seats.size > 2) {
			addActor(edgeChaser);
		}

		Image pileOfCards = new Image(splitDrw, Scaling.fit);
		pileOfCards.setSize(24, 32);

		// Decorative back card for the status table's pile icon, tilted -30 degrees inside a 32x32
		// group; its suit comes from MathUtils.random(3).
		SpriteWidget back = new SpriteWidget(cardSkin, new ChainNode(CellUtil.encode(MathUtils.random(3), 0), 1));
		PooledBatchGroup pile = cardSkin.getItem(1);
		addDisposable(pile);
		back.baseZ = 1;
		back.setRotation(-30);
		back.setSize(30, 30);
		back.setPosition(2, 2);
		pile.setSize(32, 32);
		pile.addActor(back);

		statusTable = new CardStatusTable(this, labelStyle, headerBg, labelBackground, frameDrawable, fontStyle1, pileOfCards, pile);
		statusTable.anchorMode = 1;
		if (showStatusView) addActor(statusTable);
		TransformChain boardView = (TransformChain) this.boardView;

		cardDecks = new CardDeck[state.spec.seats.size];
		// Human hands sort by rank; AI hands sort by descending node index.
		ItemRankComparator human = new ItemRankComparator(ItemRankComparator.RANKS, 0, true);
		Comparator<ChainNode> ai = (a, b) -> b.index - a.index;

		for (int ix = 0; ix < state.spec.seats.size; ix++) {
			cardDecks[ix] = new CardDeck(state, ix, CardAttackPlayer.SLOT_ORDER[ix], this.cardSkin, labelStyle,
					state.spec.getSeat(ix).isHuman() ? human : ai);
			cardDecks[ix].labelVisible = !showStatusView;
			cardDecks[ix].label.setVisible(!showStatusView);
			cardDecks[ix].background.setVisible(!showStatusView);
			cardDecks[ix].scale = 0.7f;
			addDisposable(cardDecks[ix]);
			boardView.addChild(cardDecks[ix]);
			// Every deck is registered with the drag-and-drop helper, AI seats included.
			dragDrop.startDrag(cardDecks[ix]);
		}
		{
			ViewFitter vf = layout;
			vf.maxScale = 1.05f;
			// Marking the fitter dirty forces it to recompute its scale with the new 1.05 cap on
			// the next layout.
			vf.dirty = true;
		}
		sideLayout = new SideDeckLayout(state.spec, cardDecks);
		// Sides 0 and 1 get fixed offsets here; side 3 is sized from the status table in layout().
		sideLayout.setSideOffset(64f, 128f, 0);
		sideLayout.setSideOffset(64f, 64f, 1);
		sideLayout.minGap = 7f;
		addActor(sideLayout);

		ConfirmRetryListener continueButtonListener = new ConfirmRetryListener(this);
		scoreTable = new ScoreTable(state.spec, viewPaneBg, labelBackground, new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(dashedLineDrawable), labelStyle,
				headersTbl, continueButtonListener, bundle, "end.of.deal.title", "end.of.deal.player", "end.of.deal.score",
				"end.of.deal.hand", "end.of.deal.delta", "end.of.deal.total");
		// The score aim is looked up by seat count, e.g. 4 seats gives 200 and 7 seats gives 350;
		// the table has entries only for up to 7 seats.
		scoreTable.addHeader(bundle.format("end.of.deal.score.aim", new int[]{0, 0, 100, 150, 200, 250, 300, 350}[state.spec.seats.size]));

		modal = new ModalBackground(viewPaneBg);
		{
			Table modalContent = new Table();
			modalContent.setBackground(labelBackground);
			modalContent.defaults().pad(3);
			modalContent.add(new PixelSnapLabel(bundle.get("crazy.eights.select.suit"), labelStyle)).center().row();
			modalContent.add(new Image(dashedLineDrawable)).minWidth(240).height(1).expandX().fill().row();
			PooledBatchGroup suitChoice = cardSkin.getItem(4);
			addDisposable(suitChoice);
			modalContent.add(suitChoice).size(this.cardSkin.getWidth() * 4 * 0.5f, this.cardSkin.getHeight() * 0.5f).center().row();
			// Each of the four half-size suit cards sits at x = six * width / 2 inside suitChoice,
			// and its click listener carries state.slots.getValue(six) rather than the loop index.
			for (int six = 0; six < 4; six++) {
				int suit = state.slots.getValue(six);
				SpriteWidget card = new SpriteWidget(cardSkin, new ChainNode(CellUtil.encode(six, 0), 1));
				card.setSize(this.cardSkin.getWidth() * 0.5f, this.cardSkin.getHeight() * 0.5f);
				card.setPosition(this.cardSkin.getWidth() * six * 0.5f, 0);
				card.fitToBounds = false;
				card.baseZ = 10;
				suitChoice.addActor(card);
				card.addListener(new ConfirmClickListener3(this, suit));
			}

			Table container = new Table();
			container.add(modalContent).expand(1, 1).center().row();
			container.setFillParent(true);
			modal.addActor(container);
		}

		// The drop validator also filters the shadows, so a tap plays only the tapped card's own move.
		shadowService.setListener(dragDrop.dropValidator);

		state.counters.addListener(this);
		// The -1 argument runs both branches of onChanged, creating the initial played card and
		// edge chaser direction.
		onChanged(-1);
	}

	@Override
	public final void refresh() {
		super.refresh();
		{
			for (int ix = 0; ix < state.spec.seats.size; ix++) {
				// A deck is raised only when no stage is pending and its seat's bit is set in
				// activeMask, e.g. activeMask 0b0100 raises only seat 2.
				cardDecks[ix].setRaised(!state.hasStage() && (state.activeMask & 1 << ix) != 0);
				cardDecks[ix].alwaysHighlighted = state.canAttack(state.attackSlot);
			}
			selection.updateAll(true, false);
		}
		{
			for (int ix = 0; ix < state.spec.seats.size; ix++) {
				String score = Integer.toString(state.getValueModule().getValue(ix));
				statusTable.setCellText(ix, 0, score);
				// Second status column is the card count in the seat's hand slot, found through
				// SLOT_ORDER.
				statusTable.setCellText(ix, 1, Integer.toString(state.slotMap.slotSize(CardAttackPlayer.SLOT_ORDER[ix])));
			}
		}
		{
			state.flush();
			// The end-of-deal table is shown only when exactly one change is pending and that
			// change is the attack slot; every other case hides it.
			if (state.changed.size == 1) {
				state.flush();
				if (state.changed.first() == state.attackSlot) {
					for (int ix = 0; ix < state.spec.seats.size; ix++) {
						int score = state.scoreSlot(ix);
						scoreTable.setValue(ix, 0, state.getValueModule().getValue(ix), 1);
						scoreTable.setValue(ix, 1, state.slotCost(ix), 2);
						scoreTable.setValue(ix, 2, score, 2);
						// Columns are previous total, slot cost, deal score and new total, where
						// the new total is the stored value plus the deal score.
						scoreTable.setValue(ix, 3, state.getValueModule().getValue(ix) + score, 1);
					}
					scoreTable.setRotation(CoroutineUtilsKt.rotationDegrees(state));
					scoreTable.showIn(this);
				} else {
					scoreTable.hide();
				}
			} else {
				scoreTable.hide();
			}
		}
		{
			// The suit modal stays open while any suit slot has changed and hasFlag accepts the
			// active mask, and is hidden otherwise.
			if (state.anyChanged(state.slots) && hasFlag(state.activeMask)) {
				modal.setRotation(CoroutineUtilsKt.rotationDegrees(state));
				modal.showIn(this);
			} else {
				modal.hide();
			}
		}
		// The chaser follows a seat only when exactly one bit of activeMask is set; with none or
		// several it keeps its last target.
		if (Integer.bitCount(state.activeMask) == 1) {
			int ix = Integer.numberOfTrailingZeros(state.activeMask);
			tmpPoint.set(cardDecks[ix].getWidth() * 0.5f, 0);
			cardDecks[ix].localToParentCoordinates(tmpPoint);
			int edge = state.spec.sideOf(ix);
			// Resetting only when the edge or target moved keeps repeated refreshes from
			// restarting the chaser animation.
			if (edge != edgeChaser.edge || tmpPoint.x != edgeChaser.targetX || tmpPoint.y != edgeChaser.targetY) {
				edgeChaser.edge = edge;
				edgeChaser.targetX = tmpPoint.x;
				edgeChaser.targetY = tmpPoint.y;
				edgeChaser.reset();
			}
		}
	}

	public final void showSplash(int turnCount, String text) {
		int edge = 0;
		if (state.activeMask != 0 && state.spec.countDistinctActive() > 1) {
			int i = Integer.numberOfTrailingZeros(state.activeMask);
			// Math.floorMod keeps the seat index in range for negative sums, e.g. 4 seats, active
			// seat 0, turnCount -1 and values[3] 1 gives floorMod(-1, 4) = 3.
			edge = state.spec.sideOf(Math.floorMod(turnCount * state.counters.values[3] + i, state.spec.seats.size));
		}
		// side edges (1 and 3) see the screen turned by 90 degrees
		float aspect = getHeight() / getWidth();
		// Example: on an 800x480 board with edge 0 the ratio is 0.6, above 0.125, so scale = 800 /
		// 256 = 3.125; only very wide ratios fall back to height / 32.
		float scale = (edge == 1 || edge == 3 ? 1.0f / aspect : aspect) > 0.125f ?
				getWidth() / 256 : getHeight() / 32;

		ScaledLabel text1 = new ScaledLabel(labelShader, text, labelStyle);
		text1.setAlignment(Align.center);
		text1.pack();
		text1.setOrigin(Align.center);
		// The label starts at 0.1 scale and pops up to the computed scale with an elastic ease
		// before fading.
		text1.setScale(0.1f);

		Group group = new Group();
		group.setTouchable(Touchable.disabled);
		group.addActor(text1);
		group.setRotation(90 * edge);

		addActor(group);
		CoroutineUtilsKt.fitRotatedToStage(group);

		text1.addAction(Actions.sequence(Actions.scaleTo(scale, scale, 0.5f, Interpolation.elasticOut), Actions.delay(0.3f), Actions.fadeOut(0.4f)));
		AnimationCounter tmp = animation;
		DelayAction delay = Actions.delay(1.2f);
		AnimCountedAction counted = Actions.action(AnimCountedAction.class);
		counted.counter = tmp;
		counted.action = delay;
		// The group's removal waits on a 1.2 second delay wrapped in AnimCountedAction tied to the
		// board's animation counter, which outlasts the label's 1.2 second scale, delay and fade
		// sequence.
		group.addAction(Actions.sequence(counted, Actions.removeActor()));
	}

	@Override
	public final void setZoomMode(int state, boolean moved, boolean direct) {
		// The parameter shadows the field, so this.state is the game state. Splashes apply only to
		// a card move whose target is the table pile 0x10.
		if (this.state.slotView.isMove(state) && this.state.slotView.getTarget(state) == 0x10) {
			int cardValue = CellUtil.getRank(this.state.slotView.getPawn(state), 1);
			if (cardValue == 0xc && this.state.spec.options.getFlag("king.replay", false)) {
				showSplash(ZERO, bundle.get("crazy.eights.splash.replay"));
			} else if (cardValue == 0x9 && this.state.spec.options.getFlag("ten.replay", false)) {
				showSplash(ZERO, bundle.get("crazy.eights.splash.replay"));
			} else if (cardValue == 0xa && this.state.spec.options.getFlag("jack.reverse", false) && this.state.spec.options.getFlag("jack.skip", false)) {
				// With both jack options on, more than two seats show a reverse-and-skip splash
				// facing turnCount -1; with two seats only the skip splash is shown.
				if (this.state.spec.seats.size > 2) showSplash(-1, bundle.get("crazy.eights.splash.reverse.skip"));
				else showSplash(1, bundle.get("crazy.eights.splash.skip"));
			} else if (cardValue == 0xa && this.state.spec.options.getFlag("jack.reverse", false) && this.state.spec.seats.size > 2) {
				showSplash(ZERO, bundle.get("crazy.eights.splash.reverse"));
			} else if (cardValue == 0xa && this.state.spec.options.getFlag("jack.skip", false)) {
				showSplash(1, bundle.get("crazy.eights.splash.skip"));
			} else if (cardValue == 0x6 && this.state.spec.options.getFlag("seven.skip", false)) {
				showSplash(1, bundle.get("crazy.eights.splash.skip"));
			} else if (cardValue == 0x1 && this.state.spec.options.getFlag("two.attack", false)) {
				// The draw amount shown is counters.values[5] + 2, e.g. a stored 2 displays as 4.
				showSplash(1, bundle.format("crazy.eights.splash.draw", this.state.counters.values[5] + 2));
			} else if (cardValue == 0x0 && this.state.spec.options.getFlag("ace.attack", false)) {
				showSplash(1, bundle.format("crazy.eights.splash.draw", this.state.counters.values[5] + 2));
			}
		}
		// The base zoom handling is skipped only for a direct call on the attack slot while the
		// spec has a playable seat.
		if (!direct || state != this.state.attackSlot || !this.state.spec.hasPlayableSeat()) {
			super.setZoomMode(state, moved, direct);
		}
	}

	@Override
	public final void onChanged(int which) {
		// which == -1 refreshes everything; 1 refreshes the played card and 3 the rotation
		// direction.
		if (which == -1 || which == 1) {
			int cardValue = state.counters.values[1];
			if (playedCard != null) {
				// Cancelling the old sprite's timeline first stops its entry animation from
				// overriding the fade-out queued next.
				playedCard.getTimeLine().cancel(-1);
				playedCard.getTimeLine().add(0, 0, Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.3f), Actions.removeActor()));
				playedCard = null;
			}
			if (cardValue >= 0) {
				ChainNode node = new ChainNode(cardValue + 3 | 0x400000, 1);
				// The index is packed one past the current top of pile 0x10, so the sprite sorts
				// above every card already on the pile.
				node.index = state.slotMap.packIndex(0x10, state.slotMap.slotSize(0x10) + 1);
				playedCard = new SpriteWidget(cardSkin, node);
				playedCard.initializing = true;
				node.payload = playedCard;
				selection.updateTarget(playedCard.card, false, false);
				float z = playedCard.getValue();
				playedCard.getColor().a = 0;
				playedCard.getTimeLine().add(0, 0, Actions.alpha(0.9f, 0.25f));
				playedCard.setScale(4, 4);
				// The sprite starts invisible at 4x scale, then fades to 0.9 alpha over 0.25 s
				// while shrinking to 1x over 0.5 s.
				playedCard.animateScale(0, 1, 1, 0.5f);
				playedCard.baseZ = 10;
				playedCard.moveZ(0, z, 0.5f);
			}
		}

		if (which == -1 || which == 3) {
			// Integer division maps values[3] = 1 to rotation 0 and values[3] = -1 to rotation 1.
			edgeChaser.rotation = 1 - (1 + state.counters.values[3]) / 2;
			edgeChaser.reset();
		}
	}

	@Override
	public final void dispose() {
		super.dispose();
		// Removes the counters listener added in the constructor so the game no longer calls
		// onChanged on a disposed screen.
		state.counters.removeListener(this);
	}

	@Override
	public final void act(float delta) {
		super.act(delta);
		// Visibility is reread from the game settings every frame, defaulting to shown when
		// show.rotation is unset.
		edgeChaser.setVisible(((CrazyEightsGame) state.spec.mode).getSettings().getFlag("show.rotation", true));
	}

	@Override
	public final void layout() {
		super.layout();
		float w = getWidth(), h = getHeight();
		// The chaser's rectangle is inset 48 units minus half its corner size on each side.
		float offset = 48 - edgeChaser.cornerSize / 2f;
		edgeChaser.setBounds(offset, offset, w - 2 * offset, h - 2 * offset);

		{
			float maxWidth = statusTable.getWidth() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) statusTable.getBackground()).getLeftWidth();
			float maxHeight = statusTable.getHeight() - ((com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable) statusTable.getBackground()).getTopHeight();
			SideDeckLayout deckLayout = sideLayout;
			// Side 3 gets the status table's size minus the background's left and top insets; only
			// when this changes the offset are the decks laid out again and the selection updated.
			if (deckLayout.setSideOffset(maxWidth, maxHeight, 3)) {
				deckLayout.layout();
				selection.updateAll(true, false);
			}
		}
	}

	@Override
	public final void invalidateLayout() {
		{
			SideDeckLayout layout = sideLayout;
			// Validating first makes the side layout's bounds current before they are handed to
			// the view fitter; the base invalidation then runs with those bounds.
			layout.validate();
			Rectangle pref = layout.bounds;
			this.layout.setViewBounds(1, pref);
		}
		super.invalidateLayout();
	}

	@Override
	public final ViewPaneLimits createBoardView() {
		TransformChain boardView = new TransformChain();
		{
			SlotLayout boardTray = new SlotLayout((CardAttackPlayer) world, boardGroup, cardSkin);
			boardTray.addSlot(0x11, 0, 52, true, 0, 0f, 0f, 1.0f, 0);
			// Both tray slots have a capacity argument of 52; pile 0x10 is offset by 1.2 from slot
			// 0x11 and is the pile that onChanged and setZoomMode target.
			boardTray.addSlot(0x10, 0, 52, true, 0, 1.2f, 0f, 1.0f, 0);
			boardView.addChild(boardTray);
		}
		return boardView;
	}

	@Override
	public boolean isZoomed() {
		// The crazy eights board always lays out as zoomed.
		return true;
	}
}
