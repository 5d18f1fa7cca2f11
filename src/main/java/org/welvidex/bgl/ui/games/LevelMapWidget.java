package org.welvidex.bgl.ui.games;

import app.GameSession;
import app.InfoBar;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;
import app.game.ChainNode;
import app.game.PawnListener;
import logic.LevelMapGame;
import logic.ScaleTracker;
import org.welvidex.bgl.ui.widgets.BoardImage;
import org.welvidex.bgl.ui.widgets.BoardSkin;
import org.welvidex.bgl.ui.widgets.BoardSlotView;
import org.welvidex.bgl.ui.widgets.GameBoardWidget;
import org.welvidex.bgl.ui.widgets.PaddingActor;
import org.welvidex.bgl.ui.widgets.PawnDragSource;
import org.welvidex.bgl.ui.widgets.PawnSprite;
import org.welvidex.bgl.ui.widgets.PawnView;
import org.welvidex.bgl.ui.widgets.ShaderLabel;

public final class LevelMapWidget extends GameBoardWidget implements PawnListener {
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Header refreshed after every zoom change.
	 */
	public final InfoBar header;
	public final BoardSlotView tileView;
	public final CountLabelGroup stackView;

	public LevelMapWidget(//
						  LevelMapGame world, //
						  GameSession game, //
						  BoardSkin boardDrawable, //
						  com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion playerA, //
						  com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion playerB, //
						  Label.LabelStyle shaderLabelStyle, //
						  com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram, //
						  com.badlogic.gdx.scenes.scene2d.utils.Drawable iconBottomLeft, //
						  Label.LabelStyle totalLabelStyle, //
						  InfoBar header, //
						  InfoBar footer //
	) {
		// Setting 0 being non-zero is passed to the layout as a flag.
		super(world, new BoardLayout3(world.settings.getInt(DEFAULT_INDEX) != 0), game, footer);
		this.header = header;
		tileView = new BoardSlotView(((LevelMapGame) this.world).board, layout3);

		((LevelMapGame) this.world).board.addPawnListener(this);
		
		// Choice 2 equal to 0 shrinks the view to 90 %.
		if (((LevelMapGame) this.world).settings.getChoice(2) == 0)
			viewScale.scaleBy (.9f);

		// board
		Group container = new Group ();
		container.setTransform (false);

		Actor iconBoard = new BoardImage (boardDrawable);
		container.addActor (iconBoard);
		PaddingActor pad = new PaddingActor(0);
		pad.setPadding (48);
		container.addActor (pad);
		container.setSize (iconBoard.getWidth (), iconBoard.getHeight ());
		// Offsets the 48-unit padding horizontally; the vertical offset is 16.
		container.setPosition (-48, -16);
		actionGroup.addActor (container);
		// Ursprung in der Mitte
		container.setOrigin(1);

		Group tile = new Group ();
		container.addActor (tile);
		boardGroup = container;
		boardVariant = 2;

		for (int i = 0; i < ((LevelMapGame) this.world).board.pawns.size; ++i) {
			ChainNode idx = ((LevelMapGame) this.world).board.pawnAt (i);
			// Fiches auf dem Brett
			PawnSprite sprite = new PawnSprite (idx, //
				playerA, //
				playerB, //
				null);
			// Ids 0 to 15 get Color.WHITE, every higher id gets Color.BLACK.
			sprite.setTint(idx.id / 16 == 0 ? Color.WHITE : Color.BLACK);
			// 0.75 matches the normal scale in onPawnEvent and placePieceActor.
			sprite.setScale (.75f);
			idx.actor = sprite;

			sprite.addListener (new CellClickHandler(this, idx));
			sprite.dragSource = (new PawnDragSource (this, idx));
			sprite.context = pieceContext;
			registry.register ((PawnDragSource) sprite.dragSource);
			tile.addActor (sprite);
		}
		{
			Stack stackGroup = new Stack ();

			// One image per player, playerA first.
			for (int i = 0; i < 2; ++i) {
				Image iconStack = new Image (//
					new com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable (new com.badlogic.gdx.graphics.g2d.Sprite (i == 0 ? playerA : playerB)),
					Scaling.fit);
				stackGroup.addActor (iconStack);
			}

			stackView = new CountLabelGroup(this, //
				stackGroup, //
				new ShaderLabel (shaderProgram, "", shaderLabelStyle),//
				iconBottomLeft,//
				totalLabelStyle);
			stackView.layout = new ScaleTracker (viewScale);
			addActor (stackView);
		}

		addListener (new DeselectClickListener2(this));
		invalidateLayout ();
	}

	@Override
	public final void setZoomMode(int zoom, boolean instantly, boolean forceLayout) {
		super.setZoomMode(zoom, instantly, forceLayout);
		platform.refresh(header);
	}

	@Override
	public final void dispose() {
		// The pawn listener is removed so the board stops calling onPawnEvent on a disposed
		// widget.
		super.dispose();
		stackView.dispose ();
		((LevelMapGame) world).board.removePawnListener (this);
		tileView.dispose ();
	}

	@Override
	public final void onPawnEvent(ChainNode pawn, int from, int to, Object extra) {
		int destSlot = ((LevelMapGame) world).board.slotOf (pawn.position);
		boolean small = destSlot == LevelMapGame.outerSlots[0] || destSlot == LevelMapGame.outerSlots[1];
		if (!small) {
			small = destSlot == LevelMapGame.innerSlots[0] || destSlot == LevelMapGame.innerSlots[1];
		}
		float scale = small ? 0.5f : .75f;

		Actor actor = (Actor) pawn.actor;
		// Clears a running scale animation so two animations do not compete.
		actor.clearActions ();
		actor.addAction (//
			Actions.scaleTo (scale, scale, .5f, Interpolation.pow2Out));
	}

	@Override 
	public final void computeBounds (Rectangle rect) {
		// Fixed bounds: x -8, y 0, width 496, height 544.
		rect.set (-8, 0, 496, 544);
	}

	@Override
	public final boolean canDropPiece(ChainNode pawn) {
		// A pawn with a leader is judged as its leader.
		if (pawn.leader != null)
			pawn = pawn.leader;
		return super.canDropPiece(pawn);
	}

	@Override
	public final void placePieceActor(ChainNode pawn) {
		super.placePieceActor(pawn);
		int destSlot = ((LevelMapGame) world).board.slotOf (pawn.position);
		boolean small = destSlot == LevelMapGame.outerSlots[0]
			|| destSlot == LevelMapGame.outerSlots[1];
		if (!small)
			small = (destSlot == LevelMapGame.innerSlots[0] //
				|| destSlot == LevelMapGame.innerSlots[1]);
		PawnView sprite = (PawnView) pawn.actor;
		sprite.setScale (small ? .5f : .75f);

	}

	@Override
	public final Actor createPawnActor(float delaySecs, int start, boolean forDominoCard) {
		LevelMapGame game = (LevelMapGame) world;
		if (!hasFlag(game.activeMask))
			return null;
		if (!game.moveCodec.isValid(start))
			return null;
		int from = game.moveCodec.fromOf(start);
		int to = game.moveCodec.toOf(start);

		PawnView srcSprite = (PawnView) game.board.pawnFor(from).actor;

		Actor srcActor = srcSprite.createGhost ();
		float wX = srcActor.getX ();
		float wY = srcActor.getY ();
		Vector2 tmp = tmpVector;
		tmp.set (wX, wY);

		boolean zStone = to == LevelMapGame.outerSlots[0] || to == LevelMapGame.outerSlots[1];
		// Moves to an outer slot show a 1.25 ghost at the source pawn's place; any other move
		// shows a 0.75 ghost at index sizeOf(to) of the target slot.
		if (zStone) {
			srcActor.setScale (1.25f);
			layout3.locate (game.board.slotOf (from), game.board.indexMask & from, tmp);
		} else {
			srcActor.setScale (.75f);
			layout3.locate (to, game.board.sizeOf (to), tmp);
		}

		wX = tmp.x;
		wY = tmp.y;
		srcActor.setPosition (wX, wY);
		// Starts with getColor().a at 0, then after delaySecs fades to 0.25 over 0.5 s.
		srcActor.getColor ().d = 0;
		srcActor.addAction (Actions.delay (delaySecs,
			Actions.alpha (.25f, .5f, Interpolation.fade)));

		srcActor.addListener (new IndexedClickListener(this, start,2));
		return srcActor;
	}

	@Override
	public final void refreshMoveHints(float delta) {
		LevelMapGame game = (LevelMapGame) world;
		// Only turn state 1 uses this hint path; any other state uses the default one.
		boolean refresh = game.turnState.values[0] == 1;
		if (!refresh) {
			super.refreshMoveHints(delta);
			return;
		}
		// Old hints are cleared before the active check, so an inactive player is left with none.
		clearMoveHints();

		if (!hasFlag(game.activeMask))
			return;

		game.computeLegalMoves ();

		IntArray ary = game.legalMoves;
		for (int i = 0, n = ary.size; i < n; ++i) {
			int stone = ary.get(i);

			// delta is passed on as the fade-in delay.
			Actor actor = createPawnActor(delta, stone, false);
			if (actor == null)
				continue;
			boardGroup.addActor(actor);
			hintActors.add(actor);
		}
	}

}
