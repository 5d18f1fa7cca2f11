/*
 * Draws an extra pawn image under each visible LayeredSprite child, then lets the normal group
 * drawing paint the children on top. The image, its offsets and its size come from the owning
 * AwaleGameScreen's pawnDrawable and seedDrawable.
 */
package org.welvidex.bgl.ui.games;

public final class ChildrenDrawer extends com.badlogic.gdx.scenes.scene2d.Group {
	public final AwaleGameScreen owner;

	public ChildrenDrawer(AwaleGameScreen owner) {
		this.owner = owner;
	}

	@Override
	public void drawChildren(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		for (com.badlogic.gdx.scenes.scene2d.Actor child : getChildren()) {
			if (child.isVisible() && child instanceof org.welvidex.bgl.ui.widgets.LayeredSprite) {
				org.welvidex.bgl.ui.widgets.LayeredSprite pawn = (org.welvidex.bgl.ui.widgets.LayeredSprite) child;
				float x = pawn.getX();
				float y = pawn.getY();
				com.badlogic.gdx.graphics.Color c = pawn.getColor();
				batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
				// The scale grows 30% per unit of the sprite's value on a 1.5 base: value 0 gives
				// 1.5, and value 2 gives 1.5 × 1.6 = 2.4. It multiplies the sprite's own scale.
				float scale = 1.5f * (1f + 0.3f * pawn.getValue());
				x += owner.pawnDrawable.offsetX;
				y += owner.pawnDrawable.offsetY;
				batch.draw(owner.pawnDrawable,
					x,
					y,
					owner.seedDrawable.originalWidth * 0.5f - owner.pawnDrawable.offsetX,
					owner.seedDrawable.originalHeight * 0.5f - owner.pawnDrawable.offsetY,
					owner.seedDrawable.originalWidth,
					owner.seedDrawable.originalHeight, pawn.getScaleX() * scale, pawn.getScaleY() * scale, pawn.getRotation());
			}
		}
		// This runs after the loop, so every child is drawn over its pawn image.
		super.drawChildren(batch, parentAlpha);
	}
}
