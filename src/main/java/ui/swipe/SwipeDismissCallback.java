/*
 * Drag callback behind SwipeDismissBehavior's swipe-to-dismiss. It captures one pointer at a time
 * and records the view's starting left edge. It clamps dragging to one view width on the sides
 * allowed by behavior.d and layout direction, and fades the view by position. On release it
 * settles the view at its origin or one width away, reporting dismissal through the behavior's
 * listener. Drag state changes pause or restore that listener's bar timeout.
 */
package ui.swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.p0_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import dragging.Reductions;

import java.util.WeakHashMap;

import snackbars.BarDismissListener;
import snackbars.BarManager;
import snackbars.TransientBar;

import viewsupport.ViewDirection;
import viewsupport.ViewPoster;
import viewsupport.ViewRegistry;

public final class SwipeDismissCallback extends Reductions {
    public int mActivePointerId = -1;
    /**
     * Left edge at capture; every clamp, fade and settle target is measured from it.
     */
    public int mOriginalCapturedViewLeft;
    public final SwipeDismissBehavior behavior;

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int activeId = this.mActivePointerId;
        // Refuses a second pointer while one is active, and also needs behavior.r to accept the
        // view.
        return (activeId == -1 || activeId == pointerId) && this.behavior.r(view);
    }

    @Override
    public final void onViewCaptured(View view, int activePointerId) {
        this.mActivePointerId = activePointerId;
        this.mOriginalCapturedViewLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // Stops the parent from intercepting the touch stream while the drag is in progress.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        BarDismissListener listener = this.behavior.b;
        if (listener != null) {
            TransientBar bar = listener.bar;
            // State 0 restores the bar's timeout, 1 and 2 pause it, and any other state leaves it
            // as is.
            if (state != 0) {
                if (state == 1 || state == 2) {
                    BarManager.getInstance().pauseTimeout(bar.managerCallback);
                }
            } else {
                BarManager.getInstance().restoreTimeout(bar.managerCallback);
            }
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        float position = (float) left;
        float startOffset = ((float) view.getWidth()) * this.behavior.f;
        float endOffset = ((float) view.getWidth()) * this.behavior.g;
        float originLeft = (float) this.mOriginalCapturedViewLeft;
        // Alpha is 1 up to origin plus width times behavior.f, 0 from origin plus width times
        // behavior.g, and linear between the two. For example, width 200, f 0.1, g 0.6 and origin
        // 0 give bounds 20 and 120, so left 70 gives 1 - 50/100 = 0.5. Positions at or left of the
        // first bound keep full alpha.
        if (position <= originLeft + startOffset) {
            view.setAlpha(1.0f);
        } else if (position >= originLeft + endOffset) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((position - (originLeft + startOffset)) / ((originLeft + endOffset) - (originLeft + startOffset)))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        int targetLeft;
        this.mActivePointerId = -1;
        int width = view.getWidth();
        boolean dismiss = true;
        if (xVelocity != 0.0f) {
            WeakHashMap viewMap = ViewRegistry.viewMap;
            boolean isRtl = ViewDirection.getLayoutDirection(view) == 1;
            int direction = this.behavior.d;
            boolean towardsDismiss;
            // A behavior.d of 2 accepts any fling. A value of 0 accepts flings toward positive x,
            // or toward negative x in a right-to-left layout, and 1 accepts the reverse. Other
            // values accept none.
            if (direction == 2) {
                towardsDismiss = true;
            } else if (direction == 0) {
                towardsDismiss = isRtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (direction == 1) {
                towardsDismiss = isRtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                towardsDismiss = false;
            }
            if (towardsDismiss) {
                // The target lies one full width from the origin, on the side the fling points
                // towards.
                targetLeft = xVelocity < 0.0f ? this.mOriginalCapturedViewLeft - width : this.mOriginalCapturedViewLeft + width;
            } else {
                targetLeft = this.mOriginalCapturedViewLeft;
                dismiss = false;
            }
        } else {
            int distance = view.getLeft() - this.mOriginalCapturedViewLeft;
            // For example, width 200 and behavior.e 0.5 give a threshold of 100. A 60 px drag
            // settles back, while a -120 px drag settles at origin - 200.
            int threshold = Math.round(view.getWidth() * this.behavior.e);
            if (Math.abs(distance) < threshold) {
                targetLeft = this.mOriginalCapturedViewLeft;
                dismiss = false;
            } else {
                targetLeft = view.getLeft() < this.mOriginalCapturedViewLeft ? this.mOriginalCapturedViewLeft - width : this.mOriginalCapturedViewLeft + width;
            }
        }
        // When settleViewAt returns true, p0_2 carrying the dismiss flag is posted for the next
        // animation frame. When it returns false, a dismissing release notifies the listener
        // immediately.
        if (this.behavior.a.settleViewAt(targetLeft, view.getTop())) {
            p0_2 settleTask = new p0_2(this.behavior, view, dismiss, 2);
            WeakHashMap viewMap = ViewRegistry.viewMap;
            ViewPoster.postOnAnimation(view, settleTask);
        } else if (dismiss) {
            BarDismissListener listener = this.behavior.b;
            if (listener != null) {
                listener.onDismiss(view);
            }
        }
    }

    @Override
    public final int clampViewPositionVertical(View view, int top) {
        return view.getTop();
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        WeakHashMap viewMap = ViewRegistry.viewMap;
        boolean isRtl = ViewDirection.getLayoutDirection(view) == 1;
        int direction = this.behavior.d;
        int min;
        int max;
        // The allowed range is one width on one side of the origin for 0 and 1, with the side
        // chosen by layout direction, and one width on both sides otherwise. For example, origin
        // 10, width 200, mode 0 and left-to-right give the range 10 to 210, so left -30 clamps to
        // 10.
        if (direction == 0) {
            if (isRtl) {
                min = this.mOriginalCapturedViewLeft - view.getWidth();
                max = this.mOriginalCapturedViewLeft;
            } else {
                min = this.mOriginalCapturedViewLeft;
                max = view.getWidth() + min;
            }
        } else if (direction != 1) {
            min = this.mOriginalCapturedViewLeft - view.getWidth();
            max = view.getWidth() + this.mOriginalCapturedViewLeft;
        } else if (isRtl) {
            min = this.mOriginalCapturedViewLeft;
            max = view.getWidth() + min;
        } else {
            min = this.mOriginalCapturedViewLeft - view.getWidth();
            max = this.mOriginalCapturedViewLeft;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }
}
