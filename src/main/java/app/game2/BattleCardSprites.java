/*
 * Builds sprite definitions for battle cards: a plain front for missing cards, and, for group
 * count 0, a front with a rank-proportional level bar drawn in four mirrored corners plus an
 * animal image. Layout sizes are set in setState and read by getWidth, getHeight and the bar
 * offsets, so setState must run with a new state before sprites are built. Empty and selected
 * sprites are cached in spritePack and re-wrapped with newRenderDef on later calls; per-rank
 * sprites are rebuilt on every call.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.game.CellUtil;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePart;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.SpriteFactory;

public final class BattleCardSprites extends AbstractCardGroup {

    /**
     * Divisor for the level bar fill; with 13, rank 12 gives a full bar and rank 0 gives 1/13, so
     * it must stay nonzero.
     */
    public int maxLevel = 13;
    public final TextureAtlas animalSprites;

    public BattleCardSprites(GenericPolygonBatchPool polygonBatchPool, TextureAtlas spriteAtlas, TextureAtlas animalSprites, ShaderProgram shader, GameSettings gameSettings) {
        super(polygonBatchPool, 2, spriteAtlas, shader, gameSettings);
        this.animalSprites = animalSprites;
    }

    /**
     * These stay 0 until setState receives a state different from the current one, so getWidth and
     * getHeight return 16 before that.
     */
    public float width, height;
    public float marginWidth, marginHeight;

    @Override
    public void setState(int state) {

        // Dimensions are assigned only on a real state change; repeating the same state leaves
        // them and the parent state untouched.
        if (this.state != state) {
            super.setState(state);

            this.height = 140f;
            this.width = 200f;
            this.marginWidth = 32f;
            this.marginHeight = 32f;
        }
    }

    @Override
    public float getWidth() {
        return width + 16f;
    }

    @Override
    public float getHeight() {
        return height + 16f;
    }

    @Override
    public SpriteDef getSprite(SpriteWidget sw) {
        int count = getCount();

        // A card value equal to this constant is drawn the same way as a missing card.
        if (null == sw.card || sw.card.value == 4194304) {
            // Empty card
            String code = "card.front." + count + ".empty";
            // Cached per group count; the first call returns the freshly built def itself, and
            // later calls wrap the cached one with newRenderDef.
            SpriteDef sd = spritePack.get(code);
            if (null != sd)
                return newRenderDef(sd, sw);

            Array<SpritePart> spriteParts = new Array<SpritePart>(SpritePart.class);
            addPart(sw, spriteParts, "Root", "card-front", 1f, 1, 0.f, 0.f, 1, null, true, false);

            sd = new SpriteDef(code, spriteParts.toArray(), spriteParts.toArray(),
                    new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
            spritePack.sprites.add(sd);
            return sd;
        }


        // This def is not stored in spritePack, so each call builds it again from the atlas.
        int rank = CellUtil.getRank(sw.card, 0);
        String code = "card." + count + "." + rank;
        SpriteDef sd;
        Array<SpritePart> spriteParts = new Array<SpritePart>(SpritePart.class);

        addPart(sw, spriteParts, "Root", "card-front", 1f, 1, 0.f, 0.f, 1, null, true, false);

        // Only group count 0 gets the level bar and animal; other counts draw only the plain
        // front.
        if (count == 0) {
            TextureRegion region = atlas.findRegion("card-battle");

            // Converts the region's normalized top V to a pixel row, so setRegion below can work
            // in texture pixels.
            int txOffset = Math.round(region.getV() * region.getTexture().getTextureData().getHeight());
            int regionHeightPix = region.getRegionHeight();

            // Fill fraction: with maxLevel 13, rank 5 gives 6/13 ≈ 0.46, and a 130 px region gets
            // a 60 px filled part.
            float interpolate = (rank - 12 + maxLevel) / ((float) maxLevel);
            int regionHeightPix0 = (int) (regionHeightPix * interpolate);

            float crit0 = 242 / 255f, crit1 = 255 / 255f;
            float crit3 = 1;
            float crit2 = 68 / 255f, crit4 = 17 / 255f;
            float crit5 = 174 / 255f;

            // The first two quad colors stay at the start color; the last two move toward the end
            // color as the fill rises, reaching it at rank 12.
            float r = MathUtils.lerp(crit0, crit3, interpolate);
            float g = MathUtils.lerp(crit1, crit2, interpolate);
            float b = MathUtils.lerp(crit5, crit4, interpolate);
            float a = 1f;

            Color[] quadCrit = new Color[]{
                    new Color(crit0, crit1, crit5, a),
                    new Color(crit0, crit1, crit5, a),
                    new Color(r, g, b, a),
                    new Color(r, g, b, a)
            };

            // Lower part of the level bar, proportional to the rank
            TextureRegion region0 = new TextureRegion(region);
            // Keeps the bottom regionHeightPix0 rows: y starts at txOffset + 130 - 60 in the
            // example above.
            region0.setRegion(region0.getRegionX(),
                    txOffset + regionHeightPix - regionHeightPix0,
                    region0.getRegionWidth(),
                    regionHeightPix0);

            // Four copies are placed at ±height/2 and ±8, flipped by negative scales so each
            // mirrors the others.
            createPart(sw, spriteParts, "level", region0, 1f, 1f, 1, -height * .5f, +8f, 12, quadCrit, true, false);
            createPart(sw, spriteParts, "level", region0, 1f, 1f, 1, -height * .5f, -8f, 10, quadCrit, true, false)
                    .setScale(1f, -1f);
            createPart(sw, spriteParts, "level", region0, 1f, 1f, 1, height * .5f, +8f, 20, quadCrit, true, false)
                    .setScale(-1f, 1f);
            createPart(sw, spriteParts, "level", region0, 1f, 1f, 1, height * .5f, -8f, 18, quadCrit, true, false)
                    .setScale(-1f, -1f);

            // The grey remainder covers the unfilled top rows and is skipped when the bar is full.
            if (interpolate != 1) {
                TextureRegion region1 = new TextureRegion(region0);

                region1.setRegion(region1.getRegionX(),
                        txOffset,
                        region1.getRegionWidth(),
                        regionHeightPix - regionHeightPix0);

                Color cm = new Color(.9f, .9f, .9f, 1f); //grey
                createPart(sw, spriteParts, "level", region1, 1f, 1f, 1, -height * .5f, +width * .5f, 10, null, true, false)
                        .setColor(cm);

                createPart(sw, spriteParts, "level", region1, 1f, 1f, 1, -height * .5f, -width * .5f, 12, null, true, false)
                        .setColor(cm).setScale(1f, -1f);
                createPart(sw, spriteParts, "level", region1, 1f, 1f, 1, height * .5f, +width * .5f, 18, null, true, false)
                        .setColor(cm).setScale(-1f, 1f);
                createPart(sw, spriteParts, "level", region1, 1f, 1f, 1, height * .5f, -width * .5f, 20, null, true, false)
                        .setColor(cm).setScale(-1f, -1f);

            }

            // Animal frames are looked up by rank + 1 in the animals region list.
            createPart(sw, spriteParts, "animal", animalSprites.findRegion("animals", rank + 1), 1f, 16f, 1, 0, 0, 1, null, false, false);
        }

        sd = new SpriteDef(code, spriteParts.toArray(), spriteParts.toArray(),
                new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        return sd;
    }

    @Override
    public boolean isValidTarget(SpriteWidget sw, int slave_index) {
        return false;
    }

    @Override
    public SpriteDef getSelectedSprite(SpriteWidget sw) {
        String code = "card.z.mask";
        SpriteDef sd = spritePack.get(code);
        if (null != sd)
            return newRenderDef(sd, sw);

        Array<SpritePart> spriteParts = new Array<SpritePart>(SpritePart.class);
        SpriteFactory.addQuadPart(sw, spriteParts, atlas.findRegion("card-front"), 0.85f, 0.9f);
        sd = new SpriteDef(code, spriteParts.toArray(), spriteParts.toArray(),
                new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        spritePack.sprites.add(sd);
        return sd;
    }

    @Override
    public float getSpriteWidth() {
        return marginHeight;
    }

    @Override
    public float getSpriteHeight() {
        return marginWidth;
    }

}
