/*
 * Draws a series of y values as textured quads pushed straight into the batch, in one of three
 * modes: index-spaced bars, a band along the line through the points, or an area filled from the
 * bottom edge up to that line. Every quad reuses one 20-float vertex array. Its texture
 * coordinates are set once in the constructor, and draw rewrites only positions and packed colors.
 * computeRange sets the y bounds from the data, but minX and maxX must be set by the caller before
 * draw. Markers are painted before or after the graph according to their enabled flag.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Array;

/**
 * A generic widget that draws a diagram or graph in a texture-filled area
 */
public final class GraphWidget extends Widget {
	// Four corners, each laid out as x, y, color, u, v
	public final float[] vertices = new float[4 * 5];

	/**
	 * Every mode loops over xValues.length and reads yValues at the same indices, so yValues needs
	 * at least that many entries; both arrays are kept by reference, so caller changes show on the
	 * next draw.
	 */
	public final float[] xValues;
	public final float[] yValues;

	public boolean barMode;
	public boolean fillMode;

	public final com.badlogic.gdx.graphics.g2d.TextureRegion textureRegion;
	/**
	 * When null, each vertex is colored from its normalized y value by the gradient in draw;
	 * otherwise this color is used, with its alpha multiplied by parentAlpha.
	 */
	public Color fillColor;
	public float minX, maxX;
	public float minValue, maxValue;
	public float lineWidth = 1.0f;

	public final Array<VertexQuad> markers = new Array<>();

	public GraphWidget(com.badlogic.gdx.graphics.g2d.TextureRegion textureRegion, float[] xValues, float[] yValues) {
		this.textureRegion = textureRegion;
		final float u = textureRegion.getU();
		final float v = textureRegion.getV();
		final float u2 = textureRegion.getU2();
		final float v2 = textureRegion.getV2();

		// Slots 3 and 4 of each corner hold texture coordinates and are written only here, so they
		// stay valid for every quad; draw fills corners bottom-left, bottom-right, top-right,
		// top-left.
		vertices[3] = u;
		vertices[4] = v;
		vertices[8] = u2;
		vertices[9] = v;
		vertices[13] = u2;
		vertices[14] = v2;
		vertices[18] = u;
		vertices[19] = v2;

		this.xValues = xValues;
		this.yValues = yValues;
	}

	/**
	 * A marker placed behind the graph is stored with enabled false, which draw paints before the
	 * graph; enabled markers are painted after it.
	 */
	public final void addMarker(float startX, float startY, float endX, float endY, Color tint, boolean behindGraph) {
		VertexQuad m = new VertexQuad(this);
		m.variant = 0;
		m.enabled = !behindGraph;
		m.tint = tint;
		m.startX = startX;
		m.startY = startY;
		m.endX = endX;
		m.endY = endY;
		markers.add(m);
	}

	/**
	 * On an empty array the bounds stay at Float.MAX_VALUE and -Float.MAX_VALUE.
	 */
	public final void computeRange() {
		minValue = Float.MAX_VALUE;
		maxValue = -Float.MAX_VALUE;
		for (int i = 0; i < yValues.length; i++) {
			float v = yValues[i];
			if (v < minValue)
				minValue = v;
			if (v > maxValue)
				maxValue = v;
		}
	}

	/**
	 * Shared by every instance and overwritten on each draw, so colors are built without
	 * allocating per frame.
	 */
	public static final Color scratchColorA = new Color();
	public static final Color scratchColorB = new Color();

	@Override
	public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		// Data maps to screen as (value - offset) * scale, with the offset chosen so the minimum
		// lands on getX(). For example, width 200, minX 0, maxX 10 and getX() 50 give xScale 20
		// and xOffset -2.5, so x 0 maps to 50 and x 10 maps to 250.
		float xScale = getWidth() / (maxX - minX);
		final float yScale = getHeight() / (maxValue - minValue);
		float xOffset = minX - getX() / xScale;
		final float yOffset = minValue - getY() / yScale;

		// These markers get the data-based x scale even in bar mode, because the bar scale is set
		// only afterward.
		for (VertexQuad m : markers)
			if (!m.enabled) {
				m.drawQuad(batch, xOffset, yOffset, xScale, yScale, parentAlpha);
			}

		final float[] yValues = this.yValues;
		final Color scratchColorA = GraphWidget.scratchColorA;
		final float[] xValues = this.xValues;
		final float[] vertices = this.vertices;

		if (barMode) {
			// With width 100 and 5 values, each column is 20 wide and xScale becomes 80 / 4 = 20,
			// so bar i starts at getX() + 20i and the last bar ends exactly at the right edge.
			float columWidthWorld = getWidth() / xValues.length;
			float firstX = 0;
			float lastX = xValues.length - 1;
			float barWidth = columWidthWorld;
			float dataWidth = lastX - firstX;
			float screenWidth = getWidth() - barWidth;
			// Bars are placed by index; the markers drawn on top use this scale too
			xScale = screenWidth / dataWidth;
			xOffset = firstX - getX() / xScale;

			// Each bar is inset by 10% of its column on both sides, so 16 of the 20 units are
			// drawn.
			float paddingWorld = columWidthWorld * 0.10f;

			float cc = 0;
			if (fillColor != null) {
				scratchColorA.set(fillColor);
				scratchColorA.a *= parentAlpha;
				cc = scratchColorA.toFloatBits();
			}
			for (int i = 0; i < xValues.length; i++) {
				if (fillColor == null) {
					float rFactorBeg = (yValues[i] - minValue) / (maxValue - minValue);
					// Gradient over the normalized value r: red falls from 1 at r 0, green rises
					// to 1 at r 1, and blue peaks at r 0.5. Each channel is clamped to at least
					// 0.1 before the square root, so r 0 gives about (1, 0.32, 0.32).
					scratchColorA.set((float) Math.sqrt(MathUtils.clamp(1 - 2 * rFactorBeg, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(2 * rFactorBeg - 1, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(1 - 2 * Math.abs(rFactorBeg - 0.5f), 0.1f, 1)), parentAlpha);
					cc = scratchColorA.toFloatBits();
				}
				float barX = (i - xOffset) * xScale;
				vertices[0] = barX + paddingWorld;
				vertices[1] = getY();
				vertices[2] = cc;
				vertices[5] = barX + barWidth - paddingWorld;
				vertices[6] = getY();
				vertices[7] = cc;
				vertices[10] = vertices[5];
				vertices[11] = (yValues[i] - yOffset) * yScale;
				vertices[12] = cc;
				vertices[15] = vertices[0];
				vertices[16] = vertices[11];
				vertices[17] = cc;

				batch.draw(textureRegion.getTexture(), vertices, 0, 20);
			}
		} else if (fillMode) {
			final Color scratchColorB = GraphWidget.scratchColorB;
			float cc = 0, cc2 = 0;
			if (fillColor != null) {
				scratchColorA.set(fillColor);
				scratchColorA.a *= parentAlpha;
				cc = scratchColorA.toFloatBits();
				cc2 = cc;
			}
			// n points give n - 1 quads. Start corners take point i's color and end corners take
			// point i + 1's color, so the batch blends between them.
			for (int i = 0; i < xValues.length - 1; i++) {
				if (fillColor == null) {
					float rFactorBeg = (yValues[i] - minValue) / (maxValue - minValue);
					float rFactorEnd = (yValues[i + 1] - minValue) / (maxValue - minValue);
					scratchColorA.set((float) Math.sqrt(MathUtils.clamp(1 - 2 * rFactorBeg, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(2 * rFactorBeg - 1, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(1 - 2 * Math.abs(rFactorBeg - 0.5f), 0.1f, 1)), parentAlpha);
					cc = scratchColorA.toFloatBits();
					scratchColorB.set((float) Math.sqrt(MathUtils.clamp(1 - 2 * rFactorEnd, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(2 * rFactorEnd - 1, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(1 - 2 * Math.abs(rFactorEnd - 0.5f), 0.1f, 1)), parentAlpha);
					cc2 = scratchColorB.toFloatBits();
				}
				vertices[0] = (xValues[i] - xOffset) * xScale;
				vertices[1] = (yValues[i] - yOffset) * yScale - lineWidth * 0.5f;
				vertices[2] = cc;
				vertices[5] = (xValues[i + 1] - xOffset) * xScale;
				vertices[6] = (yValues[i + 1] - yOffset) * yScale - lineWidth * 0.5f;
				vertices[7] = cc2;
				vertices[10] = (xValues[i + 1] - xOffset) * xScale;
				vertices[11] = (yValues[i + 1] - yOffset) * yScale + lineWidth * 0.5f;
				vertices[12] = cc2;
				vertices[15] = (xValues[i] - xOffset) * xScale;
				vertices[16] = (yValues[i] - yOffset) * yScale + lineWidth * 0.5f;
				vertices[17] = cc;

				batch.draw(textureRegion.getTexture(), vertices, 0, 20);
			}
		} else {
			final Color scratchColorB = GraphWidget.scratchColorB;
			float cc = 0, cc2, baseColor;
			if (fillColor != null) {
				scratchColorA.set(fillColor);
				scratchColorA.a *= parentAlpha;
				cc = scratchColorA.toFloatBits();
				cc2 = cc;
				baseColor = cc2;
			} else {
				// Without a fill color, the bottom corners use the r 0 gradient color, so each
				// column shades from it at the baseline to the point colors on the line.
				float rFactorBeg = 0f;
				scratchColorA.set((float) Math.sqrt(MathUtils.clamp(1 - 2 * rFactorBeg, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(2 * rFactorBeg - 1, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(1 - 2 * Math.abs(rFactorBeg - 0.5f), 0.1f, 1)), 1);
				baseColor = scratchColorA.toFloatBits();
				cc2 = 0;
			}
			for (int i = 0; i < xValues.length - 1; i++) {
				if (fillColor == null) {
					float rFactorBeg = (yValues[i] - minValue) / (maxValue - minValue);
					float rFactorEnd = (yValues[i + 1] - minValue) / (maxValue - minValue);
					scratchColorA.set((float) Math.sqrt(MathUtils.clamp(1 - 2 * rFactorBeg, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(2 * rFactorBeg - 1, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(1 - 2 * Math.abs(rFactorBeg - 0.5f), 0.1f, 1)), parentAlpha);
					cc = scratchColorA.toFloatBits();
					scratchColorB.set((float) Math.sqrt(MathUtils.clamp(1 - 2 * rFactorEnd, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(2 * rFactorEnd - 1, 0.1f, 1)), (float) Math.sqrt(MathUtils.clamp(1 - 2 * Math.abs(rFactorEnd - 0.5f), 0.1f, 1)), parentAlpha);
					cc2 = scratchColorB.toFloatBits();
				}
				vertices[0] = (xValues[i] - xOffset) * xScale;
				vertices[1] = getY();
				vertices[2] = baseColor;
				vertices[5] = (xValues[i + 1] - xOffset) * xScale;
				vertices[6] = getY();
				vertices[7] = baseColor;
				vertices[10] = (xValues[i + 1] - xOffset) * xScale;
				vertices[11] = (yValues[i + 1] - yOffset) * yScale;
				vertices[12] = cc2;
				vertices[15] = (xValues[i] - xOffset) * xScale;
				vertices[16] = (yValues[i] - yOffset) * yScale;
				vertices[17] = cc;

				batch.draw(textureRegion.getTexture(), vertices, 0, 20);
			}
		}

		for (VertexQuad m : markers)
			if (m.enabled) {
				m.drawQuad(batch, xOffset, yOffset, xScale, yScale, parentAlpha);
			}
	}

}
