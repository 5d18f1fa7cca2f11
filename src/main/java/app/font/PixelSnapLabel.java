/*
 * Draws a label whose text cache sits on whole screen pixels and whose color can be overridden by
 * tint, and rounds preferred width and height to the ScalableFont's snapSize. Each draw rebuilds
 * the color in the shared tmpColor, tints the background and text cache with it, then snaps the
 * stage position only when the summed rotation is a multiple of 90 degrees.
 */
package app.font;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import com.badlogic.gdx.graphics.g2d.Batch;

public class PixelSnapLabel extends Label {
	public static final Vector2 tmpVec = new Vector2();
	public static final Color tmpColor = new Color();

	public PixelSnapLabel(final CharSequence text, final LabelStyle style) {
		super(text, style);
	}

	public PixelSnapLabel(final CharSequence text, final Skin skin, final String styleName) {
		super(text, skin, styleName);
	}

	public PixelSnapLabel(final CharSequence text, final Skin skin) {
		super(text, skin);
	}

	public Color tint = null;

	@Override public void draw(final Batch batch, final float parentAlpha) {
		validate();

		final LabelStyle style = getStyle();
		final Color color = tmpColor;
		// tint is used unless the font is a ScalableFont at scale 1 or more, in which case the
		// actor color wins.
		if (tint != null) {
			if (getStyle().font instanceof ScalableFont && ((ScalableFont) getStyle().font).scale >= 1) {
				color.set(getColor());
			} else {
				color.set(tint);
			}
		} else {
			color.set(getColor());
		}
		color.a *= parentAlpha;
		if (style.background != null) {
			batch.setColor(color.r, color.g, color.b, color.a);
			style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
		if (style.fontColor != null) {
			// fontColor is multiplied in after the background is drawn, so it affects only the
			// text.
			color.mul(style.fontColor);
		}
		getBitmapFontCache().tint(color);

		float x = getX();
		float y = getY();
		if (getStage() != null) {
			final Vector2 tmpVec2 = tmpVec;
			tmpVec2.set(x, y);

			final float s = getStage().getViewport().getWorldHeight() / getStage().getViewport().getScreenHeight();
			// snap to whole screen pixels unless a pixel is 0.1 world units or smaller
			if (s > 0.1f) {
				float angle;
				angle = getRotation();
				Actor parent;
				for (parent = getParent(); parent != null; parent = parent.getParent()) {
					angle += parent.getRotation();
				}
				// Own and ancestor rotations are summed; e.g. 180 passes and snaps, while 45
				// leaves the position as it is.
				if (Math.abs(angle % 90) < 0.00001f) {
					getParent().localToStageCoordinates(tmpVec2);
					// Casting rounds toward zero, so with s 2 a stage x of 7.9 becomes 6.
					tmpVec2.x = (int) (tmpVec2.x / s) * s;
					tmpVec2.y = (int) (tmpVec2.y / s) * s;
					getParent().stageToLocalCoordinates(tmpVec2);
				}
			}
			// Without snapping tmpVec2 still holds the original position, so x and y are
			// unchanged.
			x = tmpVec2.x;
			y = tmpVec2.y;
		}

		getBitmapFontCache().setPosition(x, y);
		getBitmapFontCache().draw(batch);
	}

	@Override public final float getPrefHeight() {
		float height = super.getPrefHeight();
		if (getStyle().font instanceof ScalableFont) {
			final float snapSize = ((ScalableFont) getStyle().font).snapSize;
			// Rounds to the nearest multiple of snapSize, e.g. 17.3 with snapSize 4 gives 16.
			height = MathUtils.round(height / snapSize) * snapSize;
		}
		return height;
	}

	@Override public final float getPrefWidth() {
		float width = super.getPrefWidth();
		if (getStyle().font instanceof ScalableFont) {
			final float snapSize = ((ScalableFont) getStyle().font).snapSize;
			width = MathUtils.round(width / snapSize) * snapSize;
		}
		// A width that rounds to 0 is reported as 1.
		if (width == 0) {
			width = 1;
		}
		return width;
	}
}
