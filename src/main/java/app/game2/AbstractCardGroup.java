/*
 * Builds and caches the layered sprites that draw card backs. The look comes from a skin number,
 * read from GameSettings or from a fixed default, and from the deck-type bits of each card's code.
 * createCardSprite and getHoverSprite assemble SpritePart layers from atlas regions through
 * addPart and createPart, then store the result in spritePack under a string key. Later calls
 * return a per-widget copy through newRenderDef, which points each SmoothedImage's zoom at that
 * widget. state follows hover and selection through updateState and getCount, and getItem supplies
 * depth-sorted batch groups.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import org.welvidex.bgl.ui.widgets.SpriteFactory;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttribute;
import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteSource;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.bgl.ui.widgets.WidgetPools;
import org.welvidex.ebone.GenericPolygonBatchPool;
import org.welvidex.ebone.ImageDef;
import org.welvidex.ebone.ImagePart;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePack;
import org.welvidex.ebone.SpritePart;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public abstract class AbstractCardGroup extends SpriteFactory implements SpriteSource
{
	/**
	 * Vertex layout for the batch groups made in getItem, using libGDX usage flags Position,
	 * ColorPacked, TextureCoordinates and Generic with 3, 4, 2 and 4 components; the last is an
	 * extra per-vertex input named a_smoothing.
	 */
	public static final VertexAttributes VERTEX_FORMAT = new VertexAttributes(new VertexAttribute(1, 3, "a_position", 0), new VertexAttribute(4, 4, "a_color", 0), new VertexAttribute(16, 2, "a_texCoord0", 0), new VertexAttribute(32, 4, "a_smoothing", 0));


	public final GenericPolygonBatchPool batchPool;
	public final TextureAtlas atlas;
	public final ShaderProgram shader;
	public final SpritePack spritePack;
	/**
	 * Current skin number; it holds -1 only briefly during construction.
	 */
	public int state = 0;
	/**
	 * Skin used by createCardSprite when there is no stateSource; it stays 0 unless set from
	 * outside.
	 */
	public int defaultState = 0;
	/**
	 * May be null; then createCardSprite uses defaultState, getCount returns state, and
	 * updateState does nothing.
	 */
	public final GameSettings stateSource;
	/**
	 * Passed as the first argument of getSkin in createCardSprite and getCount.
	 */
	public final int variant;
	public boolean hovered;
	public boolean selected;

	public AbstractCardGroup(final GenericPolygonBatchPool batchPool, int variant, final TextureAtlas atlas, final ShaderProgram shader, GameSettings stateSource)
	{
		super(null);
		this.batchPool = batchPool;
		this.atlas = atlas;
		this.shader = shader;
		this.stateSource = stateSource;
		this.variant = variant;
		this.spritePack = new SpritePack();
		// The pack starts with no sprites, so each key is built the first time it is requested.
		spritePack.sprites.clear();

		// Seeding -1 lets the equality check in setState pass on the first call, so the initial
		// skin is actually stored, even when it is 0.
		state = -1;
		if (stateSource != null) updateState();
		else setState(0);
	}

	public final SpriteDef createCardSprite(SpriteWidget sw)
	{
		// bits 12-16 of the card code pick the skin slot, bits 17-21 the deck type (3 is tarot)
		int variation = sw.card.value >> 12 & 31;
		// This local shadows the field: a card's skin comes from the slot encoded in its own code,
		// not from the hover-driven state.
		int state;
		if (this.stateSource != null) {
			// For a card code of 401408 (3 << 17 | 2 << 12), variation is 2, so this asks for slot
			// 5 of this variant, and the key below begins card.back.3.
			state = this.stateSource.getSkin(this.variant, 3 + variation);
		} else {
			state = this.defaultState;
		}
		// The key holds both deck type and skin, so each pair is built once. A cached entry is
		// returned through newRenderDef, while a freshly built one is returned as stored.
		String key = "card." + "back" + "." + (sw.card.value >> 17 & 31) + "." + state;
		SpriteDef def = this.spritePack.get(key);
		if (def != null) return this.newRenderDef(def, sw);
		// The inner size is 16 units less than the group's width and height; it drives the back
		// scale and the placement of the wave and bubble layers.
		float w0 = getWidth() - 16f;
		float h0 = getHeight() - 16f;
		String drawable;
		final Array<SpritePart> parts = new Array(SpritePart.class);
		// Deck type 3 takes the tarot face image; every other type takes the standard face.
		drawable = ((sw.card.value >> 17 & 31) == 3) ? "tarot-front" : "card-front";
		switch (state)
		{
		case 1:
		case 2:
		case 3:
			// Skins 1 to 3 stack a gradient frame, an inset back tinted per skin, and a pattern
			// layer. The pattern's four colors differ only in the low byte, which is alpha in
			// libGDX's RGBA8888 int form, so only its first color is opaque.
			SpritePart root = this.addPart(sw, parts, "Root", drawable, 1f, 1, 0f, 0f, 1, new Color[] { new Color(-202116097), new Color(-1886416897), new Color(-1886416897), new Color(-202116097) }, true, false);

			SpritePart back = this.addPart(sw, parts, "back", drawable, 0.93f, 1, 0f, 0f, 1,
					(state == 1) ? new Color[] { new Color(-1610612481), new Color(-1308622593), new Color(1476395263), new Color(1291845887) } :
							((state == 2) ? new Color[] { new Color(3514623), new Color(4109055), new Color(940031), new Color(609791) }
									: new Color[] { new Color(12452095), new Color(12321023), new Color(5046527), new Color(5177599) }),
					false, false);
			// This shrinks the back by 17 units on each axis so the frame shows around it. For a
			// 116-wide group, w0 is 100 and the x scale is 83/100 = 0.83.
			back.setScale((w0 - 17) / w0, (h0 - 17) / h0);

			this.addPart(sw, parts, "pattern", "pattern-oxygen", 1f, 1, 0f, 0f, 1, new Color[] { new Color(255 << 24 | 255 << 16 | 255 << 8 | 255), new Color(255 << 24 | 255 << 16 | 255 << 8 | 0), new Color(255 << 24 | 255 << 16 | 255 << 8 | 0), new Color(255 << 24 | 255 << 16 | 255 << 8 | 0) }, false, false);

			break;
		// Skin 0 is a single untinted image: tarot decks use tarot-back, all others use
		// card-back-tarot.
		case 0:
			drawable = ((sw.card.value >> 17 & 31) == 3) ? "tarot-back" : "card-back-tarot";
			this.addPart(sw, parts, "back", drawable, 1f, 1, 0f, 0f, 1, null, true, false);
			break;
		case 4:
		case 5:
			root = this.addPart(sw, parts, "Root", drawable, 1f, 1, 0f, 0f, 1, null, true, false);
			// Skins 4 and 5 differ only in this root tint.
			if(state == 5) root.setColor(new Color(387734271));
			else root.setColor(new Color(2014516223));
			SpritePart pattern = this.addPart(sw, parts, "pattern", "pattern-back-00", 1f, 1, 0f, 0f, 1, null, false, false);

			// Tarot decks stretch the pattern 1.27 times vertically.
			if((sw.card.value >> 17 & 31) == 3) {
				pattern.setScale(1f, 1.27f);
			}
			break;
		case 6:
		case 7:
			Color[] colors;
			Color c;
			// Skins 6 and 7 share one layout: a gradient root plus two wave and two bubble images
			// at -h0/2 and +h0/2, with the +h0/2 ones turned 180 degrees. Only the gradient and
			// the wave tint change between them.
			if (state == 7)
			{
				colors = new Color[] { new Color(328652543), new Color(328652543), new Color(-1882131457), new Color(-1882131457) };
				c = new Color(0, 0.5f, 1f, 0.2f);
			}
			else
			{
				colors = new Color[] { new Color(-689997313), new Color(-689997313), new Color(-1244779521), new Color(-1244779521) };
				c = new Color(1938101311);
			}
			this.addPart(sw, parts, "Root", drawable, 1f, 1, 0f, 0f, 1, colors, true, false);

			SpritePart r0 = this.addPart(sw, parts, "Root", "pattern-wave", 1.9f, 1, 0f, -h0 / 2, 12, null, false, false);
			r0.setColor(c);
			// For w0 = h0 = 100, this wave sits at (-10, 50) with z 18, and the first wave sits at
			// (0, -50) with z 12.
			SpritePart r1 = this.addPart(sw, parts, "Root", "pattern-wave", 1.2f, 1, -w0 / 2 * 0.2f, h0 / 2, 18, null, false, false);
			r1.setColor(c);
			r1.setRotation(180);
			this.addPart(sw, parts, "Root", "pattern-bubbles", 1.3f, 1, -w0 / 2 * 0.8f, -h0 / 2 + 3, 12, null, false, false);
			SpritePart r3 = this.addPart(sw, parts, "Root", "pattern-bubbles", 0.7f, 1, w0 / 2 * 0.8f, h0 / 2 - 3, 18, null, false, false);
			r3.setRotation(180);
			break;
		case 8:
		case 9:
		// Skins 8 to 10 reuse the frame and inset back of skins 1 to 3 with a shifted tint
		// mapping: 8 takes skin 1's colors, 10 takes skin 2's and 9 takes skin 3's. The pattern
		// here is card-back-spider with one fixed color.
		case 10:

			this.addPart(sw, parts, "Root", drawable, 1f, 1, 0f, 0f, 1, new Color[] { new Color(-202116097), new Color(-1886416897), new Color(-1886416897), new Color(-202116097) }, true, false);
			back = this.addPart(sw, parts, "back", drawable, 0.93f, 1, 0f, 0f, 1,
					(state == 8) ? new Color[] { new Color(-1610612481), new Color(-1308622593), new Color(1476395263), new Color(1291845887) } :
							((state == 10) ? new Color[] { new Color(3514623), new Color(4109055), new Color(940031), new Color(609791) }
									: new Color[] { new Color(12452095), new Color(12321023), new Color(5046527), new Color(5177599) }),
					false, false);
			back.setScale((w0 - 17) / w0, (h0 - 17) / h0);

			pattern = this.addPart(sw, parts, "pattern", "card-back-spider", 1.1f, 1, 0f, 0f, 1, null, false, false);
			pattern.setColor(new Color(0xffffff7f));

			break;
		}
		// A skin outside 0 to 10 matches no case, so it produces and caches a sprite with no
		// parts.
		SpritePart[] partArr = parts.toArray(SpritePart.class);
		// toArray yields two separate arrays of the same parts; the int array is zero-filled with
		// one slot per part.
		SpriteDef spriteDef = new SpriteDef(key, partArr, parts.toArray(SpritePart.class), new int[partArr.length], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
		this.spritePack.sprites.add(spriteDef);
		return spriteDef;
	}

	public final SpritePart addPart(SpriteWidget sw, Array<SpritePart> parts, String partName, String imgName, float size, int playMode, float offx, float offy, int zIndex, Color[] c, boolean fx, boolean fy)
	{
		// findRegion returns null for an unknown name, and createPart then dereferences that
		// result.
		TextureRegion dw = this.atlas.findRegion(imgName);
		return this.createPart(sw, parts, partName, dw, size, 1, playMode, offx, offy, zIndex, c, fx, fy);
	}

	public final SpritePart createPart(FloatValueHolder fv, Array<SpritePart> parts, String partName, TextureRegion dw, float size, float origin, int playMode, float offx, float offy, int zIndex, Color[] c, boolean fx, boolean fy)
	{
		SmoothedImage img;

		// The last argument is false only for the first part in the list and true for each part
		// added after it.
		img = new SmoothedImage(fv, new SpritePart(), dw.getTexture(), this.shader, ImageDef.QUAD_INDICES, ImageDef.getVertices(dw), ImageDef.getUV(ImageDef.getVertices(dw), dw), c, fx, fy, parts.size != 0);
		// addPart always passes 1 here.
		img.scale = origin;
		// The trailing 8 is passed unchanged for every part.
		return addSpriteImage(parts, partName, img, dw, size, playMode, offx, offy, zIndex, 8);
	}

	public void setState(int state)
	{
		if (this.state == state) return;
		this.state = state;
	}

	public final void updateState()
	{
		// Picks slot 2 when selected but not hovered, 1 when hovered but not selected, and 0 when
		// both or neither. The lookup uses variant 0, while getCount uses this group's variant.
		if (this.stateSource != null) this.setState(this.stateSource.getSkin(0, this.selected && !this.hovered ? 2 : !this.selected && this.hovered ? 1 : 0));
	}


	@Override
	public final int getCount()
	{
		if (this.stateSource != null) {
			// Uses the same slot choice as updateState, but it is re-read on every call, so state
			// follows hover and selection changes.
			int st = this.stateSource.getSkin(this.variant, this.selected && !this.hovered ? 2 : !this.selected && this.hovered ? 1 : 0);
			this.setState(st);
			return st;
		} else {
			return this.state;
		}
	}

	@Override
	public SpriteDef getHoverSprite(SpriteWidget sw)
	{
		// The hover sprite is one untinted card-front image, cached under a single key that every
		// card shares.
		String rootName = "card.pile";
		SpritePack animHolder = this.spritePack;
		SpriteDef def = animHolder.get(rootName);
		if (def != null) return this.newRenderDef(def, sw);

		String partName = "back";
		Array<SpritePart> parts = new Array(SpritePart.class);

		this.addPart(sw, parts, partName, "card-front", 1f, 1, 0f, 0f, 1, null, true, false);
		SpritePart[] partArr = parts.toArray(SpritePart.class);
		SpriteDef spriteDef = new SpriteDef(rootName, partArr, parts.toArray(SpritePart.class), new int[partArr.length], SpriteDef.NO_ANIMATOR, SpriteDef.NO_SKIN);
		animHolder.sprites.add(spriteDef);
		return spriteDef;
	}

	@Override
	public final SpriteDef newRenderDef(SpriteDef def, FloatValueHolder fv)
	{
		// The superclass builds the per-widget definition; then each SmoothedImage in its render
		// parts gets the widget as its zoom holder.
		def = super.newRenderDef(def, fv);
		SpritePart[] spriteParts = def.getRenderParts();
		for (SpritePart part : spriteParts)
		{
			for (ImagePart img : part.getImages())
				if (img instanceof SmoothedImage) ((SmoothedImage) img).zoom = fv;
		}
		return def;
	}

	@Override
	public final PooledBatchGroup getItem(int index)
	{
		// The third argument grows by 192 per index, for example 576 for index 3.
		final PooledBatchGroup d = new PooledBatchGroup(this.batchPool, VERTEX_FORMAT, index * 192, this.shader, 0);
		// Each branch sets the same depth-order comparator, so children are depth-sorted whatever
		// the mode.
		switch (d.mode)
		{
		case 1:
			d.childComparator = WidgetPools.depthOrder;
			break;
		case 0:
			d.childComparator = WidgetPools.depthOrder;
			break;
		default:
			d.childComparator = WidgetPools.depthOrder;
			break;
		}
		d.setName("Card group (z pass)");
		return d;
	}
}
