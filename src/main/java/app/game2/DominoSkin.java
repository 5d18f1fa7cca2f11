/*
 * Builds sprite definitions for domino tiles from two texture atlases: a face whose two halves
 * show their values as dots, colored dots or animal pictures, a back, and a mask quad. The style
 * comes from getCount, which is the settings' dominoSkin unless overrideValue is zero or more;
 * count % 3 picks the face style and count / 3 picks the tile frame. Back and mask definitions are
 * cached in spritePack by name, and later requests get a copy through newRenderDef, which points
 * each TileImage in the copy at the requesting owner. getItem makes named pooled batch groups
 * ordered by WidgetPools.depthOrder.
 */
package app.game2;

import app.game.CellUtil;
import org.welvidex.bgl.ui.widgets.SpriteFactory;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Locale;

import org.welvidex.bgl.ui.widgets.CardFaceActor;
import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.bgl.ui.widgets.ItemProvider;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.WidgetPools;
import org.welvidex.ebone.Animator;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.ImagePart;
import org.welvidex.ebone.SkinDef;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePack;
import org.welvidex.ebone.SpritePart;

public final class DominoSkin extends SpriteFactory implements ItemProvider {
    public final GenericPolygonBatchPool batchPool;
    public final GameSettings state;
    public final com.badlogic.gdx.graphics.g2d.TextureAtlas atlasTiles;
    public final com.badlogic.gdx.graphics.g2d.TextureAtlas atlasAnimals;
    /**
     * Row n lists n points in a unit square, each an (x, y) pair from 0 to 1, giving where n pips
     * sit on one half of a tile; rows run from 0 to 15 pips. Example: row 2 puts its two pips on
     * opposite corners, (0,0) and (1,1).
     */
    public final double[][][] tilePositions = {new double[0][], new double[][]{new double[]{0.5d, 0.5d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{1.0d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.5d, 0.5d}, new double[]{1.0d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 1.0d}, new double[]{0.5d, 0.5d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 1.0d}, new double[]{0.0d, 0.5d}, new double[]{1.0d, 0.5d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 1.0d}, new double[]{0.0d, 0.5d}, new double[]{1.0d, 0.5d}, new double[]{0.5d, 0.5d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 1.0d}, new double[]{0.0d, 0.5d}, new double[]{1.0d, 0.5d}, new double[]{0.5d, 0.0d}, new double[]{0.5d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 1.0d}, new double[]{0.0d, 0.5d}, new double[]{1.0d, 0.5d}, new double[]{0.5d, 0.0d}, new double[]{0.5d, 1.0d}, new double[]{0.5d, 0.5d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 0.33d}, new double[]{0.0d, 0.66d}, new double[]{0.0d, 1.0d}, new double[]{0.5d, 0.0d}, new double[]{0.5d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 0.33d}, new double[]{1.0d, 0.66d}, new double[]{1.0d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 0.33d}, new double[]{0.0d, 0.66d}, new double[]{0.0d, 1.0d}, new double[]{0.5d, 0.0d}, new double[]{0.5d, 0.5d}, new double[]{0.5d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 0.33d}, new double[]{1.0d, 0.66d}, new double[]{1.0d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 0.33d}, new double[]{0.0d, 0.66d}, new double[]{0.0d, 1.0d}, new double[]{0.5d, 0.0d}, new double[]{0.5d, 0.33d}, new double[]{0.5d, 0.66d}, new double[]{0.5d, 1.0d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 0.33d}, new double[]{1.0d, 0.66d}, new double[]{1.0d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 0.33d}, new double[]{0.0d, 0.66d}, new double[]{0.33d, 0.0d}, new double[]{0.33d, 0.33d}, new double[]{0.33d, 0.66d}, new double[]{0.66d, 0.0d}, new double[]{0.66d, 0.33d}, new double[]{0.66d, 0.66d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 0.33d}, new double[]{1.0d, 0.66d}, new double[]{0.5d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 0.33d}, new double[]{0.0d, 0.66d}, new double[]{0.33d, 0.0d}, new double[]{0.33d, 0.33d}, new double[]{0.33d, 0.66d}, new double[]{0.66d, 0.0d}, new double[]{0.66d, 0.33d}, new double[]{0.66d, 0.66d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 0.33d}, new double[]{1.0d, 0.66d}, new double[]{0.165d, 1.0d}, new double[]{0.825d, 1.0d}}, new double[][]{new double[]{0.0d, 0.0d}, new double[]{0.0d, 0.33d}, new double[]{0.0d, 0.66d}, new double[]{0.33d, 0.0d}, new double[]{0.33d, 0.33d}, new double[]{0.33d, 0.66d}, new double[]{0.66d, 0.0d}, new double[]{0.66d, 0.33d}, new double[]{0.66d, 0.66d}, new double[]{1.0d, 0.0d}, new double[]{1.0d, 0.33d}, new double[]{1.0d, 0.66d}, new double[]{0.5d, 1.0d}, new double[]{0.165d, 1.0d}, new double[]{0.825d, 1.0d}}};
    /**
     * Maps a half value from 1 to 15 to an index of the animal atlas's "animals" regions, read as
     * animalIndices[value - 1]; its 15 entries cover exactly those values.
     */
    public final int animalIndices[] = {1, 5, 10, 11, 12, 13, 15, 18, 20, 22, 25, 27, 28, 30, 29};
    /**
     * Indexed by count % 3: plain dots, colored dots, animals; the chosen prefix starts each face
     * sprite's name.
     */
    public final String[] prefixes = {"domino.", "domino.color.", "domino.animal."};
    /**
     * A negative value means getCount follows the settings; zero or more forces that skin.
     */
    public int overrideValue = -1;
    public final SpritePack spritePack = new SpritePack();

    public DominoSkin(GenericPolygonBatchPool batchPool, GameSettings state, com.badlogic.gdx.graphics.g2d.TextureAtlas atlasTiles, com.badlogic.gdx.graphics.g2d.TextureAtlas atlasAnimals) {
        super(null);
        this.batchPool = batchPool;
        this.state = state;
        this.atlasTiles = atlasTiles;
        this.atlasAnimals = atlasAnimals;
        // Starts with an empty cache, so name lookups in spritePack only find definitions this
        // skin has added.
        spritePack.sprites.clear();
    }

    /**
     * The back depends only on count / 3, so every skin sharing a frame shares one cached
     * definition. The first call builds, stores and returns it; later calls get a copy bound to
     * the new owner. Example: count 7 gives the name "domino.back.2" and the region "tile" with
     * index 7.
     */
    public final SpriteDef getBackSprite(CardFaceActor owner) {
        String si = "domino.back." + (getCount() / 3);
        org.welvidex.ebone.SpriteDef renderDef = this.spritePack.get(si);
        if (renderDef != null) {
            return newRenderDef(renderDef, owner);
        }
        ArrayList parts = new ArrayList();
        SpritePart root = new SpritePart();
        // Frame index is count / 3 + 5, the same formula as ntiles in createSkinSprite, so back
        // and face use the same frame.
        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion anim = this.atlasTiles.findRegion("tile", (getCount() / 3) + 5);
        root.addImage(new TileImage(owner, root, anim));
        root.setOrigin(64.0f, 96.0f);
        root.name = "Root";
        parts.add(root);

        // Two separate arrays are built from the same part list, one for parts and one for render
        // parts, with no animators or skins.
        SpriteDef sd = new SpriteDef(si, (SpritePart[]) parts.toArray(new SpritePart[parts.size()]), (SpritePart[]) parts.toArray(new SpritePart[parts.size()]), new int[parts.size()], new Animator[]{}, new SkinDef[]{});
        spritePack.sprites.add(sd);
        return sd;
    }

    /**
     * Crée un sprite de domino avec des points (dots) ou des animaux.
     */
    public final SpriteDef createSkinSprite(CardFaceActor owner) {
        // The low four bits of the card value give the left half, 0 to 15, matching the pip rows
        // and the animal table; the right half comes from CellUtil.rightValue.
        int len = owner.card.value;
        int left = len & 0xF;
        int right = CellUtil.rightValue(len);

        // Style 0 draws plain dots, 1 draws dots whose region depends on the value, and anything
        // else (2) draws animals; ntiles picks the tile frame.
        int tileType = getCount() % 3;
        final int ntiles = 5 + getCount() / 3;

        // Example: count 4 with left 5 and right 2 gives "domino.color.5.2.skin-1", since 4 % 3 =
        // 1 and ntiles - 5 = 4 / 3 = 1.
        String si = prefixes[getCount() % 3] + left + "." + right + ".skin-" + (ntiles - 5);
        ArrayList parts = new ArrayList();
        SpritePart root = new SpritePart();

        com.badlogic.gdx.graphics.g2d.TextureAtlas atlas = atlasTiles;

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion anim = atlas.findRegion("tile", ntiles);
        root.addImage(new TileImage(owner, root, anim));
        root.setOrigin(64.0f, 97.0f);
        root.name = "Root";
        parts.add(root);


        SpritePart sp_midLine = new SpritePart();
        // Frames from index 7 on, that is count 6 or more, use the white line and white plain
        // dots; lower frames use the black ones.
        anim = atlas.findRegion(ntiles >= 7 ? "line-white" : "line-black");
        sp_midLine.addImage(new TileImage(owner, sp_midLine, anim));
        sp_midLine.name = null;
        sp_midLine.setOrigin(51.0f, 4.0f);
        sp_midLine.setPosition(64.0f, 96.0f);
        sp_midLine.setParent(root);
        sp_midLine.setScale(0.5f);
        parts.add(sp_midLine);


        // A gold dot is placed at the same point as the middle line, on top of it in part order.
        SpritePart sp_center = new SpritePart();
        anim = atlas.findRegion("dot-gold");
        sp_center.addImage(new TileImage(owner, sp_center, anim));
        sp_center.name = null;
        sp_center.setOrigin(5.0f, 5.5f);
        sp_center.setPosition(64.0f, 96.0f);
        sp_center.setParent(root);
        sp_center.setScale(0.5f);
        parts.add(sp_center);

        if (tileType < 2) {

            // Each half's pips fill a 32-unit square: the left half is centered at (64, 128) and
            // the right at (64, 64). Example: point (0,0) of the left half lands at 64 + 32 × (0 -
            // 0.5) = 48 and 128 - 16 = 112, and point (1,1) lands at (80, 144).
            float subtileradius = 0.5f * 64.0f;
            switch (tileType) {
                case 0:
                    anim = atlas.findRegion(ntiles >= 7 ? "dot-white" : "dot-black");
                    break;
                default:
                    // The value-dependent style names its region by the value with three digits,
                    // e.g. left 5 gives "dot-005"; every left pip shares that one region.
                    anim = atlas.findRegion(String.format(Locale.ENGLISH, "dot-%03d", left));
                    break;
            }
            for (int i = 0; i < left; i++) {
                SpritePart sp = new SpritePart();
                sp.addImage(new TileImage(owner, sp, anim));
                sp.name = null;
                sp.setOrigin(10, 10);
                sp.setPosition(64.0f + (float) (subtileradius * (((double[]) tilePositions[left][i])[0] - 0.5d)), 128.0f + (float) (subtileradius * (((double[]) tilePositions[left][i])[1] - 0.5d)));
                sp.setParent(root);
                // Nine or more pips are drawn at scale 0.4 instead of 0.5 so the denser rows fit
                // the half.
                sp.setScale(left >= 9 ? 0.4f : 0.5f);
                parts.add(sp);
            }
            // Plain dots reuse the left half's region for the right half; only the value-dependent
            // style looks up a region for the right value.
            if (1 == tileType) {
                anim = atlas.findRegion(String.format(Locale.ENGLISH, "dot-%03d", Integer.valueOf(right)));
            }
            for (int i5 = 0; i5 < right; i5++) {
                SpritePart sp = new SpritePart();
                sp.addImage(new TileImage(owner, sp, anim));
                sp.name = null;
                sp.setOrigin(10, 10);
                // Same layout as the left half, but centered at y 64 for the other half of the
                // tile.
                sp.setPosition(64.0f + (float) (subtileradius * (((double[]) tilePositions[right][i5])[0] - 0.5d)), 64.0f + (float) (subtileradius * (((double[]) tilePositions[right][i5])[1] - 0.5d)));
                sp.setParent(root);
                sp.setScale(right >= 9 ? 0.4f : 0.5f);
                parts.add(sp);
            }
        } else {

            // Animal style draws one picture per half instead of pips, from the animal atlas; a
            // half with value 0 gets no picture.
            atlas = atlasAnimals;
            if (left > 0) {
                anim = atlas.findRegion("animals", this.animalIndices[left - 1]);
                SpritePart sp = new SpritePart();
                // Pictures use MaskedSolidImage rather than TileImage, so newRenderDef's owner
                // rebinding passes over them.
                sp.addImage(new MaskedSolidImage(owner, sp, anim, 2));
                sp.name = null;
                // The origin is the picture's center, so the 0.35 scale and the right half's
                // rotation act in place around that point.
                sp.setOrigin(anim.originalWidth * 0.5f, anim.originalHeight * 0.5f);
                sp.setPosition(64.0f, 128.0f);
                sp.setParent(root);
                sp.setScale(0.35f);
                parts.add(sp);
            }
            if (right > 0) {
                anim = atlas.findRegion("animals", this.animalIndices[right - 1]);
                SpritePart sp = new SpritePart();
                sp.addImage(new MaskedSolidImage(owner, sp, anim, 2));
                sp.name = null;
                sp.setOrigin(anim.originalWidth * 0.5f, anim.originalHeight * 0.5f);
                // The right-half picture is turned 180 degrees, so the two pictures point toward
                // opposite ends of the tile.
                sp.setRotation(180.0f);
                sp.setPosition(64.0f, 64.0f);
                sp.setParent(root);
                sp.setScale(0.35f);
                parts.add(sp);
            }
        }
        // Face definitions are built anew on every call and are not stored in spritePack, unlike
        // back and mask.
        return new SpriteDef(si, (SpritePart[]) parts.toArray(new SpritePart[0]), (SpritePart[]) parts.toArray(new SpritePart[0]), new int[parts.size()], new Animator[0], new SkinDef[0]);
    }

    /**
     * Crée le sprite de masque d'un domino.
     */
    public final SpriteDef getMaskSprite(CardFaceActor owner) {
        // The mask is cached per full count, not per count / 3 like the back.
        String si = "domino.z.mask." + getCount();
        org.welvidex.ebone.SpriteDef renderDef = this.spritePack.get(si);
        if (renderDef != null) {
            return newRenderDef(renderDef, owner);
        }
        Array<SpritePart> parts = new Array<>(SpritePart.class);
        // A single quad from the animal atlas's "white" region, passed to the inherited
        // addQuadPart with 61 and 121 as its scales.
        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion cell = this.atlasAnimals.findRegion("white");
        float scalex = 61;
        float scaley = 121;
        addQuadPart(owner, parts, cell, scalex, scaley);

        SpriteDef sd = new SpriteDef(si, (SpritePart[]) parts.toArray(), (SpritePart[]) parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        spritePack.sprites.add(sd);
        return sd;
    }

    @Override
    public SpriteDef newRenderDef(SpriteDef spriteDef, FloatValueHolder owner) {
        SpriteDef sd = super.newRenderDef(spriteDef, owner);
        for (SpritePart sp : sd.getRenderParts()) {
            for (ImagePart imagePart : sp.getImages()) {
                if (imagePart instanceof TileImage) {
                    ((TileImage) imagePart).owner = owner;
                }
            }
        }
        return sd;
    }

    @Override
    public float getWidth() {
        // Item size is fixed at 133 by 69, whatever the skin style.
        return 133;
    }

    @Override
    public float getHeight() {
        return 69.0f;
    }

    @Override
    public int getCount() {
        // Example: overrideValue -1 with settings dominoSkin 4 returns 4; overrideValue 2 returns
        // 2 whatever the settings hold.
        return overrideValue < 0 ? this.state.dominoSkin : overrideValue;
    }

    @Override
    public final PooledBatchGroup getItem(int index) {
        // The third argument is index * 408 / 2, i.e. index × 204; index 3 gives 612.
        PooledBatchGroup pooledBatchBone = new PooledBatchGroup(this.batchPool, TileImage.VERTEX_ATTRIBUTES, index * 408 / 2, null, 1);

        java.util.Comparator ordering = WidgetPools.depthOrder;
        // Every mode, including unknown ones, gets the same depth-order comparator for its
        // children.
        switch (pooledBatchBone.mode) {
            case 1:
                pooledBatchBone.childComparator = ordering;
                break;
            case 2:
                pooledBatchBone.childComparator = ordering;
                break;
            default:
                pooledBatchBone.childComparator = ordering;
                break;
        }
        pooledBatchBone.setName("Domino tile group");
        return pooledBatchBone;
    }
}
