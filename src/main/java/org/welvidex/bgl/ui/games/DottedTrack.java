/*
 * Draws a vertical column of dot sprites from 8 px above the actor's origin up to the top edge of
 * the domino screen, tinted only by the parent alpha. progress is stored and returned for
 * FloatValueHolder, but draw never reads it.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import org.welvidex.bgl.ui.widgets.FloatValueHolder;

public final class DottedTrack extends Actor implements FloatValueHolder {
	public float progress;
	public final DominoGameScreen board2;
	public final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion dotTexture;
	public final Vector2 tmpPoint = new Vector2();

	@Override
	public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float f) {
		batch.setColor(1f, 1f, 1f, f);

		// Subtracting half the dot width centres every dot on x = 34.5 within the actor.
		float x = getX() + 34.5f;
		x = x - dotTexture.originalWidth * 0.5f;

		float maxY = getY() + 8f;
		float homeY = board2.getHeight();

		tmpPoint.set(0, homeY);
		// Converts the screen's top edge into this actor's local space, so the loop stops at the
		// board's top wherever the track is nested.
		board2.localToDescendantCoordinates(this, tmpPoint);

		// repeat the dot upwards until the top of the board
		for (float y = maxY; y < tmpPoint.y + getY(); y += dotTexture.originalHeight) {
			batch.draw(dotTexture, x, y);
		}
	}

	@Override
	public final float getValue() { return progress; }

	@Override
	public final void setValue(float v) { this.progress = v; }

	public DottedTrack(DominoGameScreen board, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion dotTexture) {
		super();
		board2 = board;
		this.dotTexture = dotTexture;
	}
}
