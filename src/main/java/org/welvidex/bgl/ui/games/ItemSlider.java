/*
 * Animates a toggle through a frame list. The frame index is (1 - alpha) × (size - 1), truncated,
 * so alpha 1 shows the first frame and alpha 0 the last; with 5 frames, alpha 0.5 gives index 2.
 * The hint sound plays at the halfway point.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Array;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public final class ItemSlider extends AnimatedToggle {

	public final AbstractGameBoard2 owner;
	public final Array<AtlasRegion> items;

	public ItemSlider(AbstractGameBoard2 owner, ChainNode node, AtlasRegion a, Array<AtlasRegion> items) {
		super(node, a);
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final void onHalfway() {
		owner.soundManager.playSound(owner.hintSound);
	}

	@Override
	public final AtlasRegion getDrawable(float alpha) {
		return items.get((int) ((1 - alpha) * (items.size - 1)));
	}
}
