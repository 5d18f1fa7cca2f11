/*
 * Pawn actor drawn as two atlas regions, a body and a head. Its offset and scale depend on where
 * its node sits in its ChainNode chain and which slot the node occupies in the YahtzeeState's
 * firstLayer. createVisual makes a translucent copy that shares the regions and owner.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class PawnSlot extends org.welvidex.bgl.ui.widgets.PawnActor {
	public final TextureAtlas.AtlasRegion headRegion;
	public final TextureAtlas.AtlasRegion bodyRegion;
	public final ScatterBoardWidget owner;

	public PawnSlot(ScatterBoardWidget owner, app.game.ChainNode v, TextureAtlas.AtlasRegion bodyRegion, TextureAtlas.AtlasRegion headRegion) {
		super(v);
		this.owner = owner;
		this.bodyRegion = bodyRegion;
		this.headRegion = headRegion;
		setSize(192f, 192f);
		// centre alignment
		setOrigin(Align.center);
	}

	public PawnSlot(ScatterBoardWidget owner, PawnSlot source) {
		super(source);
		this.owner = owner;
		this.bodyRegion = source.bodyRegion;
		this.headRegion = source.headRegion;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		// This is the base offset before any stacking shift. Together with the later −72/−64, the
		// body corner ends up at (getX() − 24, getY() − 32).
		float x = 48f + getX(), y = 32f + getY();
		float scale = 0.75f;
		app.games.YahtzeeState state = (app.games.YahtzeeState) owner.world;
		int type = state.firstLayer.slotOf(card.index);
		// Slots 25 and 26 skip stacking, so they keep the 0.75 scale and get no shift.
		if (type != 26 && type != 25) {
			// position within the chain decides the offset of stacked pawns
			int from = 0;
			for (app.game.ChainNode it = card.prev; it != null; it = it.prev)
				from++;
			int to = from;
			for (app.game.ChainNode it = card.next; it != null; it = it.next)
				to++;
			// Here to − from is the number of nodes after this one. A lone node (0 before, 0
			// after) is drawn at full scale.
			if (from == to)
				scale = 1f;
			// The shift depends on the count of nodes after this one: 1, 2, 3 and 4 map to the
			// four diagonal corners. In a chain of three, the first node moves (+32, +32), the
			// middle one (−32, +32), and the last one gets no shift at 0.75 scale.
			if (from == to - 1) {
				x = x - 32f;
				y = y + 32f;
			} else if (from == to - 2) {
				x = x + 32f;
				y = y + 32f;
			} else if (from == to - 3) {
				x = x - 32f;
				y = y - 32f;
			} else if (from == to - 4) {
				x = x + 32f;
				y = y - 32f;
			}
		}
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		x -= 72f;
		y -= 64f;
		batch.draw(bodyRegion, x + bodyRegion.offsetX, y + bodyRegion.offsetY,
			bodyRegion.originalWidth * 0.5f - bodyRegion.offsetX,
			bodyRegion.originalHeight * 0.5f - bodyRegion.offsetY,
			bodyRegion.packedWidth,
			bodyRegion.packedHeight,
			getScaleX() * 2f * scale, getScaleY() * 2f * scale, getRotation());
		// The head is placed 83, 72 from the body corner. Nodes whose value is below upperCount
		// get an extra nudge of (+3, −10).
		x += 83f;
		y += 72f;
		if (card.value < state.upperCount) {
			x += 3f;
			y -= 10f;
		}
		batch.draw(headRegion, x + headRegion.offsetX, y + headRegion.offsetY,
			headRegion.originalWidth * 0.5f - headRegion.offsetX,
			headRegion.originalHeight * 0.5f - headRegion.offsetY,
			headRegion.packedWidth,
			headRegion.packedHeight,
			getScaleX() * 0.8f * scale, getScaleY() * 0.8f * scale, getRotation());
	}

	@Override
	public com.badlogic.gdx.scenes.scene2d.Actor createVisual() {
		PawnSlot newContent = new PawnSlot(owner, this);
		// The copy starts at 80% opacity. The source actor's own colour is left unchanged.
		newContent.getColor().a = 0.8f;
		return newContent;
	}
}
