/*
 * Animates the icon group when the item is shown. The lowest set bit of bitmask picks a group mask
 * from the board's VariantBoard, and each set bit of that mask fills one tile image in icon2,
 * which pops in with a staggered bounce. The board's colorBlindMode chooses between alternate
 * textured tiles, with their overlays hidden, and tinted normal tiles that each get a second
 * overlay image popping in beside them.
 */
package org.welvidex.bgl.ui.games;

public final class DiceRollGroup extends org.welvidex.bgl.ui.widgets.ItemWidget {
	public final ColorBoardWidget board;

	public DiceRollGroup(
		ColorBoardWidget board,
		org.welvidex.bgl.ui.widgets.ZoomControl owner,
		CardPairLayout icon,
		com.badlogic.gdx.scenes.scene2d.ui.Label label,
		com.badlogic.gdx.scenes.scene2d.utils.Drawable background,
		com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style) {
		super(owner, icon, label, background, style);
		this.board = board;
	}

	@Override
	public void showItem() {
		super.showItem();
		// A zero or negative bitmask leaves the icons as the superclass shows them.
		if (bitmask <= 0)
			return;
		int mask = bitmask;
		int bit = Integer.numberOfTrailingZeros(mask);
		int open = ((app.games.VariantBoard) board.world).groupMasks[bit];
		int mask2 = open;
		// One tile is shown per set bit, so icon2 must hold at least 2c children, with tile i
		// paired with overlay i + c. For example, open = 0b10110 gives c = 3, with values 1, 2 and
		// 4 for tiles 0, 1 and 2.
		int c = Integer.bitCount(open);
		for (int i = 0; i < c; i++) {
			int value = Integer.numberOfTrailingZeros(mask2);
			com.badlogic.gdx.scenes.scene2d.Group group = (com.badlogic.gdx.scenes.scene2d.Group) icon2;
			// Resetting the scale to 0 and clearing old actions restarts the pop-in each time the
			// item is shown.
			group.getChildren().get(i).setScale(0f);
			group.getChildren().get(i).clearActions();
			if (board.colorBlindMode) {
				((com.badlogic.gdx.scenes.scene2d.ui.Image) group.getChildren()
					.get(i))
					.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable((com.badlogic.gdx.graphics.g2d.TextureRegion) board.alternateTiles.get(value
						 + 1)));
				group.getChildren().get(i + c).setVisible(false);
				// Each tile starts 0.1 s after the one before it, so the tiles appear in sequence.
				group.getChildren()
					.get(i)
					.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(i
						 * 0.1f, com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(0.8f, 0.8f, 1f, com.badlogic.gdx.math.Interpolation.bounceOut)));
			} else {
				((com.badlogic.gdx.scenes.scene2d.ui.Image) group.getChildren()
					.get(i))
					.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable(new com.badlogic.gdx.graphics.g2d.Sprite(board.normalTile)));
				group.getChildren()
					.get(i)
					.setColor(board.unpressedColors[(value - 1)]);
				group.getChildren()
					.get(i)
					.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(i
						 * 0.1f, com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.3f, 1.3f, 1f, com.badlogic.gdx.math.Interpolation.bounceOut)));
				// The overlay uses the same delay and target scale as its tile, so both grow
				// together.
				group.getChildren().get(i + c).setVisible(true);
				group.getChildren().get(i + c).setScale(0f);
				group.getChildren()
					.get(i + c)
					.clearActions();
				group.getChildren()
					.get(i + c)
					.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(i
						 * 0.1f, com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.3f, 1.3f, 1f, com.badlogic.gdx.math.Interpolation.bounceOut)));
			}
			// Clearing the bit just used lets the next numberOfTrailingZeros call return the next
			// set value.
			mask2 &= ~(1 << value);
		}
	}
}
