/*
 * A scene2d widget that lays out one seat's hand: a player icon, a name label, a card group taken
 * from layoutSettings, and a table holding an extra hand row. Every act() compares
 * layoutSettings.getCount() with cachedState; when it differs, the card size is re-read and the
 * hierarchy invalidated. updateLayout then eases the card group's scale and position toward the
 * largest fit for the seat's card count. bind() works out a target PawnPosition for each
 * ChainNode: nodes in this deck's slot go into fanned rows, and nodes with no slot sit below the
 * group's centre. scale, spread and the cached card size feed both paths.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.Comparator;

import app.font.PixelSnapLabel;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.GameSetup;
import app.game.PawnGroup;
import layout.Alignment;
import app.math.CapacityMath;
import com.badlogic.gdx.Gdx;

public class CardDeck extends WidgetGroup implements ViewPaneLimits, Disposable {

	public final PawnGroup game;
	public final int       ownerIndex;
	public final int       index;
	/**
	 * Slot value from firstLayer.slotOf meaning the node belongs to no deck; bind() places such
	 * nodes below the card group.
	 */
	public final int    noSlot = -1;
	public final Image background;
	public final PixelSnapLabel label;
	public final Group                         cards;
	public final Table container;
	public final InvalidatingTable hand;
	public       boolean               raised             = false;
	public       float                 scale              = 1;
	public final Comparator            cardOrder;
	/** If true, dont hide other players cards */
	public        boolean               alwaysHighlighted  = false;
	public final ItemProvider          layoutSettings;
	public       boolean               labelVisible       = true;
	/**
	 * Extra vertical room in card heights: half of it is added to the card group's height, and it
	 * is passed to dampOffset for each card's y.
	 */
	public       float                 spread             = 0;
	/**
	 * Last layoutSettings.getCount() seen by act(); a new value triggers a re-read of the card
	 * size and a relayout.
	 */
	public       int                   cachedState;
	public       float                 cardWidth;
	public       float                 cardHeight;
	public final boolean               playerOwned;

	public CardDeck(PawnGroup game, int index, int ownerIndex, ItemProvider layoutSettings, Label.LabelStyle labelPlayer, Comparator comparator) {
		super();

		setName("CardDeck #" + index);
		this.ownerIndex = ownerIndex;
		this.layoutSettings = layoutSettings;
		this.game = game;
		this.index = index;

		this.cachedState = layoutSettings.getCount();
		this.cardWidth = layoutSettings.getHeight();
		this.cardHeight = layoutSettings.getWidth();

		cardOrder = comparator;

		// True when the setup reports exactly one distinct active participant; in bind() this lets
		// an open seat show its cards face up.
		playerOwned = game.setup.countDistinctActive() == 1;

		final GameSetup setup;
		// Make icon
		background = new Image(((setup = game.setup).getSeat(index).playerIcon()), Scaling.fit);
		background.pack();
		background.setOrigin(Align.bottom);
		background.setScale(0.5f);


		// Pawn name
		label = new PixelSnapLabel(setup.getSeat(index).name, labelPlayer);
		label.setAlignment(Align.center);
		label.pack();

		// Root container / Card wrapper
		cards = layoutSettings.getItem(52);
		cards.setName("PlayerDeck #" + index + " cards");
		container = new Table();


		// hand container
		hand = new InvalidatingTable();

		container.add(hand).expand().center().row();

		addActor(container);
		addActor(cards);
		addActor(label);
		addActor(background);
		// setRaised returns early when the state is unchanged, and raised starts false, so a plain
		// setRaised(false) would do nothing. Raising first makes the lowering branch run, which
		// starts the icon's scale-to-0.3 action and also brings the deck to the front.
		setRaised(true);
		setRaised(false);
	}

	@Override
	public final Rectangle clampRect(Group a, Rectangle r) {
		// No clamping: the rectangle and point come back unchanged.
		return r;
	}

	@Override
	public final Vector2 clampPoint(Group a, Vector2 p) {
		return p;
	}

	@Override
	public final void act(float delta) {
		super.act(delta);

		// Invalidate layout when state changed
		if (cachedState != layoutSettings.getCount()) {
			cachedState = layoutSettings.getCount();
			cardWidth = layoutSettings.getHeight();
			cardHeight = layoutSettings.getWidth();
			invalidateHierarchy();
		}

		updateLayout(delta);
	}

	@Override
	public final void dispose() {
		if (this.cards instanceof Disposable) ((Disposable)this.cards).dispose();
	}

	@Override
	public final float getPrefWidth() {
		// The preferred width is sized for seven cards: (1 + 6 × 0.85) = 6.1 scaled card widths,
		// plus the label.
		int cardToDisplay = 7;

		float w = widthForCount(cardToDisplay);
		return w + label.getPrefWidth();
	}

	public final void addCard(WidgetGroup card) {
		hand.add(card);
	}

	/**
	 * Cards overlap so that each one after the first adds 0.85 of a width. For example, 5 cards at
	 * width 100 and scale 1 give (1 + 4 × 0.85) × 100 = 440. A count of 0 still gives 0.15 of a
	 * width.
	 */
	public final float widthForCount(int count) {

		// Each further card adds 85% of a card width

		return (1.0f + (count - 1) * (0.85f)) * (cardWidth * scale);
	}

	@Override
	public final void layout() {
		label.pack();

		cards.setHeight(getHeight());
		// A delta of 1 makes the lerp factor min(1, 10) = 1, so a layout pass snaps the cards
		// straight to their targets instead of easing.
		updateLayout(1);
	}

	/**
	 * Scans game.changed for an active slot whose pawn is n; it returns false once the index
	 * passes the list's size.
	 */
	public boolean containsCard(ChainNode n) {
		for (int i = 0; ; i++) {
			game.flush();
			if (i >= game.changed.size) return false;
			game.flush();
			int pid = game.changed.get(i);
			if (game.slotView.isActive(pid) && game.slotView.getPawn(pid) == n) return true;
		}
	}

	@Override
	public final void bind(Cell2 aCell, PawnPosition outState) {
		ChainNode n = (ChainNode)aCell;
		final PawnGroup game = this.game;
		// Only nodes whose slot equals ownerIndex are laid out as this deck's hand; noSlot nodes
		// get the off-deck pose, and any other slot leaves outState untouched.
		final int lay = game.firstLayer.slotOf(n.index);
		if (lay == ownerIndex) {
			outState.reset();
			outState.scaleX = outState.scaleY = scale;
			outState.visible = true;
			outState.parent = cards;
			final GameSetup setup = game.setup;
			final boolean hideCards = setup.mode.getPreferences().getBoolean("hide.hand", true);
			final boolean seatOpen = setup.getSeat(index).isHuman();
			ChainNode cell;
			// cnt counts every node in n's chain, n included. cur counts the nodes that cardOrder
			// places after n, giving n's position from the right.
			int cur = 0, cnt=1;
			for (cell = n.prev; cell != null; cnt++, cell = cell.prev)
				if (cardOrder.compare(cell, n) > 0) cur++;
			for (cell = n.next; cell != null; cnt++, cell = cell.next)
				if (cardOrder.compare(cell, n) > 0) cur++;

			float bestt = 0;
			int tryCnt = 0;
			// Add rows while the fitting scale still grows
			for (; ;tryCnt++) {
				// Trying one more row each time, this keeps the row count while the fitted scale t
				// still grows. For example, with 10 cards, width 100, height 150, scale 1 and a
				// 500×300 area: 1 row gives t ≈ 0.578, 2 rows give t = 1, and 3 rows give t = 1
				// again. The loop stops at tryCnt = 2, so rowmax = 5.
				int cardPerRow = Math.max(1, MathUtils.ceil(cnt / (float)(tryCnt + 1)));
				float aw = widthForCount(cardPerRow);
				float schgemin = cardHeight * scale;
				float t = Math.min(1f, Math.min(
					getWidth() / aw,
					getHeight() / ((1.1f + 0.4f * tryCnt) * schgemin)
				));
				if (!(t > bestt) || cardPerRow < 1) break;
				bestt = t;
			}
			int rowmax = Math.max(1, MathUtils.ceil(cnt / (float)tryCnt));

			outState.x = 0;
			outState.y = 0;

			// Higher-ordered nodes get smaller depth: with cnt 10 and cur 3, z = 0.53 + 7 × 0.01 =
			// 0.60.
			outState.z = 0.53f + (cnt - cur) * 0.01f;
			// Find wrap index
			while (cur >= rowmax) {
				// Each full row ahead of this card steps y through damp and drops a row from both
				// cur and cnt. For example, cur 7 with rowmax 5 ends at cur 2, with cnt reduced by
				// 5.
				outState.y = CapacityMath.damp(cardHeight, scale, 0.4f, outState.y);
				cur -= rowmax;
				cnt -= rowmax;
			}
			// A short last row is centred by shifting it half a step for each missing card. For
			// example, 3 cards in rows of 5 move right by 0.85 × cardWidth × scale.
			if (cnt < rowmax) {
				outState.x += cardWidth * 0.5f * 0.85f * scale * (rowmax - cnt);
				rowmax = cnt;
			}
			// val2 maps cur from 0..rowmax−1 onto −1..1. The edge cards tilt by ∓5 degrees, and
			// cos(90° × val2) − 1 runs from 0 in the middle to −1 at the ends, so the fan curves
			// downward.
			float val2 = rowmax == 1 ? 0 : cur * 2 / (rowmax - 1f) - 1;
			outState.rotation = (rowmax == 1 ? 0 : val2 * -5);
			outState.x += cur * cardWidth * 0.85f * scale;
			outState.y = CapacityMath.damp(cardHeight * (MathUtils.cosDeg(90 * (val2)) - 1), scale, 0.1f, outState.y);

			outState.x -= (1f - scale) * cardWidth * 0.5f;
			outState.y = CapacityMath.dampOffset(spread, cardHeight, scale, 0.5f, outState.y);
			// Move up players cards
			boolean belongsToPlayer = !game.hasStage() && (game.activeMask & (1 << index)) != 0;
			// Cards that also appear in game.changed are lifted by a tenth of a card height, but
			// only for an open seat whose bit is set in activeMask while the game has no stage.
			if (seatOpen && belongsToPlayer && containsCard(n))
				outState.y += cardHeight * (0.1f);


			// Face-up rule: always when highlighted or toggled; otherwise only for an open seat
			// that is the sole participant, is active, or has "hide.hand" turned off.
			outState.flipped = alwaysHighlighted || AnimatedToggle.isEnabled(n) || seatOpen && (playerOwned || belongsToPlayer || !hideCards);
		}  //  if (lay == ownerIndex)
		else if (lay == noSlot) {
			// Nodes with no slot sit face up, unrotated, centred below the card group, at depth 0.
			outState.reset();
			outState.scaleX = outState.scaleY = scale;
			outState.visible = true;
			outState.parent = cards;
			outState.x = cards.getWidth() * 0.5f;
			outState.y = -cardHeight;
			outState.z = 0;
			outState.rotation = 0;
			outState.flipped = true;
		}
	}

	public final void updateLayout(float delta) {
		// Uses the same row search as bind(), over the number of cards in this deck's slot.
		final int nn = game.firstLayer.slotSize(ownerIndex);

		float bestt = 0;
		int tryCnt = 0;
		for (; ;tryCnt++) {
			int cardPerRow = Math.max(1, MathUtils.ceil(nn / (float)(tryCnt + 1)));
			float aw = widthForCount(cardPerRow);
			float schgemin = cardHeight * scale;
			final float minOver = (1.1f + 0.4f * tryCnt);
			float t = Math.min(1f, Math.min(
				getWidth()/ aw,
				getHeight() / (schgemin * minOver)
			));
			// cardPerRow is never below 1, so this stops once rows would hold a single card,
			// except on the first try where bestt is still 0.
			if (!(t > bestt) || cardPerRow <= 1 && (cardPerRow != 1 || bestt != 0)) break;
			bestt = t;
		}
		int rowmax = Math.max(1, MathUtils.ceil(nn / (float)tryCnt));

		float isches = getWidth();
		float w = widthForCount(rowmax);
		float label_w = labelVisible ? label.getWidth() : 0;

		// If the fitted cards and the label don't fit side by side, the label moves above the
		// cards. Otherwise the cards are centred in the width left after the label.
		final boolean wrap = w * bestt + label_w > isches;
		if (wrap) label_w = 0;
		else isches -= label_w;

		float s = cards.getScaleX();
		// Scale and position move min(1, 10 × delta) of the way to their targets each call. At
		// delta 0.016 that closes 16% of the gap per frame.
		s = MathUtils.lerp(s, bestt, Math.min(1f, 10 * delta));
		float x = Math.max(0, isches - w * s) * 0.5f + label_w;
		float y = -CardDeck.this.cardHeight * CardDeck.this.scale * s * (0.6f);
		float h = (spread * 0.5f + Alignment.align(0.4f, tryCnt - 1, 1.0f, 0.1f)) * (CardDeck.this.cardHeight * scale);

		boolean needRevalidate = false;

		float val = MathUtils.lerp(cards.getX(), x, Math.min(1f, 10 * delta));
		float vay = MathUtils.lerp(cards.getY(), y, Math.min(1f, 10 * delta));

		needRevalidate = needRevalidate || Math.abs(w - cards.getWidth()) > 0.001f;
		needRevalidate = needRevalidate || Math.abs(h - cards.getHeight()) > 0.001f;
		needRevalidate = needRevalidate || Math.abs(val - cards.getX()) > 0.001f || Math.abs(vay - cards.getY()) > 0.001f;
		needRevalidate = needRevalidate || Math.abs(s - cards.getScaleX()) > 0.001f;

		cards.setPosition(val, vay);
		cards.setSize(w, h);

		cards.setScale(s);

		container.setSize(cards.getWidth() * s, hand.getPrefHeight());
		// The hand table sits 16 scaled units above the top of the scaled card group.
		container.setPosition(val, 16 * s + (h * s + vay));

		val = MathUtils.lerp(label.getX(), Math.max(0, x - label.getWidth()) * 0.5f, Math.min(1f, 10 * delta));
		// The label's target y is 0 when it sits beside the cards, and the top of the fitted cards
		// when it wraps.
		vay = MathUtils.lerp(label.getY(), label_w != 0 ? 0f : (y + h * bestt), Math.min(1f, 10 * delta));
		needRevalidate = needRevalidate || Math.abs(val - label.getX()) > 0.001f || Math.abs(vay - label.getY()) > 0.001f;
		label.setPosition(val, vay, Align.bottomLeft);
		background.setPosition(label.getX() + label.getWidth() * 0.5f, label.getY() + label.getHeight(), Align.bottom);

		// Rendering is requested only while something still moves by more than 0.001, so easing
		// continues until everything has settled.
		if (needRevalidate) Gdx.graphics.requestRendering();
	}

	public final void setRaised(boolean raise) {
		if (this.raised == raise) return;
		this.raised = raise;
		background.clearActions();
		if (raise) {
			background.addAction(Actions.scaleTo(0.4f, 0.4f, 0.75f, Interpolation.pow2Out));
			this.toFront();
		} else {
			background.addAction(Actions.scaleTo(0.3f, 0.3f, 0.75f, Interpolation.pow2Out));
		}
	}

	@Override
	public final Rectangle getBounds(Group a, Rectangle r) {
		return r;
	}

	@Override
	public final float getPrefHeight() {
		// The preferred height is one scaled card height.
		return cardHeight * scale * 1.0f;
	}
}
