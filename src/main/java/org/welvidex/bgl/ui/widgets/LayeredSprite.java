/*
 * Draws a card as a primary atlas region with an optional secondary region on top, and makes
 * faded, enlarged copies of itself as visuals or tinted highlights.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.ChainNode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A card sprite drawn from a primary and an optional secondary layer, 
 * with an optional highlight region used for its tinted copy
 */
public class LayeredSprite extends SpriteActor2
{
	public AtlasRegion primary, secondary, highlight;

	public LayeredSprite (ChainNode card, AtlasRegion primary, AtlasRegion secondary, AtlasRegion highlight)
	{
		super (card, primary);
		this.primary = primary;
		this.secondary = secondary;
		this.highlight = highlight;
	}

	public LayeredSprite (LayeredSprite sprite)
	{
		super (sprite);
		primary = sprite.primary;
		secondary = sprite.secondary;
		highlight = sprite.highlight;
	}

	@Override
	public final Actor createVisual ()
	{
		LayeredSprite s;  
		// The copy shares the same three regions, and is shown at 80% opacity and 1.2 times this
		// sprite's scale.
		s = new LayeredSprite (this);
		s.getColor ().a = 0.8f;
		s.setScale (getScaleX () * 1.2f, getScaleY () * 1.2f);
		return s;
	}

	@Override
	public final Actor createTintedActor ()
	{
		AtlasRegion textureRegion = highlight;
		if (textureRegion == null) {
			final Actor s = createVisual ();
			// Color.RED carries full alpha, so the alpha is set again afterwards to keep the copy
			// translucent.
			s.setColor (Color.RED);
			s.getColor ().a = 0.8f;
			return s;
		}
		// With a highlight region, the tinted copy shows that region alone, without the primary or
		// secondary layers.
		SpriteActor2 s;  s = new SpriteActor2 (card, textureRegion);	
		s.getColor ().a = 0.8f;
		s.setScale (getScaleX () * 1.2f, getScaleY () * 1.2f);
		return s;
	}

	@Override
	public final void draw (Batch batch, float parentAlpha)
	{
		super.draw (batch, parentAlpha);
		// Each step of zOffset grows the drawing by a tenth; a zOffset of 2 gives a scale of 1.2.
		final float scale = 1.0f + zOffset * 0.1f;
		float x, y, originX, originY;
		x = getX ();
		y = getY ();
		Color c;
		c = getColor ();
		batch.setColor (c.r, c.g, c.b, c.a * parentAlpha);

		/* Draw the main primary */
		AtlasRegion r;  r = primary;
		originX = r.offsetX;
		originY = r.offsetY;
		// The origin is the centre of the unpacked region less its packing offset, so scaling and
		// rotation pivot around the region's centre.
		batch.draw (r, x + originX, y + originY, r.originalWidth * 0.5f - originX, r.originalHeight * 0.5f - originY, r.packedWidth, r.packedHeight, getScaleX () * scale, getScaleY () * scale, getRotation ());

		/* Draw the secondary if any */
		if (secondary != null) {
			// The secondary layer ignores the actor's tint and keeps only the parent alpha.
			batch.setColor (1.0f, 1.0f, 1.0f, parentAlpha);
			AtlasRegion r2;  r2 = secondary;
			originX = r2.offsetX;
			originY = r2.offsetY;
			batch.draw (r2, x + originX, y + originY, r2.originalWidth * 0.5f - originX, r2.originalHeight * 0.5f - originY, r2.packedWidth, r2.packedHeight, getScaleX () * scale, getScaleY () * scale, getRotation ());
		}
	}
}
