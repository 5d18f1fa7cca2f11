/*
 * Rasterizes one character with an Android Paint onto the caller's Canvas, whose pixels are read
 * back from the caller's Bitmap, so the canvas must draw into that bitmap. The full bitmap is
 * copied into a libGDX pixmap, cropped to the glyph's bounds, packed into a shared PixmapPacker,
 * and described by a BitmapFont Glyph carrying metrics, page and source position. bounds and
 * advances are scratch fields that each call overwrites.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;

import java.nio.Buffer;
import java.nio.ByteBuffer;



import com.badlogic.gdx.graphics.Pixmap;

import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;

import com.badlogic.gdx.graphics.g2d.PixmapPacker;

public final class GlyphRenderer implements Disposable {
	public final Typeface typeface;
	public final Rect bounds = new Rect();
	public final float[] advances = new float[2];

	public GlyphRenderer(@SuppressWarnings("hiding") final Typeface typeface) {
		this.typeface = typeface;
	}

	public final Glyph renderGlyph(
			final Paint textPaint,
			final Canvas canvas,
			final Bitmap bitmap,
			final Paint.FontMetrics fm,
			final char c,
			final FontConfig config,
			final PixmapPacker gpm) {
		final String string = Character.toString(c);
		// Characters the typeface cannot draw yield null instead of a glyph.
		if (!textPaint.hasGlyph(string)) {
			return null;
		}

		textPaint.getTextBounds(string, 0, 1, bounds);
		float strokeWidth;
		// Widens the bounds by the stroke width on every side so the outline fits, e.g. 10x14
		// bounds with border 2 become 14x18.
		if ((strokeWidth = config.borderWidth) > 0) {
			bounds.bottom += strokeWidth;
			bounds.top -= strokeWidth;
			bounds.right += strokeWidth;
			bounds.left -= strokeWidth;
		}

		textPaint.setColor(Color.argb8888(config.color));
		textPaint.setStyle(Paint.Style.FILL);
		if (config.shadowOffsetX != 0 || config.shadowOffsetY != 0) {
			textPaint.setShadowLayer(2, config.shadowOffsetX, config.shadowOffsetY, Color.argb8888(config.shadowColor));
		}
		// Shifting by -bounds.left puts the glyph's left edge at x 0, and the baseline sits
		// fm.bottom above the canvas bottom so descenders stay inside.
		canvas.drawText(string, -bounds.left, canvas.getHeight() - fm.bottom, textPaint);

		if (config.borderWidth > 0) {
			textPaint.setColor(Color.argb8888(config.borderColor));
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(config.borderWidth);
			// Clears the shadow so the outline pass does not cast a second one.
			textPaint.setShadowLayer(0, 0, 0, 0);
			canvas.drawText(string, -bounds.left, canvas.getHeight() - fm.bottom, textPaint);
		}

		int w;
		int h;
		Gdx2DPixmap pixmap = new Gdx2DPixmap(w = canvas.getWidth(), h = canvas.getHeight(), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
		pixmap.clear(Color.rgba8888(0, 0, 0, 0));
		// copyPixelsToBuffer writes from the buffer's current position, so it is rewound to 0
		// first.
		ByteBuffer pixels = pixmap.getPixels();
		((Buffer) pixels).position(0);
		bitmap.copyPixelsToBuffer(pixels);

		// top row of the glyph inside the canvas bitmap
		int dy = (int) (canvas.getHeight() - fm.bottom + bounds.top);
		// Blending is off so transparent source pixels replace the target rather than mixing with
		// it.
		Pixmap glyphRegion = new Pixmap(w = bounds.width(), h = bounds.height(), Pixmap.Format.RGBA8888);
		glyphRegion.setBlending(Pixmap.Blending.None);
		glyphRegion.drawPixmap(new Pixmap(pixmap), 0, 0, 0, dy, w, h);
		pixmap.dispose();

		// advances[0] receives the width of c alone, which becomes the advance.
		textPaint.getTextWidths(c + "a", advances);
		final Glyph g = new Glyph();
		g.id = c;
		g.width = glyphRegion.getWidth();
		g.height = glyphRegion.getHeight();
		g.xoffset = bounds.left;
		// Moves from the bitmap baseline to a top-relative offset, e.g. bottom 3 and ascent -20
		// give 17, plus the border.
		g.yoffset = (int) (-bounds.bottom - fm.ascent) + (int) config.borderWidth;
		g.xadvance = (int) advances[0] + (int) config.borderWidth;
		Rectangle rect;
		// Packing and reading the page count share one lock so another thread cannot add a page in
		// between, and the glyph takes the last page index.
		synchronized (gpm) {
			rect = gpm.pack(glyphRegion);
			g.page = gpm.getPages().size - 1;
		}
		g.srcX = (int) rect.x;
		g.srcY = (int) rect.y;
		glyphRegion.dispose();
		return g;
	}

	@Override
	public final void dispose() {}
}
