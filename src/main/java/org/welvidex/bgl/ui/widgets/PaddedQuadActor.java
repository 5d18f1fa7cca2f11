/*
 * Draws an untextured quad at a fixed depth into a polygon batch, covering either its parent's
 * area or its own, shrunk by four paddings; it ignores touch and draws nothing without a parent.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import org.welvidex.ebone.GenericPolygonBatch;

/**
 * An untouchable actor that draws a flat quad over its parent's area (or over its own area),
 * inset by configurable padding.
 */
public final class PaddedQuadActor extends Actor implements Renderable
{
	public float paddingLeft, paddingRight, paddingBottom, paddingTop;
	public final float depth;
	/**
	 * Four corners of three floats each (x, y, depth), refilled on every draw.
	 */
	public final float[] quadVertices = new float[4*3];
	public boolean parentRelative = true;

	public PaddedQuadActor (float depth)
	{
		this.depth = depth;
		setTouchable (Touchable.disabled);
	}

	@Override
	public void render (GenericPolygonBatch gpb, float offsetX, float offsetY)
	{
		if (getParent () != null) {
			float rx, ry, rw, rh;

			if (parentRelative) {
				// Parent-relative quads start at the padding, since the parent's area begins at
				// the local origin; a 100 by 50 parent with padding 10 gives a quad at (10, 10)
				// sized 80 by 30.
				rx = paddingLeft;
				ry = paddingBottom;
				rw = getParent ().getWidth () - paddingLeft - paddingRight;
				rh = getParent ().getHeight () - paddingBottom - paddingTop;
				// The Renderable x and y offsets shift the quad.
				drawQuad (gpb, depth, rx + offsetX, ry + offsetY, rw, rh);
			}
			else {
				rx = getX () + paddingLeft;
				ry = getY () + paddingBottom;
				rw = getWidth () - paddingLeft - paddingRight;
				rh = getHeight () - paddingBottom - paddingTop;
				drawQuad (gpb, depth, rx + offsetX, ry + offsetY, rw, rh);
			}
		}
	}

	public void drawQuad (GenericPolygonBatch gpb, float depth, float x, float y, float width, float height)
	{
		if (gpb instanceof GenericPolygonBatch) {
			float []qv = quadVertices;
			// Corners go bottom-left, bottom-right, top-right, top-left, all at the same depth.
			qv[0] = x;
			qv[1] = y;
			qv[2] = depth;
			qv[3] = x + width;
			qv[4] = y;
			qv[5] = depth;
			qv[6] = x + width;
			qv[7] = y + height;
			qv[8] = depth;
			qv[9] = x;
			qv[10] = y + height;
			qv[11] = depth;

			gpb.drawVA (null, quadVertices, 0, quadVertices.length);
		}
	}

	public void setPadding (float v) 
	{
		paddingTop =  paddingBottom = paddingRight = paddingLeft = v;
	}
}
