package org.welvidex.ebone;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A mesh image with its own interleaved vertex array in the layout of its vertex attributes: the
 * part's transform gives the positions, the part colour times the sprite tint times each vertex
 * colour gives the packed colours, and texture coordinates are fixed. Slots the image doesn't
 * write (position z, extra attributes) are left to subclasses.
 */
public abstract class SolidImage extends LiveImage {

	public final VertexAttributes attributes;
	public final Texture texture;
	public final ShaderProgram shader;
	public final short[] indices;
	/** local x,y pairs, one per vertex */
	public final float[] xy;
	/** per vertex colours, or null for white */
	public final Color[] colors;
	/** the interleaved vertices */
	public final float[] vertices;
	/** floats per vertex */
	public final int vertexSize;
	public final int positionOffset, colorOffset, uvOffset;
	/** the colour last written to the vertices */
	public final Color currentColor = new Color(Color.WHITE);
	private final Color scratch = new Color();

	public SolidImage(final VertexAttributes attributes, final SpritePart part, final short[] indices, final float[] vertices) {
		this(attributes, part, null, null, indices, vertices, null, null);
	}

	public SolidImage(final VertexAttributes attributes, final SpritePart part, final Texture texture, final ShaderProgram shader,
		final short[] indices, final float[] vertices, final float[] uvs, final Color[] colors) {
		super(part);
		this.attributes = attributes;
		this.texture = texture;
		this.shader = shader;
		this.indices = indices;
		this.xy = vertices;
		this.colors = colors;
		this.vertexSize = attributes.vertexSize / 4;
		this.positionOffset = offset(attributes, VertexAttributes.Usage.Position);
		this.colorOffset = offset(attributes, VertexAttributes.Usage.ColorPacked);
		this.uvOffset = offset(attributes, VertexAttributes.Usage.TextureCoordinates);
		this.vertices = new float[vertices.length / 2 * vertexSize];
		if (uvs != null && uvOffset >= 0) {
			for (int i = 0, o = uvOffset; i < uvs.length; i += 2, o += vertexSize) {
				this.vertices[o] = uvs[i];
				this.vertices[o + 1] = uvs[i + 1];
			}
		}
		currentColor.a = -1; // forces the first colour pass
	}

	/** A copy of src for another part; the vertex array is copied, the rest shared. */
	public SolidImage(final SolidImage src, final SpritePart parent) {
		super(parent);
		this.attributes = src.attributes;
		this.texture = src.texture;
		this.shader = src.shader;
		this.indices = src.indices;
		this.xy = src.xy;
		this.colors = src.colors;
		this.vertexSize = src.vertexSize;
		this.positionOffset = src.positionOffset;
		this.colorOffset = src.colorOffset;
		this.uvOffset = src.uvOffset;
		this.vertices = src.vertices.clone();
		currentColor.a = -1;
	}

	private static int offset(final VertexAttributes attributes, final int usage) {
		final VertexAttribute a = attributes.findByUsage(usage);
		return a == null ? -1 : a.offset / 4;
	}

	@Override
	public short[] getTriangles() {
		return indices;
	}

	@Override
	public abstract SolidImage newInstance(SpritePart[] root, SpritePart[] sourceParts, int parent);

	/** Writes the packed colours when the part colour or the tint changed. */
	public void updateColor() {
		scratch.set(parent == null ? Color.WHITE : parent.getColor()).mul(tint);
		if (colorOffset < 0) {
			dirtyAttributes &= ~AttributeMask.COLOR_MASK;
			return;
		}
		if ((dirtyAttributes & AttributeMask.COLOR_MASK) == 0 && scratch.equals(currentColor)) {
			return;
		}
		dirtyAttributes &= ~AttributeMask.COLOR_MASK;
		currentColor.set(scratch);
		final float packed = currentColor.toFloatBits();
		for (int v = 0, o = colorOffset; o < vertices.length; v++, o += vertexSize) {
			vertices[o] = colors == null || colors[v] == null ? packed : scratch.set(colors[v]).mul(currentColor).toFloatBits();
		}
	}

	@Override
	public void update() {
		updateColor();
		if ((dirtyAttributes & AttributeMask.POSITION_MASK) != 0) {
			dirtyAttributes &= ~AttributeMask.POSITION_MASK;
			for (int i = 0, o = positionOffset; i < xy.length; i += 2, o += vertexSize) {
				tmp.set(xy[i], xy[i + 1]);
				if (parent != null) parent.localToRootCoordinates(tmp);
				vertices[o] = tmp.x;
				vertices[o + 1] = tmp.y;
			}
		}
	}

	@Override
	public void draw(final Batch batch, final boolean update) {
		// a moved part always gets its new positions; true also runs the subclasses' own checks
		if (update || dirtyAttributes != 0) {
			update();
		}
		if (batch instanceof GenericPolygonBatch) {
			((GenericPolygonBatch) batch).drawVA(texture, vertices, 0, vertices.length, indices, 0, indices.length);
		} else if (batch instanceof PolygonBatch && texture != null) {
			((PolygonBatch) batch).draw(texture, vertices, 0, vertices.length, indices, 0, indices.length);
		}
	}
}
