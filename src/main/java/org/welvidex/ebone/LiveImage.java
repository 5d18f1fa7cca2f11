package org.welvidex.ebone;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

/**
 * An image that belongs to one part of a sprite instance and draws itself. It keeps which of its
 * attributes (AttributeMask bits) must be computed again before the next draw.
 */
public abstract class LiveImage implements ImagePart {

	/** Scratch vector for position passes. */
	public static final Vector2 tmp = new Vector2();

	/** The tint of the sprite being drawn, set by SpriteDef.draw. */
	public static final Color tint = new Color(Color.WHITE);

	public SpritePart parent;

	public int dirtyAttributes = AttributeMask.POSITION_MASK | AttributeMask.COLOR_MASK;

	public LiveImage(final SpritePart parent) {
		this.parent = parent;
	}

	@Override
	public void markDirty(final int colorSlot) {
		dirtyAttributes |= colorSlot;
	}

	/** Computes what is dirty. */
	public abstract void update();

	/**
	 * Draws the image.
	 *
	 * @param update true to run the full update first, false to update only what is marked dirty
	 */
	public abstract void draw(Batch batch, boolean update);
}
