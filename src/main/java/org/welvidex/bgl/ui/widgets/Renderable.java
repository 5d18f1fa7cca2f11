package org.welvidex.bgl.ui.widgets;

import org.welvidex.ebone.GenericPolygonBatch;

/**
 * Implementations shift what they draw by x and y.
 */
public interface Renderable
{
	/** Renders into the polygon batch, offset by the given position. */
	void render (GenericPolygonBatch gpb, float x, float y);
}
