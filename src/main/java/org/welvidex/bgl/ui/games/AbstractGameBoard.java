package org.welvidex.bgl.ui.games;

import callbacks.SelectionCallback;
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
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ItemStrip;
import org.welvidex.bgl.ui.widgets.NullShadowRenderer;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowReceiverWidget;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Board widget for stack-and-dice games. While dice moves are available it shows the dice roller;
 * otherwise it shows per-counter values.
 */
public abstract class AbstractGameBoard extends BoardWidget implements BoardCallbacks {
	public final Actor table;
	public final Drawable cellTexture;
	public final AssetRequest clickSound;
	public final SkinSpec hintWidget;
	public final ItemStrip counters;
	public final TurnIndicatorWidget cellGrid;
	public final Group boardRoot;
	public final ShadowReceiverWidget popup;
	public final DiceRollerWidget board;

	public AbstractGameBoard(AbstractStackGame game,
							 SoundManager manager, TextureRegion skin,
							 Table theTable,
							 Label.LabelStyle counterStyle, ShaderProgram shader, Drawable cellTurnTexture, Label.LabelStyle cellTurnStyle, Drawable theCellTexture,
							 AssetRequest iclickSound,
							 AssetRequest iL5ShaderSound,
							 AssetRequest imageRoll, String labelRoll, Drawable dicePitch, Label.LabelStyle diceStyle,
							 SkinSpec diceSkin) {
		super(game, manager, iL5ShaderSound);
		animation = new AnimatingWidget(this);
		table = theTable;
		cellTexture = theCellTexture;
		clickSound = iclickSound;
		hintWidget = diceSkin;
		counters = new ItemStrip(game.counterCount, diceSkin);
		cellGrid = new TurnIndicatorWidget(skin, this, cellTurnTexture, cellTurnStyle, new Image(null, Scaling.fit), new ShaderLabel(shader, "", counterStyle));
		boardRoot = new Group();
		popup = new ShadowReceiverWidget(new NullShadowRenderer());
		//Dice roller
		board = new DiceRollerWidget(manager, popup, imageRoll, labelRoll, dicePitch, diceStyle);
	}

	//subclass specific board actors
	public abstract void addBoardActors(Group g);

	@Override
	public final boolean isNodeEnabled(int node) {
		return true;
	}

	@Override
	public final void onStateChanged() {
		super.onStateChanged();
		AbstractStackGame game = (AbstractStackGame) this.game;
		// The table shows only when no dice move is pending but a roll is still legal.
		boolean showTable = !game.isAvailable(game.dice) && game.isLegal(game.rollMove);

		table.setVisible(showTable);

		// While dice are available, every counter is reset to 0 and highlighted. The roller
		// accepts input only when the active player is not automated.
		if (game.isAvailable(game.dice)) {
			int max = game.counterCount;
			for (int i = 0; i < max; i++) {
				this.counters.setCounter(i, 0, true);
			}

			board.cancelRoll();
			if (!isAutomated(game.activePlayers)) {
				board.setDisabled(false);
				board.prepareRoll();
			} else
				board.setDisabled(true);
			// Turns the roller toward the lowest-numbered active player. For example,
			// activePlayers 0b0100 gives player 2, and an orientation of 1 gives 90 degrees.
			board.setAngle(game.config.orientation(Integer.numberOfTrailingZeros(game.activePlayers)) * 90, false);
			// A hidden roller is set to zero alpha first, so fadeIn starts from transparent and
			// does not jump from its last alpha.
			if (!board.isVisible())
				board.getColor().a = 0;
			board.clearActions();
			// Waits half a second while the board is animating, so the roller appears after the
			// current animation.
			board.addAction(Actions.sequence(Actions.delay(animator.isAnimating() ? 0.5f : 0), Actions.show(),
				Actions.fadeIn(0.4f, Interpolation.fade)));

		} else {
			board.cancelRoll();
			board.clearActions();
			board.addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade),
				Actions.hide()));
			int max = game.counterCount;
			for (int i = 0; i < max; i++) {
				// Bit i of counterState.values[2] marks counter i as highlighted. For example, 5
				// highlights counters 0 and 2.
				this.counters.setCounter(i, game.counterState.values[i],
					(game.counterState.values[2] & (1 << i)) != 0);
			}
		}
	}

	@Override
	public final void onMovesChanged(boolean anychanges) {
		if (anychanges) {
			AbstractStackGame g = (AbstractStackGame) world;
			if (!isAutomated(g.activePlayers)) {
				// For a non-automated player, plays the dice move that matches each die's face
				// value, when that move is legal.
				final int current = board.dice.size;
				for (int i = 0; i < current; i++) {
					int node = g.dice.moveFor(i, board.getValue(i));
					if (g.isLegal(node)) playMove(node, false, false);
				}
			}
		}
	}

	@Override
	public final void onHighlight(int atIndex) {
	}

	@Override
	public final void playMove(int option, boolean button, boolean announce) {
		AbstractStackGame game = (AbstractStackGame) this.game;
		// Stack moves get the click sound whether or not they are announced.
		if (game.stacks.contains(option)) sounds.play(clickSound);
		// An announced dice move starts the roller animation instead of going through the base
		// playMove.
		if (announce && game.dice.contains(option))
			board.roll();
		else
			super.playMove(option, button, announce);
	}

	@Override
	public final void onReset() {

	}

	@Override
	public final void onCounterChanged(int index, int value) {
		boolean highlighted = (((AbstractStackGame) world).counterState.values[2] & (1 << index)) != 0;
		counters.setCounter(index, value, highlighted);
	}

	@Override
	public final void init() {
		// The animator is assigned before super.init() so the base initialisation sees this
		// instance.
		animator = new BoardAnimator(this);
		super.init();
		AbstractStackGame game = (AbstractStackGame) this.game;
		// When config value 2 is 0, the view starts at 75% zoom.
		int mode = game.config.value(2);
		if (mode == 0) {
			viewport.setZoomLevel(0.75f);
		}
		selection.selectable = true;
		selection.limit = 5;
		selection.toggle = true;
		selection.setCallback(new SelectionCallback(this, 21));
		deckLayout.setOffset(32, 0);
		pawnAnimator.moveHandler = new MoveAnimationHandler(this, 1);

		boardRoot.setTransform(false);

		Group preview = new Group();
		preview.setTransform(false);
		addBoardActors(preview);
		preview.addActor(boardRoot);
		// One reusable node is moved to each position to find where that cell's marker goes. Each
		// marker is shifted by 112 on both axes and scaled to 70% around its centre.
		final ChainNode tempNode = new ChainNode(0);
		for (int pos : game.positions) {
			tempNode.position = game.board.nodeAt(pos, 0);
			pawnLayout.locate(tempNode, pawnPosition);
			Actor dummy = new Image(cellTexture);
			pawnPosition.applyTo(dummy, false);
			dummy.setOrigin(Align.center);
			dummy.setPosition(dummy.getX() + 112,
				dummy.getY() + 112);
			dummy.setScale(0.7F);
			dummy.setColor(1, 1, 1, 1);
			// Markers are decorative and must not take touches.
			dummy.setTouchable(Touchable.disabled);
			preview.addActor(dummy);

		}
		boardGroup.addActor(preview);

		cellGrid.addActor(table);
		cellGrid.layout = new AnchorLayout(viewport);
		addActor(cellGrid);

		table.addListener(new BoardClickListener2(AbstractGameBoard.this, 0));

		// Adds one die per counter and makes each counter fully transparent.
		for (var n : counters.items) {
			n.getColor().a = 0;//totally transparent
			board.addDie(hintWidget);
		}

		// Counters are inserted right after boardGroup in draw order.
		addActorAfter(boardGroup, counters);
		AnchorLayout counterLayout = new AnchorLayout(viewport);
		counterLayout.align = 2;
		counterLayout.offsetX = 16;
		counterLayout.offsetY = 2;
		counters.layout = counterLayout;
		board.setFillParent(true);
		board.setCallbacks(AbstractGameBoard.this);
		// The roller starts hidden; onStateChanged fades it in.
		board.setVisible(false);
		board.configure(true, false);
		addActor(board);

		addListener(new BoardClickListener2(AbstractGameBoard.this, 1));

		invalidateLayout();
	}

	@Override
	public final void onNodeClicked(ChainNode n, int finger) {
		// Tapping an unselected node goes through tapNode. Tapping an already selected node
		// reduces the selection to that node alone.
		if (selection.indexOf(n) == -1)
			tapNode(n);
		else {
			selection.clear();
			selection.add(n);
		}
	}

	@Override
	public final void onViewportChanged() {
	}

	@Override
	public final void dispose() {
		super.dispose();
		board.dispose();
		// The popup's renderer is disposed before the popup itself.
		popup.renderer.dispose();
		popup.dispose();
	}
}
