/*
 * Builds sprite definitions for mahjong tiles in one of 15 styles, chosen by overrideIndex when it
 * is set and by resources.mahjongTile otherwise. The style indexes the parallel per-style tables,
 * which come in three groups of five whose last member is a bonus style with its own image,
 * margins and sizes. buildTileSprite stacks a shadow, the tile back and a scaled symbol picked by
 * group and card slot, building afresh each time, while buildMaskSprite caches one white quad per
 * style in the factory's own pack. The comparator orders actors for drawing.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.widgets.DiceRollerListener;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePack;
import org.welvidex.ebone.SpritePart;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.badlogic.gdx.scenes.scene2d.Actor;
import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.bgl.ui.widgets.SpriteFactory;

public final class TileSpriteFactory
        extends SpriteFactory
        implements DiceRollerListener {

    /**
     * Per-style tables, all indexed by currentIndex(); a style outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] tileSpacings = {
            12, 12, 12, 12,  6,
            12, 12, 12, 12,  6,
            12, 12, 12, 12,  6};
    public static final int[] leftMargins = {
            85, 85, 85, 85,  1,
            85, 85, 85, 85,  1,
            85, 85, 85, 85,  1};
    public static final int[] bottomMargins = {
            85, 85, 85, 85, 14,
            85, 85, 85, 85, 14,
            85, 85, 85, 85, 14};
    public static final int[] rightMargins = {
            75, 75, 75, 75,  1,
            75, 75, 75, 75,  1,
            75, 75, 75, 75,  1};
    public static final int[] topMargins = {
            75, 75, 75, 75, 14,
            75, 75, 75, 75, 14,
            75, 75, 75, 75, 14};

    public static final String[] tileImageNames = {
            "mahjong-tile", "mahjong-tile", "mahjong-tile", "mahjong-tile", "tile",
            "mahjong-tile", "mahjong-tile", "mahjong-tile", "mahjong-tile", "tile",
            "mahjong-tile", "mahjong-tile", "mahjong-tile", "mahjong-tile", "tile"};
    /**
     * An index of -1 looks the back up by name alone instead of by name and atlas index.
     */
    public static final int[] tileAtlasIndices = {
            1, 2, 3, 4, -1,
            1, 2, 3, 4, -1,
            1, 2, 3, 4, -1};
    /**
     * Symbols for the first group, indexed by card slot 0 to 143; the null slots 32 to 35 fall
     * back to mahjong region 38.
     */
    public static final String[] symbolNames = {
            "fall", "spring", "summer", "winter", "lotus", "orchid", "peony", "chrysanthemum",
            "pinyin3", "pinyin3", "pinyin3", "pinyin3",
            "pinyin4", "pinyin4", "pinyin4", "pinyin4",
            "pinyin5", "pinyin5", "pinyin5", "pinyin5",
            "pinyin6", "pinyin6", "pinyin6", "pinyin6",
            "pinyin1", "pinyin1", "pinyin1", "pinyin1",
            "pinyin2", "pinyin2", "pinyin2", "pinyin2",
            null, null, null, null,
            "circle1", "circle1", "circle1", "circle1",
            "circle2", "circle2", "circle2", "circle2",
            "circle3", "circle3", "circle3", "circle3",
            "circle4", "circle4", "circle4", "circle4",
            "circle5", "circle5", "circle5", "circle5",
            "circle6", "circle6", "circle6", "circle6",
            "circle7", "circle7", "circle7", "circle7",
            "circle8", "circle8", "circle8", "circle8",
            "circle9", "circle9", "circle9", "circle9",
            "bamboo1", "bamboo1", "bamboo1", "bamboo1",
            "bamboo2", "bamboo2", "bamboo2", "bamboo2",
            "bamboo3", "bamboo3", "bamboo3", "bamboo3",
            "bamboo4", "bamboo4", "bamboo4", "bamboo4",
            "bamboo5", "bamboo5", "bamboo5", "bamboo5",
            "bamboo6", "bamboo6", "bamboo6", "bamboo6",
            "bamboo7", "bamboo7", "bamboo7", "bamboo7",
            "bamboo8", "bamboo8", "bamboo8", "bamboo8",
            "bamboo9", "bamboo9", "bamboo9", "bamboo9",
            "pinyin7", "pinyin7", "pinyin7", "pinyin7",
            "pinyin8", "pinyin8", "pinyin8", "pinyin8",
            "pinyin9", "pinyin9", "pinyin9", "pinyin9",
            "pinyin10", "pinyin10", "pinyin10", "pinyin10",
            "pinyin11", "pinyin11", "pinyin11", "pinyin11",
            "pinyin12", "pinyin12", "pinyin12", "pinyin12",
            "pinyin13", "pinyin13", "pinyin13", "pinyin13",
            "pinyin14", "pinyin14", "pinyin14", "pinyin14",
            "pinyin15", "pinyin15", "pinyin15", "pinyin15"
    };

    public final GenericPolygonBatchPool batchPool;
    public final TextureAtlas tileAtlas;
    public final GameSettings resources;
    public final TextureAtlas uiAtlas;
    public final SpritePack spritePack;
    /**
     * Any negative value means the style comes from resources.
     */
    public int overrideIndex = -1;

    /**
     * Sorts actors that hold a value ascending by it; any pair in which one is not a
     * FloatValueHolder compares as equal. Example: at equal values an actor at (10, 10) comes
     * before one at (5, 5).
     */
    public static final java.util.Comparator<Actor> orderComparator = (first, second) -> {
        int result = 0;
        if (first instanceof FloatValueHolder && second instanceof FloatValueHolder) {
            result = Float.compare(((FloatValueHolder) first).getValue(), ((FloatValueHolder) second).getValue());
            if (result == 0) {
                // equal values: order by x + y, larger first
                result = Float.compare(second.getX() + second.getY(), first.getX() + first.getY());
            }
        }
        return result;
    };

    public TileSpriteFactory(GenericPolygonBatchPool batchPool, GameSettings resources, TextureAtlas tileAtlas, TextureAtlas uiAtlas) {
        super(null);
        this.batchPool = batchPool;
        this.resources = resources;
        this.tileAtlas = tileAtlas;
        this.uiAtlas = uiAtlas;
        // The pack is the cache for buildMaskSprite and starts empty.
        spritePack = new SpritePack();
        spritePack.sprites.clear();
    }

    /**
     * Styles that need the full version: the second and third symbol sets (5 to 14). The first
     * set holds both defaults (0 for existing installs, 4 for new ones), so it stays free.
     */
    public static boolean isLocked(int style) {
        return style >= 5;
    }

    public static boolean isBonusTile(int el) {
        // The fifth style of each group of five.
        return el == 4 || el == 9 || el == 14;
    }

    public final SpriteDef buildTileSprite(SpriteActor w) {
        SpriteDef rv;
        Array<SpritePart> parts;
        AtlasRegion image;
        String k;
        int el;
        AtlasRegion back;
        int tileDepth;
        boolean symbolUp;
        float f;

        el = currentIndex();
        // Group of the style: 0 for styles 0 to 4, 1 for 5 to 9, 2 for 10 to 14.
        tileDepth = el / 5;
        symbolUp = tileDepth == 2;
        // The key carries style and slot, but the result is not cached.
        k = "mahjong." + el + "." + w.card.slot;

        parts = new Array<>(SpritePart.class);
        // An empty part goes first, ahead of the shadow, back and symbol.
        parts.add(new SpritePart());
        back = tileAtlasIndices[el] >= 0 ?
                tileAtlas.findRegion(tileImageNames[el], tileAtlasIndices[el]) :
                tileAtlas.findRegion(tileImageNames[el]);
        // add shadow part
        if (isBonusTile(el)) {
            // Bonus styles use shadow region 4 of mahjong-tile_shadow, stretched by 2 and 2.205.
            addPart(w, parts, "shadow", tileAtlas.findRegion("mahjong-tile_shadow", 4), 2f, 0f, 1)
                    .setColor(new Color(1f, 1f, 1f, 0.75f))
                    .setScale(2f, 2.2050002f);
        } else {
            // For the non-bonus styles the table holds indices 1 to 4, so the lookup is the name
            // plus _shadow at that index, e.g. mahjong-tile_shadow 3 for style 2.
            image = tileAtlasIndices[el] >= 0 ?
                    tileAtlas.findRegion(tileImageNames[el] + "_shadow", tileAtlasIndices[el]) :
                    tileAtlas.findRegion(tileImageNames[el]);
            addPart(w, parts, "shadow", image, 2f, 0f, 1)
                    .setColor(new Color(1f, 1f, 1f, 0.75f));
        }
        // add back part
        addPart(w, parts, "back", back, 1f, 0f, 2);
        // add symbol part
        if (symbolUp) {
            // Four slots share one picture: slots 0 to 127 give animals 1 to 32, and slot 130
            // gives pid 33, i.e. player-ai-2.
            int pid = w.card.slot / 4 + 1;
            if (pid <= 32) {
                image = uiAtlas.findRegion("animals", pid);
            } else {
                image = uiAtlas.findRegion("player-ai-" + (pid - 31));
            }
        } else if (tileDepth == 1) {
            int slot = w.card.slot;
            // Slots 0 to 7 each get their own region 1 to 8; from slot 8 on, four slots share one,
            // so slots 8 to 11 take 9 and slot 143 takes 42.
            image = slot < 8 ? tileAtlas.findRegion("mahjong", slot + 1) :
                    tileAtlas.findRegion("mahjong", 7 + slot / 4);
        } else {
            String symbol = symbolNames[w.card.slot];
            image = symbol == null ? tileAtlas.findRegion("mahjong", 38) : tileAtlas.findRegion(symbol);
        }
        // TextureAtlas.findRegion returns null for a missing region, and then no symbol part is
        // added.
        if (image != null) {
            // The symbol is fitted into back.originalWidth less the bottom and left margins, and back.originalHeight less
            // the top and right margins, with a further 2 per side (4 for group 2). The scale is
            // the fitted size over image.originalWidth. The next argument is half the margin difference: 0 for
            // normal styles, 6.5 for bonus ones.
            f = leftMargins[el];
            // scale the symbol to fit inside the tile face
            addPart(w, parts, "symbol", image,
                    Scaling.fit.apply(
                            image.originalWidth,
                            image.originalHeight,
                            back.originalWidth - bottomMargins[el] - f - (symbolUp ? 4f : 2f) * 2f,
                            back.originalHeight - topMargins[el] - rightMargins[el] - (symbolUp ? 4f : 2f) * 2f).x / image.originalWidth,
                    (bottomMargins[el] - f) / 2f, 4);
        }
        // build the final definition
        rv = new SpriteDef(k, parts.toArray(), parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);

        return rv;
    }

    public final int currentIndex() {
        return overrideIndex < 0 ? resources.mahjongTile : overrideIndex;
    }

    public final float tileWidth() {
        // Bonus styles are 144 by 100, the others 128 by 98.
        return isBonusTile(currentIndex()) ? 144f : 128f;
    }

    public final float tileHeight() {
        return isBonusTile(currentIndex()) ? 100f : 98f;
    }

    public final SpriteDef buildMaskSprite(SpriteActor w) {
        SpriteDef rv;
        SpritePack pack;
        Array<SpritePart> parts;
        AtlasRegion mask;
        String k;
        float tileWidth, tileHeight;

        tileWidth = tileWidth();
        tileHeight = tileHeight();
        // Cached per style, not per slot: every tile of one style shares this mask; the first call
        // returns the stored definition and later calls a newRenderDef of it.
        k = "mahjong.z.mask." + currentIndex();
        pack = spritePack;
        rv = pack.get(k);
        if (rv != null)
            return newRenderDef(rv, w);
        parts = new Array<>(SpritePart.class);
        mask = uiAtlas.findRegion("white");
        // Half the spacing comes off each size: 98 - 6 = 92 and 128 - 6 = 122 for a normal style,
        // 100 - 3 = 97 and 144 - 3 = 141 for a bonus one.
        addQuadPart(w, parts, mask, tileHeight - tileSpacing() / 2f, tileWidth - tileSpacing() / 2f);
        rv = new SpriteDef(k, parts.toArray(), parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        pack.sprites.add(rv);
        return rv;
    }

    public final int tileSpacing() {
        return tileSpacings[currentIndex()];
    }

}
