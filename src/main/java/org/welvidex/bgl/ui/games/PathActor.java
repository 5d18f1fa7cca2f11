/*
 * Draws a PathPlanner's point list as a polyline of black quads from one texture region, by
 * filling a preset vertex array and passing it to Batch.draw. Each segment between two consecutive
 * points becomes one quad of four vertices, with five floats each: x, y, packed color, u and v.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.FloatArray;

import app.games.PathPlanner;

/**
 * Zeichnet einen Pfad als Linienzug
 */
public final class PathActor extends Actor {

	public final AbstractGameBoard3 owner;
	public final PathPlanner path;
	public final com.badlogic.gdx.graphics.Texture mesh;
	public final float[] vertices;

	public PathActor(AbstractGameBoard3 owner, PathPlanner path, com.badlogic.gdx.graphics.g2d.TextureRegion region) {
		this.owner = owner;
		this.path = path;
		this.mesh = region.getTexture();
		// The array holds 200 vertices, enough for paths of up to 51 points. Every vertex gets the
		// region's u and v, so all of them sample the same texture spot.
		this.vertices = new float[200 * 5];
		for (int i = 0; i < vertices.length; i += 5) {
			vertices[i + 3] = region.getU();
			vertices[i + 4] = region.getV();
		}
	}

	@Override
	public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		PathPlanner path = this.path;
		FloatArray xs = path.xs;
		FloatArray ys = path.ys;
		int side = path.side;
		// A path with fewer than two points draws nothing.
		if (xs.size <= 1)
			return;

		// With side 1 the line is 5 px wide, and the first and last vertices are pushed outward by
		// side * lineWidth, which is 5 px.
		float lineWidth = 5 * side;
		float alpha = getColor().a;
		float lineColor = Color.toFloatBits(0, 0, 0, alpha * parentAlpha);
		float x0 = xs.get(0);
		// Points are in grid units: on a wheel 128 px wide, x = 2 maps to 64*2 + 64 = 192.
		x0 = 64 * x0 + owner.wheel.getWidth() * 0.5f;
		float y0 = ys.get(0);
		y0 = 64 * y0 + owner.wheel.getHeight() * 0.5f;
		int idx = 0;
		float[] vertices = this.vertices;

		for (int i = 1, n = xs.size; i < n; ++i) {
			float x1 = xs.get(i);
			x1 = 64 * x1 + owner.wheel.getWidth() * 0.5f;
			float y1 = ys.get(i);
			y1 = 64 * y1 + owner.wheel.getHeight() * 0.5f;
			// Each quad is (x0, y0), (x0, y0 + w), (x1, y1 + w), (x1, y1), so the line thickens
			// upward from the path.
			vertices[idx + 0] = i == 1 ? (x0 - side * lineWidth) : x0;
			vertices[idx + 1] = y0;
			vertices[idx + 2] = lineColor;
			vertices[idx + 5] = x0;
			vertices[idx + 6] = y0 + lineWidth;
			vertices[idx + 7] = lineColor;
			vertices[idx + 10] = x1;
			vertices[idx + 11] = y1 + lineWidth;
			vertices[idx + 12] = lineColor;
			vertices[idx + 15] = i == xs.size - 1 ? (x1 + side * lineWidth) : x1;
			vertices[idx + 16] = y1;
			vertices[idx + 17] = lineColor;
			x0 = x1;
			y0 = y1;
			idx += 20;
		}
		// idx counts the floats written, 20 per segment, which is the length Batch.draw reads.
		batch.draw(mesh, vertices, 0, idx);
	}
}
