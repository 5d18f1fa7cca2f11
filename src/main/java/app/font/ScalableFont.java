package app.font;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class ScalableFont extends BitmapFont {
	public float snapSize = 0;
	public ScalableFont fallback;
	/**
	 * PixelSnapLabel uses its tint only while this is below 1.
	 */
	public float scale;
	/** Options of the FontConfig this font was built from (DpiBitmapFontManager). */
	public int options;

	/**
	 * Starts with empty font data holding no image paths and a single blank TextureRegion.
	 */
	public ScalableFont() {
		super(emptyData(), new TextureRegion(), false);
	}

	// Font data without any image pages.
	private static BitmapFontData emptyData() {
		final BitmapFontData data = new BitmapFontData();
		data.imagePaths = new String[0];
		return data;
	}

	public ScalableFont(final BitmapFontData data, final Array<TextureRegion> pageRegions) {
		super(data, pageRegions, false);
	}
}
