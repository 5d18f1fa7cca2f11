/*
 * Builds sprite definitions that draw playing cards in sixteen styles, numbered 0–15, for empty
 * slots, special cards and regular cards, with the style index taken from getCount(). setState
 * fixes the card size at 140 by 200 and picks a corner size per state, and the size getters report
 * those values. getSprite branches first on the kind of card and then on the style. Empty and
 * special cards are cached in spritePack under an id and reused through newRenderDef. Regular
 * cards are rebuilt on every call from the lookup tables: suit names, language-dependent rank
 * labels, per-style prefixes, face sprite names and pip layouts. Every offset scales with
 * cardWidth and cardHeight, so setState must run before any sprite is built, and the selected and
 * hovered flags move the heads and marks.
 */
package app.game2;

import app.game.CellUtil;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.SpriteFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePart;

public final class CardStyleClassic extends AbstractCardGroup
{
	/**
	 * Suit name suffixes indexed by CellUtil.suitIndex; prefixed with a STYLE_PREFIXES entry, so
	 * style 3 with suit index 1 gives "guyenne-heart".
	 */
	public final String[] SUITS = {"spade", "heart", "square", "club"};
	/**
	 * Corner label suffixes, with one row per languageVariant() result and one column per rank
	 * index 0–12; labels are looked up as "classic-" plus the entry, so a French king reads
	 * "classic-R".
	 */
	public final String[][] RANK_LABELS = {
		{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"},
		{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "V", "D", "R"},
		{"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "R"},
	};
	/**
	 * Atlas name prefix per style index 0–15, used for suit signs and pips; every regular card
	 * indexes it before branching, so its length bounds the styles getSprite can draw.
	 */
	public final String[] STYLE_PREFIXES = {
		"classic-", "classic-", "classic-",
		"guyenne-", "guyenne-", "guyenne-",
		"classic-", "classic-", "classic-",
		"tarot-", "tarot-", "tarot-",
		"oxygen-", "oxygen-",
		"guyenne-", "guyenne-"};
	/**
	 * Head sprite names indexed [style][rank - 10][suit], read only by the branches for styles
	 * 0–11; styles 6–8 use one name per rank whatever the suit.
	 */
	public final String[][][] FACE_SPRITE_NAMES = {
		{{"jack-spade", "jack-heart", "jack-square", "jack-club"},
			{"queen-spade", "queen-heart", "queen-square", "queen-club"},
			{"king-spade", "king-heart", "king-square", "king-club"}},
		{{"jack-spade", "jack-heart", "jack-square", "jack-club"},
			{"queen-spade", "queen-heart", "queen-square", "queen-club"},
			{"king-spade", "king-heart", "king-square", "king-club"}},
		{{"jack-spade", "jack-heart", "jack-square", "jack-club"},
			{"queen-spade", "queen-heart", "queen-square", "queen-club"},
			{"king-spade", "king-heart", "king-square", "king-club"}},
		{{"jack-spade-2", "jack-heart-2", "jack-square-2", "jack-club-2"},
			{"queen-spade-2", "queen-heart-2", "queen-square-2", "queen-club-2"},
			{"king-spade-2", "king-heart-2", "king-square-2", "king-club-2"}},
		{{"jack-spade-2", "jack-heart-2", "jack-square-2", "jack-club-2"},
			{"queen-spade-2", "queen-heart-2", "queen-square-2", "queen-club-2"},
			{"king-spade-2", "king-heart-2", "king-square-2", "king-club-2"}},
		{{"jack-spade-2", "jack-heart-2", "jack-square-2", "jack-club-2"},
			{"queen-spade-2", "queen-heart-2", "queen-square-2", "queen-club-2"},
			{"king-spade-2", "king-heart-2", "king-square-2", "king-club-2"}},
		{{"jack-3", "jack-3", "jack-3", "jack-3"},
			{"queen-3", "queen-3", "queen-3", "queen-3"},
			{"king-3", "king-3", "king-3", "king-3"}},
		{{"jack-3", "jack-3", "jack-3", "jack-3"},
			{"queen-3", "queen-3", "queen-3", "queen-3"},
			{"king-3", "king-3", "king-3", "king-3"}},
		{{"jack-3", "jack-3", "jack-3", "jack-3"},
			{"queen-3", "queen-3", "queen-3", "queen-3"},
			{"king-3", "king-3", "king-3", "king-3"}},
		{{"tarot-jack-spade", "tarot-jack-heart", "tarot-jack-square", "tarot-jack-club"},
			{"tarot-queen-spade", "tarot-queen-heart", "tarot-queen-square", "tarot-queen-club"},
			{"tarot-king-spade", "tarot-king-heart", "tarot-king-square", "tarot-king-club"}},
		{{"tarot-jack-spade", "tarot-jack-heart", "tarot-jack-square", "tarot-jack-club"},
			{"tarot-queen-spade", "tarot-queen-heart", "tarot-queen-square", "tarot-queen-club"},
			{"tarot-king-spade", "tarot-king-heart", "tarot-king-square", "tarot-king-club"}},
		{{"tarot-jack-spade", "tarot-jack-heart", "tarot-jack-square", "tarot-jack-club"},
			{"tarot-queen-spade", "tarot-queen-heart", "tarot-queen-square", "tarot-queen-club"},
			{"tarot-king-spade", "tarot-king-heart", "tarot-king-square", "tarot-king-club"}},
	};


	// Pip positions per rank, relative to half the pip area
	public static final float[][][] PIP_LAYOUT = {
		{{0f, 0f}}, //A
		{{0f, 0.30f}, {0f, -0.30f}},           //2
		{{0f, 0.50f}, {0f, 0f}, {0f, -0.50f}}, //3,
		{{0.5f, 0.30f}, {0.5f, -0.30f},
			{-0.5f, 0.30f}, {-0.5f, -0.30f}}, //4,
		{{0f, 0f},
			{0.5f, 0.30f}, {0.5f, -0.30f},
			{-0.5f, 0.30f}, {-0.5f, -0.30f}}, //5,
		{{0.5f, 0.50f}, {0.5f, 0f}, {0.5f, -0.50f},
			{-0.5f, 0.50f}, {-0.5f, 0f}, {-0.5f, -0.50f}}, //6,
		{{0.5f, 0.50f}, {0.5f, 0f}, {0.5f, -0.50f},
			{-0.5f, 0.50f}, {-0.5f, 0f}, {-0.5f, -0.50f},
			{0, -0.25f}}, //7,
		{{0.5f, -0.5f}, {0.5f, -0.16f}, {0.5f, 0.16f}, {0.5f, 0.5f},
			{-0.5f, -0.5f}, {-0.5f, -0.16f}, {-0.5f, 0.16f}, {-0.5f, 0.5f}}, //8,
		{{0f, 0f},
			{0.5f, -0.5f}, {0.5f, -0.16f}, {0.5f, 0.16f}, {0.5f, 0.5f},
			{-0.5f, -0.5f}, {-0.5f, -0.16f}, {-0.5f, 0.16f}, {-0.5f, 0.5f}}, //9,
		{{0f, 0.33f}, {0, -0.33f},
			{0.5f, -0.5f}, {0.5f, -0.16f}, {0.5f, 0.16f}, {0.5f, 0.5f},
			{-0.5f, -0.5f}, {-0.5f, -0.16f}, {-0.5f, 0.16f}, {-0.5f, 0.5f}}  //10
	};
	/**
	 * Same offsets as PIP_LAYOUT except that the two, four and five pips sit at ±0.5 vertically
	 * instead of ±0.30; styles 12 and 14 read positions here but take the pip count from
	 * PIP_LAYOUT, so both tables must keep equal row lengths.
	 */
	public static final float[][][] PIP_LAYOUT_ALT = {
		{{0f, 0f}}, //A
		{{0f, 0.5f}, {0f, -0.5f}},           //2
		{{0f, 0.5f}, {0f, 0f}, {0f, -0.5f}}, //3,
		{{0.5f, 0.5f}, {0.5f, -0.5f},
			{-0.5f, 0.5f}, {-0.5f, -0.5f}}, //4,
		{{0f, 0f},
			{0.5f, 0.5f}, {0.5f, -0.5f},
			{-0.5f, 0.5f}, {-0.5f, -0.5f}}, //5,
		{{0.5f, 0.5f}, {0.5f, 0f}, {0.5f, -0.5f},
			{-0.5f, 0.5f}, {-0.5f, 0f}, {-0.5f, -0.5f}}, //6,
		{{0.5f, 0.5f}, {0.5f, 0f}, {0.5f, -0.5f},
			{-0.5f, 0.5f}, {-0.5f, 0f}, {-0.5f, -0.5f},
			{0, -0.25f}}, //7,
		{{0.5f, -0.5f}, {0.5f, -0.16f}, {0.5f, 0.16f}, {0.5f, 0.5f},
			{-0.5f, -0.5f}, {-0.5f, -0.16f}, {-0.5f, 0.16f}, {-0.5f, 0.5f}}, //8,
		{{0f, 0f},
			{0.5f, -0.5f}, {0.5f, -0.16f}, {0.5f, 0.16f}, {0.5f, 0.5f},
			{-0.5f, -0.5f}, {-0.5f, -0.16f}, {-0.5f, 0.16f}, {-0.5f, 0.5f}}, //9,
		{{0f, 0.33f}, {0, -0.33f},
			{0.5f, -0.5f}, {0.5f, -0.16f}, {0.5f, 0.16f}, {0.5f, 0.5f},
			{-0.5f, -0.5f}, {-0.5f, -0.16f}, {-0.5f, 0.16f}, {-0.5f, 0.5f}}  //10
	};

	/**
	 * Corner size chosen by setState; getSpriteWidth returns cornerHeight and getSpriteHeight
	 * returns cornerWidth.
	 */
	public float cornerWidth, cornerHeight;
	/**
	 * Card size in layout units, always set to 140 by 200 by setState; every part offset in
	 * getSprite is a fraction of these values, and both stay 0 until setState runs with a new
	 * state.
	 */
	public float cardWidth, cardHeight;


	/**
	 * Passes 0 as the second superclass argument; the size fields are filled only later, by
	 * setState.
	 */
	public CardStyleClassic(GenericPolygonBatchPool pool, TextureAtlas atlas, ShaderProgram shader, GameSettings gameSettings)
	{
		super(pool, 0, atlas, shader, gameSettings);
	}

	/**
	 * Picks the RANK_LABELS row from the JVM default locale: French gives 1, Spanish gives 2 and
	 * any other language gives 0. It is called on each sprite build, so a locale change affects
	 * later builds, while cached special sprites keep the labels they were built with.
	 */
	public static int languageVariant()
	{
		switch (Locale.getDefault().getLanguage()) {
			case "fr":
				return 1;
			case "es":
				return 2;
			default:
				return 0;
		}
	}

	@Override
	public void setState(int state)
	{
		// An unchanged state returns before super.setState, which also skips the size assignments
		// below.
		if (this.state == state) return;
		super.setState(state);

		// The card size is the same for every state; only the corner size varies.
		cardWidth = 140;
		cardHeight = 200;

		// States fall into families: 0/3/6/9 get 32×32 corners, 1/4/7/10 get 42×47, 2/5/8/11 get
		// 60×60, 12/14 get 35×30 and 13/15 get 50×60. Any other value keeps the previous corner
		// size.
		switch (state) {
			case 3:
			case 0:
			case 6:
			case 9:
				cornerWidth = 32;
				cornerHeight = 32;
				break;
			case 1:
			case 4:
			case 7:
			case 10:
				cornerWidth = 42;
				cornerHeight = 47;
				break;
			case 2:
			case 5:
			case 8:
			case 11:
				cornerWidth = 60;
				cornerHeight = 60;
				break;
			case 12:
			case 14:
				cornerWidth = 35;
				cornerHeight = 30;
				break;
			case 13:
			case 15:
				cornerWidth = 50;
				cornerHeight = 60;
				break;
		}
	}

	@Override
	public float getWidth()
	{
		// Width is the card height plus a 16-unit margin, so with the fixed size getWidth gives
		// 216 and getHeight gives 156.
		return cardHeight + 16;
	}

	@Override
	public float getHeight()
	{
		return cardWidth + 16;
	}

	@Override
	public float getSpriteWidth()
	{
		// In state 1, for example, this returns 47 while getSpriteHeight returns 42.
		return cornerHeight;
	}

	@Override
	public float getSpriteHeight()
	{
		return cornerWidth;
	}

	@Override
	public boolean isValidTarget(SpriteWidget w, int point)
	{
		// getCount() supplies the same style index that getSprite uses to index STYLE_PREFIXES.
		int style = getCount();
		// The classic and jumbo pip styles accept any target. Styles 12 and 14 accept point 0, or
		// a card whose value with all but the low seven bits cleared is at most 9; for example,
		// 0x85 masks to 5 and is accepted. Every other style refuses.
		switch (style) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 6:
			case 7:
			case 9:
			case 10:
				return true;
			case 12:
			case 14:
				if (point == 0 || (w.card.value & 0x7f) <= 9) return true;
				return false;
			default:
				return false;
		}
	}

	@Override
	public SpriteDef getSelectedSprite(SpriteWidget w)
	{
		// Special cards share one mask definition and regular cards share another, each keyed by
		// its id.
		String id = CellUtil.isSpecial(w.card) ? "card.z.mask" : "card.z.alpha";
		SpriteDef def = spritePack.get(id);
		// A cached definition is wrapped per widget by newRenderDef, while a freshly built one is
		// stored and then returned as it is.
		if (def != null) {
			return newRenderDef(def, w);
		}

		Array<SpritePart> parts = new Array<>(SpritePart.class);
		// Special cards get a quad with no atlas region, while regular cards get a quad using
		// "card-front".
		SpriteFactory.addQuadPart(w, parts, CellUtil.isSpecial(w.card) ? null : atlas.findRegion("card-front"), 0.85f, 0.90f);

		def = new SpriteDef(id, parts.toArray(), parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
		spritePack.sprites.add(def);
		return def;
	}

	@Override
	public SpriteDef getSprite(SpriteWidget w)
	{
		// The style selects which of the four layout branches below builds the parts.
		int style = getCount();

		// An empty slot gets a single card-front root per style, built on first request and then
		// cached.
		if (w.card == null) {
			// Card empty
			String id = "card.front." + style + ".empty";
			SpriteDef def = spritePack.get(id);
			if (def != null) {
				return newRenderDef(def, w);
			}

			Array<SpritePart> parts = new Array<>(SpritePart.class);
			addPart(w, parts, "Root", "card-front", 1, Align.center, 0, 0, Align.center, null, true, false);

			// Storing the definition makes the next request with this id hit the cache.
			def = new SpriteDef(id, parts.toArray(), parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
			spritePack.sprites.add(def);
			return def;
		}
		if (CellUtil.isSpecial(w.card)) {
			// Card special
			int code = w.card.value;
			// Only the low eight bits of the value give the rank. The id holds style, rank and
			// dimming, so each combination is built once and then reused.
			int rank = code & 0xff;
			// Low ranks use the full card front, the others only its outline
			boolean face = rank < 9;
			boolean dimmed = CellUtil.isDimmed(w.card);

			String id = "card.special." + style + "." + rank + (dimmed ? ".dimmed" : "");
			SpriteDef def = spritePack.get(id);
			if (def != null) {
				return newRenderDef(def, w);
			}

			Array<SpritePart> parts = new Array<>(SpritePart.class);

			SpritePart root = createPart(w, parts, "Root", atlas.findRegion(face ? "card-front" : "card-outline"), 1, rank == 10 ? 4 : 1,
				Align.center, 0, 0, Align.center, null, dimmed, false);
			Color color;
			// A dimmed card leaves the root untinted and tints the overlay black for ranks 3 and
			// 6, or with a packed RGBA8888 colour for other ranks. An undimmed card fades the root
			// to alpha 0.5 on the full front or 0.75 on the outline, and draws the overlay at
			// alpha 0.75.
			if (dimmed) {
				color = rank == 3 || rank == 6 ? Color.BLACK : new Color(-553647873);
			}
			else {
				color = new Color(1f, 1f, 1f, face ? 0.5f : 0.75f);
				root.setColor(color);
				if (face) color = new Color(1f, 1f, 1f, 0.75f);
			}

			// Ranks pair up nine apart (2/11, 3/12, 4/13, 5/14, 6/15, 8/17), and both ranks of a
			// pair get the same overlay: an ace label at scale 2.5, one of the four suit signs of
			// this style, or a cross. Any other rank gets only the root.
			switch (rank) {
				case 2:
				case 11:
					// The language row is fixed into the cached sprite, because the id does not
					// include the language.
					addPart(w, parts, "ace", "classic-" + RANK_LABELS[languageVariant()][0], 2.5f, Align.center, 0, 0, Align.center, null, false, true)
						.setColor(color);
					break;
				case 3:
				case 12:
					addPart(w, parts, "suit", STYLE_PREFIXES[style] + SUITS[0], 1, Align.center, 0, 0, Align.center, null, false, false).setColor(color);
					break;
				case 4:
				case 13:
					addPart(w, parts, "suit", STYLE_PREFIXES[style] + SUITS[1], 1, Align.center, 0, 0, Align.center, null, false, false).setColor(color);
					break;
				case 5:
				case 14:
					addPart(w, parts, "suit", STYLE_PREFIXES[style] + SUITS[2], 1, Align.center, 0, 0, Align.center, null, false, false).setColor(color);
					break;
				case 6:
				case 15:
					addPart(w, parts, "suit", STYLE_PREFIXES[style] + SUITS[3], 1, Align.center, 0, 0, Align.center, null, false, false).setColor(color);
					break;
				case 8:
				case 17:
					addPart(w, parts, "cross", "cross", 1, Align.center, 0, 0, Align.center, null, false, false).setColor(color);
					break;
			}

			def = new SpriteDef(id, parts.toArray(), parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
			spritePack.sprites.add(def);
			return def;
		}

		// For regular cards, the suit and rank indexes pick the table entries; the rank must lie
		// in 0–12 to fit RANK_LABELS, with 0–9 drawing pips and 10–12 drawing jack, queen and
		// king.
		int suitIdx = CellUtil.suitIndex(w.card);
		int rank = CellUtil.rankIndex(w.card, 1);
		String name = SUITS[suitIdx];
		// The id is only attached to the returned definition; unlike the empty and special paths,
		// a regular card is never looked up in or stored into spritePack.
		String id = "card." + style + "." + name + "." + CellUtil.RANKS[rank].toLowerCase();

		Array<SpritePart> parts = new Array<>(SpritePart.class);

		int language = languageVariant();
		// Atlas name of this style's suit sign, such as "tarot-club" for style 9 with suit index
		// 3.
		String style_suit = STYLE_PREFIXES[style] + name;

		// Head width fraction for jumbo cards, reused below as the width of the jumbo pip area.
		float maxHeadSize = 0.45f;

		// The jumbo variants among these pip styles (1, 4, 7 and 10) pack the pips into a tinted
		// central panel and enlarge the corner labels.
		if (style == 0 || style == 1 || style == 3 || style == 4 || style == 6 || style == 7 || style == 9 || style == 10) {
			// Pips spread over the card, mirrored heads for face cards
			boolean jumbo = style == 1 || style == 4 || style == 7 || style == 10;
			addPart(w, parts, "Root", "card-front", 1, Align.center, 0, 0, Align.center, null, true, false);

			// Light cards draw in black, and all others in a packed RGBA8888 colour.
			Color defColor = new Color(CellUtil.isLight(w.card) ? Color.BLACK : new Color(-553647873));

			float cornerScale = jumbo ? 1.25f : 0.75f;
			AtlasRegion labelSet = atlas.findRegion("classic-" + RANK_LABELS[language][rank]);
			// The label size is the atlas region minus 16 on each axis, multiplied by cornerScale;
			// a 40×56 region at 0.75 gives 18×30. These values feed the mark offsets below.
			float labelWidth = (labelSet.getRegionWidth() - 16) * cornerScale;
			float labelHeight = (labelSet.getRegionHeight() - 16) * cornerScale;
			AtlasRegion suitSet = atlas.findRegion(style_suit);
			// The suit sign size minus the same 16, unscaled; only the jumbo panel reads it.
			float suitWidth = suitSet.getRegionWidth() - 16;
			float suitHeight = suitSet.getRegionHeight() - 16;

			if (jumbo) {
				// The panel is a card-front at size 200×0.55×0.5/4 = 13.75. It is scaled to span
				// the pip area plus half a suit sign: x is (suitWidth/2 + 31.5)/140 and y is
				// (suitHeight/2 + 55)/200.
				SpritePart back = addPart(w, parts, "back.jumbo", "card-front", cardHeight * 0.55f * 0.5f / 4f, Align.center, 0, 0, Align.center, null, false, false);
				back.setScale((suitWidth * 0.5f + cardWidth * 0.45f * 0.5f) / cardWidth, (suitHeight * 0.5f + 0.55f * cardHeight * 0.5f) / cardHeight);
				back.setColor(new Color(-269488129));
			}

			if (rank < 10) {
				// Table offsets are fractions of a half area of 59.5 by 95 on normal cards and
				// 31.5 by 55 on jumbo cards. For the two (rank 1) on a normal card, the pips land
				// at (0, 28.5) and (0, −28.5).
				float halfWidth = (jumbo ? maxHeadSize : 0.85f) * cardWidth / 2f;
				float halfHeight = (jumbo ? 0.55f : 0.95f) * cardHeight / 2f;
				float pipScale = jumbo ? 0.5f : 1f;
				for (int i = 0; i < PIP_LAYOUT[rank].length; i++) {
					// The ace pip is drawn at the full pipScale, and every other pip at half of
					// it.
					float size = pipScale * (rank == 0 ? 1 : 0.5f);
					addPart(w, parts, name + "." + i, style_suit, size, Align.center, PIP_LAYOUT[rank][i][0] * halfWidth, PIP_LAYOUT[rank][i][1] * halfHeight, Align.center, null, false, false)
						.setColor(defColor);
				}
			}
			else {
				String head = FACE_SPRITE_NAMES[style][rank - 10][suitIdx];
				// Horizontal head scale is 0.95×0.5/0.75 ≈ 0.633 on normal cards and 0.4×0.5/0.75
				// ≈ 0.267 on jumbo cards; the tarot styles 9 and 10 reduce the vertical size by a
				// further 0.89.
				float scaleX = (jumbo ? 0.4f : 0.95f) * 0.5f / 0.75f;
				float size;
				if (style != 9 && style != 10) size = scaleX;
				else size = 0.89f * scaleX;

				// When the card is selected or not hovered, style 0 mirrors the king (rank 12 and
				// up) horizontally, and style 6 shrinks both axes by 0.85.
				if (selected || !hovered) {
					if (style == 0 && rank >= 12) {
						scaleX = -scaleX;
					}
					else if (style == 6) {
						scaleX *= 0.85f;
						size *= 0.85f;
					}
				}
				// Two bottom-aligned copies offset by ±8×size, with the lower one turned 180
				// degrees, form the mirrored figure; for a normal style-0 jack the offset is about
				// ±5.07.
				addPart(w, parts, name + ".head.up", head, size, Align.bottom, 0, size * 8f, Align.center, null, false, false)
					.setScale(scaleX, size);
				addPart(w, parts, name + ".head.down", head, size, Align.bottom, 0, -size * 8f, Align.center, null, false, false)
					.setRotation(180)
					.setScale(scaleX, size);
			}

			// Only i = 1 and i = 2 are drawn. For i = 1, x = (70 − 6)×1 = 64 and row 0 gives y =
			// −94, aligned bottom-right and rotated 180. For i = 2, x = −64 and y = 94, aligned
			// top-left and rotated 360, which is upright.
			int[] cornerAligns = {Align.bottomLeft, Align.bottomRight, Align.topLeft, Align.topRight};
			for (int i = 0; i < 4; i++) {
				if (i != 0 && i != 3) {
					float x = (cardWidth / 2f - 6f) * ((i & 1) * 2 - 1);
					int row = i >> 1;
					float y = (cardHeight / 2f - 6f) * (row * 2 - 1);
					SpritePart part = addPart(w, parts, "face." + i, "classic-" + RANK_LABELS[language][rank], cornerScale, Align.center, x, y, cornerAligns[i], null, false, true);
					part.setColor(defColor);
					part.setRotation(row * 180f + 180f);
				}
			}

			// Suit marks are drawn at 0.5 on jumbo cards and at 0.3 otherwise.
			float markScale = jumbo ? 0.5f : 0.3f;
			// A hovered card places a mark beside each label, moved inward horizontally by the
			// label width plus 3. A selected or unhovered card places one under each label, moved
			// inward vertically by the label height plus 3, so a card that is both selected and
			// hovered shows both.
			if (hovered) {
				// Suit marks beside the corner labels
				for (int i = 0; i < 4; i++) {
					if (i != 0 && i != 3) {
						float x = (cardWidth / 2f - 6f - labelWidth - 3f) * ((i & 1) * 2 - 1);
						int row = i >> 1;
						float y = (cardHeight / 2f - 6f) * (row * 2 - 1);
						SpritePart part = addPart(w, parts, "face.mark.h." + i, style_suit, markScale, Align.center, x, y, cornerAligns[i], null, false, false);
						part.setColor(defColor);
						part.setRotation(row * 180f + 180f);
					}
				}
			}
			if (selected || !hovered) {
				// Suit marks below the corner labels
				for (int i = 0; i < 4; i++) {
					if (i != 0 && i != 3) {
						float x = (cardWidth / 2f - 6f) * ((i & 1) * 2 - 1);
						int row = i >> 1;
						float y = (cardHeight / 2f - 6f - labelHeight - 3f) * (row * 2 - 1);
						SpritePart part = addPart(w, parts, "face.mark.v." + i, style_suit, markScale, Align.center, x, y, cornerAligns[i], null, false, false);
						part.setColor(defColor);
						part.setRotation(row * 180f + 180f);
					}
				}
			}
		}
		else if (style == 2 || style == 5 || style == 8 || style == 11) {
			// One large suit sign, or a single head for face cards
			addPart(w, parts, "Root", "card-front", 1, Align.center, 0, 0, Align.center, null, true, false);

			Color defColor = new Color(CellUtil.isLight(w.card) ? Color.BLACK : new Color(-553647873));
			// With the fixed height, the head's bottom sits at −90, and a face card shows a single
			// head at two-thirds scale instead of a mirrored pair.
			float headY = cardHeight * -0.45f;
			if (rank >= 10) {
				addPart(w, parts, name + ".jack", FACE_SPRITE_NAMES[style][rank - 10][suitIdx], 0.6666667f, Align.center, 0, headY, Align.bottom, null, false, false);
			}
			else {
				// A pip card shows one large suit sign at scale 1.5, centred at y −20, or at −40
				// and shifted 14 to the right when selected.
				float cardMidY = cardHeight * (selected ? -0.2f : -0.1f);
				addPart(w, parts, name + "." + rank, style_suit, 1.5f, Align.center, selected ? cardWidth * 0.1f : 0, cardMidY, Align.center, null, false, false).setColor(defColor);
			}
			// The rank label sits near the top-left corner, at (−56, 90).
			addPart(w, parts, "face." + rank, "classic-" + RANK_LABELS[language][rank], 1.5f, Align.center, -0.4f * cardWidth, 0.45f * cardHeight, Align.topLeft, null, false, true).setColor(defColor);

			// A selected card moves the suit mark under the label, to x −64 and y 94 − (label
			// region height − 16)×1.75 − 3. Otherwise the mark sits top-right, at (58.8, 90).
			if (selected) {
				float alfa = atlas.findRegion("classic-" + RANK_LABELS[language][rank]).getRegionHeight();
				alfa = (alfa - 16) * 1.75f;
				addPart(w, parts, "face.mark", style_suit, 0.7f, Align.center, -(cardWidth / 2f - 6f), (cardHeight / 2f - 6f) - alfa - 3, Align.topLeft, null, false, false).setColor(defColor);
			}
			else {
				addPart(w, parts, "face.mark", style_suit, 0.75f, Align.center, 0.42f * cardWidth, 0.45f * cardHeight, Align.topRight, null, false, false).setColor(defColor);
			}
		}
		else if (style == 13 || style == 15) {
			// Oxygen figures with gradient colours
			Color[] octs;
			Color[] figureColors;
			Color[] octsAlt;
			Color[] facesOutlineColor;
			// Each array holds four colours handed to addPart with a part. Style 15 picks a dark
			// or light background through CellUtil.isDark, with fixed figure colours and no label
			// outline colours. Style 13 keeps a fixed background and varies the pip, figure and
			// outline colours with darkness or lightness.
			if (style == 15) {
				octs = CellUtil.isDark(w.card) ?
					new Color[]{new Color(-1560149249), new Color(-1291648001), new Color(1660944639), new Color(1493172479)} :
					new Color[]{new Color(1044331775), new Color(1263356415), new Color(134809855), new Color(255)};
				figureColors = new Color[]{new Color(-1), new Color(-1), new Color(-1347440641), new Color(-1347440641)};
				facesOutlineColor = null;
				octsAlt = figureColors;
			}
			else {
				octs = new Color[]{new Color(-471604225), new Color(-471604225), new Color(-1), new Color(-1)};
				octsAlt = CellUtil.isDark(w.card) ?
					new Color[]{new Color(-654311169), new Color(-654311169), new Color(-1795161857), new Color(-1795161857)} :
					new Color[]{new Color(255), new Color(255), new Color(1869574143), new Color(1869574143)};
				// Face cards get their own figure palette, while pip cards reuse octsAlt.
				figureColors = rank >= 10 ?
					(CellUtil.isDark(w.card) ?
						new Color[]{new Color(-654311169), new Color(-654311169), new Color(-1795161857), new Color(-1795161857)} :
						new Color[]{new Color(-1347440641), new Color(-1347440641), new Color(1061109759), new Color(1061109759)}) :
					octsAlt;
				facesOutlineColor = CellUtil.isLight(w.card) ?
					new Color[]{new Color(134744319), new Color(134744319), new Color(1431655935), new Color(1431655935)} :
					new Color[]{new Color(-602597889), new Color(-602597889), new Color(-1795161857), new Color(-1795161857)};
			}
			addPart(w, parts, "Root", "card-front", 1, Align.center, 0, 0, Align.center, octs, true, false);

			// Figures and pips shift 14 to the right when selected. Figures sit at y −25, and the
			// same three figure sprites serve every suit.
			float figureX = selected ? cardWidth * 0.1f : 0;
			float headY = cardHeight * -0.125f;
			if (rank == 10) addPart(w, parts, name + ".jack", "oxygen-jack", 1, Align.center, figureX, headY, Align.center, figureColors, false, false);
			else if (rank == 11)
				addPart(w, parts, name + ".queen", "oxygen-queen", 1, Align.center, figureX, headY, Align.center, figureColors, false, false);
			else if (rank == 12) addPart(w, parts, name + ".king", "oxygen-king", 1, Align.center, figureX, headY, Align.center, figureColors, false, false);
			else {
				// A pip sign moves to y −40 when selected and otherwise uses the figure height,
				// −25.
				float cardMidY = selected ? cardHeight * -0.2f : headY;
				addPart(w, parts, name + "." + rank, style_suit, 1.5f, Align.center, figureX, cardMidY, Align.center, octsAlt, false, false);
			}
			// The label x is −60.2 on pip cards and −63 on face cards.
			float faceX = rank < 10 ? -0.43f : -0.45f;
			addPart(w, parts, "face." + rank, "classic-" + RANK_LABELS[language][rank], 1.5f, Align.center, faceX * cardWidth, 0.45f * cardHeight, Align.topLeft, facesOutlineColor, false, true);

			if (selected) {
				float alfa = atlas.findRegion("classic-" + RANK_LABELS[language][rank]).getRegionHeight();
				alfa = (alfa - 16) * 1.75f;
				// Mark placement matches the large-sign styles but with a 4-unit inset instead of
				// 6.
				addPart(w, parts, "face.mark", style_suit, 0.7f, Align.center, -(cardWidth / 2f - 4f), (cardHeight / 2f - 4f) - alfa - 3, Align.topLeft, octsAlt, false, false);
			}
			else {
				addPart(w, parts, "face.mark", style_suit, 0.75f, Align.center, 0.42f * cardWidth, 0.45f * cardHeight, Align.topRight, octsAlt, false, false);
			}
		}
		else if (style == 12 || style == 14) {
			// Oxygen figures with background pattern and borders
			Color[] octs;
			Color[] specialColor;
			Color[] figureColors;
			Color[] octsAlt;
			Color[] facesOutlineColor;
			Color borderColor;
			if (style == 14) {
				octs = CellUtil.isDark(w.card) ?
					new Color[]{new Color(-1560149249), new Color(-1291648001), new Color(1660944639), new Color(1493172479)} :
					new Color[]{new Color(1044331775), new Color(1263356415), new Color(134809855), new Color(255)};
				specialColor = new Color[]{new Color(-1), new Color(-256), new Color(-256), new Color(-256)};
				figureColors = new Color[]{new Color(-1), new Color(-1), new Color(-1347440641), new Color(-1347440641)};
				borderColor = Color.WHITE;
				octsAlt = figureColors;
				facesOutlineColor = null;
			}
			else {
				octs = new Color[]{new Color(-471604225), new Color(-471604225), new Color(-1), new Color(-1)};
				specialColor = CellUtil.isLight(w.card) ?
					new Color[]{new Color(255), new Color(0), new Color(0), new Color(0)} :
					new Color[]{new Color(1493172479), new Color(1493172224), new Color(1493172224), new Color(1493172224)};
				octsAlt = CellUtil.isDark(w.card) ?
					new Color[]{new Color(-654311169), new Color(-654311169), new Color(-1795161857), new Color(-1795161857)} :
					new Color[]{new Color(255), new Color(255), new Color(1869574143), new Color(1869574143)};
				figureColors = rank >= 10 ?
					(CellUtil.isDark(w.card) ?
						new Color[]{new Color(-654311169), new Color(-654311169), new Color(-1795161857), new Color(-1795161857)} :
						new Color[]{new Color(-1347440641), new Color(-1347440641), new Color(1061109759), new Color(1061109759)}) :
					octsAlt;
				borderColor = Color.BLACK;
				facesOutlineColor = CellUtil.isLight(w.card) ?
					new Color[]{new Color(134744319), new Color(134744319), new Color(1431655935), new Color(1431655935)} :
					new Color[]{new Color(-602597889), new Color(-602597889), new Color(-1795161857), new Color(-1795161857)};
			}
			addPart(w, parts, "Root", "card-front", 1, Align.center, 0, 0, Align.center, octs, true, false);

			// The pattern offset is 2.5% of the width, which puts it 3.5 units to the right at the
			// fixed size.
			float deltaWidthPatterns = (cardWidth) * 0.025f;

			// Only aces and face cards show the pattern, tinted with specialColor.
			if (rank == 0 || //Ace
				rank == 10 || //Jack
				rank == 11 || //Queen
				rank == 12) //King
				addPart(w, parts, "pattern", "pattern-oxygen", 0.9f, Align.center, deltaWidthPatterns, 0, Align.center, specialColor, false, false);

			if (rank == 10) addPart(w, parts, name + ".jack", "oxygen-jack", 1, Align.center, 0, 0, Align.center, figureColors, false, false);
			else if (rank == 11)
				addPart(w, parts, name + ".queen", "oxygen-queen", 1, Align.center, 0, 0, Align.center, figureColors, false, false);
			else if (rank == 12) addPart(w, parts, name + ".king", "oxygen-king", 1, Align.center, 0, 0, Align.center, figureColors, false, false);
			else {
				// Positions come from PIP_LAYOUT_ALT scaled by a half area of 62.3 by 120, so the
				// two (rank 1) gets pips at (0, 60) and (0, −60).
				for (int i = 0; i < PIP_LAYOUT[rank].length; i++) {
					float halfWidth = 0.89f * (cardWidth) / 2f;
					float halfHeight = 1.2f * (this.cardHeight) / 2f;
					addPart(w, parts, name + "." + i, style_suit, rank == 0 ? 1 : 0.5f, Align.center, halfWidth * PIP_LAYOUT_ALT[rank][i][0], halfHeight * PIP_LAYOUT_ALT[rank][i][1], Align.center, octsAlt, false, false);
				}
			}

			// Labels sit top-right at (56, 90) and bottom-left at (−56, −90) at half scale, with
			// quarter-scale suit marks beside them at (−57.4, 90) and (57.4, −90).
			addPart(w, parts, "face." + rank, "classic-" + RANK_LABELS[language][rank], 0.5f, Align.center, (cardWidth) * 0.4f, (cardHeight) * 0.45f, Align.topRight, facesOutlineColor, false, true);
			addPart(w, parts, "face." + rank, "classic-" + RANK_LABELS[language][rank], 0.5f, Align.center, (cardWidth) * -0.4f, (cardHeight) * -0.45f, Align.bottomLeft, facesOutlineColor, false, true);
			addPart(w, parts, "face.mark.tl", style_suit, 0.25f, Align.center, (cardWidth) * -0.41f, cardHeight * 0.45f, Align.topLeft, octsAlt, false, false);
			addPart(w, parts, "face.mark.br", style_suit, 0.25f, Align.center, (cardWidth) * 0.41f, cardHeight * -0.45f, Align.bottomRight, octsAlt, false, false);

			// The "line" sprite, drawn four times, frames the card. Top and bottom are turned 90
			// degrees at y ±90 with a length scale of 140×0.11 = 15.4, and left and right sit at x
			// ±57.4 with 200×0.124 = 24.8. All four use white for style 14 and black for style 12.
			SpritePart borderTop = addPart(w, parts, "border.top", "line", 1, Align.center, 0, cardHeight * 0.45f, Align.center, null, false, false);
			borderTop.setRotation(90f);
			borderTop.setScale(0.5f, cardWidth * 0.11f);
			borderTop.setColor(borderColor);
			SpritePart borderBottom = addPart(w, parts, "border.bottom", "line", 1, Align.center, 0, cardHeight * -0.45f, Align.center, null, false, false);
			borderBottom.setRotation(90f);
			borderBottom.setScale(0.5f, cardWidth * 0.11f);
			borderBottom.setColor(borderColor);
			SpritePart borderLeft = addPart(w, parts, "border.left", "line", 1, Align.center, (cardWidth) * -0.41f, 0, Align.center, null, false, false);
			borderLeft.setScale(0.5f, cardHeight * 0.124f);
			borderLeft.setColor(borderColor);
			SpritePart borderRight = addPart(w, parts, "border.right", "line", 1, Align.center, (cardWidth) * 0.41f, 0, Align.center, null, false, false);
			borderRight.setScale(0.5f, cardHeight * 0.124f);
			borderRight.setColor(borderColor);
		}

		// Every style branch ends here, wrapping the collected parts in a new definition that is
		// returned without caching.
		return new SpriteDef(id, parts.toArray(), parts.toArray(), new int[parts.size], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
	}

}
