package coordinator;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Interaction behavior plugin for a child view of {@link CoordinatorLayout}.
 * Every callback does nothing by default.
 */
public abstract class CoordinatorBehavior {

	/**
	 * Default constructor for instantiating Behaviors.
	 */
	public CoordinatorBehavior() {}

	/**
	 * @return The default always returns false.
	 */
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child,
									  MotionEvent ev) {
		return false;
	}

	/**
	 * @return The default always returns false.
	 */
	public boolean onTouchEvent(View child, MotionEvent ev) {
		return false;
	}

	/**
	 * @return The default always returns false.
	 */
	public boolean blocksInteraction(View child) {
		return false;
	}

	public boolean onMeasureChild(CoordinatorLayout parent, View child) {
		return false;
	}

	public void onDetached() {}

	public boolean onLayoutChild(View child) {
		return false;
	}

	/**
	 * This is the only abstract callback, so every subclass must decide how the child is laid out
	 * here.
	 */
	public abstract boolean onLayoutChildAt(CoordinatorLayout layout, View child, int el);

	public boolean acceptsNestedScroll(View child, View target) {

		return false;
	}

	public void onNestedScrollAccepted(View child,
									View target, int nestedScrollAxes) {
		// Do nothing
	}

	public void onNestedPreScroll(View child, View target, int dy,
									 int[] consumed, int el) {
		// Do nothing
	}

	/**
	 * Adds the given deltas to the consumed array.
	 */
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
								  int type, int dx, int dy,
								  int[] consumed) {
		// Unlike the other defaults, this one reports the whole scroll as consumed. consumed needs
		// at least two entries: x at index 0 and y at index 1. An override that skips super
		// consumes nothing.
		consumed[0] += dx;
		consumed[1] += dy;
	}

	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
									  View child) {
		// Do nothing
	}

	/**
	 * @return an empty state by default
	 */
	public Parcelable onSaveState(View child) {
		// onRestoreState ignores whatever it is passed, so by default nothing survives a save and
		// restore.
		return View.BaseSavedState.EMPTY_STATE;
	}

	public void onRestoreState(View child, Parcelable state) {
		// no-op
	}

	public void onViewReleased(View child) {}

	public void onAttachedToBehavior(CoordinatorLayoutParams params) {}

	public boolean handlesMove(View child, int dx, int dy) {
		return false;
	}

	/**
	 * flags are ignored.
	 */
	public CoordinatorBehavior(int flags) {}

}
