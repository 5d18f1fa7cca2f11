/*
 * Drives a dice-and-counter game board: the constructor builds the counter strip, turn indicator
 * and dice roller, and initBoard, which must run before the board is shown, lays them out around
 * the board group. After each turn, stop either shows the dice roller and zeroes the counters, or
 * hides the dice and shows the game's counter values. Highlighting in stop and moveTo is read from
 * bit i of the game's counters.values[2]. Die results come back through setEnabled, which maps
 * each die value to a stack move and applies the ones the game reports as changed.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.AbstractStackGame;
import app.games.AnchorLayout;
import app.game.ChainNode;
import listeners.LayoutListener;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ItemStrip;
import org.welvidex.bgl.ui.widgets.NullShadowRenderer;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowReceiverWidget;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public abstract class AbstractGameBoard extends BoardWidget implements BoardCallbacks {
	public final Actor table;
	public final Drawable cellTexture;
	public final AssetRequest clickSound;
	public final SkinSpec diceSkin;
	public final ItemStrip counters;
	public final TurnIndicatorWidget turnIndicator;
	public final Group boardRoot;
	public final ShadowReceiverWidget diceView;
	public final DiceRollerWidget diceRoller;

	public AbstractGameBoard(AbstractStackGame game,
							 SoundManager manager, TextureRegion skin,
							 Table theTable,
							 Label.LabelStyle counterStyle, ShaderProgram shader, Drawable cellTurnTexture, Label.LabelStyle cellTurnStyle, Drawable theCellTexture,
							 AssetRequest iclickSound,
							 AssetRequest errorSound,
							 AssetRequest rollSound, String rollText, Drawable rollIcon, Label.LabelStyle diceStyle,
							 SkinSpec diceSkin) {
		super(game, manager, errorSound);
		animation = new AnimatingWidget(this);
		table = theTable;
		cellTexture = theCellTexture;
		clickSound = iclickSound;
		this.diceSkin = diceSkin;
		// One counter item per game stack; initBoard later adds one die per item, so the two stay
		// the same length.
		counters = new ItemStrip(game.stackCount, diceSkin);
		turnIndicator = new TurnIndicatorWidget((AtlasRegion) skin, this, cellTurnTexture, cellTurnStyle, new Image(null, Scaling.fit), new ShaderLabel(shader, "", counterStyle));
		boardRoot = new Group();
		diceView = new ShadowReceiverWidget(new NullShadowRenderer());
		//Dice roller
		diceRoller = new DiceRollerWidget(manager, diceView, rollSound, rollText, rollIcon, diceStyle);
	}

	//subclass specific board actors
	public abstract void addBoardActors(Group g);

	@Override
	public final boolean canSelect(int node) {
		return true;
	}

	@Override
	public final void stop() {
		super.stop();
		AbstractStackGame game = (AbstractStackGame) this.game;
		// The table is shown only when no stack move changed and the done mask did.
		boolean showTable = !game.anyChanged(game.stackMoves) && game.hasChanged(game.doneMask);

		table.setVisible(showTable);

		// Changed stack moves mean dice must be rolled: every counter is reset to 0 and
		// highlighted, and the roller is re-armed.
		if (game.anyChanged(game.stackMoves)) {
			int max = game.stackCount;
			for (int i = 0; i < max; i++) {
				this.counters.showItem(i, 0, true);
			}

			diceRoller.restartRoll();
			// The roller is enabled only when no bit of activeMask is set in this board's mask
			// (hasAnyInMask); otherwise it stays visible but disabled.
			if (!hasAnyInMask(game.activeMask)) {
				diceRoller.setDisabled(false);
				diceRoller.resetAllDice();
			} else
				diceRoller.setDisabled(true);
			// The lowest set bit of activeMask picks the side; for example activeMask 0b100 gives
			// bit 2, so the angle is sideOf(2) * 90.
			diceRoller.setTargetAngle(game.spec.sideOf(Integer.numberOfTrailingZeros(game.activeMask)) * 90, false);
			// A roller that is still hidden starts fully transparent, so the fade-in begins from
			// alpha 0 rather than from its last alpha.
			if (!diceRoller.isVisible())
				diceRoller.getColor().a = 0;
			diceRoller.clearActions();
			// When a move animation is running, the roller waits 0.5 s so it appears after the
			// pieces settle.
			diceRoller.addAction(Actions.sequence(Actions.delay(animation.isAnimating() ? 0.5f : 0), Actions.show(),
				Actions.fadeIn(0.4f, Interpolation.fade)));

		} else {
			// With no stack moves, the dice fade out over 0.4 s and are then hidden, and the
			// counters show the game's values.
			diceRoller.restartRoll();
			diceRoller.clearActions();
			diceRoller.addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade),
				Actions.hide()));
			int max = game.stackCount;
			for (int i = 0; i < max; i++) {
				this.counters.showItem(i, game.counters.values[i],
					(game.counters.values[2] & (1 << i)) != 0);
			}
		}
	}

	@Override
	public final void setEnabled(boolean anychanges) {
		if (anychanges) {
			AbstractStackGame g = (AbstractStackGame) world;
			if (!hasAnyInMask(g.activeMask)) {
				// Each die value is turned into a stack-move node. Only nodes the game marks as
				// changed are applied, with announce false, so setZoomMode takes the super path
				// instead of rolling the dice again.
				final int current = diceRoller.dice.size;
				for (int i = 0; i < current; i++) {
					int node = g.stackMoves.withValue(i, diceRoller.getDiceValue(i));
					if (g.hasChanged(node)) setZoomMode(node, false, false);
				}
			}
		}
	}

	@Override
	public final void select(int atIndex) {
	}

	@Override
	public final void setZoomMode(int option, boolean button, boolean announce) {
		AbstractStackGame game = (AbstractStackGame) this.game;
		// The click sound plays for any option active in slotView, whichever branch follows.
		if (game.slotView.isActive(option)) soundManager.playSound(clickSound);
		// An announced stack move rolls the dice instead of applying the move; the move is applied
		// later from the roll result via setEnabled.
		if (announce && game.stackMoves.isActive(option))
			diceRoller.throwDice();
		else
			super.setZoomMode(option, button, announce);
	}

	@Override
	public final void reset() {

	}

	@Override
	public final void moveTo(int index, int value) {
		// For example, with values[2] = 0b101, index 2 is highlighted and index 1 is not.
		boolean highlighted = (((AbstractStackGame) world).counters.values[2] & (1 << index)) != 0;
		counters.showItem(index, value, highlighted);
	}

	@Override
	public final void initBoard() {
		super.initBoard();
		AbstractStackGame game = (AbstractStackGame) this.game;
		// A spec with no seats on side 2 scales the layout down to 0.75.
		int mode = game.spec.countSeatsOnSide(2);
		if (mode == 0) {
			layout.userScale = 0.75f;
		}
		shadowService.enabled = true;
		shadowService.shadowMode = 5;
		shadowService.forced = true;
		shadowService.setListener(new LayoutListener(this, 21));
		dragDrop.dragOffset.set(32f, 0f);
		selection.localListener = new MoveAnimationHandler(this, 1);

		boardRoot.setTransform(false);

		// Subclass actors go in first and boardRoot on top of them, then one marker per special
		// target, so the markers draw above both.
		Group preview = new Group();
		preview.setTransform(false);
		addBoardActors(preview);
		preview.addActor(boardRoot);
		// A single node is reused for every target; only its index changes before it is bound to
		// get that target's position.
		final ChainNode tempNode = new ChainNode(0);
		for (int pos : game.specialTargets) {
			tempNode.index = game.firstLayer.packIndex(pos, 0);
			boardView.bind(tempNode, gesture);
			Actor dummy = new Image(cellTexture);
			gesture.applyTo(dummy, false);
			dummy.setOrigin(Align.center);
			// Each marker is shifted by 112 on both axes and scaled to 0.7 around its centre. It
			// ignores touches so clicks reach the cells below it.
			dummy.setPosition(dummy.getX() + 112,
				dummy.getY() + 112);
			dummy.setScale(0.7F);
			dummy.setColor(1, 1, 1, 1);
			dummy.setTouchable(Touchable.disabled);
			preview.addActor(dummy);

		}
		boardGroup.addActor(preview);

		turnIndicator.addActor(table);
		turnIndicator.listener = new AnchorLayout(layout);
		addActor(turnIndicator);

		table.addListener(new BoardClickListener2(AbstractGameBoard.this, 0));

		// Counters start invisible and become visible through showItem; one die is added per
		// counter here.
		for (var n : counters.items) {
			n.getColor().a = 0;//totally transparent
			diceRoller.addDice(diceSkin);
		}

		// The counters are inserted right after boardGroup in draw order, so they draw above the
		// board and below the actors added later.
		addActorAfter(boardGroup, counters);
		AnchorLayout counterLayout = new AnchorLayout(layout);
		counterLayout.portraitAlign = Align.top;
		counterLayout.landscapeAlign = Align.right;
		counterLayout.sizing = 2;
		counters.listener = counterLayout;
		diceRoller.setFillParent(true);
		diceRoller.addRollListener(AbstractGameBoard.this);
		// The roller stays hidden until stop fades it in.
		diceRoller.setVisible(false);
		diceRoller.setShown(true, false);
		addActor(diceRoller);

		addListener(new BoardClickListener2(AbstractGameBoard.this, 1));

		invalidateLayout();
	}

	@Override
	public final void selectPawn(ChainNode n, int finger) {
		super.selectPawn(n, finger);
	}

	@Override
	public final void clearSelection() {
	}

	@Override
	public final void dispose() {
		super.dispose();
		diceRoller.dispose();
		// The dice view's renderer is disposed before the view itself.
		diceView.shadowEffect.dispose();
		diceView.dispose();
	}
}
