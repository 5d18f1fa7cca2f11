/*
 * Board view for a KlotskiBoard. It builds one sprite per pawn in firstLayer, animates pawns into
 * place from that layer's pawn events, and draws fading shadow copies of possible moves. The
 * constructor registers the widget as a pawn listener and dispose removes it, so dispose must run
 * for each widget built. Pawn scale follows the destination slot: 0.5 in counter and piece slots,
 * 0.75 elsewhere. Shadows come from slotView entries and are rebuilt here from game.changed when
 * counter 0 is 1, otherwise by the parent.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import app.core4.AssetRequest;
import app.core4.SoundManager;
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
import app.games.AnchorLayout;
import app.games.KlotskiBoard;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ViewPaneAccess;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;

public final class LevelMapWidget extends ShadowBoardWidget implements PawnListener {
	/**
	 * Seat index given to spec.sideOf when the layout orientation is chosen.
	 */
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Sound asset played on every setZoomMode call.
	 */
	public final AssetRequest header;
	/**
	 * Counter panel showing both player icons stacked, a shader label and a total label; it is
	 * disposed together with the widget.
	 */
	public final CountLabelGroup stackView;

	public LevelMapWidget(//
						  KlotskiBoard world, //
						  SoundManager game, //
						  WidgetConfig boardDrawable, //
						  com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion playerA, //
						  com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion playerB, //
						  Label.LabelStyle shaderLabelStyle, //
						  com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram, //
						  com.badlogic.gdx.scenes.scene2d.utils.Drawable iconBottomLeft, //
						  Label.LabelStyle totalLabelStyle, //
						  AssetRequest header, //
						  AssetRequest footer //
	) {
		// Seat 0 sitting on another side than side 0 is passed to the layout as a flag.
		super(world, new BoardLayout3(world.spec.sideOf(DEFAULT_INDEX) != 0), game, footer);
		this.header = header;

		((KlotskiBoard) this.world).firstLayer.addListener(this);
		
		// No human seat on side 2 shrinks the view to 90 %.
		if (((KlotskiBoard) this.world).spec.countSeatsOnSide(2) == 0)
			layout.userScale = .9f;

		// board
		Group container = new Group ();
		container.setTransform (false);

		Actor iconBoard = new BoardWidget2 (boardDrawable);
		container.addActor (iconBoard);
		PaddedQuadActor pad = new PaddedQuadActor(0);
		pad.setPadding (48);
		container.addActor (pad);
		container.setSize (iconBoard.getWidth (), iconBoard.getHeight ());
		container.setPosition (-48, -16);
		shadowRoot.addActor (container);
		// Ursprung in der Mitte
		container.setOrigin(Align.center);

		Group tile = new Group ();
		container.addActor (tile);
		// Shadows that rebuildShadows creates are added to this container, so they move with the
		// board.
		shadowTarget = container;
		shadowMode = 2;

		// Each pawn's sprite is stored in its payload. onPawnEvent, placePieceActor and
		// createShadow later cast that payload back to PawnActor.
		for (int i = 0; i < ((KlotskiBoard) this.world).firstLayer.items.size; ++i) {
			ChainNode idx = ((KlotskiBoard) this.world).firstLayer.getItem (i);
			// Fiches auf dem Brett
			SpriteActor2 sprite = new SpriteActor2 (idx, //
				idx.value / 16 == 0 ? playerA : //
				playerB);
			// Ids 0 to 15 get Color.WHITE, every higher id gets Color.BLACK.
			sprite.setBaseColor(idx.value / 16 == 0 ? Color.WHITE : Color.BLACK);
			// 0.75 is the normal pawn scale, the same value onPawnEvent and placePieceActor use
			// outside counter and piece slots.
			sprite.setScale (.75f);
			idx.payload = sprite;

			// Each sprite gets its own click handler and its own drag source, and that drag source
			// is also registered with the shared dragAndDrop.
			sprite.addListener (new CellClickHandler(this, idx));
			WidgetDragSource dragSource = new WidgetDragSource (this, idx);
			sprite.dragListener = dragSource;
			sprite.effects = animation;
			dragAndDrop.addSource (dragSource);
			tile.addActor (sprite);
		}
		{
			Stack stackGroup = new Stack ();

			// Index 0 adds the player A icon and index 1 adds the player B icon; the Stack draws
			// the second one on top.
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
			// The panel is positioned through an AnchorLayout bound to this widget's layout.
			stackView.listener = new AnchorLayout (layout);
			addActor (stackView);
		}

		addListener (new DeselectClickListener2(this));
		// The layout is invalidated once, after all children exist.
		invalidateLayout ();
	}

	@Override
	public final void setZoomMode(int zoom, boolean instantly, boolean forceLayout) {
		// The header sound plays after the parent has applied the zoom, on instant zooms as well.
		super.setZoomMode(zoom, instantly, forceLayout);
		soundManager.playSound(header);
	}

	@Override
	public final void dispose() {
		// Unregistering from firstLayer stops the layer from calling onPawnEvent on a disposed
		// widget.
		super.dispose();
		stackView.dispose ();
		((KlotskiBoard) world).firstLayer.removeListener (this);
	}

	@Override
	public final void onPawnEvent(ChainNode pawn, int from, int to, Object extra) {
		// destSlot is the slot now holding the pawn's index; comparing it with the slot of from
		// tells whether the pawn changed slot.
		int destSlot = ((KlotskiBoard) world).firstLayer.slotOf (pawn.index);
		boolean small = destSlot == KlotskiBoard.COUNTER_SLOTS[0] || destSlot == KlotskiBoard.COUNTER_SLOTS[1];
		if (!small) {
			small = destSlot == KlotskiBoard.PIECE_SLOTS[0] || destSlot == KlotskiBoard.PIECE_SLOTS[1];
		}
		// Both entries of COUNTER_SLOTS and both entries of PIECE_SLOTS give 0.5, and any other
		// slot gives 0.75. The scale tweens over 0.5 s with pow2Out.
		float scale = small ? 0.5f : .75f;

		PawnActor actor = (PawnActor) pawn.payload;
		// Clearing actions first drops any running tween, so the new one starts from the current
		// scale.
		actor.clearActions ();
		actor.addAction (//
			Actions.scaleTo (scale, scale, .5f, Interpolation.pow2Out));
		// The pawn goes to its place in its slot, hovering when it changes slot.
		tempVector.set (actor.getX (), actor.getY ());
		// tempVector starts at the actor's current position, and fetchPoint fills it with the
		// target point for the pawn's index masked by elementMask.
		hitTester.fetchPoint (destSlot, pawn.index & ((KlotskiBoard) world).firstLayer.elementMask, tempVector);
		// Passing ViewPaneAccess.lock as extra forces the hovering move even when the pawn stays
		// in the same slot.
		actor.moveXY (0, tempVector.x, tempVector.y, destSlot != ((KlotskiBoard) world).firstLayer.slotOf (from) || extra == ViewPaneAccess.lock);
	}

	@Override 
	public final void computeBounds (Rectangle rect) {
		// The bounds are fixed at 496 by 544 starting at x = -8, whatever the seat or zoom.
		rect.set (-8, 0, 496, 544);
	}

	@Override
	public final boolean canDropPiece(ChainNode pawn) {
		// For a pawn with a prev link, the drop check runs on that previous pawn; only one step
		// back is taken.
		if (pawn.prev != null)
			pawn = pawn.prev;
		return super.canDropPiece(pawn);
	}

	@Override
	public final void placePieceActor(ChainNode pawn) {
		// The parent places the actor first; this method then only sets the scale, using the same
		// slot rule as onPawnEvent but without animation.
		super.placePieceActor(pawn);
		int destSlot = ((KlotskiBoard) world).firstLayer.slotOf (pawn.index);
		boolean small = destSlot == KlotskiBoard.COUNTER_SLOTS[0]
			|| destSlot == KlotskiBoard.COUNTER_SLOTS[1];
		if (!small)
			small = (destSlot == KlotskiBoard.PIECE_SLOTS[0] //
				|| destSlot == KlotskiBoard.PIECE_SLOTS[1]);
		PawnActor sprite = (PawnActor) pawn.payload;
		sprite.setScale (small ? .5f : .75f);

	}

	@Override
	public final Actor createShadow(float delaySecs, int start, boolean forDominoCard) {
		KlotskiBoard game = (KlotskiBoard) world;
		// Returns null when hasFlag rejects the active mask or slotView entry start is inactive,
		// and rebuildShadows skips those nulls.
		if (!hasFlag(game.activeMask))
			return null;
		if (!game.slotView.isActive(start))
			return null;
		// from is the packed pawn position and to is the target slot of slotView entry start.
		int from = game.slotView.getPosition(start);
		int to = game.slotView.getTarget(start);

		PawnActor srcSprite = (PawnActor) game.firstLayer.getPacked(from).payload;

		Actor srcActor = srcSprite.createActor ();
		float wX = srcActor.getX ();
		float wY = srcActor.getY ();
		Vector2 tmp = tempVector;
		tmp.set (wX, wY);

		// A move into a counter slot draws the shadow at 1.25 scale over the pawn's current place.
		// Any other move draws it at 0.75 in the target slot, at the position numbered
		// slotSize(to).
		boolean zStone = to == KlotskiBoard.COUNTER_SLOTS[0] || to == KlotskiBoard.COUNTER_SLOTS[1];
		if (zStone) {
			srcActor.setScale (1.25f);
			hitTester.fetchPoint (game.firstLayer.slotOf (from), game.firstLayer.elementMask & from, tmp);
		} else {
			srcActor.setScale (.75f);
			hitTester.fetchPoint (to, game.firstLayer.slotSize (to), tmp);
		}

		wX = tmp.x;
		wY = tmp.y;
		srcActor.setPosition (wX, wY);
		// Starts with getColor().a at 0, then after delaySecs fades to 0.25 over 0.5 s.
		srcActor.getColor ().a = 0;
		srcActor.addAction (Actions.delay (delaySecs,
			Actions.alpha (.25f, .5f, Interpolation.fade)));

		// A click on the shadow goes to ShadowMoveClickListener with the slotView entry start.
		srcActor.addListener (new ShadowMoveClickListener(this, start, false));
		return srcActor;
	}

	@Override
	public final void rebuildShadows(float delta) {
		KlotskiBoard game = (KlotskiBoard) world;
		// The widget builds shadows itself only when counter value 0 is exactly 1; any other value
		// falls back to the parent's rebuild.
		boolean refresh = game.counter.values[0] == 1;
		if (!refresh) {
			super.rebuildShadows(delta);
			return;
		}
		// Old shadows are cleared before the active-mask check, so an inactive board is left with
		// none.
		clearShadowActors();

		if (!hasFlag(game.activeMask))
			return;

		game.flush ();

		IntArray ary = game.changed;
		for (int i = 0, n = ary.size; i < n; ++i) {
			int stone = ary.get(i);

			// delta is used as the fade-in delay of every shadow, so all shadows in one rebuild
			// fade in together.
			Actor actor = createShadow(delta, stone, false);
			if (actor == null)
				continue;
			shadowTarget.addActor(actor);
			shadowActors.add(actor);
		}
	}

}
