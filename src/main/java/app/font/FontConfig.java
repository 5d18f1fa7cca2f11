package app.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.math.MathUtils;

/**
 * Describes one font that DpiBitmapFontManager renders from a TrueType file: its skin id, its size
 * and border in virtual units, its glyphs and colours. A config built with a parent id is a
 * resized copy of the parent's glyphs. Sizes in pixels follow the display scale (updateScale).
 */
public final class FontConfig {
	public final String id;
	public final FileHandle fontFile;
	/** Id of the font this one is scaled from; null for a font rendered from fontFile. */
	public final String parent;
	public final String characters;
	public final int baseSize;
	public final float baseBorderWidth;
	public final int baseShadowOffsetX;
	public final int baseShadowOffsetY;
	/** Handed on to the font built from this config. */
	public final int options;
	/** Current sizes in pixels, set by updateScale. */
	public int size;
	public float borderWidth;
	public int shadowOffsetX;
	public int shadowOffsetY;
	/** Display scale of the current pixel sizes; 0 until updateScale is first called. */
	public float scale;
	public Color color = new Color(Color.WHITE);
	public Color borderColor = new Color(Color.BLACK);
	public Color shadowColor = new Color(0, 0, 0, 0.5f);
	/** Rendered at twice its size and sampled down by the manager. */
	public boolean oversampled;
	public PixmapPacker packer;
	public int minFilter = 1;
	public int magFilter = 1;
	public boolean mipMapped;

	public FontConfig(String id, FileHandle fontFile, int size, float borderWidth, String characters, int shadowOffsetX, int shadowOffsetY,
		int options) {
		this.id = id;
		this.fontFile = fontFile;
		this.parent = null;
		this.characters = characters;
		this.baseSize = this.size = size;
		this.baseBorderWidth = this.borderWidth = borderWidth;
		this.baseShadowOffsetX = this.shadowOffsetX = shadowOffsetX;
		this.baseShadowOffsetY = this.shadowOffsetY = shadowOffsetY;
		this.options = options;
	}

	public FontConfig(String id, String parent, int size, float borderWidth) {
		this.id = id;
		this.fontFile = null;
		this.parent = parent;
		this.characters = null;
		this.baseSize = this.size = size;
		this.baseBorderWidth = this.borderWidth = borderWidth;
		this.baseShadowOffsetX = this.baseShadowOffsetY = 0;
		this.options = 0;
	}

	/**
	 * Sets the pixel sizes for a display scale (virtual units per pixel): a smaller scale gives
	 * larger glyphs. Returns whether any pixel size changed.
	 */
	public boolean updateScale(float scale) {
		int newSize = Math.max(1, MathUtils.round(baseSize / scale));
		float newBorder = baseBorderWidth / scale;
		int newShadowX = MathUtils.round(baseShadowOffsetX / scale);
		int newShadowY = MathUtils.round(baseShadowOffsetY / scale);
		boolean changed = scale != this.scale || newSize != size || newBorder != borderWidth || newShadowX != shadowOffsetX || newShadowY != shadowOffsetY;
		size = newSize;
		borderWidth = newBorder;
		shadowOffsetX = newShadowX;
		shadowOffsetY = newShadowY;
		this.scale = scale;
		return changed;
	}
}
