package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import app.game.Cell2;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PawnGroup;

/**
 * Places a pawn group's pawns into StackSlots and reports the group's bounds. r and offsetScratch
 * are scratch objects shared by every call.
 */
public final class SlotLayout implements ViewPaneLimits {
	public final Rectangle r = new Rectangle();
	public final Array<StackSlot> slots = new Array<>();
	public final PawnGroup owner;
	public final Group parentGroup;
	public final SpriteSource boardMetrics;
	public final Rectangle padding = new Rectangle();
	public final Vector2 offsetScratch = new Vector2();

	public SlotLayout(PawnGroup owner, Group parentGroup, SpriteSource boardMetrics) {
		this.owner = owner;
		this.parentGroup = parentGroup;
		this.boardMetrics = boardMetrics;
	}

	/** The metric the layout sizes itself by (see computeBounds); -1 keeps metric 1 for clampRect and 0 for clampPoint. */
	public int sizeMetric = -1;

	/** 2 sizes the layout for the most items, so the board keeps its size as items leave. */
	public void setOrientation(int metric) {
		sizeMetric = metric;
	}

	public void addHiddenSlot(int metric) {
		// Hidden slots are skipped when sizing. In bind they keep the actor's current transform
		// and mark it invisible.
		addSlot(metric, 0, 0, true, 0, 0f, 0f, 1.0f, 0f).visible = false;
	}

	/**
	 * @param metric         The metric unique index for this slot
	 * @param staticCount    The number of stacked items used for sizing when the count is not fixed
	 * @param maxCount       The maximum number of items which can be stacked onto the slot
	 * @param fixedCount     Whether the slot is always sized for the maximum number of items
	 * @param layoutType     How the cards are arranged (with an offset applied)
	 * @param scaleX         The horizontal item scale relative to the board cell size
	 * @param offsetX        The stack top left X offset
	 * @param offsetY        The stack top left Y offset
	 * @param offsetRotation Rotation in deg of the offset
	 */
	public StackSlot addSlot(int metric, int staticCount, int maxCount, boolean fixedCount, int layoutType, float offsetX, float offsetY, float scaleX,
							 float offsetRotation) {
		final StackSlot slot = new StackSlot(this, metric);
		slot.count = staticCount;
		slot.maxCount = maxCount;
		slot.scaleX = scaleX;
		// scaleY is always reset to 1, so only the width takes the caller's scale.
		slot.scaleY = 1.0f;
		slot.offset.set(offsetX, offsetY, 0);
		slot.layoutMode = layoutType;
		slot.rotation = offsetRotation;
		slot.fixedCount = fixedCount;
		slots.add(slot);
		return slot;
	}

	/**
	 * Unions the bounds of visible slots for growMetric: 0 uses count, 1 uses count or pile size,
	 * 2 uses the maximum. With no visible slot, r keeps its incoming value and only padding is
	 * applied.
	 */
	public void computeBounds(final int growMetric, Rectangle r) {
		// Resize group to fit all (real) actors inside
		boolean hasChildren = true;
		for (int i = 0, n = slots.size; i < n; i++) {
			if (!slots.get(i).visible)
				continue;
			slots.get(i).expandBounds(growMetric, this.r);
			if (hasChildren) {
				r.set(this.r);
				hasChildren = false;
			} else {
				r.merge(this.r);
			}
		}
		// The right edge moves out by padding.width minus padding.x, so padding.width must include
		// the left margin.
		r.x -= padding.x;
		r.y -= padding.y;
		r.width += padding.width;
		r.height += padding.height;
	}

	public StackSlot findSlot(int metric) {
		for (int i = 0, n = slots.size; i < n; i++) {
			if (slots.get(i).index == metric)
				return slots.get(i);
		}
		return null;
	}

	@Override
	public Rectangle clampRect(Group torso, Rectangle bounds) {
		if (torso == parentGroup) {
			// Metric 1 is used here, metric 0 for clampPoint and metric 2 for getBounds.
			computeBounds(sizeMetric < 0 ? 1 : sizeMetric, bounds);
		}
		return bounds;
	}

	@Override
	public Vector2 clampPoint(Group group, Vector2 point) {
		if (group == parentGroup) {
			Rectangle bounds = new Rectangle();
			computeBounds(sizeMetric < 0 ? 0 : sizeMetric, bounds);
			// Only the size is reported; the box origin is dropped.
			point.x = bounds.width;
			point.y = bounds.height;
		}
		return point;
	}

	@Override
	public void bind(Cell2 c, PawnPosition transform) {
		ChainNode card = (ChainNode) c;
		float b = boardMetrics.getWidth();
		float a = boardMetrics.getHeight();
		// A pawn whose pool slot has no StackSlot leaves transform untouched.
		final int poolIdx = owner.firstLayer.slotOf(card.index);
		for (int i = 0, size = slots.size; i < size; i++) {
			StackSlot stack = slots.get(i);
			if (stack.index != poolIdx)
				continue;
			transform.reset();
			SpriteWidget actor = (SpriteWidget) card.payload;
			if (stack.visible) {
				// The stack position is the cell index masked by mask: with mask 15, index 37
				// gives position 5.
				final int move = owner.firstLayer.elementMask & card.index;
				Vector2 offsetScratch = this.offsetScratch;
				stack.computeOffset(move, offsetScratch, true);
				transform.parent = parentGroup;
				// A negative slot scale is made positive for actors the metrics report as mirrored
				// on that axis.
				if (stack.scaleX < 0 && actor != null && boardMetrics.isValidTarget(actor, 0))
					transform.scaleX = -stack.scaleX;
				else
					transform.scaleX = stack.scaleX;
				if (stack.scaleY < 0 && actor != null && boardMetrics.isValidTarget(actor, 1))
					transform.scaleY = -stack.scaleY;
				else
					transform.scaleY = stack.scaleY;
				// Centres the scaled item in its cell. With offset 0.5 and scale 0.4, this is (0.5
				// - 0.3) cell widths = 0.2, plus the stack offset.
				transform.x = offsetScratch.x + (stack.offset.x - (1.0f - Math.abs(transform.scaleX)) * 0.5f) * b;
				transform.y = offsetScratch.y + (stack.offset.y - (1.0f - Math.abs(transform.scaleY)) * 0.5f) * a;
				// Each stacked item sits spacing higher, so position 4 is 0.02 above the slot.
				transform.z = stack.offset.z + move * stack.spacing;
				transform.rotation = stack.rotation;
				transform.flipped = CellUtil.isFlipped(card);
				transform.visible = true;
			} else if (actor != null) {
				// The actor's current transform is kept, expressed relative to parentGroup.
				transform.captureFrom(actor);
				transform.reparent(actor.getOriginX(), actor.getOriginY(), parentGroup);
				transform.visible = false;
			}
			break;
		}
	}

	@Override
	public Rectangle getBounds(Group group, Rectangle scratch) {
		if (group == parentGroup) {
			computeBounds(2, scratch);
		}
		return scratch;
	}

}
