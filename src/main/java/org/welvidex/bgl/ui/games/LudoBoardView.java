/*
 * Ludo board view on top of AbstractGameBoard. It supplies a PegLayout as the board view and
 * builds each pawn actor from one shared atlas region, tinted by the owning player's colour and
 * given a small central hit area. The board actors are a padded quad pane with a BoardWidget2 over
 * it, built from the frame config, and the root takes the BoardWidget2's size.
 */
package org.welvidex.bgl.ui.games;

public final class LudoBoardView extends AbstractGameBoard {
	public static final int DEFAULT_INDEX = 0;

	public final org.welvidex.bgl.ui.widgets.WidgetConfig frame;
	public final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion pawnRegion;

	public LudoBoardView(
		app.games.LudoGame2 ludo,
		app.core4.SoundManager sd,
		org.welvidex.bgl.ui.widgets.WidgetConfig frame,
		com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion pawnRegion,
		com.badlogic.gdx.scenes.scene2d.ui.Table topInterface,
		com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle headerStyle,
		com.badlogic.gdx.graphics.glutils.ShaderProgram shader,
		com.badlogic.gdx.scenes.scene2d.utils.Drawable boardFxTint,
		com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle sectionStyle,
		com.badlogic.gdx.scenes.scene2d.utils.Drawable quadBgd,
		app.core4.AssetRequest clickSound,
		app.core4.AssetRequest errorSound,
		app.core4.AssetRequest rollSound,
		String rollText,
		com.badlogic.gdx.scenes.scene2d.utils.Drawable rollIcon,
		com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle actionIconStyle,
		org.welvidex.bgl.ui.widgets.SkinSpec skinSpec) {
		super(ludo, sd, pawnRegion, topInterface, headerStyle, shader, boardFxTint, sectionStyle, quadBgd, clickSound, errorSound, rollSound, rollText, rollIcon, actionIconStyle, skinSpec);
		this.frame = frame;
		this.pawnRegion = pawnRegion;

		// This runs after frame and pawnRegion are assigned. The overrides below read those
		// fields.
		initBoard();
	}

	@Override
	public org.welvidex.bgl.ui.widgets.ViewPaneLimits createBoardView() {
		return new PegLayout(this);
	}

	@Override
	public org.welvidex.bgl.ui.widgets.PawnActor createPawnActor(app.game.ChainNode pawn) {
		com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = pawnRegion;
		float dScaleF = 0.7f;
		ActorFactory actor = new ActorFactory(pawn, this, region, 1);
		float x = region.originalWidth * 0.5f * dScaleF, y = region.originalHeight * 0.5f * dScaleF;
		app.games.LudoGame2 board = (app.games.LudoGame2) this.world;
		// value >> 3 gives the player index for the colour lookup, so values 0–7 map to player 0,
		// values 8–15 to player 1, and value 19 to player 2.
		actor.setColor(board.setup.getColor(pawn.value >> 3));
		float dx = (region.originalWidth * 0.3f * 1f);
		float dy = (region.originalHeight * 0.3f * 1f);
		// hit area: rectangle starting at the scaled region centre
		actor.hitPolygon = new com.badlogic.gdx.math.Polygon(new float[] {
			x, y, x + dx, y, x + dx, y + dy, x, y + dy});
		return actor;
	}

	@Override
	public void addBoardActors(com.badlogic.gdx.scenes.scene2d.Group root) {
		org.welvidex.bgl.ui.widgets.PaddedQuadActor board0Pane = new org.welvidex.bgl.ui.widgets.PaddedQuadActor(0f);
		board0Pane.setPadding(2f);
		// The pane is added first so that the frontend, added after it, draws on top.
		root.addActor(board0Pane);
		com.badlogic.gdx.scenes.scene2d.Actor frontend = new org.welvidex.bgl.ui.widgets.BoardWidget2(frame);
		root.setSize(frontend.getWidth(), frontend.getHeight());
		root.addActor(frontend);
	}
}
