/*
 * Shows a peg solitaire game on the shared board widget. Pegs are layered sprites with a shrunken
 * hit polygon. Selecting a peg either moves it at once, when the shadow service finds a single
 * target, or marks it selected and shows its shadows. Every zoom-mode move plays the move sound
 * after the base class handles it, and stop drops the remembered selection.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.games.PegSolitaire;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.LayeredSprite;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import shadows.ShadowListener;

public final class PegSolitaireBoard extends BoardWidget {
	public ChainNode selectedPawn;
	public final Group overlayLayer;
	public final Group pawnLayer;
	public final AssetRequest moveSound;
	public final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion diffuseTexture;
	public final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion specularTexture;

	@Override
	public final ViewPaneLimits createBoardView() {
		return new PegLayout4(this);
	}

	@Override
	public final void setZoomMode(int pawn, boolean animate, boolean force) {
		super.setZoomMode(pawn, animate, force);
		soundManager.playSound(moveSound);
	}

	@Override
	public final void stop() {
		super.stop();
		selectedPawn = null;
	}

	/**
	 * A pawn with no shadow part cannot move and is pulsed. When findUniqueShadowId returns an id, the move
	 * happens at once; -1 selects the pawn and shows its shadows.
	 */
	@Override
	public final void selectPawn(ChainNode pawn, int source) {
		// Shadows from any earlier selection are cleared first, so only the new pawn's targets can
		// show.
		shadowService.clearShadows();

		if (shadowService.findShadowPart(pawn) == -1) {
			selectedPawn = null;
			setZoomListener(pawn);
			return;
		}

		int zoom = shadowService.findUniqueShadowId(pawn);
		if (zoom == -1) {
			selectedPawn = pawn;
			elapsed = 0;
			shadowService.addShadowsFor(pawn);
		} else {
			setZoomMode(zoom, true, false);
		}
	}

	@Override
	public final PawnActor createPawnActor(ChainNode pawn) {
		var actor = new LayeredSprite(pawn, diffuseTexture, specularTexture, null);
		// The hit box spans 0.8 of the texture's original width and height, inset by a tenth of that; for 64
		// it runs from 5.12 to 56.32.
		float w = diffuseTexture.originalWidth * 0.8f;
		float h = diffuseTexture.originalHeight * 0.8f;
		float x = w * 0.1f;
		float y = h * 0.1f;
		actor.hitPolygon = new Polygon(
			new float[]{x, y, x + w, y, x + w, y + h, x, y + h});
		// Each peg gets its own Color instance, a dark brown at full opacity.
		actor.setBaseColor(new Color(0.3f, 0.1f, 0f, 1f));
		return actor;
	}

	public PegSolitaireBoard(
			PegSolitaire pegSolitaire,
			SoundManager sounds,
			WidgetConfig map,
			com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion diffuse,
			com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion specular,
			AssetRequest moveSound,
			AssetRequest invalidMoveSound) {
		super(pegSolitaire, sounds, invalidMoveSound);

		this.diffuseTexture = diffuse;
		this.specularTexture = specular;
		this.moveSound = moveSound;
		pawnLayer = new Group();
		overlayLayer = new Group();

		initBoard();
		layout.userScale = 0.9f;

		shadowService.shadowMode = 1;
		shadowService.enabled = false;
		shadowService.setListener(new ShadowListener());
		// Offsets the dragged peg 32 px horizontally from the pointer.
		dragDrop.dragAndDrop.setDragActorPosition(32f, 0f);

		// Without transform, scene2d draws these groups without pushing a matrix, so any rotation
		// or scale set on them is ignored.
		pawnLayer.setTransform(false);
		overlayLayer.setTransform(false);

		var boardBackground = new BoardWidget2(map);

		// -23 * 2 - 3 evaluates to -49; the 224 by 224 quad sits at 144, 144 inside boardGroup.
		var cd = new PaddedQuadActor(-23 * 2 - 3);
		cd.parentRelative = false;
		cd.setSize(224, 224);
		cd.setPosition(64 + 80, 64 + 80);
		boardGroup.addActor(cd);

		pawnLayer.setSize(boardBackground.getWidth(), boardBackground.getHeight());
		// The background is added first and the overlay layer last, so scene2d draws overlays
		// above the board art; pawnLayer itself goes after the quad and so draws over it.
		pawnLayer.addActor(boardBackground);
		pawnLayer.setPosition(-32, -32);
		boardGroup.addActor(pawnLayer);
		pawnLayer.addActor(overlayLayer);

		addListener(new PegBoardClickListener(this));

		// The layout is invalidated only after every actor and listener is in place.
		invalidateLayout();
	}
}
