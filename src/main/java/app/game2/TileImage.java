/*
 * Draws one atlas region as a quad whose opacity and visibility follow an owner value holder, and
 * keeps the picture upright while its sprite parts rotate. update adds up the rotation of all
 * parent parts; when the quarter turn changes, it swaps the quad's texture coordinates and shifts
 * the drawn position by the region's inner size. It then copies the owner's value into each vertex
 * and, while positions are dirty, maps the corners to root coordinates. draw skips the image
 * unless the owner's count shares a bit with visibilityMask.
 */
package app.game2;

import com.badlogic.gdx.math.MathUtils;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.bgl.ui.widgets.Sized;
import org.welvidex.ebone.ImageDef;
import org.welvidex.ebone.LiveImage;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpritePart;

public final class TileImage extends SolidImage {
    /**
     * Shared layout of position, color and texture-coordinate attributes, also used by
     * DominoSkin's batch groups.
     */
    public static final com.badlogic.gdx.graphics.VertexAttributes VERTEX_ATTRIBUTES = new com.badlogic.gdx.graphics.VertexAttributes(new com.badlogic.gdx.graphics.VertexAttribute(1, 3, "a_position", 0), new com.badlogic.gdx.graphics.VertexAttribute(4, 4, "a_color", 0), new com.badlogic.gdx.graphics.VertexAttribute(16, 2, "a_texCoord0", 0));
    public float offsetX;
    public float offsetY;
    public FloatValueHolder owner;
    /**
     * Last owner value written into the vertices; update rewrites them only when the value
     * changes.
     */
    public float opacity = 0.0f;
    public final int visibilityMask;
    /**
     * Quarter 0 matches the texture as packed, so an unrotated tile needs no swap.
     */
    public int rotationQuadrant = 0;
    public final float innerWidth;
    public final float innerHeight;

    public TileImage(FloatValueHolder owner, SpritePart part, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion anim) {
        super(VERTEX_ATTRIBUTES, part, anim.getTexture(), null, ImageDef.QUAD_INDICES, ImageDef.getVertices(anim), ImageDef.getUV(ImageDef.getVertices(anim), anim), null);
        this.owner = owner;
        // With mask 1 the image is drawn only while the owner's count is odd: count 7 draws, count
        // 4 hides.
        this.visibilityMask = 1;
        // Example: original width 40, packed width 30 and offsetX 2 give 40 - 30 - 4 = 6, the
        // shift used when the texture is mirrored.
        this.innerWidth = anim.originalWidth - anim.packedWidth - anim.offsetX * 2.0f;
        this.innerHeight = anim.originalHeight - anim.packedHeight - anim.offsetY * 2.0f;
    }

    public TileImage(SolidImage img, SpritePart part) {
        super(img, part);
        // The source must itself be a TileImage, and the copy keeps its owner, mask and inner
        // size.
        TileImage source = (TileImage) img;
        this.owner = source.owner;
        this.visibilityMask = source.visibilityMask;
        this.innerWidth = source.innerWidth;
        this.innerHeight = source.innerHeight;
    }

    @Override
    public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, boolean children) {
        if ((((Sized) this.owner).count() & this.visibilityMask) != 0) {
            super.draw(batch, children);
        }
    }

    @Override
    public final void update() {
        float f3;
        float f4;
        float rotation = 0.0f;
        for (SpritePart parent = this.parent; parent != null; parent = parent.getParent()) {
            rotation += parent.getRotation() * 1.0f;
        }
        // Quarter turn (0..3) of the whole parent chain
        int i3 = MathUtils.round(rotation / 90.0f + 360.0f) & 3;
        if (i3 != this.rotationQuadrant) {
            this.rotationQuadrant = i3;
            float[] fArr = this.vertices;
            // The u pair is read from the first two corners and the v pair from the first and
            // third, in the current, possibly already swapped, order.
            f3 = fArr[4];
            f4 = fArr[this.vertexSize + 4];
            float f6 = fArr[5];
            float f7 = fArr[(this.vertexSize * 2) + 5];
            // Flip the texture coordinates so the tile stays upright
            if (i3 >= 2) {
                if (f3 < f4) {
                    this.offsetX = this.innerWidth;
                    float swap = f4;
                    f4 = f3;
                    f3 = swap;
                }
            } else if (f3 > f4) {
                this.offsetX = 0.0f;
                float swap = f4;
                f4 = f3;
                f3 = swap;
            }
            // Quarters 1 and 2 put v in ascending order and shift by innerHeight; quarters 0 and 3
            // restore descending v with no shift.
            if (i3 == 1 || i3 == 2) {
                if (f6 > f7) {
                    this.offsetY = this.innerHeight;
                    float swap = f7;
                    f7 = f6;
                    f6 = swap;
                }
            } else if (f6 < f7) {
                this.offsetY = 0.0f;
                float swap = f7;
                f7 = f6;
                f6 = swap;
            }
            // All four corners are rebuilt from the two u and two v values, and the position bit
            // is set because an offset may have changed.
            fArr[4] = f3;
            fArr[5] = f6;
            fArr[this.vertexSize + 4] = f4;
            fArr[this.vertexSize + 5] = f6;
            fArr[(this.vertexSize * 2) + 4] = f4;
            fArr[(this.vertexSize * 2) + 5] = f7;
            fArr[(this.vertexSize * 3) + 4] = f3;
            fArr[(this.vertexSize * 3) + 5] = f7;
            this.dirtyAttributes |= 1;
        }
        if (this.opacity != this.owner.getValue()) {
            this.opacity = this.owner.getValue();
            int length = this.vertices.length;
            int i4 = 0;
            // Steps one vertex at a time and writes the owner value at offset 2 of each.
            while (i4 < length) {
                this.vertices[i4 + 2] = this.opacity;
                i4 += this.vertexSize;
            }
        }
        updateColor();
        if ((this.dirtyAttributes & 1) != 0) {
            // The bit is cleared first; then each xy corner plus the flip offset goes through the
            // parent to root coordinates and fills the first two slots of its vertex.
            this.dirtyAttributes ^= 1;
            int i5 = 0;
            int i6 = 0;
            while (i5 < this.xy.length) {
                LiveImage.tmp.set(this.xy[i5] + this.offsetX, this.xy[i5 + 1] + this.offsetY);
                this.parent.localToRootCoordinates(LiveImage.tmp);
                float[] fArr2 = this.vertices;
                fArr2[i6] = LiveImage.tmp.x;
                fArr2[i6 + 1] = LiveImage.tmp.y;
                i5 += 2;
                i6 += this.vertexSize;
            }
        }
    }

    @Override
    public final SolidImage newInstance(SpritePart[] oldRoots, SpritePart[] newRoots, int newRootDex) {
        // The copy joins the new root's part and keeps this image's owner until newRenderDef
        // rebinds it.
        return new TileImage(this, newRoots[newRootDex]);
    }
}
