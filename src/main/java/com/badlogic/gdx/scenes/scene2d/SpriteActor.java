package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;

/** An {@link Actor} implementation that displays a single textured quad with a float color, optionally with rotation and
 * scaling.
 * <p>
 * The actor size is derived from the {@link AtlasRegion} used. Use {@link #draw(SpriteCache)} to render many instances of this
 * actor through a sprite cache.</p> */
public class SpriteActor extends Actor {
	/** Number of floats per sprite */
	static final int SPRITE_SIZE = 20;

	/** Number of attributes for vertex (x, y, color, u, v) */
	static final int VERTEX_SIZE = 5;

	/** Vertices for this sprite in x, y, c, u, v order. c is the color in float format. */
	final float[] vertices = new float[SPRITE_SIZE];

	private boolean dirty = true;

	/** Current {@link Texture} this sprite draws with. */
	protected Texture texture;

	/** The position of the cropped image relative to the original image, when using textures created with whitespace stripped. */
	protected float offsetX, offsetY;

	/** The width and height of the packed region. */
	protected float regionW, regionH;

	public SpriteActor (AtlasRegion region) {
		// Fills the vertex color slots, which setRegion leaves untouched.
		updateColor();
		setRegion(region);
	}

	public SpriteActor (SpriteActor sprite) {
		texture = sprite.texture;
		offsetX = sprite.offsetX;
		offsetY = sprite.offsetY;
		regionW = sprite.regionW;
		regionH = sprite.regionH;
		setOrigin(sprite.getOriginX(), sprite.getOriginY());
		setBounds(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
		setRotation(sprite.getRotation());
		setScale(sprite.getScaleX(), sprite.getScaleY());
		// Copies the colors and texture coordinates.
		System.arraycopy(sprite.vertices, 0, this.vertices, 0, SPRITE_SIZE);
	}

	public void setRegion (AtlasRegion region) {
		// Only plain, unrotated regions are accepted; anything else throws.
		if (region.findValue("split") != null) throw new RuntimeException("Splits are not supported by SpriteActor");
		if (region.findValue("pad") != null) throw new RuntimeException("Pads are not supported by SpriteActor");
		if (region.rotate) throw new RuntimeException("Rotation is not supported by SpriteActor");

		this.texture = region.getTexture();

		// texture coordinates of the four corners
		vertices[3] = region.getU();
		// Corners go bottom-left, top-left, top-right, bottom-right. Each vertex takes five
		// floats, so u and v sit at offsets 3 and 4.
		vertices[4] = region.getV2();
		vertices[8] = region.getU();
		vertices[9] = region.getV();
		vertices[13] = region.getU2();
		vertices[14] = region.getV();
		vertices[18] = region.getU2();
		vertices[19] = region.getV2();

		offsetX = region.offsetX;
		offsetY = region.offsetY;

		regionW = region.getRegionWidth();
		regionH = region.getRegionHeight();

		// The actor keeps the original unstripped size, while the quad uses the packed size plus
		// the offset.
		setSize(region.originalWidth, region.originalHeight);
	}

	@Override
	public Actor hit (float x, float y, boolean touchable) {
		// Bounds are tested relative to the origin, not the actor's corner.
		return ((!touchable || getTouchable() == Touchable.enabled) && (x >= -originX && x < width - originX)
			&& (y >= -originY && y < height - originY)) ? this : null;
	}

	/** Draws the sprite using the specified Batch. */
	@Override
	public void draw (Batch batch, float parentAlpha) {
		if (isVisible()) {
			Color color = getColor();
			// parentAlpha fades only this draw. The stored alpha is put back afterwards, and
			// setColor rewrites the packed vertex colors both times.
			float temp = color.a;
			color.a = temp * parentAlpha;
			setColor(color);

			batch.draw(texture, getVertices(), 0, SPRITE_SIZE);

			color.a = temp;
			setColor(color);
		}
	}

	/** Adds the sprite to the specified SpriteCache. */
	public void draw (SpriteCache spriteCache) {
		if (isVisible()) spriteCache.add(texture, getVertices(), 0, SPRITE_SIZE);
	}

	@Override
	public void setColor (Color color) {
		super.setColor(color);
		updateColor();
	}

	@Override
	public void setColor (float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		updateColor();
	}

	public void updateColor () {
		// The color is packed into one float at offset 2 of every vertex.
		float color = this.color.toFloatBits();
		vertices[2] = color;
		vertices[7] = color;
		vertices[12] = color;
		vertices[17] = color;
	}

	/** Returns the vertices for this sprite, recomputing their positions. */
	public float[] getVertices () {
		if (dirty) {
			final float[] vertices = this.vertices;
			float worldOriginX = -originX;
			float worldOriginY = -originY;
			float fx = worldOriginX + regionW;
			float fy = worldOriginY + regionH;
			// Since worldOriginX is -originX, this reduces to x + offsetX. With x 100, offsetX 2,
			// originX 10 and regionW 32, the unrotated quad spans 92 to 124.
			float worldX = x + offsetX - originX - worldOriginX;
			float worldY = y + offsetY - originY - worldOriginY;
			// Scaling is applied about the origin before rotation, so rotation turns the scaled
			// quad.
			if (scaleX != 1 || scaleY != 1) {
				worldOriginX *= scaleX;
				worldOriginY *= scaleY;
				fx *= scaleX;
				fy *= scaleY;
			}
			if (rotation != 0) {
				float cos = MathUtils.cosDeg(rotation);
				float sin = MathUtils.sinDeg(rotation);
				float x1 = cos * worldOriginX - sin * worldOriginY;
				float y1 = sin * worldOriginX + cos * worldOriginY;
				float x2 = cos * worldOriginX - sin * fy;
				float y2 = sin * worldOriginX + cos * fy;
				float x3 = cos * fx - sin * fy;
				float y3 = sin * fx + cos * fy;
				// The fourth corner completes the parallelogram: corner 1 plus the edge from
				// corner 2 to corner 3. The y form rearranges the same sum.
				float x4 = x1 + (x3 - x2);
				float y4 = y3 - (y2 - y1);
				x1 += worldX;
				y1 += worldY;
				x2 += worldX;
				y2 += worldY;
				x3 += worldX;
				y3 += worldY;
				x4 += worldX;
				y4 += worldY;

				vertices[0] = x1;
				vertices[1] = y1;

				vertices[5] = x2;
				vertices[6] = y2;

				vertices[10] = x3;
				vertices[11] = y3;

				vertices[15] = x4;
				vertices[16] = y4;
			} else {
				float x1 = worldX + worldOriginX;
				float y1 = worldY + worldOriginY;
				float x2 = worldX + fx;
				float y2 = worldY + fy;

				vertices[0] = x1;
				vertices[1] = y1;

				vertices[5] = x1;
				vertices[6] = y2;

				vertices[10] = x2;
				vertices[11] = y2;

				vertices[15] = x2;
				vertices[16] = y1;
			}
		}
		return this.vertices;
	}
}
