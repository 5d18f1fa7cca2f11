/*
 * Builds sprite definitions for tarot-style cards from atlas regions: an empty front, special
 * marker cards, trump cards with their numbers and headers, and suit cards with pips or face art
 * plus corner indices. getCount selects the deck prefix, suit card colors follow
 * CellUtil.isActive, and the hovered and selected flags add extra corner marks. Empty, special,
 * pile and selection sprites are cached in spritePack by a code string; trump and suit cards are
 * rebuilt on every call. Rank labels switch to a second set when the default locale language is
 * French or Spanish.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.game.CellUtil;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.Movable;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePart;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.SpriteFactory;

public final class TarotCardSprites extends AbstractCardGroup {

    /**
     * Pip positions for ranks 0 to 9: row r holds r + 1 points, each a fraction of the pip area's
     * half-width and half-height.
     */
    public static final float[][][] PIP_LAYOUTS = new float[][][] {
        { { 0, 0f} },
        { { 0, .3f}, { 0, -.3f} },
        { { 0, .5f}, { 0,  0f}, { 0, -.5f} },
        { { .5f, .3f}, { .5f, -.3f}, { -.5f, .3f}, { -.5f, -.3f} },

        { { 0, 0f},{ .5f, .3f}, { .5f, -.3f}, { -.5f, .3f}, { -.5f, -.3f} },
        { { .5f, .5f}, { .5f, 0f}, { .5f, -.5f}, { -.5f, .5f}, { -.5f, 0f}, { -.5f, -.5f} },
        { { .5f, .5f}, { .5f, 0f}, { .5f, -.5f}, { -.5f, .5f}, { -.5f, 0f}, { -.5f, -.5f}, {  0,  -.25f} },
        { { .5f, -.5f}, { .5f, -.16f}, { .5f, .16f}, { .5f, .5f}, { -.5f, -.5f}, { -.5f, -.16f}, { -.5f, .16f}, { -.5f, .5f} },
        { { 0, 0f},  { .5f, -.5f}, { .5f, -.16f}, { .5f, .16f}, { .5f, .5f}, { -.5f, -.5f}, { -.5f, -.16f}, { -.5f, .16f}, { -.5f, .5f} },
        { { 0, .33f}, { 0, -.33f}, { .5f, -.5f}, { .5f, -.16f}, { .5f, .16f}, { .5f, .5f}, { -.5f, -.5f}, { -.5f, -.16f}, { -.5f, .16f}, { -.5f, .5f} },
    };

    /**
     * Indexed by CellUtil.getSuit; index 4 selects the trump branch in getSprite.
     */
    public final String[] suitNames = new String[] { "spade", "heart", "square", "club", "trump" };
    /**
     * Row 0 is the default label set and row 1 is used for French and Spanish; each row holds 14
     * labels for ranks 0 to 13.
     */
    public final String[][] rankNames = new String[][] { {
            "A", "2", "3", "4", "5","6", "7", "8", "9", "10", "J", "C", "Q", "K" }, {
            "A", "2", "3", "4", "5","6", "7", "8", "9", "10", "V", "C", "D", "R" }
    };
    /**
     * Indexed by getCount for special cards; only deck indices 0 to 15 have an entry.
     */
    public final String[] deckPrefixes = new String[] {"classic-", "classic-", "classic-",
            "guyenne-", "guyenne-", "guyenne-", "classic-", "classic-", "classic-",
            "tarot-", "tarot-", "tarot-", "oxygen-", "oxygen-", "guyenne-", "guyenne-"};
    /**
     * Face names for ranks 10 to 13, looked up with rank - 10.
     */
    public final String[] faceNames = new String[] { "jack", "knight", "queen", "king" };

    /**
     * Passed as the four vertex colors of the card front.
     */
    public final Color[] suitColors = new Color[] { new Color(0xDCD1C1FF), new Color(0xDCD1C1FF), new Color(0xFFFFFFFF), new Color(0xFFFFFFFF) };

    public final float cardWidth;
    public final float cardHeight;
    public final float scaledWidth;
    public final float scaledHeight;

    /**
     * The scaled sizes are 15% of the card: 21 by 38.1.
     */
    public TarotCardSprites(GenericPolygonBatchPool polygonBatchPool, TextureAtlas atlas, ShaderProgram shader, GameSettings gameSettings) {
        super(polygonBatchPool, 3, atlas, shader, gameSettings);
        cardWidth = 140f;
        cardHeight = 254f;
        scaledWidth = 140f * 0.15f;
        scaledHeight = 254f * 0.15f;
    }



    @Override
    public float getWidth() {
        // Returns 254 + 16 = 270, built from the card height.
        return cardHeight + 16f;
    }

    @Override
    public float getHeight() {
        return cardWidth + 16f;
    }

    @Override
    public SpriteDef getSprite(SpriteWidget sw) {
        int deckIndex = getCount();

        // Only a null card counts as empty here; that front is cached per deck index.
        if (null == sw.card) {
            // Empty card
            String code = "card.front." + deckIndex + ".empty";
            SpriteDef sd = spritePack.get(code);
            if (null != sd)
                return newRenderDef(sd, sw);

            Array<SpritePart> spriteParts = new Array<>(SpritePart.class);
            addPart(sw, spriteParts, "Root", "tarot-front", 1.f, 1, 0, 0, 1, suitColors, true, false);

            sd = new SpriteDef(code, spriteParts.toArray(), spriteParts.toArray(),
                    new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
            spritePack.sprites.add(sd);
            return sd;
        }

        if (CellUtil.isSpecial(sw.card)) {

            int code = sw.card.value;
            // The low 8 bits give the special id; ids below 9 use the filled front, and the others
            // use the outline.
            int rankId = code & 0xFF;
            boolean reverse = (code & 0xFF) < 9;
            boolean marked = CellUtil.isMarked(sw.card);

            // Marked and unmarked variants are cached under separate codes.
            String scode = "card.special." + deckIndex + "." + rankId + (marked ? ".marked" : "");
            SpriteDef sd = spritePack.get(scode);
            if (null != sd)
                return newRenderDef(sd, sw);

            Array<SpritePart> spriteParts = new Array<>(SpritePart.class);

            String code0 = reverse ? "tarot-front" : "tarot-outline";
            // Id 10 passes 4 instead of 1 as the sixth argument, and marked cards pass true in the
            // flag slot that other special roots leave false.
            SpritePart rootPart = createPart(sw, spriteParts, "Root", atlas.findRegion(code0), 1.f, rankId != 10 ? 1.f : 4.f, 1, 0, 0, 1, null, marked, false);

            // Marked cards get Color.BLACK for the spade and club codes (3, 6) and red otherwise.
            // Unmarked cards instead tint the root.
            Color decoColor;
            if (marked)
            {
                if (rankId == 3 || rankId == 6)
                    decoColor = Color.BLACK;
                else
                    decoColor = new Color(0xDF0000FF);
            }
            else
            {
                // Unmarked filled fronts get alpha 0.5 and outlines get 0.75; decorations end at
                // alpha 0.75 in both cases.
                rootPart.setColor(decoColor = new Color(1f,1f,1f, reverse ? .5f : .75f));
                if (reverse)
                    decoColor = new Color(1f,1f,1f, .75f);
            }

            // Ids pair up as 2/11, 3/12, 4/13, 5/14 and 6/15; any other id gets only the root
            // part.
            switch (rankId) {
            case 2:
            case 11: {
                Locale locale = Locale.getDefault();
                // Index 0 of the chosen label row is "A" in both rows, which builds the region
                // name classic-A.
                String deck = "classic-" + rankNames[!locale.getLanguage().equals("fr") && !locale.getLanguage().equals("es") ? 0 : 1][0];
                addPart(sw, spriteParts, "ace", deck, 2.5f, 1, 0, 0, 1, null, false, true).setColor(decoColor);
                break;
            }
            case 3:
            case 12:
                // The suit region name joins the deck prefix for this deck index with a suit name;
                // for example, deck 3 and id 3 give guyenne-spade.
                addPart(sw, spriteParts, "suit", deckPrefixes[deckIndex] + suitNames[0], 1.f, 1, 0, 0, 1, null, false, false).setColor(decoColor);
                break;
            case 4:
            case 13:
                addPart(sw, spriteParts, "suit", deckPrefixes[deckIndex] + suitNames[1], 1.f, 1, 0, 0, 1, null, false, false).setColor(decoColor);
                break;
            case 5:
            case 14:
                addPart(sw, spriteParts, "suit", deckPrefixes[deckIndex] + suitNames[2], 1.f, 1, 0, 0, 1, null, false, false).setColor(decoColor);
                break;
            case 6:
            case 15:
                addPart(sw, spriteParts, "suit", deckPrefixes[deckIndex] + suitNames[3], 1.f, 1, 0, 0, 1, null, false, false).setColor(decoColor);
                break;
            }

            sd = new SpriteDef(scode, spriteParts.toArray(), spriteParts.toArray(),
                    new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
            spritePack.sprites.add(sd);
            return sd;
        }

        int suit = CellUtil.getSuit(sw.card);
        // The rank is the low 7 bits of the value (0 to 127); suit cards need 0 to 13 for the
        // label lookups below.
        int rank = sw.card.value & 0x7F;

        String suitName = suitNames[suit];
        // The key only names the def; this def is not cached and is rebuilt on each call.
        String key = "tarot." + deckIndex + "." + suitName + "." + rank;
        SpriteDef sd;
        Array<SpritePart> spriteParts = new Array<>(SpritePart.class);

        Locale locale = Locale.getDefault();
        // 0 selects the default labels and 1 the French and Spanish set.
        int nationalCode = (!locale.getLanguage().equals("fr") && !locale.getLanguage().equals("es")) ? 0 : 1;
        addPart(sw, spriteParts, "Root", "tarot-front", 1.f, 1, 0, 0, 1, suitColors, true, false);
        float cardW = cardWidth, cardH = cardHeight;

        if (suit == 4) {
            // The rank 0 trump draws the fool art twice, with the lower copy rotated 180 degrees
            // so it reads from either end.
            if (rank == 0) {
                //fool
                addPart(sw, spriteParts, "up", "tarot-fool", .68666667f, 4, 0, 5.4933333f, 1, null, false, false);
                addPart(sw, spriteParts, "down", "tarot-fool", .68666667f, 4, 0, -5.4933333f, 1, null, false, false).setRotation(180);
            }
            else {
                // face_ud 0 and 1 give face_lr -1 and 1, placing one number set at -119 and one at
                // +119, since h2 = 254 / 2 - 8.
                for (int face_ud = 0; face_ud < 2; face_ud++) {
                    int face_lr = face_ud * 2 - 1; //-1,1
                    float h2 = cardH*0.5f - 8;

                    if (rank < 10) {
                        addPart(sw, spriteParts, "face." + face_ud, "tarot-" + rank, 1.f, 1, 0, face_lr * h2, (face_ud == 0) ? 4 : 2, null, false, true).setColor(Color.BLACK).setRotation(face_ud * 180 + 180);
                    }
                    else {
                        // Two-digit trumps draw tens and units separately: rank 21 uses tarot-2
                        // and tarot-1 with different alignment codes.
                        addPart(sw, spriteParts, "face." + face_ud, "tarot-" + (rank / 10), 1.f, 1, 0, face_lr * h2, (face_ud == 0) ? 12 : 18, null, false, true).setColor(Color.BLACK).setRotation(face_ud * 180 + 180);
                        addPart(sw, spriteParts, "face." + face_ud, "tarot-" + (rank % 10), 1.f, 1, 0, face_lr * h2, (face_ud == 0) ? 20 : 10, null, false, true).setColor(Color.BLACK).setRotation(face_ud * 180 + 180);
                    }

                    //flip signs be careful...
                    float w2 = cardW * 0.5f - 4;
                    // Each half draws two headers at opposite offsets of ±66 (w2 = 70 - 4) and at
                    // ±123; the second is half-scaled, flipped by its negative scale and rotated
                    // 180 degrees off the first.
                    addPart(sw, spriteParts, "face." + face_ud, "tarot-trump-header", .5f, 1, -face_lr * w2, face_lr * (cardH * 0.5f - 4), (face_ud == 0) ? 20 : 10, null, false, false).setRotation(face_ud * 180 + 180);
                    Movable header = addPart(sw, spriteParts, "face." + face_ud, "tarot-trump-header", .5f, 1, face_lr * w2, face_lr * (cardH * 0.5f - 4), (face_ud == 0) ? 12 : 18, null, false, false);
                    header.setScale(.5f, -.5f);
                    header.setRotation(face_ud * 180);
                }

                // Locale.ENGLISH keeps the two-digit number in ASCII digits: rank 7 gives
                // tarot-trump-07.
                addPart(sw, spriteParts, "trump", String.format(Locale.ENGLISH,"tarot-trump-%02d", rank), .68666667f, 1, 0, 0, 1, null, false, false);
            }
        } else {
            String suitKey = "tarot-" + suitName;
            // Copied so each card owns its tint: Color.BLACK when the node is active, red otherwise.
            Color decoColor = new Color(CellUtil.isActive(sw.card) ? Color.BLACK : new Color(0xDF0000FF));
            AtlasRegion aceDrawable = atlas.findRegion("classic-" + rankNames[nationalCode][rank]);
            // The index inset comes from the ace region's original size: a 40 px wide region gives
            // (40 - 16) * 0.75 = 18.
            float hofs = (aceDrawable.originalWidth - 16) * 0.75f;
            float vofs = (aceDrawable.originalHeight - 16) * 0.75f;


            if (rank < 10) {
                // The pip area has half-extents of 59.5 by 120.65: rank 1 puts its two pips at
                // ±0.3 × 120.65 ≈ ±36.2.
                float pipsEndX = 0.85f * cardW / 2;
                float pipsEndY = cardH * 0.95f / 2;

                for (int i = 0; i < PIP_LAYOUTS[rank].length; i++) {
                    String suit0code = suitName + "." + i;
                    // Rank 0 draws its single pip at full scale; all other ranks use half scale.
                    float pipScale = (rank == 0) ? 1f : .5f;

                    addPart(sw, spriteParts, suit0code, suitKey, pipScale, 1, PIP_LAYOUTS[rank][i][0]* pipsEndX, PIP_LAYOUTS[rank][i][1]* pipsEndY, 1, null, false, false).setColor(decoColor);
                }
            } else {
                // Ranks 10 to 13 use face art named by face and suit; for example, rank 12 of suit
                // 1 gives tarot-queen-heart.
                String deck = "tarot-" + faceNames[rank - 10] + "-" + suitNames[suit];
                addPart(sw, spriteParts, "up", deck, .68666667f, 4, 0, 5.4933333f, 1, null, false, false);
                addPart(sw, spriteParts, "down", deck, .68666667f, 4, 0, -5.4933333f, 1, null, false, false).setRotation(180);
            }

            int[] align = new int[]{12, 20, 10, 18};
            // Indices 0 and 3 are skipped, so only i = 1 (dx +62, dy -119, rotated 180, align 20)
            // and i = 2 (dx -62, dy +119, align 10) are drawn, giving two diagonal corners.
            for (int i = 0; i < 4; i++) {
                if (i == 0 || i == 3)
                    continue;
                int aligny = (i < 2) ? 0 : 1;
                String code0 = "face." + i;
                String deck = "classic-" + rankNames[nationalCode][rank];
                int align0 = align[i];
                float dx = ((cardW / 2) - 8f) * (2 * (i & 1) - 1);
                float dy = ((cardH / 2) - 8f) * (2 * aligny - 1);

                SpritePart face = addPart(sw, spriteParts, code0, deck, .75f, 1, dx, dy, align0, null, false, true);
                face.setColor(decoColor).setRotation(aligny * 180 + 180);
            }

            // Hovered cards add small suit marks beside each index, moved inward by hofs + 3 along
            // the first offset.
            if (hovered) {
                for (int i = 0; i < 4; i++) {
                    if (i == 0 || i == 3)
                        continue;

                    int aligny = (i < 2) ? 0 : 1;
                    String code0 = "face.mark.h." + i;
                    String deck = suitKey;
                    int align0 = align[i];
                    float dx = ((cardW / 2) - 8f - hofs - 3f) * (2 * (i & 1) - 1);
                    float dy = ((cardH / 2) - 8f) * (2 * aligny - 1);

                    SpritePart mark = addPart(sw, spriteParts, code0, deck, .3f, 1, dx, dy, align0, null, false, false);
                    mark.setColor(decoColor).setRotation(aligny * 180 + 180);
                }
            }

            // Selected cards add the same marks, shifted by vofs + 3 along the second offset
            // instead.
            if (this.selected) {
                for (int i = 0; i < 4; i++) {
                    if (i == 0 || i == 3)
                        continue;

                    int aligny = (i < 2) ? 0 : 1;
                    String code0 = "face.mark.v." + i;
                    String deck = suitKey;
                    int align0 = align[i];
                    float dx = ((cardW / 2) - 8f) * (2 * (i & 1) - 1);
                    float dy = ((cardH / 2) - 8f - vofs - 3f) * (2 * aligny - 1);

                    SpritePart mark = addPart(sw, spriteParts, code0, deck, .3f, 1, dx, dy, align0, null, false, false);
                    mark.setColor(decoColor).setRotation(aligny * 180 + 180);
                }
            }
        }

        sd = new SpriteDef(key, spriteParts.toArray(), spriteParts.toArray(), new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        return sd;
    }

    @Override
    public boolean isValidTarget(SpriteWidget sw, int slave_index) {
        return false;
    }

    @Override
    public SpriteDef getHoverSprite(SpriteWidget sw) {
        // Default pile
        String code = "card.pile";
        SpriteDef sd = spritePack.get(code);
        if (null != sd)
            return newRenderDef(sd, sw);

        Array<SpritePart> spriteParts = new Array<>(SpritePart.class);
        addPart(sw, spriteParts, "back", "tarot-front", 1.f, 1, 0, 0, 1, null, true, false);
        sd = new SpriteDef(code, spriteParts.toArray(), spriteParts.toArray(),
                new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        spritePack.sprites.add(sd);
        return sd;
    }

    @Override
    public SpriteDef getSelectedSprite(SpriteWidget sw) {
        // Suit and trump cards share a cached selection built over tarot-front; special cards
        // share one built with no region.
        boolean alpha = !CellUtil.isSpecial(sw.card);
        String code = alpha ? "card.z.alpha" : "card.z.mask";
        SpriteDef sd = spritePack.get(code);
        if (null != sd)
            return newRenderDef(sd, sw);

        Array<SpritePart> spriteParts = new Array<>(SpritePart.class);
        SpriteFactory.addQuadPart(sw, spriteParts, alpha ? atlas.findRegion("tarot-front") : null, 0.8f, 0.9f);
        sd = new SpriteDef(code, spriteParts.toArray(), spriteParts.toArray(),
                new int[spriteParts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
        spritePack.sprites.add(sd);
        return sd;
    }

    @Override
    public float getSpriteWidth() {
        // Returns the scaled height, 38.1.
        return scaledHeight;
    }

    @Override
    public float getSpriteHeight() {
        return scaledWidth;
    }

}
