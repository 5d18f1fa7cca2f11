/*
 * Draws a small preview of a PieceGroup layout, with one tile region per member at a tenth of the
 * region's size. The constructor sorts the members once with PriorityComparator, and draw paints
 * them in that order, centred in the widget's bounds. The preferred width and height come from the
 * group's min and max coordinates.
 */
package app.games2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

import app.games.Edge;
import app.games.PieceGroup;
import app.math.CapacityMath;
import app.sort.PriorityComparator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public final class StackPreviewWidget extends Widget {

	public final PieceGroup level;
	public final AtlasRegion tile;
	/**scaled tile width*/
	public final float tileWidth;
	/**scaled tile height*/
	public final float tileHeight;
	/**offset applied per unit of an edge's length*/
	public final float tileSpacing;

	public StackPreviewWidget (PieceGroup level, AtlasRegion tile) {
		this.level = level;
		// This sorts the shared level.members array in place, so the order also applies anywhere
		// else the group is used.
		level.members.sort(new PriorityComparator(6));
		this.tile = tile;
		tileWidth = tile.getRegionWidth() * 0.1f;
		tileHeight = tile.getRegionHeight() * 0.1f;
		// A region height of 240 gives tileHeight 24 and tileSpacing 2.
		tileSpacing = tileHeight / 12;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		final float x = getX();
		final float y = getY();
		final float x0 = x + (getWidth() - getPrefWidth()) * 0.5f;
		// One tileHeight is added to the centred base y, and each edge's own y is measured from
		// it.
		final float y0 = y + (getHeight() - getPrefHeight()) * 0.5f + tileHeight;

		batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
		PieceGroup level = this.level;
		for (int i = 0, len = level.members.size; i < len; i++) {
			Edge edge = level.members.get(i);
			// Each tile is shifted right and up by length times tileSpacing, so edges with a
			// larger length sit higher and further right than others at the same position.
			float sx = CapacityMath.mapToScreen(edge.source - level.minX, tileWidth, 0.5f, x0) + edge.length * tileSpacing;
			// The vertical position counts down from maxY rather than up from minY.
			float sy = CapacityMath.mapToScreen(level.maxY - edge.target - 2, tileHeight, 0.5f, y0) + edge.length * tileSpacing;
			batch.draw(tile, sx, sy, tileWidth, tileHeight);
		}
	}

	@Override
	public float getPrefHeight () {
		// Example: minY 0, maxY 16, tileHeight 24 and tileSpacing 2 give (16 + 4) * 24 * 0.5 + 2 *
		// 7 = 254. For the width, a span of 30 and tileWidth 16 give 240.
		return (level.maxY - level.minY + 4) * tileHeight * 0.5f + tileSpacing * 7;
	}

	@Override
	public float getPrefWidth () {
		return (level.maxX - level.minX) * tileWidth * 0.5f;
	}
}
