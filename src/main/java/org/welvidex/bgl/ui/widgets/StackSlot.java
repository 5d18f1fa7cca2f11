/*
 * One stack of items in a SlotLayout, giving its position in board-cell units, its item scale and
 * rotation, and its item counts. computeOffset gives the displacement of the item at a stack
 * position for each layout mode. SlotLayout.bind places items with it, and expandBounds uses it on
 * the last item to size the stack's box.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public final class StackSlot {

	public final int index;
	public final SlotLayout owner;
	public float scaleX = 0.4f, scaleY = 0.4f;

	public float rotation = 0;

	/**
	 * x and y are fractions of board width and height; z is the base depth, raised by spacing per
	 * item, so position 3 sits at z + 0.015.
	 */
	public final Vector3 offset = new Vector3(0.5f, 0.5f, 0);
	public final float spacing = 0.005f;
	public int layoutMode = 0;
	public int count = 0;
	public int maxCount = 52;
	public boolean fixedCount = true, visible = true;

	public StackSlot(SlotLayout owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	/**
	 * Mode 0, position 4 gives (1, -1), scaled by 0.4 to (0.4, -0.4). Modes 3 and 4 fan the first
	 * slotSize - 3 positions diagonally and line up the rest downward or rightward: with slotSize
	 * 10, position 9 gives (1.75, -1.75) plus two sprite widths.
	 */
	public void computeOffset(int x, Vector2 s, boolean mode) {
		switch (layoutMode) {
			case 0:
				s.set(0.25f * x, -0.25f * x);
				break;
			case 1:
				s.set(0, -owner.boardMetrics.getSpriteWidth() * x);
				break;
			case 2:
				s.set(owner.boardMetrics.getSpriteHeight() * x, 0);
				break;
			case 3:
			case 4:
				int base = owner.owner.firstLayer.slotSize(index) - 3;
				if (x <= base) {
					s.set(0.25f * x, -0.25f * x);
				} else {
					s.set(0.25f * base, -0.25f * base);
					if (layoutMode == 3)
						s.y += -owner.boardMetrics.getSpriteWidth() * (x - base);
					else
						s.x += owner.boardMetrics.getSpriteWidth() * (x - base);
				}
				break;
			case 5:
				s.set(0, -owner.boardMetrics.getSpriteWidth() * (x * 0.25f));
				break;
			case 6:
				// The first item sits at the origin, the second one sprite width down, and each
				// later one a quarter width further.
				if (x == 0) {
					s.set(0, 0);
				} else {
					s.set(0, -owner.boardMetrics.getSpriteWidth() - owner.boardMetrics.getSpriteWidth() * (0.25f * (x - 1)));
				}
				break;
		}
		s.scl(scaleX, scaleY);
		// Rotation applies only when mode is true; expandBounds passes false and rotates its whole
		// box instead.
		if (mode && rotation != 0) {
			s.rotateDeg(rotation);
		}
	}

	public void expandBounds(int metric, Rectangle r) {
		float b = owner.boardMetrics.getWidth();
		float a = owner.boardMetrics.getHeight();

		r.setPosition(offset.x * b, offset.y * a);
		r.setSize(scaleX * b, scaleY * a);
		int c;
		// Items counted for sizing: maxCount when fixed or for metric 2, at least the layer's slot
		// size for metric 1, otherwise count.
		if (fixedCount || metric == 2) {
			c = maxCount;
		} else if (metric == 1) {
			c = Math.max(count, owner.owner.firstLayer.slotSize(index));
		} else {
			c = count;
		}
		final Vector2 temp = owner.offsetScratch;
		// The last item's offset widens the box; a negative offset moves the near edge outward
		// instead.
		if (c > 1) {
			computeOffset(c - 1, temp, false);
			if (temp.x >= 0) {
				r.width += temp.x;
			} else {
				r.x += temp.x;
				r.width -= temp.x;
			}
			if (temp.y >= 0) {
				r.height += temp.y;
			} else {
				r.y += temp.y;
				r.height -= temp.y;
			}
		}
		if (rotation != 0) {
			float x1 = r.x;
			float x2 = r.x + r.width;
			float y1 = r.y;
			float y2 = r.y + r.height;
			float angleCX = (offset.x + 0.5f) * b, angleCY = (offset.y + 0.5f) * a;
			// Rotating the four corners about the pivot (offset plus half a cell), starting from a
			// zero-size box at the first one and merging the rest, gives an axis-aligned box
			// around the rotated area.
			temp.set(x1, y1).sub(angleCX, angleCY).rotateDeg(rotation).add(angleCX, angleCY);
			r.set(temp.x, temp.y, 0, 0);
			temp.set(x1, y2).sub(angleCX, angleCY).rotateDeg(rotation).add(angleCX, angleCY);
			r.merge(temp);
			temp.set(x2, y2).sub(angleCX, angleCY).rotateDeg(rotation).add(angleCX, angleCY);
			r.merge(temp);
			temp.set(x2, y1).sub(angleCX, angleCY).rotateDeg(rotation).add(angleCX, angleCY);
			r.merge(temp);
		}
	}
}
