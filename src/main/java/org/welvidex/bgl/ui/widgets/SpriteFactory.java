/*
 * Builds sprite parts from texture regions and hands out per-widget copies of sprites.
 * addSpriteImage sets up the part held in an image's parent field. It parents that part to the
 * first part of the list, derives its origin from anchor flags and shifts its position by align
 * flags. addPart feeds it a masked image, and addQuadPart builds an unparented quad part directly.
 * newRenderDef copies a finished sprite and points its value-following images at one widget's
 * holder.
 */
package org.welvidex.bgl.ui.widgets;

import app.game2.HeightTrackedSolidImage;
import app.game2.MaskedSolidImage;
import app.math.CapacityMath;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import org.welvidex.ebone.ImageDef;
import org.welvidex.ebone.ImagePart;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePart;

/**
 * Base of the sprite sources (card, domino and tile skins): builds sprite parts from atlas
 * regions and hands out per-widget copies of cached sprites. (Split out of the R8 merge in
 * app.util2.Helpers.)
 */
public abstract class SpriteFactory {

    public SpriteFactory(Object owner) {
    }

    /**
     * Atlas regions are measured by their untrimmed original size, so trimmed and untrimmed
     * regions anchor alike; a non-empty list makes its first part the parent, and the position is
     * offset by that parent's origin.
     */
    public static SpritePart addSpriteImage(Array<SpritePart> sprites, String name, SolidImage img, TextureRegion wrapper, float scale, int anchorFlags, float x, float y, int alignFlags, int insets) {
        float ow;
        float oh;
        SpritePart parent = sprites.size == 0 ? null : sprites.first();
        SpritePart spritePart = img.parent;
        if (wrapper instanceof AtlasRegion) {
            ow = ((AtlasRegion) wrapper).originalWidth;
            oh = ((AtlasRegion) wrapper).originalHeight;
        } else {
            ow = wrapper.getRegionWidth();
            oh = wrapper.getRegionHeight();
        }
        spritePart.addImage(img);
        if (parent != null) {
            spritePart.setParent(parent);
            x += parent.getOriginX();
            y += parent.getOriginY();
        }
        // The value in ax comes from the height and becomes the origin's y, and ay comes from the
        // width and becomes the origin's x; with ow 64, oh 96, insets 4 and anchor bit 2, the
        // origin is (32, 92).
        float ax = (anchorFlags & 2) != 0 ? oh - insets : (anchorFlags & 4) != 0 ? insets : oh * 0.5f;
        float ay = (anchorFlags & 8) != 0 ? insets : (anchorFlags & 16) != 0 ? ow - insets : ow * 0.5f;
        // Align bits move the position by half the inset-reduced size, scaled: oh 96, insets 4,
        // scale 2 and bit 2 move y down by (96 - 8) * 0.5 * 2 = 88.
        if ((alignFlags & 2) != 0) {
            y -= (oh - (insets * 2)) * 0.5f * scale;
        } else if ((alignFlags & 4) != 0) {
            y += (oh - (insets * 2)) * 0.5f * scale;
        }
        if ((alignFlags & 8) != 0) {
            x += (ow - (insets * 2)) * 0.5f * scale;
        } else if ((alignFlags & 16) != 0) {
            x -= (ow - (insets * 2)) * 0.5f * scale;
        }
        spritePart.name = name;
        spritePart.setOrigin(ay, ax);
        spritePart.setScale(scale);
        spritePart.setPosition(x, y);
        sprites.add(spritePart);
        return spritePart;
    }

    public static SpritePart addPart(FloatValueHolder bar, Array<SpritePart> realEls, String name, AtlasRegion animation, float scale, float position, int flags) {
        // Anchor 1 and align 1 set none of the tested bits and insets are 0, so the part pivots on
        // the region's center at (position, position).
        return addSpriteImage(realEls, name, new MaskedSolidImage(bar, new SpritePart(), animation, flags), animation, scale, 1, position, position, 1, 0);
    }

    public static void addQuadPart(FloatValueHolder host, Array<SpritePart> parts, TextureRegion ranim, float xmid, float ymid) {
        SpritePart sprite = new SpritePart();
        if (ranim != null) {
            float xend;
            float yend;
            float texX;
            float texY;
            float texEX;
            float texEY;
            if (ranim instanceof AtlasRegion) {
                AtlasRegion region = (AtlasRegion) ranim;
                texX = region.offsetX;
                xend = region.packedWidth + texX;
                texY = region.offsetY;
                yend = region.packedHeight + texY;
                texEX = region.originalWidth;
                texEY = region.originalHeight;
            } else {
                texX = 0.0f;
                texY = 0.0f;
                texEX = ranim.getRegionWidth();
                texEY = ranim.getRegionHeight();
                xend = texEX;
                yend = texEY;
            }
            // Half the original size is the pivot; each packed edge, placed within the original
            // frame, goes through CapacityMath.interpolate with that half size and the requested
            // middle.
            float w = texEX * 0.5f;
            float h = texEY * 0.5f;
            float xmin = CapacityMath.interpolate(texX, w, xmid, w);
            float xmax = CapacityMath.interpolate(xend, w, xmid, w);
            float ymin = CapacityMath.interpolate(texY, h, ymid, h);
            float ymax = CapacityMath.interpolate(yend, h, ymid, h);
            // Corners follow the order QUAD_INDICES triangulates; a null region still adds an
            // empty part, so each call adds exactly one entry.
            float[] vertices = {xmin, ymin, xmax, ymin, xmax, ymax, xmin, ymax};
            sprite.addImage(new HeightTrackedSolidImage(host, sprite, ImageDef.QUAD_INDICES, vertices));
            sprite.setOrigin(w, h);
        }
        parts.add(sprite);
    }

    /**
     * @return a copy of def for one widget, its masked and height-tracked images following handle
     */
    public SpriteDef newRenderDef(SpriteDef def, FloatValueHolder handle) {
        // Only render parts are visited, so masked or height-tracked images on parts that are
        // never drawn keep the host their copy was given.
        SpriteDef newDef = def.newInstance();
        for (SpritePart part : newDef.getRenderParts()) {
            for (ImagePart iph : part.getImages()) {
                if (iph instanceof MaskedSolidImage) {
                    ((MaskedSolidImage) iph).host = handle;
                } else if (iph instanceof HeightTrackedSolidImage) {
                    ((HeightTrackedSolidImage) iph).host = handle;
                }
            }
        }
        return newDef;
    }
}
