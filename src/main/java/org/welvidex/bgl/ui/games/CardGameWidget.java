/*
 * Builds the scene for a SixtyFourBoard: a shadowed 640 x 640 board with one sprite per colour,
 * two side buttons showing per-player counters, an info panel and a two-dice roller. The widget
 * registers as the slot map's listener, so slot-map events reach onPawnEvent, which rescales and
 * re-animates the moved tile and, when row 0 is involved, the other tiles in that row. Each
 * sprite's IntHolder user object remembers the row its last path ended on, and refreshTile reads
 * it to decide whether to animate. stop chooses between showing the dice roller and fading in the
 * counters, and act rearranges the buttons whenever the viewport orientation flips.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.game.ChainNode;
import app.game.PawnListener;
import app.games.AnchorLayout;
import app.games.SixtyFourBoard;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.NullShadowRenderer;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ShadowReceiverWidget;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.Vector2Path;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;

/**
 * Board widget with a dice roller dialog and two side buttons showing each player's counter.
 */
public final class CardGameWidget extends ShadowBoardWidget implements PawnListener, BoardCallbacks
{
	public final ModelPreviewActor[] sideButtons = new ModelPreviewActor[2];
	/**
	 * Scale per slot size, indexed by the slotSize of a sprite's slot; the seven entries cover
	 * sizes 0 to 6, and fuller slots draw smaller sprites.
	 */
	public final float[] scaleByRow = { 0.71999997F, 0.71999997F, 0.48000002F, 0.42F, 0.4F, 0.32000002F, 0.28F };

	public final AssetRequest moveSound;
	public final AssetRequest bonusSound;
	public final AssetRequest malusSound;
	public final AnchorLayout layoutHelper;
	public final Table buttonTable;
	public final ItemWidget infoPanel;
	public final ShadowReceiverWidget diceView;
	public final DiceRollerWidget diceRoller;
	/** The board's logic, typed: the same object as AnimatedGroup.world. */
	public final SixtyFourBoard board;

	public CardGameWidget(SixtyFourBoard game, SoundManager soundManager, WidgetConfig sctx,
						  AtlasRegion particleSet, Label.LabelStyle labelStyle,
						  ShaderProgram shaderProgram,
						  Drawable bankIcon, Label.LabelStyle bankStyle,
						  AssetRequest moveSound, AssetRequest bonusSound, AssetRequest malusSound,
						  AssetRequest errorSound,
						  AssetRequest rollSound, String rollText,
						  Drawable rollIcon, Label.LabelStyle diceStyle, SkinSpec skinSpec)
	{
		super(game, new GameBoardLayout(game, 2), soundManager, errorSound);
		board = game;
		// The animation group must exist before the sprite loop, which hands it to every sprite as
		// its effects.
		animation = new BoardAnimationGroup2(this);
		this.moveSound = moveSound;
		this.bonusSound = bonusSound;
		this.malusSound = malusSound;

		// One sprite is made per colour, reading slot-map items 0 to count - 1.
		int count = board.spec.colors.size;
		// Children are added in draw order under shadowRoot: the board, its shadow quad, then the
		// sprite group; shadowRoot is also the shadow target.
		BoardWidget2 bg = new BoardWidget2(sctx);
		shadowRoot.addActor(bg);
		var bgShadow = new PaddedQuadActor(-49);
		bgShadow.parentRelative = false;
		bgShadow.setSize(640, 640);

		shadowRoot.addActor(bgShadow);

		Group actors = new Group();
		shadowRoot.addActor(actors);

		shadowTarget = shadowRoot;

		for (int i = 0; i < count; i++)
		{
			ChainNode cell = board.slotMap.getItem(i);
			SpriteActor2 actor = new SpriteActor2(cell, particleSet);
			actor.hitPadding = 64;
			// The IntHolder records the row on which the sprite's last path ended; animateTileTo
			// writes it and refreshTile compares against it.
			actor.setUserObject(new IntHolder());
			actor.effects = animation;
			// Storing the actor in payload lets placePieceActor, refreshTile and setZoomMode reach
			// the sprite from its node by casting payload to PawnActor.
			cell.payload = actor;
			actor.addListener(new CardClickListener3(this, cell));
			// Only cells whose slot lies inside the colour count get their seat colour.
			if (cell.slot < count)
				actor.setColor(board.spec.getColor(cell.slot));
			WidgetDragSource dragSource = new WidgetDragSource(this, cell);
			actor.dragListener = dragSource;
			dragAndDrop.addSource(dragSource);

			actors.addActor(actor);
		}

		sideButtons[0] = skinSpec.createView();
		sideButtons[1] = skinSpec.createView();

		// The buttons anchor to the top in portrait and to the right in landscape; act lays them
		// out again every frame.
		layoutHelper = new AnchorLayout(layout);
		layoutHelper.sizing = 1;
		layoutHelper.portraitAlign = Align.top;
		layoutHelper.landscapeAlign = Align.right;

		buttonTable = new Table();
		buttonTable.add(sideButtons[0]).prefSize(128).expand().fill().pad(8);
		buttonTable.add(sideButtons[1]).prefSize(128).expand().fill().pad(8);
		addActor(buttonTable);

		{
			// This local AnchorLayout shadows the field name and becomes the info panel's
			// listener.
			AnchorLayout layout = new AnchorLayout(this.layout);
			TextureRegionDrawable drawable = new TextureRegionDrawable(particleSet);
			ShaderLabel textLabel = new ShaderLabel(shaderProgram, "", labelStyle);
			infoPanel = new ItemWidget(this, drawable, textLabel, bankIcon, bankStyle);
			infoPanel.listener = layout;
			addActor(infoPanel);
		}

		diceView = new ShadowReceiverWidget(new NullShadowRenderer());
		diceRoller = new DiceRollerWidget(soundManager, diceView, rollSound, rollText, rollIcon, diceStyle);
		diceRoller.setFillParent(true);
		// This widget is its own roll listener; the roller starts invisible and stop fades it in
		// later.
		diceRoller.addRollListener(this);
		diceRoller.setVisible(false);
		diceRoller.setShown(true, false);
		diceRoller.addDice(skinSpec);
		diceRoller.addDice(skinSpec);
		addActor(diceRoller);

		// This registration is undone in dispose.
		board.slotMap.addListener(this);
		addListener(new ClearSelectionListener(this));
		invalidateLayout();
	}

	@Override
	public void placePieceActor(ChainNode node)
	{
		super.placePieceActor(node);
		var actor = (PawnActor) node.payload;
		var game = board;
		int idx = board.slotMap.slotOf(node.index);
		int pt = game.slotMap.slotSize(idx);
		// A sprite in a slot holding 2 tiles gets scaleByRow[2] = 0.48.
		float scale = scaleByRow[pt];
		actor.setScale(scale);
	}

	@Override
	public boolean canSelect(int index)
	{
		return false;
	}

	@Override
	public void updateShadowsFor(ChainNode card)
	{
		super.updateShadowsFor(card);
		// Shadows are rebuilt from index 0 after the parent's update.
		rebuildShadows(0);
	}

	public void refreshTile(ChainNode node, int position)
	{
		var goti = (PawnActor) node.payload;
		int points = board.slotMap.slotSize(board.slotMap.slotOf(node.index));

		// The scale for the current slot size is queued whether or not a path follows.
		goti.getTimeLine().add(0f, 8, Actions.scaleTo(scaleByRow[points], scaleByRow[points], 0.5f));
		int oldPos = board.slotMap.slotOf(node.index);
		int newPos = board.slotMap.slotOf(position);
		// The path is skipped only when the stored row already equals oldPos and the timeline
		// carries flag 7.
		if (((IntHolder) goti.getUserObject()).value != oldPos || !goti.getTimeLine().hasFlag(7))
			animateTileTo(goti, newPos, oldPos, 0);
	}

	public void animateTileTo(PawnActor goti, int newPos, int oldPos, float delay)
	{
		Vector2Path path = new Vector2Path();
		path.addPoint(new Vector2(goti.getX(), goti.getY()));
		// The path starts at the sprite's current position and steps one row at a time until it
		// reaches oldPos: newPos 3 and oldPos 6 add rows 4, 5 and 6, while newPos 6 and oldPos 3
		// add 5, 4 and 3. Intermediate rows use level 0.
		if (newPos < oldPos)
			while (newPos < oldPos)
			{
				hitTester.fetchPoint(++newPos, 0, tempVector);
				path.addPoint(new Vector2(tempVector.x, tempVector.y));
			}
		else if (oldPos < newPos)
			while (newPos > oldPos)
			{
				hitTester.fetchPoint(--newPos, 0, tempVector);
				path.addPoint(new Vector2(tempVector.x, tempVector.y));
			}
		else
		{
			// In the same row the path is a single point at the tile's own level within that row.
			hitTester.fetchPoint(oldPos, board.slotMap.elementMask & goti.card.index, tempVector);
			path.addPoint(new Vector2(tempVector.x, tempVector.y));
		}

		// After the move is queued, oldPos is stored as the row where this path ends, and the next
		// refreshTile compares against it.
		goti.moveAlongPath(delay, path, 0.5f);
		((IntHolder) goti.getUserObject()).value = oldPos;
	}

	@Override
	public void setZoomMode(int nodeId, boolean animate, boolean roll)
	{
		if (board.merger.hasMapping(nodeId))
		{
			// The active player is the lowest set bit of activeMask, so mask 0b0100 gives 2.
			int selectedNode = Integer.numberOfTrailingZeros(board.activeMask);
			IntArray inds = board.merger.getMapping(nodeId);
			float delay = 0;
			for (int i = 0; i < inds.size; i++)
			{
				int index = inds.get(i);
				// Each mapped index yields a start row, a target row and a source piece index.
				int sstepPos = board.slotView.getOwner(index);
				int stepPos = board.slotView.getTarget(index);
				int iSrc = board.slotView.extract(index, 3);
				PawnActor selected = (PawnActor) board.slotMap.getItem(iSrc).payload;

				// Only the active player's piece plays a sound. A forward move from a nonzero
				// multiple of 9, such as 18, or from 6 plays the bonus sound. A forward move onto
				// one of the listed rows plays the malus sound, anything else plays the move
				// sound, and a missing asset plays nothing.
				if (iSrc == selectedNode)
				{
					SoundManager sm = soundManager;
					AssetRequest snd = bonusSound;

					if(stepPos > sstepPos && sstepPos % 9 == 0 && sstepPos != 0)
					{
						if(snd != null)
							selected.getTimeLine().add(delay, 0, sm.createSoundAction(snd));
					}
					else if(stepPos > sstepPos && sstepPos == 6)
					{
						if(snd != null)
							selected.getTimeLine().add(delay, 0, sm.createSoundAction(snd));
					}
					else if(stepPos > sstepPos && (stepPos ==42 || stepPos ==58 || stepPos ==19 || stepPos ==31 || stepPos ==52))
					{
						AssetRequest malus = malusSound;
						if(malus != null)
							selected.getTimeLine().add(delay, 0, sm.createSoundAction(malus));
					}
					else
					{
						AssetRequest sound = moveSound;
						if(sound != null)
							selected.getTimeLine().add(delay, 0, sm.createSoundAction(sound));
					}


				}
				float ox = selected.getX();
				float oy = selected.getY();

				// The sprite is briefly placed at the start row so the path's first point is taken
				// from there, then put back; the path ends at stepPos.
				hitTester.fetchPoint(sstepPos, board.slotMap.elementMask & selected.card.index, tempVector);
				selected.setPosition(tempVector.x, tempVector.y);

				animateTileTo(selected, sstepPos, stepPos, delay);
				// Each later move waits another 0.5, so moves play one after another.
				delay += 0.5f;
				selected.setPosition(ox, oy);
			}
		}
		// When roll is set and the node is active in the state table, the dice are thrown instead
		// of deferring to the parent.
		if (roll && board.stateTable.isActive(nodeId))
			diceRoller.throwDice();
		else
			super.setZoomMode(nodeId, animate, roll);
	}

	public void fadeInButton(int player, int counter)
	{
		// A counter of 0 leaves the button alone; counter 3 selects rotation index 2.
		if (counter == 0)
			return;
		sideButtons[player].setRotationIndex(counter - 1);
		sideButtons[player].addAction(Actions.fadeIn(0.4f, Interpolation.pow2Out));
	}

	@Override
	public void stop()
	{
		super.stop();

		// When the state table has changed, the counters fade out and the roller is prepared;
		// otherwise the roller fades out and the counters fade in.
		boolean hasWinner = board.anyChanged(board.stateTable);
		if (hasWinner)
		{
			for (int i = 0; i < 2; i++)
			{
				Actor button = sideButtons[i];
				if(button != null)
				{
					button.clearActions();
					sideButtons[i].addAction(Actions.fadeOut(0.4f, Interpolation.fade));
				}
			}

			clearShadowActors();
			diceRoller.rerollAll();
			// The roller is enabled and its dice are reset only when hasAnyInMask finds nothing in
			// activeMask; otherwise it stays disabled.
			if (!hasAnyInMask(board.activeMask))
			{
				diceRoller.setDisabled(false);
				diceRoller.resetAllDice();
			}
			else
				diceRoller.setDisabled(true);
			// Turns the roller toward the active player's side at 90 degrees per side.
			diceRoller.setTargetAngle(board.spec.sideOf(Integer.numberOfTrailingZeros(board.activeMask)) * 90, false);
			if (!diceRoller.isVisible())
				diceRoller.getColor().a = 0;
			diceRoller.clearActions();
			// Waits 0.5 while the board is still animating, so the roller appears after the moves.
			diceRoller.addAction(Actions.sequence(Actions.delay(animation.isAnimating() ? 0.5f : 0), Actions.show(), Actions.fadeIn(0.4f, Interpolation.fade)));
		}
		else
		{
			diceRoller.rerollAll();
			diceRoller.clearActions();
			diceRoller.addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade), Actions.hide()));

			fadeInButton(0, board.getCounter(0));
			fadeInButton(1, board.getCounter(1));
		}
	}

	@Override
	public void computeBounds(Rectangle rc)
	{
		// Matches the 640 x 640 board shadow quad built in the constructor.
		rc.set(0, 0, 640, 640);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		var game = board;
		if (enabled && !hasAnyInMask(game.activeMask))
		{
			// For each die, looks up the card its value selects and zooms to it if it changed;
			// roll is passed as false, so this path never throws the dice again.
			for (int i = 0; i < diceRoller.dice.size; i++)
			{
				int cardId = game.stateTable.withValue(i, diceRoller.getDiceValue(i));
				if (game.hasChanged(cardId))
					setZoomMode(cardId, false, false);
			}
		}
	}

	@Override
	public void clearSelection() {}

	@Override
	public void select(int cardId) {}

	@Override
	public void dispose()
	{
		super.dispose();
		// Unregisters from the slot map, which pairs with the registration in the constructor; the
		// dice view's shadow effect is released before the view itself.
		board.slotMap.removeListener(this);
		diceRoller.dispose();
		diceView.shadowEffect.dispose();
		diceView.dispose();
		infoPanel.dispose();
		for (var b : sideButtons)
			b.dispose();
	}

	@Override
	public void moveTo(int row, int column)
	{
		// Treats row as the player index and column as the counter value.
		fadeInButton(row, column);
	}

	@Override
	public void onPawnEvent(ChainNode elem, int dstSlot, int dstCellNum, Object ev)
	{
		// The moved tile is refreshed toward dstSlot first.
		refreshTile(elem, dstSlot);
		int row = board.slotMap.slotOf(dstSlot);
		// When the destination is row 0, every other tile in that row's chain is refreshed in
		// place; cell.index keeps its own row, so each gets a single-point path.
		if (row == 0)
		{
			for (ChainNode cell = board.slotMap.slots[row]; cell != null; cell = cell.prev)
				if (cell != elem)
					refreshTile(cell, cell.index);
		}
		row = board.slotMap.slotOf(elem.index);
		// The same happens for the row the element now sits in, so when both rows are 0 that row
		// is refreshed twice.
		if (row == 0)
		{
			for (ChainNode cell = board.slotMap.slots[row]; cell != null; cell = cell.prev)
				if (cell != elem)
					refreshTile(cell, cell.index);
		}
	}

	@Override
	public void reset() {}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		Stage stage = getStage();
		if (stage == null)
			return;

		Viewport viewport = stage.getViewport();
		float viewportWidth = viewport.getWorldWidth();
		float viewportHeight = viewport.getWorldHeight();
		ModelPreviewActor[] sideButtons = this.sideButtons;
		Table buttonTable = this.buttonTable;
		// Portrait puts the buttons side by side and landscape stacks them; the table is rebuilt
		// only when its row count does not match, so it is reset once per orientation change.
		if (viewportWidth < viewportHeight)
		{
			if (buttonTable.getRows() > 1)
			{
				buttonTable.reset();
				buttonTable.add(sideButtons[0]).prefSize(128).expand().fill().pad(8);
				buttonTable.add(sideButtons[1]).prefSize(128).expand().fill().pad(8);
			}
		}
		else
		{
			if (buttonTable.getRows() == 1)
			{
				buttonTable.reset();
				buttonTable.add(sideButtons[0]).prefSize(128).expand().fill().pad(8).row();
				buttonTable.add(sideButtons[1]).prefSize(128).expand().fill().pad(8);
			}
		}
		// Anchors the table through the helper configured in the constructor.
		layoutHelper.layoutActor(buttonTable);
	}
}
